/*
 * Controls a type-11 Bluetooth LE device from one screen. It takes a ConnectBus from its arguments
 * and from sticky EventBus events, subscribes to the device's indications, and writes a 20-byte
 * command frame when the user picks a mode, changes the gear, or starts or stops. Mode and gear
 * bytes come from one of two lookup tables, chosen by the device name held in the static
 * DevicesFragment.devicesBean. Incoming indication frames drive the battery icon, the countdown
 * readout and the end of a run, while connection events reach the label through a Handler after a
 * one-second delay. Run state is mirrored into the static DevicesFragment.isRun.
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
 * Acts as the click listener for the three mode rows and the minus, start and plus buttons that
 * initView wires up.
 */
public class UnderwearFragment extends Fragment implements View.OnClickListener {


    private View view;
    private DaoSession daoSession;
    private DeviceDataBean deviceDataBean;
    /**
     * Connection code, labelled in onConnectBle: 0 failed, 1 connecting, 2 connected, 3
     * disconnected. It is first read from the arguments, then overwritten by every ConnectBus
     * event, and the connect label retries only while it is not 2.
     */
    private int state;
    /**
     * May hold several addresses joined by '@'; the connect label splits it and tries each one.
     */
    private String mac;
    private TextView tvBleConnect;
    private Context context;
    private ConnectBus connectBus;
    private BleDevice bleDevice;
    private String TAG = "UnderwearFragment";
    private CheckBox cbMusic;
    private TextView tv_action;
    private TextView tvDianlang;
    private TextView tvDingshi;
    private TextView tvDangwei;
    private ImageView ivXuanzeShutong;
    private ImageView ivXuanzeRounie;
    private ImageView ivXuanzeRufang;
    private RelativeLayout rlShutong;
    private RelativeLayout rlRounie;
    private RelativeLayout rlRufang;
    private ImageView ivJian;
    private ImageView ivAction;
    private ImageView ivJia;
    /**
     * Mode index: 0 for rl_rufang, 1 for rl_shutong, 2 for rl_rounie. It indexes the mode table
     * and picks the row of the gear table.
     */
    private int model = 0;
    private boolean isRun = false;
    /**
     * Gear index from 0 to 15, shown as 1 to 16 through speedGear + 1; it is the column looked up
     * in the gear table.
     */
    private int speedGear = 0;
    /**
     * Command frame, mutated in place and sent whole on every write. Index 5 is set to 0x01 on
     * start and 0x00 on stop, index 8 takes the gear byte and index 9 the mode byte; no other
     * index is changed in this class.
     */
    byte[] bytes = new byte[]{0x01, (byte) 0xFe, 0x00, 0x00, 0x23, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    byte[] newBytes = new byte[]{0x00, 0x00, 0x00, 0x00};
    private boolean isHunhe = true;

    public UnderwearFragment() {
    }


    /**
     * Arguments are read back in onCreate, so the ConnectBus must be Parcelable to survive in the
     * Bundle.
     */
    public static UnderwearFragment newInstance(int state, String mac,ConnectBus connectBus) {
        UnderwearFragment fragment = new UnderwearFragment();
        Bundle args = new Bundle();
        args.putInt("state", state);
        args.putString("mac", mac);
        args.putParcelable("connectBus",connectBus);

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
        view = inflater.inflate(R.layout.fragment_underwear, container, false);
        daoSession = ((MyApplication) getActivity().getApplication()).getDaoInstant();
        // onCreateView can run again for the same instance while unregistering waits for
        // onDestroy, so registering twice is avoided here. Registering also delivers any sticky
        // ConnectBus to onConnectBle at once, before initView has run.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        context = getContext();
        initView();

        // Only a type-11 bus with a device starts the indication subscription; a later connect
        // event repeats this in onConnectBle.
        if (connectBus != null){
            if (connectBus.getType() == 11){
                bleDevice = connectBus.getBleDevice();
                if (bleDevice != null) {
                    BluetoothManage.getInstance().indicate(bleDevice, "00003868-0000-1000-8000-00805f9b34fb", "00003378-0000-1000-8000-00805f9b34fb", 11);
                }
            }
        }
        // The queue must exist before addData on the next lines, which adds a request to it on
        // every view creation.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }
        addData();
        return view;
    }

    RequestQueue mQueue;

    @Override
    public void onClick(View v) {
        // Each branch recomputes the bytes it changes before writing, so the frame always matches
        // model and speedGear at the moment it is sent.
        switch (v.getId()){
            case R.id.rl_rufang:
                isHunhe = false;

                model = 0;
                speedGear = 0;
                // A device named exactly "ZNYF-F" uses the ZNYF_F tables; every other name,
                // including a different case, uses the ZNNK tables.
                bytes[9] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F")
                        ? CustomConstants.ZNYF_F_MODEL[model]
                        : CustomConstants.ZNNK_MODEL[model];
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F")
                        ? CustomConstants.ZNYF_F_BYTES[model][speedGear]
                        : CustomConstants.ZNNK_BYTES[model][speedGear];
                tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                // Picking this mode writes the frame whether or not a run is active, and the gear
                // drops back to 1.
                BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);

                ivXuanzeRufang.setVisibility(View.VISIBLE);
                ivXuanzeRounie.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);
                break;
            case R.id.rl_rounie:
                isHunhe = false;

                model = 2;
                speedGear = 0;
                bytes[9] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F")
                        ? CustomConstants.ZNYF_F_MODEL[model]
                        : CustomConstants.ZNNK_MODEL[model];
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F")
                        ? CustomConstants.ZNYF_F_BYTES[model][speedGear]
                        : CustomConstants.ZNNK_BYTES[model][speedGear];
                tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                // As with rl_rufang, the write does not depend on isRun.
                BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeRounie.setVisibility(View.VISIBLE);
                ivXuanzeShutong.setVisibility(View.GONE);

                break;
            case R.id.rl_shutong:
                isHunhe = false;

                model = 1;
                speedGear = 0;
                bytes[9] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F")
                        ? CustomConstants.ZNYF_F_MODEL[model]
                        : CustomConstants.ZNNK_MODEL[model];
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F")
                        ? CustomConstants.ZNYF_F_BYTES[model][speedGear]
                        : CustomConstants.ZNNK_BYTES[model][speedGear];
                tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                // Unlike the other two mode rows, this one sends only while a run is active;
                // otherwise the new mode waits in the frame for the next start.
                if (isRun) {
                    BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeRounie.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.VISIBLE);
                break;

            case R.id.iv_jian:
                // At gear 1 the press is ignored, so speedGear stays between 0 and 15 going down.
                if (speedGear == 0) {
                    return;
                }
                speedGear -= 1;
                if (speedGear < 0) {
                    speedGear = 15;
                }
                tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F")
                        ? CustomConstants.ZNYF_F_BYTES[model][speedGear]
                        : CustomConstants.ZNNK_BYTES[model][speedGear];
                // While stopped, only the frame and label change; the new gear goes out with the
                // next start.
                if (isRun) {
                    BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                }
                break;
            case R.id.iv_action:
                bytes[9] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F")
                        ? CustomConstants.ZNYF_F_MODEL[model]
                        : CustomConstants.ZNNK_MODEL[model];
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F")
                        ? CustomConstants.ZNYF_F_BYTES[model][speedGear]
                        : CustomConstants.ZNNK_BYTES[model][speedGear];

                // Starting always resets to gear 1, so index 8 is filled a second time with column
                // 0. Checking cbMusic fires its listener, which starts playback.
                if (!isRun) {
                    bytes[5] = 0x01;
                    speedGear = 0;
                    isRun = true;
                    DevicesFragment.isRun = isRun;
                    bytes[9] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F")
                            ? CustomConstants.ZNYF_F_MODEL[model]
                            : CustomConstants.ZNNK_MODEL[model];
                    bytes[8] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F")
                            ? CustomConstants.ZNYF_F_BYTES[model][speedGear]
                            : CustomConstants.ZNNK_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    tv_action.setText(getString(R.string.stop));
                    ivAction.setImageDrawable(context.getDrawable(R.mipmap.home_but_y997_def));
                    cbMusic.setChecked(true);
                    BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);

                } else {
                    // Index 8 and 9 were refreshed above, so the stop frame carries the current
                    // mode and gear with index 5 cleared.
                    bytes[5] = 0x00;
                    DevicesFragment.isRun = false;
                    isRun = false;
                    tv_action.setText(getString(R.string.action));
                    ivAction.setImageDrawable(context.getDrawable(R.mipmap.home_but_y66_def));
                    cbMusic.setChecked(false);
                    BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                }
                break;
            case R.id.iv_jia:
                // At gear 16 the press is ignored, so the modulo below never wraps in practice.
                if (speedGear == 15) {
                    return;
                }
                speedGear += 1;
                speedGear %= 16;
                tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F")
                        ? CustomConstants.ZNYF_F_BYTES[model][speedGear]
                        : CustomConstants.ZNNK_BYTES[model][speedGear];
                // Same rule as the minus button: the gear is sent only during a run.
                if (isRun) {
                    BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelDeviceBus(DelDeviceBus delDeviceBus) {
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }

    }

    /**
     * Being sticky, this receives the latest ConnectBus even if it was posted before this fragment
     * registered, and its state replaces the one from the arguments.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onConnectBle(ConnectBus connectBus) {
        state = connectBus.getState();
        switch (state) {
            case 0: //连接失败
                isRun = false;
                // Label changes are delayed by one second. A sticky event delivered during
                // register therefore reaches the views only after initView has set them up.
                handler.sendEmptyMessageDelayed(0, 1000);
                break;
            case 1://连接中
                handler.sendEmptyMessageDelayed(1, 1000);
                break;
            case 2: //连接成功
                handler.sendEmptyMessageDelayed(2, 1000);
                // Reconnecting re-subscribes to indications and may replace bleDevice with the
                // device from the event.
                if (connectBus.getType() == 11) {
                    bleDevice = connectBus.getBleDevice();
                    if (bleDevice != null) {
                        BluetoothManage.getInstance().indicate(bleDevice, "00003868-0000-1000-8000-00805f9b34fb", "00003378-0000-1000-8000-00805f9b34fb", 11);
                    }
                }

                break;
            case 3: //断开连接
                handler.sendEmptyMessageDelayed(3, 1000);
                break;

        }
    }

    /**
     * Applies the connection code posted by onConnectBle to the views, using the message's what as
     * the state code.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    isRun = false;
                    // The fragment can be detached during the delay, so getString is guarded by
                    // getContext; a detached fragment gets an empty label.
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.connect_fail));
                    break;
                case 1:
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.connecting));

                    break;
                case 2:
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.connect));
                    break;
                // A disconnect also ends the run locally: flags are cleared, the start button is
                // restored and unchecking cbMusic pauses playback through its listener.
                case 3:
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.dis_connected));
                    isRun = false;
                    tv_action.setText(getContext() == null ? "" : getString(R.string.action));
                    DevicesFragment.isRun = isRun;
                    if (getContext() != null) {
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.home_but_y66_def));
                    }
                    cbMusic.setChecked(false);
                    break;

            }
            super.handleMessage(msg);
        }
    };
    byte minute;
    byte second;
    private boolean isInsert = false;
    private String date = DateUtil.getDate();



    /**
     * Handles frames only for type 11. Index 8 is read as minutes, 9 as seconds and 15 as the
     * battery reading, so a frame needs at least 16 bytes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndicateBus(IndicateBus indicateBus) {
        if (indicateBus.getType() == 11) {
            byte[] characteristicChanged = indicateBus.getCharacteristicChanged();
            Log.e(TAG, Arrays.toString(characteristicChanged));
            if (characteristicChanged!= null) {
                minute = characteristicChanged[8];
                second = characteristicChanged[9];
                byte dianliang = characteristicChanged[15];
                // The reading is capped at 41, which puts the computed percentage at or just under
                // 100.
                if (dianliang > 41){
                    dianliang = 41;
                }
                double reading = dianliang;
                // The reading is treated as tenths of a volt and mapped from 3.3 to 4.1 onto 0 to
                // 100. For example, 35 gives (3.5 − 3.3) / 0.8 × 100, about 25, which falls in the
                // lowest icon band; readings below 33 come out negative.
                int battery = (int) ((((reading/10) - 3.3)/0.8) * 100);

                // 按电量百分比选择电池图标
                Drawable drawable = getResources().getDrawable(R.mipmap.home_but_y252_def);
                // Four bands of 25 choose the icon; negative values land in the first band, and
                // the default icon covers anything the bands miss.
                if (battery <= 25){
                    drawable = getResources().getDrawable(R.mipmap.home_but_y22_def);
                }
                if (battery > 25 && battery <= 50){
                    drawable =  getResources().getDrawable(R.mipmap.home_but_y232_def);
                }
                if (battery > 50 && battery <= 75){
                    drawable =  getResources().getDrawable(R.mipmap.home_but_y212_def);
                }
                if (battery > 75 && battery <= 100){
                    drawable =  getResources().getDrawable(R.mipmap.home_but_y252_def);
                }
                tvDianlang.setCompoundDrawablePadding(10);
                // The icon is drawn 20 pixels narrower and 35 shorter than its minimum size, above
                // the text.
                drawable.setBounds(0,0,drawable.getMinimumWidth()-20,drawable.getMinimumHeight()-35);
                tvDianlang.setCompoundDrawables(null, drawable, null, null);
                tvDianlang.setText(battery + "%");

                // Single digits get a leading zero, so minute 5 and second 7 show as 05:07.
                String minuteText = minute < 10 ? "0" + minute : "" + minute;
                String secondText = second < 10 ? "0" + second : "" + second;
                tvDingshi.setText(minuteText + ":" + secondText);
                // A frame reporting minute 12 marks the run as active, so a run started on the
                // device itself is also reflected here.
                if (minute == 12) {
                    isRun = true;
                }
                // A frame reporting exactly 04:00 sends the addMembrane request.
                if (minute == 4 && second == 0) {
                    addMembrane();
                }
                // The readout reaching 00:01 marks the end of a run. The run flags are cleared,
                // playback is stopped and the button goes back to start.
                if (minute == 0 && second == 1) {
                    DevicesFragment.isRun = false;
                    if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                        VoicePlayer.getVoicePlayer(context).pause();
                        VoicePlayer.getVoicePlayer(context).stop();
                    }
                    bytes[5] = 0x00;
                    isRun = false;
                    tv_action.setText(getString(R.string.action));
                    ivAction.setImageDrawable(context.getDrawable(R.mipmap.home_but_y66_def));
                    cbMusic.setChecked(false);
                }
            }

        }


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register in onCreateView; after this no bus or indication events reach
        // the fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Must run after the layout is inflated, since every lookup uses view. The label switch reads
     * state, which a sticky event may already have updated.
     */
    private void initView() {
        cbMusic = view.findViewById(R.id.cb_music);
        // Also fires when code calls setChecked, which is how start, stop and disconnect control
        // playback.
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
            public void onClick(View v) {
                // Connect attempts are made only when the state is not connected. Each address
                // replaces the loading dialog, so one dialog stays on screen.
                if (state != 2) {
                    String[] macs = mac.split("@");
                    for (String mac : macs) {
                        if (DevicesFragment.loadingDialog != null) {
                            DevicesFragment.loadingDialog.dismiss();
                        }
                        DevicesFragment.loadingDialog = new LoadingDialog(getActivity(), getString(R.string.connecting), R.mipmap.loading);
                        DevicesFragment.loadingDialog.show();
                        // No new connection is started while DevicesFragment reports one in
                        // progress; the dialog is still shown.
                        if (!DevicesFragment.isConnecting) {
                            BluetoothManage.getInstance().connectBle(mac, 11);
                        }
                    }
                }

            }
        });
        switch (state) {
            case 1:
                tvBleConnect.setText(getString(R.string.connecting));
                break;
            case 2:
                tvBleConnect.setText(getString(R.string.connect));
                break;
            case 3:
                tvBleConnect.setText(getString(R.string.dis_connected));

                break;
            case 0:
                tvBleConnect.setText(getString(R.string.connect_fail));

                break;
        }
        tv_action = view.findViewById(R.id.tv_action);
        tvDianlang = view.findViewById(R.id.tv_dianlang);
        tvDingshi = view.findViewById(R.id.tv_dingshi);
        tvDangwei = view.findViewById(R.id.tv_dangwei);
        // Shows the starting gear, 1 for a fresh fragment.
        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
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
        // Playback is paused before the views go away; the player itself is fetched by context and
        // not released here.
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
        super.onDestroyView();
    }

    public void addData() {
         // Sends a request built from the address with type 11; mQueue must already be created, as
         // onCreateView does first.
         mQueue.add(APPUtils.addData(context, mac,11));
    }
    public void addMembrane() {
          // Called from onIndicateBus when the countdown reads 04:00; it uses the same queue and
          // the same address and type as addData.
          mQueue.add(APPUtils.addMembrane(context, mac,11));

    }
}
