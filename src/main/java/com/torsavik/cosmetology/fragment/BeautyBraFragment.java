/*
 * Controls one Bluetooth device from a fragment screen. Taps on the mode rows, the gear minus/plus
 * buttons and the start/stop button edit a shared 20-byte command frame and write it to the
 * device. Indications arriving as IndicateBus events update the countdown, the battery icon and
 * the run state. Connection changes arrive as sticky ConnectBus events and are shown through a
 * Handler one second later. Mode and gear bytes come from one of two CustomConstants tables,
 * chosen on each use by whether DevicesFragment.devicesBean's name is "ZNYF-F".
 */
package com.torsavik.cosmetology.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.clj.fastble.data.BleDevice;
import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.base.CustomConstants;
import com.torsavik.cosmetology.base.MyApplication;
import com.torsavik.cosmetology.bean.ConnectBus;
import com.torsavik.cosmetology.bean.DaoSession;
import com.torsavik.cosmetology.bean.DelDeviceBus;
import com.torsavik.cosmetology.bean.DeviceDataBean;
import com.torsavik.cosmetology.bean.IndicateBus;
import com.torsavik.cosmetology.bluetooth.BluetoothManage;
import com.torsavik.cosmetology.utils.DateUtil;
import com.torsavik.cosmetology.utils.Log;
import com.torsavik.cosmetology.utils.VoicePlayer;
import com.torsavik.cosmetology.widget.LoadingDialog;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 美容文胸
 */
public class BeautyBraFragment extends Fragment implements View.OnClickListener {
    private View view;
    private TextView tvBleConnect;//蓝牙连接/未连接的提示
    /**
     * Connection state from the arguments or the latest ConnectBus. initView maps 0 to failed, 1
     * to connecting, 2 to connected and 3 to disconnected, and the label only starts a reconnect
     * when the state is not 2.
     */
    private int state;
    /**
     * Device address string; the reconnect click splits it on "@" and tries each part.
     */
    private String mac;
    private ConnectBus connectBus;
    private ImageView ivAction;//开始/停止
    private TextView tv_action;
    private CheckBox cbMusic;//音乐
    private TextView tvDianlang;//电量
    private TextView tvDingshi;//时间
    private TextView tvDangwei;//挡位
    private ImageView ivXuanzeRufang;//乳房模式选择
    private ImageView ivXuanzeRounie;//乳腺模式选择
    private ImageView ivXuanzeShutong;//舒痛模式选择
    private RelativeLayout rlRufang;//乳房模式
    private RelativeLayout rlRounie;//乳腺模式
    private RelativeLayout rlShutong;//舒痛模式
    private ImageView ivJian;
    private ImageView ivJia;
    private BleDevice bleDevice;
    private String TAG = "PleuraFragment";
    private Context context;

    /**
     * Index into the mode tables: the rufang row sets 0, the shutong row 1 and the rounie row 2.
     */
    private int model = 0;
    /**
     * Local run flag. Gear changes and the shutong row only write the frame while it is true, and
     * start/stop mirrors it into the static DevicesFragment.isRun.
     */
    private boolean isRun = false;
    /**
     * Zero-based gear from 0 to 15, shown to the user as 1 to 16 and used as the second index into
     * the gear tables.
     */
    private int speedGear = 0;
    /**
     * Command frame sent by every write: byte 5 is the start (0x01) or stop (0x00) flag, byte 8
     * the gear value and byte 9 the mode value, while the other bytes go out as initialised here.
     * It is changed in place and kept between clicks, so each write carries the latest mode, gear
     * and run flag together.
     */
    byte[] bytes =
            {0x01, (byte) 0xfe, 0x00, 0x00, 0x23, 0x00, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00};
    byte[] newBytes =
            {0x00, 0x00, 0x00, 0x00};
    private DeviceDataBean deviceDataBean;
    private boolean isHunhe = true;
    /**
     * Last countdown minute and second, read from bytes 8 and 9 of an indication.
     */
    byte minute;
    byte second;
    private String date = DateUtil.getDate();
    private DaoSession daoSession;
    private boolean isInsert = false;

    /**
     * Packs state, address and connection event into the fragment arguments, which onCreate reads
     * back, so they are restored when the system recreates the fragment.
     */
    public static BeautyBraFragment newInstance(int state, String mac, ConnectBus connectBus) {
        BeautyBraFragment fragment = new BeautyBraFragment();
        Bundle args = new Bundle();
        args.putInt("state", state);
        args.putString("mac", mac);
        args.putParcelable("connectBus", connectBus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: state 0 and a null mac and connectBus.
        if (getArguments() != null) {
            state = getArguments().getInt("state");
            mac = getArguments().getString("mac");
            connectBus = getArguments().getParcelable("connectBus");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_beauty_bra, container, false);
        daoSession = ((MyApplication) getActivity().getApplication()).getDaoInstant();
        // Registration happens before initView, so a sticky ConnectBus may be delivered right
        // here; that subscriber touches the labels only through the delayed Handler, which runs
        // after initView has found them.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        context = getContext();
        initView();
        // Type 10 is the same tag passed to connectBle and checked in onConnectBle and
        // onIndicateBus; when the passed event already holds a device, indications on it are
        // requested at once instead of waiting for the next connect event.
        if (connectBus != null && connectBus.getType() == 10) {
            bleDevice = connectBus.getBleDevice();
            if (bleDevice != null) {
                BluetoothManage.getInstance().indicate(bleDevice, "00003868-0000-1000-8000-00805f9b34fb", "00003378-0000-1000-8000-00805f9b34fb", 10);
            }
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        // Each mode row resets the gear to 0 and rebuilds bytes 8 and 9, so a mode change always
        // goes out at gear 1.
        switch (view.getId()) {
            //乳房模式
            case R.id.rl_rufang:
                // This row writes the frame whether or not the device is running, so the mode
                // reaches the device immediately with whatever run flag byte 5 currently holds.
                isHunhe = false;
                model = 0;
                speedGear = 0;
                bytes[9] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNYF_F_MODEL[model] : CustomConstants.ZNYF_MODEL[model];
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNYF_F_BYTES[model][speedGear] : CustomConstants.ZNYF_BYTES[model][speedGear];
                tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                ivXuanzeRufang.setVisibility(View.VISIBLE);
                ivXuanzeRounie.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);
                break;
            //乳腺模式
            case R.id.rl_rounie:
                isHunhe = false;
                model = 2;
                speedGear = 0;
                bytes[9] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNYF_F_MODEL[model] : CustomConstants.ZNYF_MODEL[model];
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNYF_F_BYTES[model][speedGear] : CustomConstants.ZNYF_BYTES[model][speedGear];
                tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeRounie.setVisibility(View.VISIBLE);
                ivXuanzeShutong.setVisibility(View.GONE);
                break;
            //舒痛模式
            case R.id.rl_shutong:
                // Unlike the other two rows, this one only writes while running; when stopped, the
                // new mode stays in model and is sent on the next start.
                isHunhe = false;
                model = 1;
                speedGear = 0;
                bytes[9] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNYF_F_MODEL[model] : CustomConstants.ZNYF_MODEL[model];
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNYF_F_BYTES[model][speedGear] : CustomConstants.ZNYF_BYTES[model][speedGear];
                tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                if (isRun) {
                    BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeRounie.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_jian:
                // At gear 0 the tap is ignored, so this button never takes the gear below 0.
                if (speedGear == 0) {
                    return;
                }
                speedGear--;
                if (speedGear < 0) {
                    speedGear = 15;
                }
                tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                // The gear byte is refreshed even when stopped, but it is only sent while running.
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNYF_F_BYTES[model][speedGear] : CustomConstants.ZNYF_BYTES[model][speedGear];
                if (isRun) {
                    BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                }
                break;
            case R.id.iv_action:
                // The stop branch sends the mode and gear computed here; the start branch
                // recomputes them after forcing gear 0, so every start begins at gear 1.
                bytes[9] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNYF_F_MODEL[model] : CustomConstants.ZNYF_MODEL[model];
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNYF_F_BYTES[model][speedGear] : CustomConstants.ZNYF_BYTES[model][speedGear];
                if (!isRun) {//未开始
                    bytes[5] = 0x01;
                    speedGear = 0;
                    isRun = true;
                    DevicesFragment.isRun = isRun;
                    bytes[9] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNYF_F_MODEL[model] : CustomConstants.ZNYF_MODEL[model];
                    bytes[8] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNYF_F_BYTES[model][speedGear] : CustomConstants.ZNYF_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));

                    tv_action.setText(getString(R.string.stop));
                    ivAction.setImageDrawable(context.getDrawable(R.mipmap.home_but_y997_def));
                    // Checking the box fires its listener from initView, which starts VoicePlayer;
                    // unchecking it on stop pauses playback.
                    cbMusic.setChecked(true);
                    BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                } else {//开始
                    // Stop sends the same frame with byte 5 cleared, keeping the current mode and
                    // gear bytes.
                    bytes[5] = 0x00;
                    isRun = false;
                    DevicesFragment.isRun = isRun;
                    tv_action.setText(getString(R.string.action));
                    ivAction.setImageDrawable(context.getDrawable(R.mipmap.home_but_y66_def));
                    cbMusic.setChecked(false);
                    BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                }
                break;
            case R.id.iv_jia:
                // Gear 15 (shown as 16) is the ceiling and taps there are ignored; from 14, a tap
                // makes the gear 15 and the label shows 16.
                if (speedGear == 15) {
                    return;
                }
                speedGear = (speedGear + 1) % 16;
                tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNYF_F_BYTES[model][speedGear] : CustomConstants.ZNYF_BYTES[model][speedGear];
                if (isRun) {
                    BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                }
                break;
        }
    }

    /**
     * Pauses any playing music whenever a DelDeviceBus event is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelDeviceBus(DelDeviceBus delDeviceBus) {
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
    }

    /**
     * Being sticky, the last ConnectBus posted before registration is delivered on register as
     * well. Each state schedules a label update one second later through the handler; state 2 also
     * re-requests indications for a type-10 device, and state 0 clears the local run flag at once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onConnectBle(ConnectBus connectBus) {
        state = connectBus.getState();
        switch (state) {
            case 2:
                handler.sendEmptyMessageDelayed(2, 1000);
                if (connectBus.getType() == 10) {
                    bleDevice = connectBus.getBleDevice();
                    if (bleDevice != null) {
                        BluetoothManage.getInstance().indicate(bleDevice, "00003868-0000-1000-8000-00805f9b34fb", "00003378-0000-1000-8000-00805f9b34fb", 10);
                    }
                }
                break;
            case 3:
                handler.sendEmptyMessageDelayed(3, 1000);
                break;
            case 1:
                handler.sendEmptyMessageDelayed(1, 1000);
                break;
            case 0:
                isRun = false;
                handler.sendEmptyMessageDelayed(0, 1000);
                break;
        }
    }

    /**
     * The no-argument Handler uses the looper of the thread creating the fragment, and msg.what
     * equals the connection state. The getContext() checks avoid calling getString after the
     * fragment is detached, since each message arrives a second after its event.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    isRun = false;
                    tvBleConnect.setText(getContext() != null ? getString(R.string.connect_fail) : "");
                    break;
                case 1:
                    tvBleConnect.setText(getContext() != null ? getString(R.string.connecting) : "");
                    break;
                case 2:
                    tvBleConnect.setText(getContext() != null ? getString(R.string.connect) : "");
                    break;
                // Disconnect resets everything start/stop touches: both run flags, the button text
                // and icon, and the music checkbox, whose listener pauses playback if it was
                // checked.
                case 3:
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.dis_connected));
                    isRun = false;
                    tv_action.setText(getContext() != null ? getString(R.string.action) : "");
                    DevicesFragment.isRun = false;
                    if (getContext() != null) {
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.home_but_y66_def));
                    }

                    cbMusic.setChecked(false);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndicateBus(IndicateBus indicateBus) {
        // Only indications tagged 10 belong to this screen's device.
        if (indicateBus.getType() != 10) {
            return;
        }
        byte[] characteristicChanged = indicateBus.getCharacteristicChanged();
        Log.e(TAG, Arrays.toString(characteristicChanged));
        if (characteristicChanged != null) {
            // Bytes 8 and 9 hold the countdown minutes and seconds shown as mm:ss, and byte 15
            // holds the battery reading.
            minute = characteristicChanged[8];
            second = characteristicChanged[9];
            //电池
            byte value = characteristicChanged[15];
            // The reading is capped at 41 before conversion. The percent is (value/10 -
            // 3.3)/0.8*100, truncated, so 37 gives 50 and 33 gives 0, while readings below 33 give
            // a negative percent that falls into the lowest icon.
            if (value > 41) {
                value = 41;
            }
            int battery =
                    (int) (((value / 10.0) - 3.3) / 0.8 * 100.0);//电池电量
            Drawable img_on = getResources().getDrawable(R.mipmap.home_but_y252_def);
            // The icon is picked by quarter: up to 25 (negatives included), 26 to 50, 51 to 75 and
            // 76 to 100.
            if (battery <= 25) {
                img_on = getResources().getDrawable(R.mipmap.home_but_y22_def);
            }
            if (battery > 25 && battery <= 50) {
                img_on = getResources().getDrawable(R.mipmap.home_but_y232_def);
            }
            if (battery > 50 && battery <= 75) {
                img_on = getResources().getDrawable(R.mipmap.home_but_y212_def);
            }
            if (battery > 75 && battery <= 100) {
                img_on = getResources().getDrawable(R.mipmap.home_but_y252_def);
            }
            tvDianlang.setCompoundDrawablePadding(10);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set first,
            // shrinking the image by 20 px in width and 35 px in height from its minimum size
            // before placing it above the text.
            img_on.setBounds(0, 0, img_on.getMinimumWidth() - 20, img_on.getMinimumHeight() - 35);
            tvDianlang.setCompoundDrawables(null, img_on, null, null);//只放上面
            tvDianlang.setText(battery + "%");

            // Values under 10 get a leading zero, so minute 5 and second 7 show as "05:07".
            String m = minute < 10 ? ("0" + minute) : ("" + minute);
            String s = second < 10 ? ("0" + second) : ("" + second);
            tvDingshi.setText(m + ":" + s);
            // A minute reading of 12 marks the device as running locally, without touching
            // DevicesFragment.isRun or the start button.
            if (minute == 12) {
                isRun = true;
            }
            // 00:01 is treated as the end of the session: the run flags clear, music stops and the
            // button goes back to start.
            if (minute == 0 && second == 1) {
                DevicesFragment.isRun = false;
                if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                    VoicePlayer.getVoicePlayer(context).pause();
                    VoicePlayer.getVoicePlayer(context).stop();
                }
                // Clearing byte 5 only changes the stored frame; nothing is written here, so the
                // stop flag reaches the device with the next write.
                bytes[5] = 0x00;
                isRun = false;
                tv_action.setText(getString(R.string.action));
                ivAction.setImageDrawable(context.getDrawable(R.mipmap.home_but_y66_def));
                cbMusic.setChecked(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreateView; because that call first checks isRegistered, a
        // view recreated during the fragment's life does not register a second time.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Must run after the view is inflated and context is set, because the lookups and listeners
     * below use both.
     */
    private void initView() {
        //音乐
        cbMusic = view.findViewById(R.id.cb_music);
        cbMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Playback follows the checkbox, so the setChecked calls on start, stop,
                // disconnect and session end also start or pause music.
                if (isChecked) {
                    VoicePlayer.getVoicePlayer(context).play();
                } else {
                    if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                        VoicePlayer.getVoicePlayer(context).pause();
                    }
                }
            }
        });

        //当前连接状态
        tvBleConnect = view.findViewById(R.id.tv_ble_connect);
        tvBleConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When not connected, tapping the label retries each "@"-separated address. Each
                // pass replaces the shared loading dialog and calls connectBle with type 10,
                // unless DevicesFragment reports a connection already in progress.
                if (state != 2) {
                    String[] devicesId = mac.split("@");
                    for (String id : devicesId) {
                        if (DevicesFragment.loadingDialog != null) {
                            DevicesFragment.loadingDialog.dismiss();
                        }
                        DevicesFragment.loadingDialog = new LoadingDialog(getActivity(), getString(R.string.connecting), R.mipmap.loading);
                        DevicesFragment.loadingDialog.show();
                        if (!DevicesFragment.isConnecting) {
                            BluetoothManage.getInstance().connectBle(id, 10);
                        }
                    }
                }
            }
        });
        // Initial label from the argument state; any other value leaves the layout's own text.
        switch (state) {
            case 2:
                tvBleConnect.setText(getString(R.string.connect));
                break;
            case 3:
                tvBleConnect.setText(getString(R.string.dis_connected));
                break;
            case 1:
                tvBleConnect.setText(getString(R.string.connecting));
                break;
            case 0:
                tvBleConnect.setText(getString(R.string.connect_fail));
                break;
        }

        //开始停止
        tv_action = view.findViewById(R.id.tv_action);
        //电量
        tvDianlang = view.findViewById(R.id.tv_dianlang);
        //定时
        tvDingshi = view.findViewById(R.id.tv_dingshi);
        //挡位
        tvDangwei = view.findViewById(R.id.tv_dangwei);
        // Shows gear 1 on creation, since speedGear starts at 0.
        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
        //模式选择
        ivXuanzeRufang = view.findViewById(R.id.iv_xuanze_rufang);
        ivXuanzeRounie = view.findViewById(R.id.iv_xuanze_rounie);
        ivXuanzeShutong = view.findViewById(R.id.iv_xuanze_shutong);
        rlRufang = view.findViewById(R.id.rl_rufang);
        rlRounie = view.findViewById(R.id.rl_rounie);
        rlShutong = view.findViewById(R.id.rl_shutong);
        rlRufang.setOnClickListener(this);
        rlRounie.setOnClickListener(this);
        rlShutong.setOnClickListener(this);

        ivJian = view.findViewById(R.id.iv_jian);
        ivAction = view.findViewById(R.id.iv_action);
        ivJia = view.findViewById(R.id.iv_jia);
        ivJian.setOnClickListener(this);
        ivAction.setOnClickListener(this);
        ivJia.setOnClickListener(this);

    }

    @Override
    public void onDestroyView() {
        // Music is paused when the view goes away, while EventBus stays registered until
        // onDestroy.
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }

        super.onDestroyView();
    }
}
