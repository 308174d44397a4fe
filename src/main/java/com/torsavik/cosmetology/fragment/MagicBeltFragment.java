/*
 * Drives one belt-type device (connection type 12) over BLE from a single screen. The user picks
 * one of four modes, steps a gear from 1 to 16 and starts or stops the device; each choice is
 * written as a 20-byte command frame whose bytes 5, 8 and 9 hold the run flag, gear value and mode
 * value. Mode and gear values come from CustomConstants tables, and the ZNMD_F tables are used
 * when the shared DevicesFragment.devicesBean is named "ZNYF-F". Connection changes arrive as
 * sticky ConnectBus events and reach the status label through a Handler one second later. Device
 * notifications arrive as IndicateBus events carrying a battery reading and a minute:second
 * countdown. Run state lives both in the fragment's isRun and in the static DevicesFragment.isRun,
 * and usage records go out through a Volley queue when the view is created and again when the
 * countdown shows 04:00.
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

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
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
import com.torsavik.cosmetology.utils.APPUtils;
import com.torsavik.cosmetology.utils.DateUtil;
import com.torsavik.cosmetology.utils.Log;
import com.torsavik.cosmetology.utils.VoicePlayer;
import com.torsavik.cosmetology.widget.LoadingDialog;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment handles its own clicks: the four mode rows and the minus, action and plus buttons
 * all route to onClick, which tells them apart by view id.
 */
public class MagicBeltFragment extends Fragment implements View.OnClickListener {

    private String TAG = "MagicBeltFragment";
    private View view;
    private TextView tvBleConnect, tvDianlang, tvDangwei, tvDingshi, tv_action;
    private CheckBox cbMusic;
    private ImageView ivXuanzeRufang, ivXuanzeRounie, ivXuanzeZhenJiu, ivXuanzeShutong, ivJian, ivAction, ivJia;
    /**
     * Index into the mode and gear tables: the rl_rufang row sets 0, rl_shutong 1, rl_rounie 2 and
     * rl_zhenjiu 3; it starts at 0, matching the first row.
     */
    private int model = 0;
    private boolean isRun = false;
    /**
     * state holds the last connection state, labelled connect_fail for 0, connecting for 1,
     * connect for 2 and dis_connected for 3. speedGear is zero-based, shown as speedGear + 1, and
     * the plus and minus handlers keep it within 0..15.
     */
    private int state, speedGear = 0;
    /**
     * May hold several addresses joined with '@'; the connect label splits it and tries each one.
     */
    private String mac;

    private DaoSession daoSession;
    private Context context;
    /**
     * Last countdown minute and second, taken from bytes 8 and 9 of a device notification.
     */
    byte minute, second;
    /**
     * One command frame is reused for every write. Only byte 5 (1 to run, 0 to stop), byte 8 (gear
     * value) and byte 9 (mode value) are changed here, so the other bytes keep their initial
     * values across writes.
     */
    byte[] bytes = new byte[]{0x01, (byte) 0xFE, 0x00, 0x00, 0x23
            , 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
            , 0x00, 0x00, 0x00, 0x00};
    byte[] newBytes = new byte[]{0x00, 0x00, 0x00, 0x00};
    private DeviceDataBean deviceDataBean;
    private RelativeLayout rlRufang, rlRounie, rlZhenjiu, rlShutong;
    private boolean isHunhe = true;
    /**
     * Target of every write. It is set from the ConnectBus argument or from a later connected
     * event of type 12, and stays null until then.
     */
    private BleDevice bleDevice;
    private String date = DateUtil.getDate();
    private boolean isInsert = false;
    private ConnectBus connectBus;
    RequestQueue mQueue;

    /**
     * Packs the initial connection state, address string and connect event into arguments so they
     * survive re-creation of the fragment; onCreate reads them back.
     */
    public static MagicBeltFragment newInstance(int state, String mac, ConnectBus connectBus) {
        MagicBeltFragment fragment = new MagicBeltFragment();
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
        if (getArguments() != null) {
            state = getArguments().getInt("state");
            mac = getArguments().getString("mac");
            connectBus = getArguments().getParcelable("connectBus");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_magic_belt, container, false);
        // The application must be MyApplication, and the fragment must be attached to an activity
        // here, or the cast or getActivity() fails.
        daoSession = ((MyApplication) getActivity().getApplication()).getDaoInstant();
        // The guard keeps a re-created view from registering the same instance twice, because
        // unregistering only happens in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        context = getContext();
        initView();
        // A type 12 connect event handed in at creation already carries the device, so
        // notifications are enabled right away instead of waiting for the sticky event.
        if (connectBus != null) {
            if (connectBus.getType() == 12) {
                bleDevice = connectBus.getBleDevice();
                if (bleDevice != null) {
                    BluetoothManage.getInstance().indicate(bleDevice, "00003868-0000-1000-8000-00805f9b34fb"
                            , "00003378-0000-1000-8000-00805f9b34fb", 12);
                }
            }
        }
        // The queue must exist before addData runs just below, and it is created only once per
        // fragment instance.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }
        addData();
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each mode row resets the gear to the first step, rewrites bytes 9 and 8 for the new
            // model and writes the frame at once. Byte 5 keeps whatever run flag was last set, and
            // only the chosen row's check mark stays visible.
            case R.id.rl_rufang:
                isHunhe = false;
                model = 0;
                speedGear = 0;
                // Tables are picked on every write from the device name. For example, model 2 at
                // gear 0 on a "ZNYF-F" device writes ZNMD_F_MODEL[2] into byte 9 and
                // ZNMD_F_BYTES[2][0] into byte 8.
                bytes[9] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNMD_F_MODEL[model]
                        : CustomConstants.ZNMD_MODEL[model];
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNMD_F_BYTES[model][speedGear]
                        : CustomConstants.ZNMD_BYTES[model][speedGear];
                tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb"
                        , "00002967-0000-1000-8000-00805f9b34fb", bytes);
                ivXuanzeRufang.setVisibility(View.VISIBLE);
                ivXuanzeRounie.setVisibility(View.GONE);
                ivXuanzeZhenJiu.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);
                break;
            case R.id.rl_rounie:
                isHunhe = false;
                model = 2;
                speedGear = 0;
                bytes[9] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNMD_F_MODEL[model]
                        : CustomConstants.ZNMD_MODEL[model];
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNMD_F_BYTES[model][speedGear]
                        : CustomConstants.ZNMD_BYTES[model][speedGear];
                tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb"
                        , "00002967-0000-1000-8000-00805f9b34fb", bytes);
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeRounie.setVisibility(View.VISIBLE);
                ivXuanzeZhenJiu.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);
                break;
            case R.id.rl_zhenjiu:
                isHunhe = false;
                model = 3;
                speedGear = 0;
                bytes[9] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNMD_F_MODEL[model]
                        : CustomConstants.ZNMD_MODEL[model];
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNMD_F_BYTES[model][speedGear]
                        : CustomConstants.ZNMD_BYTES[model][speedGear];
                tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb"
                        , "00002967-0000-1000-8000-00805f9b34fb", bytes);
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeRounie.setVisibility(View.GONE);
                ivXuanzeZhenJiu.setVisibility(View.VISIBLE);
                ivXuanzeShutong.setVisibility(View.GONE);
                break;
            // Unlike the other three rows, this one writes only while running; otherwise the new
            // mode and gear wait in bytes 9 and 8 until the next start.
            case R.id.rl_shutong:
                isHunhe = false;
                model = 1;
                speedGear = 0;
                bytes[9] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNMD_F_MODEL[model]
                        : CustomConstants.ZNMD_MODEL[model];
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNMD_F_BYTES[model][speedGear]
                        : CustomConstants.ZNMD_BYTES[model][speedGear];
                tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                if (isRun) {
                    BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb"
                            , "00002967-0000-1000-8000-00805f9b34fb", bytes);
                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeRounie.setVisibility(View.GONE);
                ivXuanzeZhenJiu.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.VISIBLE);
                break;
            // Stops at the first gear, so speedGear stays at or above 0. From gear 3 (shown as 4),
            // a press moves to 2 (shown as 3) and, while running, sends the new gear byte.
            case R.id.iv_jian:
                if (speedGear == 0) {
                    return;
                }
                if (--speedGear < 0) {
                    speedGear = 15;
                }
                tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNMD_F_BYTES[model][speedGear]
                        : CustomConstants.ZNMD_BYTES[model][speedGear];
                if (isRun) {
                    BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb"
                            , "00002967-0000-1000-8000-00805f9b34fb", bytes);
                }
                break;
            // Stops at the last gear, so speedGear tops out at 15 (shown as 16). The new gear byte
            // is sent only while running; otherwise it is kept for the next write.
            case R.id.iv_jia:
                if (speedGear == 15) {
                    return;
                }
                speedGear = ++speedGear % 16;
                tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNMD_F_BYTES[model][speedGear]
                        : CustomConstants.ZNMD_BYTES[model][speedGear];
                if (isRun) {
                    BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb"
                            , "00002967-0000-1000-8000-00805f9b34fb", bytes);
                }
                break;
            // Refreshes bytes 9 and 8 first so that a stop frame also carries the current mode and
            // gear, then toggles on isRun.
            case R.id.iv_action:
                bytes[9] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNMD_F_MODEL[model]
                        : CustomConstants.ZNMD_MODEL[model];
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNMD_F_BYTES[model][speedGear]
                        : CustomConstants.ZNMD_BYTES[model][speedGear];
                if (isRun) {
                    // Stopping clears byte 5 and both run flags and resets the button to its start
                    // label and icon. It also unchecks music, which pauses playback through the
                    // checkbox listener.
                    isRun = false;
                    DevicesFragment.isRun = false;
                    bytes[5] = 0x00;
                    tv_action.setText(getString(R.string.action));
                    ivAction.setImageDrawable(context.getDrawable(R.mipmap.home_but_y66_def));
                    cbMusic.setChecked(false);
                    BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb"
                            , "00002967-0000-1000-8000-00805f9b34fb", bytes);
                } else {
                    // Starting always goes back to the first gear and recomputes bytes 9 and 8 for
                    // it; checking the music box starts playback through its listener.
                    bytes[5] = 0x01;
                    speedGear = 0;
                    isRun = true;
                    DevicesFragment.isRun = true;
                    bytes[9] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNMD_F_MODEL[model]
                            : CustomConstants.ZNMD_MODEL[model];
                    bytes[8] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNMD_F_BYTES[model][speedGear]
                            : CustomConstants.ZNMD_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                    tv_action.setText(getString(R.string.stop));
                    ivAction.setImageDrawable(context.getDrawable(R.mipmap.home_but_y997_def));
                    cbMusic.setChecked(true);
                    BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb"
                            , "00002967-0000-1000-8000-00805f9b34fb", bytes);
                }
                break;
        }
    }

    /**
     * Removing a device pauses any playback; the device connection and run flags are left as they
     * are.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelDeviceBus(DelDeviceBus delDeviceBus) {
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
    }

    /**
     * Sticky, so a connect event posted before this fragment registered is still delivered on
     * registration. state updates at once, but the label change is posted to the handler a second
     * later, with the state as the message code.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onConnectBle(ConnectBus connectBus) {
        state = connectBus.getState();
        switch (state) {
            case 2:
                handler.sendEmptyMessageDelayed(2, 1000);
                // Events for other device types only update the label; the device and its
                // notifications are taken up only for type 12.
                if (connectBus.getType() != 12) {
                    return;
                }
                bleDevice = connectBus.getBleDevice();
                if (bleDevice != null) {
                    BluetoothManage.getInstance().indicate(bleDevice, "00003868-0000-1000-8000-00805f9b34fb"
                            , "00003378-0000-1000-8000-00805f9b34fb", 12);
                }
                break;
            case 3:
                handler.sendEmptyMessageDelayed(3, 1000);
                break;
            case 0:
                // A failed connection clears the local run flag now and again when the delayed
                // message is handled; DevicesFragment.isRun is left as it is.
                isRun = false;
                handler.sendEmptyMessageDelayed(0, 1000);
                break;
            case 1:
                handler.sendEmptyMessageDelayed(1, 1000);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndicateBus(IndicateBus indicateBus) {
        if (indicateBus.getType() != 12) {
            return;
        }
        byte[] data = indicateBus.getCharacteristicChanged();
        Log.e(TAG, Arrays.toString(data));
        if (data != null) {
            minute = data[8];
            second = data[9];
            //电压值换算为电量百分比
            int batteryReading = data[15] > 41 ? 41 : data[15];
            // Byte 15 is read in tenths of a volt, and 3.3 to 4.1 maps to 0 to about 100. A
            // reading of 37 gives (3.7 - 3.3) / 0.8 * 100 = 50. The cap at 41 keeps the result
            // near 100 at most, while readings below 33 give a negative percentage.
            int battery = (int) ((batteryReading / 10.0 - 3.3) / 0.8 * 100);
            Drawable drawable = getResources().getDrawable(R.mipmap.home_but_y252_def);
            // The ranges choose the battery icon. A negative percentage falls into the lowest
            // range, and the top range uses the same icon as the default.
            if (battery <= 25) {
                drawable = getResources().getDrawable(R.mipmap.home_but_y22_def);
            }
            if (battery > 25 && battery <= 50) {
                drawable = getResources().getDrawable(R.mipmap.home_but_y232_def);
            }
            if (battery > 50 && battery <= 75) {
                drawable = getResources().getDrawable(R.mipmap.home_but_y212_def);
            }
            if (battery > 75 && battery <= 100) {
                drawable = getResources().getDrawable(R.mipmap.home_but_y252_def);
            }
            tvDianlang.setCompoundDrawablePadding(10);
            // setCompoundDrawables draws the icon at exactly these bounds, so it appears 20 px
            // narrower and 35 px shorter than its minimum size, in the top slot above the
            // percentage text.
            drawable.setBounds(0, 0, drawable.getMinimumWidth() - 20, drawable.getMinimumHeight() - 35);
            tvDianlang.setCompoundDrawables(null, drawable, null, null);
            tvDianlang.setText(battery + "%");
            String minuteStr, secondStr;
            // Pads single digits to two, so minute 4 and second 0 show as "04:00".
            minuteStr = minute < 10 ? "0" + minute : "" + minute;
            secondStr = second < 10 ? "0" + second : "" + second;
            tvDingshi.setText(minuteStr + ":" + secondStr);
            // A minute value of 12 marks the device as running locally; DevicesFragment.isRun is
            // not changed here.
            if (minute == 0x0c) {
                isRun = true;
            }
            //计时到4:00时提交记录
            if (minute == 0x04 && second == 0x00) {
                // This runs on every notification that reads 04:00, so two such notifications
                // would queue two records.
                addMembrane();
            }
            // 00:01 is treated as the end of the session. It clears both run flags, stops playback
            // and sets the button back to start.
            if (minute == 0x00 && second == 0x01) {
                DevicesFragment.isRun = false;
                if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                    VoicePlayer.getVoicePlayer(context).pause();
                    VoicePlayer.getVoicePlayer(context).stop();
                }
                // With byte 5 cleared, later writes such as a mode change carry a run flag of 0
                // until the action button starts the device again.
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
        // Pairs with the guarded registration in onCreateView; the subscriptions stay active until
        // the fragment itself is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Must run after the view is inflated and context is set. It also sets the first connection
     * label from the state read out of the arguments.
     */
    private void initView() {
        cbMusic = view.findViewById(R.id.cb_music);
        // The checkbox is the single switch for playback. Start, stop, the 00:01 tick and the
        // disconnect message all change it, and this listener plays or pauses to match.
        cbMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    VoicePlayer.getVoicePlayer(context).play();
                } else {
                    if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                        VoicePlayer.getVoicePlayer(context).pause();
                    }
                }
            }
        });
        tvBleConnect = view.findViewById(R.id.tv_ble_connect);
        tvBleConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while connected (state 2). Otherwise each '@'-separated address replaces
                // any open loading dialog with a new one and starts a connection unless
                // DevicesFragment.isConnecting is set. With "A@B", the dialog is rebuilt twice and
                // the second one stays referenced.
                if (state != 2) {
                    String[] macs = mac.split("@");
                    for (String address :
                            macs) {
                        if (DevicesFragment.loadingDialog != null) {
                            DevicesFragment.loadingDialog.dismiss();
                        }
                        DevicesFragment.loadingDialog = new LoadingDialog(getActivity(), getString(R.string.connecting),
                                R.mipmap.loading);
                        DevicesFragment.loadingDialog.show();
                        if (!DevicesFragment.isConnecting) {
                            BluetoothManage.getInstance().connectBle(address, 12);
                        }
                    }
                }
            }
        });
        // State values outside 0 to 3 leave the label as laid out.
        switch (state) {
            case 2:
                tvBleConnect.setText(getString(R.string.connect));
                break;
            case 3:
                tvBleConnect.setText(getString(R.string.dis_connected));
                break;
            case 0:
                tvBleConnect.setText(getString(R.string.connect_fail));
                break;
            case 1:
                tvBleConnect.setText(getString(R.string.connecting));
                break;
        }
        tv_action = view.findViewById(R.id.tv_action);
        tvDianlang = view.findViewById(R.id.tv_dianlang);
        tvDingshi = view.findViewById(R.id.tv_dingshi);
        tvDangwei = view.findViewById(R.id.tv_dangwei);
        tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
        ivXuanzeRufang = view.findViewById(R.id.iv_xuanze_rufang);
        ivXuanzeRounie = view.findViewById(R.id.iv_xuanze_rounie);
        ivXuanzeZhenJiu = view.findViewById(R.id.iv_xuanze_zhenjiu);
        ivXuanzeShutong = view.findViewById(R.id.iv_xuanze_shutong);
        rlRufang = view.findViewById(R.id.rl_rufang);
        rlRounie = view.findViewById(R.id.rl_rounie);
        rlZhenjiu = view.findViewById(R.id.rl_zhenjiu);
        rlShutong = view.findViewById(R.id.rl_shutong);
        rlRufang.setOnClickListener(this);
        rlRounie.setOnClickListener(this);
        rlZhenjiu.setOnClickListener(this);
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
        // Pausing here stops playback when the screen's view goes away, even though the fragment
        // and its event subscriptions remain.
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
        super.onDestroyView();
    }

    /**
     * Applies the delayed connection states posted by onConnectBle, whose message codes equal the
     * state values. Text branches check getContext() because the message lands a second later,
     * when the fragment may no longer be attached.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.connecting));
                    break;
                case 0:
                    // A failed connection resets only the local run flag and the label; the action
                    // button and music box keep their current look.
                    isRun = false;
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.connect_fail));
                    break;
                case 2:
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.connect));
                    break;
                case 3:
                    // A disconnect ends the session on screen. It clears both run flags, resets
                    // the action button and unchecks music, which pauses playback.
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.dis_connected));
                    isRun = false;
                    tv_action.setText(getContext() == null ? "" : getString(R.string.action));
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

    /**
     * Queues the request built by APPUtils.addData for this address and type 12. mQueue must
     * already exist, which onCreateView ensures before calling this.
     */
    public void addData() {
        mQueue.add(APPUtils.addData(context, mac, 12));
    }

    /**
     * Queues the request built by APPUtils.addMembrane for this address and type 12; onIndicateBus
     * calls it when the countdown reads 04:00.
     */
    public void addMembrane() {
        mQueue.add(APPUtils.addMembrane(context, mac, 12));
    }

}
