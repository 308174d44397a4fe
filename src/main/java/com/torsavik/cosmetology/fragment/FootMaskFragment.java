/*
 * Runs a Bluetooth LE foot-mask session screen. It shows the connection state and lets the user
 * pick one of four modes and a gear from 1 to 16, then start or stop the device by writing a
 * command frame. The device name in DevicesFragment.devicesBean chooses between a 4-byte frame and
 * a 20-byte frame. Both frames are kept as fields, so each click patches only its mode, gear or
 * on/off byte before the whole array is written again. Connection changes arrive as EventBus
 * ConnectBus events and reach the label through a Handler one second later. Device notifications
 * arrive as IndicateBus events that update battery and timer and, at fixed timer readings, send a
 * Volley checkpoint request or end the session by saving a DeviceDataBean with greenDAO and
 * opening SuccessActivity.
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

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.clj.fastble.data.BleDevice;
import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.activity.SuccessActivity;
import com.torsavik.cosmetology.base.CustomConstants;
import com.torsavik.cosmetology.base.MyApplication;
import com.torsavik.cosmetology.bean.ConnectBus;
import com.torsavik.cosmetology.bean.DaoSession;
import com.torsavik.cosmetology.bean.DelDeviceBus;
import com.torsavik.cosmetology.bean.DeviceDataBean;
import com.torsavik.cosmetology.bean.DeviceDataBeanDao;
import com.torsavik.cosmetology.bean.IndicateBus;
import com.torsavik.cosmetology.bluetooth.BluetoothManage;
import com.torsavik.cosmetology.utils.APPUtils;
import com.torsavik.cosmetology.utils.DateUtil;
import com.torsavik.cosmetology.utils.DensityUtils;
import com.torsavik.cosmetology.utils.Log;
import com.torsavik.cosmetology.utils.VoicePlayer;
import com.torsavik.cosmetology.widget.LoadingDialog;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 足膜模式下的fragment
 */

public class FootMaskFragment extends Fragment implements View.OnClickListener {

    private String TAG = "FootMaskFragment";

    /**
     * Root of the inflated layout; initView finds every child view through it, so it must be set
     * before initView runs.
     */
    private View view;

    /**
     * Connection state code as mapped by initView and the handler: 0 failed, 1 connecting, 2
     * connected, 3 disconnected. It starts from the arguments and each ConnectBus event overwrites
     * it, and while it is 2 the connect label ignores taps.
     */
    private int state;
    /**
     * Used whole, without splitting, as the key for stored DeviceDataBean records and for the
     * Volley requests. Only the connect tap splits it.
     */
    private String mac;
    /**
     * Target of every write and subscription; it is filled from a type-14 ConnectBus and stays
     * null until one carrying a device arrives.
     */
    private BleDevice bleDevice;

    private TextView tvBleConnect;
    private TextView tv_action;
    private TextView tvDianlang;
    private TextView tvDingshi;
    private TextView tvDangwei;

    private ImageView ivXuanzeRufang;
    private ImageView ivXuanzeShutong;
    private ImageView ivXuanzeDaoru;
    private ImageView ivXuanzeAnmo;

    private RelativeLayout rlRufang;
    private RelativeLayout rlShutong;
    private RelativeLayout rlMaichong;
    private RelativeLayout rlAnmo;

    private ImageView ivJian;
    private ImageView ivAction;
    private ImageView ivJia;


    /**
     * Also the row index into every mode and gear table in CustomConstants, so each table used
     * here needs at least four rows.
     */
    private int model = 0;//模式:0入芳1舒统2脉冲3按摩
    /**
     * Gates the gear and mode clicks, which write to the device only while this is true. Most
     * places set DevicesFragment.isRun to the same value, but indications also change this flag
     * alone.
     */
    private boolean isRun = false;
    /**
     * The label shows speedGear + 1, so the user sees 1 to 16, and the value is the column index
     * into the gear tables.
     */
    private int speedGear = 0; //档位0-15
    /**
     * Frame for devices outside the four-byte group. onClick rewrites index 5 (1 start, 0 stop),
     * index 8 (gear) and index 9 (mode) and then sends the whole 20-byte array; the other bytes
     * keep their initial values.
     */
    byte[] bytes = new byte[]{1, -2, 0, 0, 35, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Frame for the four-byte group: index 0 is set to -31 by start and mode clicks, 1 holds the
     * mode byte, 2 the gear byte, and 3 is 1 to start and 0 to stop.
     */
    byte[] newBytes = new byte[]{0, 0, 0, 0};

    private Context context;
    private ConnectBus connectBus;

    private boolean isHunhe = false;
    private boolean isMan = true;

    /**
     * Taken from MyApplication in onCreateView; createDevData queries through it and the session
     * end inserts or updates with it.
     */
    private DaoSession daoSession;

    /**
     * Built by createDevData at session end, then inserted or updated depending on isInsert and
     * handed to SuccessActivity.
     */
    private DeviceDataBean deviceDataBean;
    /**
     * Last timer reading taken from an indication frame, read raw for the 20-byte devices and
     * derived from an elapsed-seconds count for the four-byte group.
     */
    byte minute;
    byte second;

    /**
     * Captured once when the fragment object is built; createDevData compares it with the date of
     * the latest stored record, so a fragment kept alive past a date change still uses this value.
     */
    private String date = DateUtil.getDate();
    /**
     * Set by createDevData: true means deviceDataBean is a new record to insert, false means it is
     * today's stored record to update.
     */
    private boolean isInsert = false;
    private CheckBox cbMusic;

    /**
     * Packs the arguments that onCreate unpacks; ConnectBus travels as a Parcelable.
     */
    public static FootMaskFragment newInstance(int state, String mac, ConnectBus connectBus) {
        FootMaskFragment fragment = new FootMaskFragment();
        Bundle args = new Bundle();
        args.putInt("state", state);
        args.putString("mac", mac);
        args.putParcelable("connectBus", connectBus);
        fragment.setArguments(args);
        return fragment;
    }

    public FootMaskFragment() {
        // Required empty public constructor
    }


    /**
     * Copies the arguments into fields; with no arguments state stays 0 and mac stays null, and
     * the connect tap then has no address to split.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            state = getArguments().getInt("state");
            mac = getArguments().getString("mac");
            connectBus = getArguments().getParcelable("connectBus");
        }
    }

    /**
     * Order matters here. The layout is inflated first, then EventBus registration happens before
     * initView. A sticky ConnectBus is handed to onConnectBle during register() on the main
     * thread, so it can overwrite state before initView renders the label. The Volley queue must
     * exist before addData queues its request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_foot_mask, container, false);
        daoSession = ((MyApplication) getActivity().getApplication()).getDaoInstant();
        // The guard avoids a second registration when the view is recreated, because unregistering
        // happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        context = getContext();
        initView();

        // A ConnectBus of type 14 passed in the arguments means the device may already be
        // connected, so indications are subscribed here as well as in onConnectBle; onIndicateBus
        // only receives frames after this subscription.
        if (connectBus != null && connectBus.getType() == 14) {

            bleDevice = connectBus.getBleDevice();

            if (bleDevice != null) {
                BluetoothManage.getInstance().indicate(bleDevice, "00003868-0000-1000-8000-00805f9b34fb", "00003378-0000-1000-8000-00805f9b34fb", 14);
            }
        }
        // The queue lives in a field, so a recreated view reuses it and only the first
        // onCreateView builds one.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }
        // Runs on every view creation, so each time the screen is shown one request is queued for
        // this mac and type 14.
        addData();
        return view;
    }

    /**
     * Looks up all views from the field view and wires listeners; it must run after inflation in
     * onCreateView.
     */
    private void initView() {
        cbMusic = view.findViewById(R.id.cb_music);
        // The listener also fires when code calls setChecked, so the start, stop and disconnect
        // paths start or pause music through it rather than calling VoicePlayer directly.
        cbMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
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

                // Taps do nothing while connected (state 2); any other state starts a new
                // connection attempt.
                if (state != 2) {

                    // mac may hold several addresses joined by '@'. Each one is tried in turn, and
                    // each pass closes and replaces the shared DevicesFragment.loadingDialog.
                    String[] macs = mac.split("@");
                    for (String mac : macs) {
                        if (DevicesFragment.loadingDialog != null) {
                            DevicesFragment.loadingDialog.dismiss();
                        }
                        DevicesFragment.loadingDialog = new LoadingDialog(getActivity(), getString(R.string.connecting), R.mipmap.loading);
                        DevicesFragment.loadingDialog.show();
                        // The loading dialog is shown even when a connection is already in
                        // progress and connectBle is skipped.
                        if (!DevicesFragment.isConnecting) {
                            BluetoothManage.getInstance().connectBle(mac, 14);
                        }
                    }
                }

            }
        });


        // Sets the starting label from state; a value outside 0 to 3 leaves the layout's own text.
        switch (state) {
            case 0:
                tvBleConnect.setText(getString(R.string.connect_fail));
                break;
            case 1:
                tvBleConnect.setText(getString(R.string.connecting));
                break;
            case 2:
                tvBleConnect.setText(getString(R.string.connect));
                break;
            case 3:
                tvBleConnect.setText(getString(R.string.dis_connected));
                break;
        }


        tv_action = view.findViewById(R.id.tv_action);

        tvDianlang = view.findViewById(R.id.tv_dianlang);
        tvDingshi = view.findViewById(R.id.tv_dingshi);
        tvDangwei = view.findViewById(R.id.tv_dangwei);
        // Gear 0 is shown as 1 through the R.string.dangwei format.
        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));

        ivXuanzeRufang = view.findViewById(R.id.iv_xuanze_rufang);
        ivXuanzeShutong = view.findViewById(R.id.iv_xuanze_shutong);
        ivXuanzeDaoru = view.findViewById(R.id.iv_xuanze_daoru);
        ivXuanzeAnmo = view.findViewById(R.id.iv_xuanze_anmo);
        rlRufang = view.findViewById(R.id.rl_rufang);
        rlShutong = view.findViewById(R.id.rl_shutong);
        rlMaichong = view.findViewById(R.id.rl_maichong);
        rlAnmo = view.findViewById(R.id.rl_anmo);

        // All four mode rows and the three buttons below route to onClick(View).
        rlRufang.setOnClickListener(this);
        rlShutong.setOnClickListener(this);
        rlMaichong.setOnClickListener(this);
        rlAnmo.setOnClickListener(this);


        ivJian = view.findViewById(R.id.iv_jian);
        ivAction = view.findViewById(R.id.iv_action);
        ivJia = view.findViewById(R.id.iv_jia);

        ivJian.setOnClickListener(this);
        ivAction.setOnClickListener(this);
        ivJia.setOnClickListener(this);
    }

    /**
     * Each branch first picks the frame by device name: a four-byte frame on one characteristic,
     * or a 20-byte frame on another whose gear and mode bytes come from one of two table families.
     * Gear and mode clicks write only while running; the action button toggles running and always
     * writes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_jian:  // 减
                // At gear 0 the tap is ignored; otherwise the gear drops by one, e.g. 3 becomes 2
                // and the label shows 3, and with this guard the value stays between 0 and 15.
                if (speedGear == 0)
                    break;
                speedGear--;
                if (speedGear < 0)
                    speedGear = 15;
                tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                // While stopped, a new gear only changes the field and label, and a later start
                // resets it to 0 anyway.
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                } else if (DevicesFragment.devicesBean.getDName().equals("DFSF-F") || DevicesFragment.devicesBean.getDName().equals("DFSF") || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                    // The three-name group reads the gear byte from ZUMO_BYTES21 and all other
                    // 20-byte devices from JIANJING_BYTES; both write to the same service and
                    // characteristic.
                    bytes[8] = CustomConstants.ZUMO_BYTES21[model][speedGear];
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                } else {
                    bytes[8] = CustomConstants.JIANJING_BYTES[model][speedGear];
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }
                break;
            case R.id.iv_jia:  // 加
                // At gear 15 (label 16) further taps are ignored, e.g. 14 becomes 15 and the label
                // shows 16.
                if (speedGear == 15)
                    break;
                speedGear++;
                speedGear = speedGear % 16;
                tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                } else if (DevicesFragment.devicesBean.getDName().equals("DFSF-F") || DevicesFragment.devicesBean.getDName().equals("DFSF") || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                    bytes[8] = CustomConstants.ZUMO_BYTES21[model][speedGear];
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                } else {
                    bytes[8] = CustomConstants.JIANJING_BYTES[model][speedGear];
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }
                break;
            case R.id.iv_action: // 开关
                // The four-byte group toggles with byte 3; the mode and gear bytes are refreshed
                // first so a stop frame carries the current settings.
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    newBytes[0] = -31;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];

                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    if (!isRun) {
                        // Starting always resets the gear to 0 and rewrites the mode and gear
                        // bytes after that reset; checking cbMusic starts playback through its
                        // listener.
                        newBytes[3] = 1;
                        speedGear = 0;
                        isRun = true;
                        DevicesFragment.isRun = true;
                        newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];

                        newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                        ivAction.setImageResource(R.mipmap.btn_guan);
                        cbMusic.setChecked(true);
                        tv_action.setText(getString(R.string.stop));

                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                        // After the start frame, notifications are subscribed on a third
                        // characteristic under tag 14 so this group's status frames reach
                        // onIndicateBus.
                        BluetoothManage.getInstance().notify(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe3-0000-1000-8000-00805f9b34fb", 14);
                    } else {
                        // Stopping sends the same frame with byte 3 cleared, so the current mode
                        // and gear go out with the stop.
                        newBytes[3] = 0;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        DevicesFragment.isRun = false;
                        ivAction.setImageResource(R.mipmap.btn_kai);
                        cbMusic.setChecked(false);
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                    break;
                } else if (DevicesFragment.devicesBean.getDName().equals("DFSF-F") || DevicesFragment.devicesBean.getDName().equals("DFSF") || DevicesFragment.devicesBean.getDName().equals("Fmix")) {

                    // The 20-byte frame keeps the mode in index 9 and the gear in index 8; this
                    // group uses the ZUMO tables.
                    bytes[9] = CustomConstants.ZUMO_MODEL21[model];
                    bytes[8] = CustomConstants.ZUMO_BYTES21[model][speedGear];
                    if (!isRun) {
                        // Index 5 set to 1 marks a start; gear and both running flags are reset
                        // the same way as for the four-byte group.
                        bytes[5] = 1;
                        speedGear = 0;
                        isRun = true;
                        DevicesFragment.isRun = true;
                        bytes[9] = CustomConstants.ZUMO_MODEL21[model];
                        bytes[8] = CustomConstants.ZUMO_BYTES21[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                        tv_action.setText(getString(R.string.stop));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                        cbMusic.setChecked(true);
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    } else {
                        // Index 5 cleared marks a stop, and the frame still carries the current
                        // mode and gear.
                        bytes[5] = 0;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        DevicesFragment.isRun = false;
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                    break;
                } else {

                    // Devices outside both named groups use the JIANJING tables at the same
                    // indices.
                    bytes[9] = CustomConstants.JIANJING_MODEL[model];
                    bytes[8] = CustomConstants.JIANJING_BYTES[model][speedGear];
                    if (!isRun) {
                        bytes[5] = 1;
                        speedGear = 0;
                        isRun = true;
                        DevicesFragment.isRun = true;
                        bytes[9] = CustomConstants.JIANJING_MODEL[model];
                        bytes[8] = CustomConstants.JIANJING_BYTES[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                        tv_action.setText(getString(R.string.stop));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                        cbMusic.setChecked(true);
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    } else {
                        bytes[5] = 0;
                        DevicesFragment.isRun = false;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }
                break;
            // Every mode row follows the same steps: set model, reset the gear to 0 so the label
            // reads 1, patch the mode and gear bytes, and write only while running. Then only the
            // chosen row's selection marker stays visible.
            case R.id.rl_rufang:  // 入芳
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    isHunhe = false;
                    isMan = false;
                    model = 0;
                    speedGear = 0;

                    // The header byte is set here too, so a mode picked before the first start
                    // already has it in the frame.
                    newBytes[0] = -31;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                } else if (DevicesFragment.devicesBean.getDName().equals("DFSF-F") || DevicesFragment.devicesBean.getDName().equals("DFSF") || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                    isHunhe = false;
                    isMan = false;
                    model = 0;
                    speedGear = 0;
                    bytes[9] = CustomConstants.ZUMO_MODEL21[model];
                    bytes[8] = CustomConstants.ZUMO_BYTES21[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                } else {
                    isHunhe = false;
                    isMan = false;
                    model = 0;
                    speedGear = 0;
                    bytes[9] = CustomConstants.JIANJING_MODEL[model];
                    bytes[8] = CustomConstants.JIANJING_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }
                // Exactly one of the four iv_xuanze markers is visible after any mode click.
                ivXuanzeRufang.setVisibility(View.VISIBLE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            // Same steps as the row above, with model 1.
            case R.id.rl_shutong: // 舒统
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    isHunhe = false;
                    isMan = false;
                    model = 1;
                    speedGear = 0;

                    newBytes[0] = -31;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                } else if (DevicesFragment.devicesBean.getDName().equals("DFSF-F") || DevicesFragment.devicesBean.getDName().equals("DFSF") || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                    isHunhe = false;
                    isMan = false;
                    model = 1;
                    speedGear = 0;
                    bytes[9] = CustomConstants.ZUMO_MODEL21[model];
                    bytes[8] = CustomConstants.ZUMO_BYTES21[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                } else {
                    isHunhe = false;
                    isMan = false;
                    model = 1;
                    speedGear = 0;
                    bytes[9] = CustomConstants.JIANJING_MODEL[model];
                    bytes[8] = CustomConstants.JIANJING_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.VISIBLE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            // Same steps with model 2; this row's marker is iv_xuanze_daoru.
            case R.id.rl_maichong: // 脉冲
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    isHunhe = false;
                    isMan = false;
                    model = 2;
                    speedGear = 0;

                    newBytes[0] = -31;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                } else if (DevicesFragment.devicesBean.getDName().equals("DFSF-F") || DevicesFragment.devicesBean.getDName().equals("DFSF") || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                    isHunhe = false;
                    isMan = false;
                    model = 2;
                    speedGear = 0;
                    bytes[9] = CustomConstants.ZUMO_MODEL21[model];
                    bytes[8] = CustomConstants.ZUMO_BYTES21[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                } else {
                    isHunhe = false;
                    isMan = false;
                    model = 2;
                    speedGear = 0;
                    bytes[9] = CustomConstants.JIANJING_MODEL[model];
                    bytes[8] = CustomConstants.JIANJING_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.VISIBLE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            // Same steps with model 3.
            case R.id.rl_anmo:  // 按摩
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    isHunhe = false;
                    isMan = false;
                    model = 3;
                    speedGear = 0;
                    newBytes[0] = -31;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                } else if (DevicesFragment.devicesBean.getDName().equals("DFSF-F") || DevicesFragment.devicesBean.getDName().equals("DFSF") || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                    isHunhe = false;
                    isMan = false;
                    model = 3;
                    speedGear = 0;
                    bytes[9] = CustomConstants.ZUMO_MODEL21[model];
                    bytes[8] = CustomConstants.ZUMO_BYTES21[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                } else {
                    isHunhe = false;
                    isMan = false;
                    model = 3;
                    speedGear = 0;
                    bytes[9] = CustomConstants.JIANJING_MODEL[model];
                    bytes[8] = CustomConstants.JIANJING_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * Only pauses the music; no frame is written and the running flags stay as they are.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelDeviceBus(DelDeviceBus delDeviceBus) {
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }

    }

    /**
     * Being sticky, it also receives the last ConnectBus posted before registration. The state is
     * stored at once, but the label changes through the handler 1000 ms later; e.g. state 2 shows
     * R.string.connect a second after the event.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onConnectBle(ConnectBus bus) {

        state = bus.getState();
        switch (state) {
            case 0:  //连接失败
                // Failure clears the running flag immediately, and message 0 clears it again when
                // the handler runs.
                isRun = false;
                handler.sendEmptyMessageDelayed(0, 1000);
                break;
            case 1: //连接中
                handler.sendEmptyMessageDelayed(1, 1000);
                break;
            case 2: //连接成功 刷新ui
                handler.sendEmptyMessageDelayed(2, 1000);

                // On a connected event of type 14 the device is replaced and indications are
                // subscribed again, the same call onCreateView makes for its argument bus.
                if (bus.getType() == 14) {
                    bleDevice = bus.getBleDevice();
                    if (bleDevice != null) {
                        BluetoothManage.getInstance().indicate(bleDevice, "00003868-0000-1000-8000-00805f9b34fb", "00003378-0000-1000-8000-00805f9b34fb", 14);
                    }
                }
                break;
            case 3:   // 断开连接
                handler.sendEmptyMessageDelayed(3, 1000);
                break;
        }
    }

    /**
     * The handler is bound to the looper of the thread that builds the fragment, and its message
     * codes match the state codes. The getContext() checks keep getString from running after the
     * fragment has lost its context.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:   //连接失败
                    isRun = false;
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.connect_fail));


                    break;
                case 1:   //连接中
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.connecting));

                    break;
                case 2: //连接成功
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.connect));

                    break;
                // Disconnect resets the whole running UI: label, action button, music checkbox
                // (which pauses playback through its listener) and both running flags.
                case 3:  //断开连接
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.dis_connected));
                    isRun = false;
                    tv_action.setText(getContext() == null ? "" : getString(R.string.action));
                    DevicesFragment.isRun = false;
                    if (getContext() != null) {
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                    }
                    cbMusic.setChecked(false);

                    break;

            }

            super.handleMessage(msg);


        }
    };

    /**
     * Frames with any type other than 14 are ignored. The layout of the frame depends on the
     * device group, chosen the same way as in onClick.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndicateBus(IndicateBus indicateBus) {


        if (indicateBus.getType() != 14) {
            return;
        }
        byte[] values = indicateBus.getCharacteristicChanged();
        Log.e(TAG, Arrays.toString(values));
        if (values != null) {
            // For the 20-byte devices the timer bytes are read as-is from indices 8 and 9, and the
            // battery from index 15.
            if (!DevicesFragment.devicesBean.getDName().equals("SZJ01") && !DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                minute = values[8];
                second = values[9];
                int battery = 0;
                // The raw value is capped at 41, so the percentage cannot pass 100.
                if (values[15] <= 41) {
                    battery = values[15];
                } else {
                    battery = 41;
                }
                // Maps the raw value linearly: 37 gives (3.7 - 3.3) / 0.8 * 100 = 50, 33 gives 0,
                // and values under 33 go negative, e.g. 30 gives -37 after truncation.
                double dian = (battery / 10.0 - 3.3) / (0.8) * 100;

                battery = (int) dian;
                // Icon bands are up to 25, 26 to 50, 51 to 75 and 76 to 100, and negative values
                // fall in the first band. setCompoundDrawables draws nothing without bounds, so
                // each drawable gets a 20sp square first.
                if (battery <= 25) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                    int size = DensityUtils.sp2px(context, 20);
                    drawable.setBounds(0, 0, size, size);
                    tvDianlang.setCompoundDrawables(drawable, null, null, null);
                }
                if (battery > 25 && battery <= 50) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                    int size = DensityUtils.sp2px(context, 20);
                    drawable.setBounds(0, 0, size, size);
                    tvDianlang.setCompoundDrawables(drawable, null, null, null);
                }
                if (battery > 50 && battery <= 75) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                    int size = DensityUtils.sp2px(context, 20);
                    drawable.setBounds(0, 0, size, size);
                    tvDianlang.setCompoundDrawables(drawable, null, null, null);
                }
                if (battery > 75 && battery <= 100) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                    int size = DensityUtils.sp2px(context, 20);
                    drawable.setBounds(0, 0, size, size);
                    tvDianlang.setCompoundDrawables(drawable, null, null, null);
                }
                tvDianlang.setText(battery + "%");

                // Pads single digits, so minute 5 and second 7 show as 05:07.
                String min = minute < 10 ? "0" + minute : "" + minute;
                String sec = second < 10 ? "0" + second : "" + second;

                tvDingshi.setText(min + ":" + sec);
                // The triggers are checked on every frame: any frame in minute 12 sets isRun, a
                // 4:00 reading queues the checkpoint request, and a 0:01 reading ends the session.
                if (minute == 12) {
                    isRun = true;
                } else if (minute == 4 && second == 0) {
                    addMembrane();
                } else if (minute == 0 && second == 1) {
                    // The end sequence clears both running flags and stops the music, then resets
                    // the button and checkbox. createDevData must run before the save, because it
                    // decides isInsert and builds deviceDataBean.
                    DevicesFragment.isRun = false;
                    if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                        VoicePlayer.getVoicePlayer(context).pause();
                        VoicePlayer.getVoicePlayer(context).stop();
                    }
                    isRun = false;
                    tv_action.setText(getString(R.string.action));
                    ivAction.setImageResource(R.mipmap.btn_kai);
                    cbMusic.setChecked(false);
                    createDevData();
                    if (!isInsert) {
                        daoSession.update(deviceDataBean);
                    } else {
                        daoSession.insert(deviceDataBean);
                    }

                    SuccessActivity.launch(context, deviceDataBean);
                }
            } else {
                // The four-byte group sends battery as an unsigned 0 to 9 level in byte 4. Icon
                // bands are up to 2, 3 to 5, 6 to 8 and 9; a value above 9 leaves the previous
                // icon.
                int battery = values[4] & 0xff;
                if (battery <= 2) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                    int size = DensityUtils.sp2px(context, 20);
                    drawable.setBounds(0, 0, size, size);
                    tvDianlang.setCompoundDrawables(drawable, null, null, null);
                }
                if (battery > 2 && battery <= 5) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                    int size = DensityUtils.sp2px(context, 20);
                    drawable.setBounds(0, 0, size, size);
                    tvDianlang.setCompoundDrawables(drawable, null, null, null);
                }
                if (battery > 5 && battery <= 8) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                    int size = DensityUtils.sp2px(context, 20);
                    drawable.setBounds(0, 0, size, size);
                    tvDianlang.setCompoundDrawables(drawable, null, null, null);
                }
                if (battery > 8 && battery <= 9) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                    int size = DensityUtils.sp2px(context, 20);
                    drawable.setBounds(0, 0, size, size);
                    tvDianlang.setCompoundDrawables(drawable, null, null, null);
                }
                // Bytes 5 and 6 form a big-endian unsigned count: 0x01 and 0xE0 give 256 + 224 =
                // 480 seconds, which is 8:00 and triggers addMembrane below.
                int elapsedSeconds = 256 * (values[5] & 0xFF);
                elapsedSeconds += values[6] & 0xFF;
                minute = (byte) (elapsedSeconds / 60);
                second = (byte) (elapsedSeconds % 60);
                byte state = values[3];

                // The level is shown with a 0 appended, so 7 reads 70%.
                tvDianlang.setText(battery + "0%");
                String min = minute < 10 ? "0" + minute : "" + minute;
                String sec = second < 10 ? "0" + second : "" + second;
                tvDingshi.setText(min + ":" + sec);
                // For this group a 0:01 reading sets isRun, 8:00 queues the checkpoint request,
                // and 11:59 (719 seconds) ends the session.
                if (minute == 0 && second == 1) {
                    isRun = true;
                }
                if (minute == 8 && second == 0) {
                    addMembrane();
                }
                if (minute == 11 && second == 59) {
                    DevicesFragment.isRun = false;
                    if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                        VoicePlayer.getVoicePlayer(context).pause();
                        VoicePlayer.getVoicePlayer(context).stop();
                    }
                    isRun = false;
                    tv_action.setText(getString(R.string.action));
                    ivAction.setImageResource(R.mipmap.btn_kai);
                    cbMusic.setChecked(false);
                    createDevData();
                    if (!isInsert) {
                        daoSession.update(deviceDataBean);
                    } else {
                        daoSession.insert(deviceDataBean);
                    }
                    SuccessActivity.launch(context, deviceDataBean);
                }
            }
        }
    }

    /**
     * Builds the record saved at session end from the records already stored for this mac with
     * type 14. It reuses the latest one when its date equals date, otherwise it makes a new one.
     * Some "before" values are carried over from the latest record and the rest are random picks
     * from CustomConstants tables chosen by how many records exist.
     */
    private void createDevData() {
        List<DeviceDataBean> deviceDataBeans = daoSession.queryBuilder(DeviceDataBean.class)
                .where(DeviceDataBeanDao.Properties.Mac.eq(mac),
                        DeviceDataBeanDao.Properties.Type.eq(14))
                .list();
        int size = deviceDataBeans.size();
        DeviceDataBean dataBean = null;
        int before_water = 0;
        int before_elasticity = 0;
        int before_soft = 0;
        int before_tight = 0;
        int before_melanin = 0;
        // With no history, water starts from 30, elasticity from 50, and the other three come from
        // the first-tier tables.
        if (deviceDataBeans.size() == 0) {
            isInsert = true;
            deviceDataBean = new DeviceDataBean();
            deviceDataBean.setMac(mac);
            deviceDataBean.setType(14);
            deviceDataBean.setDate(date);
            before_water = 30;
            before_elasticity = 50;
            before_soft = CustomConstants.before_pain10[CustomConstants.getRandom2()];
            before_tight = CustomConstants.before_barthel10[CustomConstants.getRandom2()];
            before_melanin = CustomConstants.before_swelling10[CustomConstants.getRandom2()];
        } else {
            // The last element of the returned list is treated as the latest record; its date
            // decides between updating it and creating a new record.
            dataBean = deviceDataBeans.get(deviceDataBeans.size() - 1);
            deviceDataBean = new DeviceDataBean();
            if (date.equals(dataBean.getDate())) {
                deviceDataBean = dataBean;
                isInsert = false;
            } else {
                deviceDataBean = new DeviceDataBean();
                deviceDataBean.setDate(date);
                deviceDataBean.setMac(mac);
                deviceDataBean.setType(14);
                isInsert = true;
            }
            // Water and elasticity are carried over from the latest record whether it is reused or
            // not.
            before_water = dataBean.getBefore_water();
            before_elasticity = dataBean.getBefore_elasticity();
            // Tiers follow the record count: 5 records use the first tables with getRandom2, 50
            // use the 11 to 90 tables with getRandom3, and 120 use the last tables.
            if (size < 11) {
                if (isInsert) {
                    before_soft = CustomConstants.before_pain10[CustomConstants.getRandom2()];
                    before_tight = CustomConstants.before_barthel10[CustomConstants.getRandom2()];
                } else {
                    before_soft = CustomConstants.before_pain10[CustomConstants.getRandom2()];
                    // A reused record keeps half of its stored before_tight (integer division)
                    // plus a fresh pick, e.g. a stored 15 gives 7 plus the pick.
                    before_tight = deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_barthel10[CustomConstants.getRandom2()];
                }
                before_melanin = CustomConstants.before_swelling10[CustomConstants.getRandom2()];
            } else if (size > 10 && size < 91) {
                if (isInsert) {
                    before_soft = CustomConstants.before_pain1190[CustomConstants.getRandom3()];
                    before_tight = CustomConstants.before_barthel1190[CustomConstants.getRandom3()];
                } else {
                    before_soft = CustomConstants.before_pain1190[CustomConstants.getRandom3()];
                    before_tight = deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_barthel1190[CustomConstants.getRandom3()];
                }
                before_melanin = CustomConstants.before_swelling1190[CustomConstants.getRandom3()];

            } else {
                if (isInsert) {
                    before_soft = CustomConstants.before_pain91180[CustomConstants.getRandom3()];
                    before_tight = CustomConstants.before_barthel91180[CustomConstants.getRandom2()];
                } else {
                    before_soft = CustomConstants.before_pain91180[CustomConstants.getRandom3()];
                    before_tight = deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_barthel91180[CustomConstants.getRandom2()];
                }
                before_melanin = CustomConstants.before_swelling91180[CustomConstants.getRandom3()];
            }
        }

        // The stored water value is shifted by a picked reduce entry, and after_water adds
        // getRandom40 on top of that new before_water.
        deviceDataBean.setBefore_water(before_water + CustomConstants.reduce[CustomConstants.getRandomReduce()]);
        deviceDataBean.setAfter_water(deviceDataBean.getBefore_water() + CustomConstants.getRandom40());

        deviceDataBean.setBefore_elasticity(before_elasticity);
        deviceDataBean.setAfter_elasticity(deviceDataBean.getBefore_elasticity() + CustomConstants.getRandom20());
        deviceDataBean.setBefore_soft(before_soft);
        deviceDataBean.setBefore_tight(before_tight);
        deviceDataBean.setBefore_melanin(before_melanin);
        // The "after" values use the same count tiers as the "before" values, each with its own
        // random index function.
        if (size < 11) {
            deviceDataBean.setAfter_soft(CustomConstants.before_pain10_after[CustomConstants.getRandom7()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_barthel10_after[CustomConstants.getRandom7()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_swelling10_after[CustomConstants.getRandom4()]);
        } else if (size > 10 && size < 91) {
            deviceDataBean.setAfter_soft(CustomConstants.before_pain1190_after[CustomConstants.getRandom5()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_barthel1190_after[CustomConstants.getRandom4()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_swelling1190_after[CustomConstants.getRandom3()]);
        } else {
            deviceDataBean.setAfter_soft(CustomConstants.before_pain91180_after[CustomConstants.getRandom3()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_barthel91180_after[CustomConstants.getRandom4()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_swelling91180_after[CustomConstants.getRandom2()]);
        }
    }


    /**
     * Unregistering happens here rather than in onDestroyView, so events still reach this fragment
     * between the two callbacks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Pauses music when the view goes away; it uses the context saved in onCreateView.
     */
    @Override
    public void onDestroyView() {
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
        super.onDestroyView();
    }

    /**
     * Created in onCreateView; addData and addMembrane both need it to be non-null.
     */
    RequestQueue mQueue;

    /**
     * Queues the request that APPUtils.addData builds for this mac and type 14; called once per
     * view creation.
     */
    public void addData() {
        mQueue.add(APPUtils.addData(context, mac, 14));
    }

    /**
     * Queues the request that APPUtils.addMembrane builds; onIndicateBus calls it at the
     * mid-session checkpoint reading of each device group.
     */
    public void addMembrane() {
        mQueue.add(APPUtils.addMembrane(context, mac, 14));
    }

}
