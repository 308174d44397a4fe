/*
 * Drives one Bluetooth LE treatment device of type 7 from a single screen. Button clicks pick a
 * mode and a gear, patch those values into a command frame and, while a run is active, write it to
 * the device. Which frame, value tables and GATT characteristics are used depends on the device
 * name in DevicesFragment.devicesBean, which splits devices into three families. Connection events
 * arrive as ConnectBus through EventBus and reach the label after a one-second Handler delay.
 * Status packets arrive as IndicateBus and update the battery and timer displays; at set timer
 * values they queue an upload or end the session, which builds a DeviceDataBean from the stored
 * history, saves it through the DaoSession and opens SuccessActivity.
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
 * 腰膜
 */
public class WaistFilmFragment extends Fragment implements View.OnClickListener {

    private String TAG = "WaistFilmFragment";
    private Context context;
    /**
     * Connection state, first from the arguments and then from each ConnectBus. The values 0, 1, 2
     * and 3 match the connect_fail, connecting, connect and dis_connected labels. Any value other
     * than 2 lets a tap on the label start a reconnect.
     */
    private int state;
    /**
     * Device address, possibly several joined with '@' for reconnecting. Together with type 7 it
     * is also the key for stored DeviceDataBean records and for the uploads in addData and
     * addMembrane.
     */
    private String mac;
    private ConnectBus connectBus;
    private BleDevice bleDevice;
    private View view;
    private CheckBox cbMusic;
    private TextView tvBleConnect;
    private TextView tv_action;
    private TextView tvDianlang;
    private TextView tvDingshi;
    private TextView tvDangwei;
    private ImageView ivXuanzeRufang;
    private ImageView ivXuanzeShutong;
    private ImageView ivXuanzeAnmo;
    private ImageView ivXuanzeDaoru;
    private ImageView ivJian;
    private ImageView ivAction;
    private ImageView ivJia;
    private RelativeLayout rlRufang;
    private RelativeLayout rlShutong;
    private RelativeLayout rlAnmo;
    private RelativeLayout rlMaichong;
    /**
     * Mode index 0 to 3, used as the first index into the mode and gear tables; only the four mode
     * rows set it.
     */
    private int model = 0;//模式
    private boolean isRun = false;//是否正在运行
    /**
     * Gear index 0 to 15, shown to the user as 1 to 16 and used as the second index into the gear
     * tables.
     */
    private int speedGear = 0;//挡位，初始为0档
    /**
     * Command frame for the two families that write to characteristic 00002967. Index 5 carries
     * the run flag (0x01 on start, 0x00 on stop), index 8 the gear value and index 9 the mode
     * value from CustomConstants; the other bytes are sent as initialised. The frame is patched in
     * place, so values set while stopped stay until the next write.
     */
    byte[] bytes = new byte[]{0x01, (byte) 0xfe, 0x00, 0x00, 0x23, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    /**
     * Four-byte command for SZJ01 and ZNXM devices. Index 0 is set to 0xE1 on a mode choice or on
     * start, index 1 holds the mode value, index 2 the gear value and index 3 the run flag.
     */
    byte[] newBytes = new byte[]{0x00, 0x00, 0x00, 0x00};
    private DeviceDataBean deviceDataBean;
    private DaoSession daoSession;
    /**
     * Last timer value decoded from a status packet. It is kept as bytes and compared with fixed
     * minute and second values to trigger the upload and end-of-session steps.
     */
    byte minute;
    byte second;
    private boolean isHunhe = false;// 是否是混合模式
    private boolean isMan = true; // 是否是手动操作模式
    /**
     * Captured once when the fragment object is built. createDevData compares it with the last
     * stored record's date to choose between updating that record and inserting a new one.
     */
    private String date = DateUtil.getDate();
    RequestQueue mQueue;

    /**
     * Set by createDevData: true when its result is a new record to insert, false when it reuses
     * the last stored record for an update.
     */
    private boolean isInsert = false;
    /**
     * Handler() with no argument binds to the looper of the thread that constructs the fragment.
     * onConnectBle posts codes 0 to 3 here with a one-second delay, which also means a sticky
     * event delivered during register in onCreateView is shown only after initView has created
     * tvBleConnect.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    isRun = false;
                    // getContext() returns null once the fragment is detached, and a delayed
                    // message can land after that, so the label is cleared instead of calling
                    // getString, which needs a context.
                    tvBleConnect.setText(getContext() != null ? getString(R.string.connect_fail) : "");
                    break;
                case 1:
                    tvBleConnect.setText(getContext() != null ? getString(R.string.connecting) : "");
                    break;
                case 2:
                    tvBleConnect.setText(getContext() != null ? getString(R.string.connect) : "");
                    break;
                case 3:
                    tvBleConnect.setText(getContext() != null ? getString(R.string.dis_connected) : "");
                    isRun = false;
                    tv_action.setText(getContext() != null ? getString(R.string.action) : "");
                    // Code 3 also resets the run state shared through DevicesFragment.isRun and
                    // unchecks cbMusic, whose listener then pauses playback.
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
     * Packs the arguments into a Bundle so the framework can rebuild the fragment with them;
     * ConnectBus must be Parcelable for putParcelable.
     */
    public static WaistFilmFragment newInstance(int state, String mac, ConnectBus connectBus) {

        WaistFilmFragment fragment = new WaistFilmFragment();
        Bundle args = new Bundle();
        args.putInt("state", state);
        args.putString("mac", mac);
        args.putParcelable("connectBus", connectBus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, state stays 0 and mac and connectBus stay null, so initView shows
        // connect_fail.
        if (getArguments() != null) {
            state = getArguments().getInt("state");
            mac = getArguments().getString("mac");
            connectBus = getArguments().getParcelable("connectBus");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_waist_film, container, false);
        // Casts the Application to MyApplication, so the hosting activity must belong to it.
        daoSession = ((MyApplication) getActivity().getApplication()).getDaoInstant();
        // EventBus throws if the same subscriber registers twice. The guard matters because the
        // view can be created again while the fragment, and its registration, still live;
        // unregistering only happens in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        context = getContext();
        initView();
        // When the passed bus is for a type-7 device, status indications are subscribed right away
        // with callback type 7, so their IndicateBus events reach onIndicateBus.
        if (connectBus != null && connectBus.getType() == 7) {
            bleDevice = connectBus.getBleDevice();
            if (bleDevice != null)
                BluetoothManage.getInstance().indicate(bleDevice, "00003868-0000-1000-8000-00805f9b34fb", "00003378-0000-1000-8000-00805f9b34fb", 7);
        }

        // The queue must exist before addData and addMembrane add requests to it.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }
        // Sends one upload request for this mac and type 7 each time the view is created.
        addData();
        return view;
    }

    @Override
    public void onClick(View view) {
        // The three device families share the same UI effects but differ in frame and tables.
        // SZJ01/ZNXM patch newBytes from the NEW_MIANMO tables and use ffe0/ffe1. DFSF-F/DFSF/Fmix
        // patch bytes from the YAOMO *21 tables. Any other name patches bytes from the YAOMO
        // tables. The latter two families write to 00002687/00002967.
        switch (view.getId()) {
            case R.id.iv_jian:
                // Gear 0 is the floor, so minus does nothing there. For example, gear 3 becomes 2
                // and the label shows 3.
                if (speedGear == 0) {
                    return;
                }
                speedGear--;
                if (speedGear < 0) {
                    speedGear = 15;
                }
                tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));


                // The new gear value is always stored in the frame but written only while a run is
                // active; while stopped, only the frame and the label change.
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    if (isRun)
                        BluetoothManage.getInstance().write(bleDevice,
                                "0000ffe0-0000-1000-8000-00805f9b34fb",
                                "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                } else if (DevicesFragment.devicesBean.getDName().equals("DFSF-F") || DevicesFragment.devicesBean.getDName().equals("DFSF") || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                    // Same gear step for the DFSF family, taking the value from YAOMO_BYTES21 with
                    // the current mode as row.
                    bytes[8] = CustomConstants.YAOMO_BYTES21[model][speedGear];
                    if (isRun)
                        BluetoothManage.getInstance().write(bleDevice,
                                "00002687-0000-1000-8000-00805f9b34fb",
                                "00002967-0000-1000-8000-00805f9b34fb", bytes);
                } else {
                    // Fallback family: the same step with the YAOMO_BYTES table.
                    bytes[8] = CustomConstants.YAOMO_BYTES[model][speedGear];
                    if (isRun)
                        BluetoothManage.getInstance().write(bleDevice,
                                "00002687-0000-1000-8000-00805f9b34fb",
                                "00002967-0000-1000-8000-00805f9b34fb", bytes);
                }

                break;
            case R.id.iv_jia:
                // Gear 15 is the ceiling. For example, gear 14 becomes 15 and the label shows 16.
                if (speedGear == 15) {
                    return;
                }
                speedGear++;
                // After the check above speedGear is at most 15, so the modulo leaves it
                // unchanged.
                speedGear = speedGear % 16;
                tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    if (isRun)
                        BluetoothManage.getInstance().write(bleDevice,
                                "0000ffe0-0000-1000-8000-00805f9b34fb",
                                "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                } else if (DevicesFragment.devicesBean.getDName().equals("DFSF-F") || DevicesFragment.devicesBean.getDName().equals("DFSF") || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                    bytes[8] = CustomConstants.YAOMO_BYTES21[model][speedGear];
                    if (isRun)
                        BluetoothManage.getInstance().write(bleDevice,
                                "00002687-0000-1000-8000-00805f9b34fb",
                                "00002967-0000-1000-8000-00805f9b34fb", bytes);
                } else {
                    bytes[8] = CustomConstants.YAOMO_BYTES[model][speedGear];
                    if (isRun)
                        BluetoothManage.getInstance().write(bleDevice,
                                "00002687-0000-1000-8000-00805f9b34fb",
                                "00002967-0000-1000-8000-00805f9b34fb", bytes);
                }

                break;
            // Each mode row resets the gear to 0, clears isHunhe and isMan, rewrites the mode and
            // gear bytes and shows only its own check mark. rl_rufang, rl_shutong, rl_maichong and
            // rl_anmo select modes 0, 1, 2 and 3.
            case R.id.rl_rufang:
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    isHunhe = false;
                    isMan = false;
                    model = 0;
                    speedGear = 0;
                    // 0xE1 is set here as well as on start, so the SZJ01/ZNXM command has its
                    // first byte filled even when a mode is picked before any run.
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    // As with gear changes, the new mode is sent only while running; otherwise it
                    // waits in the frame for the start button.
                    if (isRun)
                        BluetoothManage.getInstance().write(bleDevice,
                                "0000ffe0-0000-1000-8000-00805f9b34fb",
                                "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                } else if (DevicesFragment.devicesBean.getDName().equals("DFSF-F") || DevicesFragment.devicesBean.getDName().equals("DFSF") || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                    isHunhe = false;
                    isMan = false;
                    model = 0;
                    speedGear = 0;
                    bytes[9] = CustomConstants.YAOMO_MODEL21[model];
                    bytes[8] = CustomConstants.YAOMO_BYTES21[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun)
                        BluetoothManage.getInstance().write(bleDevice,
                                "00002687-0000-1000-8000-00805f9b34fb",
                                "00002967-0000-1000-8000-00805f9b34fb", bytes);
                } else {
                    isHunhe = false;
                    isMan = false;
                    model = 0;
                    speedGear = 0;
                    bytes[9] = CustomConstants.YAOMO_MODEL[model];
                    bytes[8] = CustomConstants.YAOMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun)
                        BluetoothManage.getInstance().write(bleDevice,
                                "00002687-0000-1000-8000-00805f9b34fb",
                                "00002967-0000-1000-8000-00805f9b34fb", bytes);
                }
                // Only the clicked row's check mark stays visible; the other three are hidden.
                ivXuanzeRufang.setVisibility(View.VISIBLE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            case R.id.rl_shutong:
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    isHunhe = false;
                    isMan = false;
                    model = 1;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun)
                        BluetoothManage.getInstance().write(bleDevice,
                                "0000ffe0-0000-1000-8000-00805f9b34fb",
                                "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                } else if (DevicesFragment.devicesBean.getDName().equals("DFSF-F") || DevicesFragment.devicesBean.getDName().equals("DFSF") || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                    isHunhe = false;
                    isMan = false;
                    model = 1;
                    speedGear = 0;
                    bytes[9] = CustomConstants.YAOMO_MODEL21[model];
                    bytes[8] = CustomConstants.YAOMO_BYTES21[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun)
                        BluetoothManage.getInstance().write(bleDevice,
                                "00002687-0000-1000-8000-00805f9b34fb",
                                "00002967-0000-1000-8000-00805f9b34fb", bytes);
                } else {
                    isHunhe = false;
                    isMan = false;
                    model = 1;
                    speedGear = 0;
                    bytes[9] = CustomConstants.YAOMO_MODEL[model];
                    bytes[8] = CustomConstants.YAOMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun)
                        BluetoothManage.getInstance().write(bleDevice,
                                "00002687-0000-1000-8000-00805f9b34fb",
                                "00002967-0000-1000-8000-00805f9b34fb", bytes);
                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.VISIBLE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            case R.id.rl_anmo:
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    isHunhe = false;
                    isMan = false;
                    model = 3;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun)
                        BluetoothManage.getInstance().write(bleDevice,
                                "0000ffe0-0000-1000-8000-00805f9b34fb",
                                "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                } else if (DevicesFragment.devicesBean.getDName().equals("DFSF-F") || DevicesFragment.devicesBean.getDName().equals("DFSF") || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                    isHunhe = false;
                    isMan = false;
                    model = 3;
                    speedGear = 0;
                    bytes[9] = CustomConstants.YAOMO_MODEL21[model];
                    bytes[8] = CustomConstants.YAOMO_BYTES21[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun)
                        BluetoothManage.getInstance().write(bleDevice,
                                "00002687-0000-1000-8000-00805f9b34fb",
                                "00002967-0000-1000-8000-00805f9b34fb", bytes);
                } else {
                    isHunhe = false;
                    isMan = false;
                    model = 3;
                    speedGear = 0;
                    bytes[9] = CustomConstants.YAOMO_MODEL[model];
                    bytes[8] = CustomConstants.YAOMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun)
                        BluetoothManage.getInstance().write(bleDevice,
                                "00002687-0000-1000-8000-00805f9b34fb",
                                "00002967-0000-1000-8000-00805f9b34fb", bytes);
                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_maichong:
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    isHunhe = false;
                    isMan = false;
                    model = 2;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun)
                        BluetoothManage.getInstance().write(bleDevice,
                                "0000ffe0-0000-1000-8000-00805f9b34fb",
                                "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                } else if (DevicesFragment.devicesBean.getDName().equals("DFSF-F") || DevicesFragment.devicesBean.getDName().equals("DFSF") || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                    isHunhe = false;
                    isMan = false;
                    model = 2;
                    speedGear = 0;
                    bytes[9] = CustomConstants.YAOMO_MODEL21[model];
                    bytes[8] = CustomConstants.YAOMO_BYTES21[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun)
                        BluetoothManage.getInstance().write(bleDevice,
                                "00002687-0000-1000-8000-00805f9b34fb",
                                "00002967-0000-1000-8000-00805f9b34fb", bytes);
                } else {
                    isHunhe = false;
                    isMan = false;
                    model = 2;
                    speedGear = 0;
                    bytes[9] = CustomConstants.YAOMO_MODEL[model];
                    bytes[8] = CustomConstants.YAOMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun)
                        BluetoothManage.getInstance().write(bleDevice,
                                "00002687-0000-1000-8000-00805f9b34fb",
                                "00002967-0000-1000-8000-00805f9b34fb", bytes);
                }
                // The maichong row (mode 2) shows the ivXuanzeDaoru mark.
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.VISIBLE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            // Start/stop toggle driven by isRun. Both branches of each family write a frame,
            // whether the run is starting or stopping.
            case R.id.iv_action:
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    // These first assignments use the current gear. On start they are rebuilt
                    // after the gear resets to 0; on stop they are sent with the last chosen gear.
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    // Starting always begins at gear 0, whatever gear was chosen while stopped.
                    // Checking cbMusic triggers its listener, which starts playback.
                    if (!isRun) {
                        newBytes[3] = 0x01;
                        speedGear = 0;//第一次按开始键则为0档
                        isRun = true;
                        DevicesFragment.isRun = true;
                        newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                        newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                        cbMusic.setChecked(true);
                        tv_action.setText(getString(R.string.stop));
                        // The start command is written before notifications are enabled on the
                        // next line.
                        BluetoothManage.getInstance().write(bleDevice,
                                "0000ffe0-0000-1000-8000-00805f9b34fb",
                                "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                        // Only this family enables notifications on characteristic ffe3 on start,
                        // with callback type 7. The other families rely on the indicate
                        // subscription made when the device connects.
                        BluetoothManage.getInstance().notify(bleDevice,
                                "0000ffe0-0000-1000-8000-00805f9b34fb",
                                "0000ffe3-0000-1000-8000-00805f9b34fb", 7);
                    } else {
                        // Stopping writes the same mode and gear with run flag 0x00 and unchecks
                        // cbMusic, so its listener pauses playback.
                        newBytes[3] = 0x00;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        DevicesFragment.isRun = false;
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                        BluetoothManage.getInstance().write(bleDevice,
                                "0000ffe0-0000-1000-8000-00805f9b34fb",
                                "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                } else if (DevicesFragment.devicesBean.getDName().equals("DFSF-F") || DevicesFragment.devicesBean.getDName().equals("DFSF") || DevicesFragment.devicesBean.getDName().equals("Fmix")) {

                    bytes[9] = CustomConstants.YAOMO_MODEL21[model];
                    bytes[8] = CustomConstants.YAOMO_BYTES21[model][speedGear];
                    // Here index 5 of bytes is the run flag. The mode and gear at indexes 9 and 8
                    // are rewritten after the gear reset, so the device starts at gear 0.
                    if (!isRun) {
                        bytes[5] = 0x01;
                        speedGear = 0;//第一次按开始键则为0档
                        isRun = true;
                        DevicesFragment.isRun = true;
                        bytes[9] = CustomConstants.YAOMO_MODEL21[model];
                        bytes[8] = CustomConstants.YAOMO_BYTES21[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                        tv_action.setText(getString(R.string.stop));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                        cbMusic.setChecked(true);
                        BluetoothManage.getInstance().write(bleDevice,
                                "00002687-0000-1000-8000-00805f9b34fb",
                                "00002967-0000-1000-8000-00805f9b34fb", bytes);

                    } else {
                        // The stop frame keeps the mode and gear set just above and only clears
                        // the run flag.
                        bytes[5] = 0x00;
                        DevicesFragment.isRun = false;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                        BluetoothManage.getInstance().write(bleDevice,
                                "00002687-0000-1000-8000-00805f9b34fb",
                                "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                } else {
                    // Same sequence as the branch above, but using the YAOMO_MODEL and YAOMO_BYTES
                    // tables.
                    bytes[9] = CustomConstants.YAOMO_MODEL[model];
                    bytes[8] = CustomConstants.YAOMO_BYTES[model][speedGear];
                    if (!isRun) {
                        bytes[5] = 0x01;
                        speedGear = 0;//第一次按开始键则为0档
                        isRun = true;
                        DevicesFragment.isRun = true;
                        bytes[9] = CustomConstants.YAOMO_MODEL[model];
                        bytes[8] = CustomConstants.YAOMO_BYTES[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                        tv_action.setText(getString(R.string.stop));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                        cbMusic.setChecked(true);
                        BluetoothManage.getInstance().write(bleDevice,
                                "00002687-0000-1000-8000-00805f9b34fb",
                                "00002967-0000-1000-8000-00805f9b34fb", bytes);

                    } else {
                        bytes[5] = 0x00;
                        DevicesFragment.isRun = false;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                        BluetoothManage.getInstance().write(bleDevice,
                                "00002687-0000-1000-8000-00805f9b34fb",
                                "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }
                break;
        }
    }

    /**
     * Pauses playback when a DelDeviceBus is posted; it runs on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelDeviceBus(DelDeviceBus bus) {
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
    }

    /**
     * Sticky, so registering delivers the last ConnectBus posted and brings the screen up to the
     * current connection state. Only state 2 checks the bus type; the other states update this
     * screen for any bus.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onConnectBle(ConnectBus bus) {
        // state also gates the reconnect tap set up in initView, so it changes at once, before the
        // delayed label update.
        state = bus.getState();
        switch (state) {
            case 0:
                // The run flag is cleared immediately here, while the label waits for the delayed
                // message, which clears the flag again.
                isRun = false;
                handler.sendEmptyMessageDelayed(0, 1000);
                break;
            case 1:
                handler.sendEmptyMessageDelayed(1, 1000);
                break;
            case 2:
                handler.sendEmptyMessageDelayed(2, 1000);
                // The connected label is already queued at this point, so a bus of another type
                // still shows connected; only the indicate subscription is skipped.
                if (bus.getType() != 7) {
                    return;
                }
                bleDevice = bus.getBleDevice();
                if (bleDevice != null) {
                    BluetoothManage.getInstance().indicate(bleDevice, "00003868-0000-1000-8000-00805f9b34fb", "00003378-0000-1000-8000-00805f9b34fb", 7);
                }
                break;
            case 3:
                handler.sendEmptyMessageDelayed(3, 1000);
                break;
        }
    }


    /**
     * Handles status packets from the type-7 subscription. The packet layout depends on the device
     * family, so the indexes read here must match it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndicateBus(IndicateBus bus) {
        if (bus.getType() != 7) {
            return;
        }
        byte[] characteristicChanged = bus.getCharacteristicChanged();
        Log.e(TAG, Arrays.toString(characteristicChanged));
        if (characteristicChanged != null) {
            // Families other than SZJ01/ZNXM send minute and second at indexes 8 and 9 and a
            // battery reading at index 15.
            if (!DevicesFragment.devicesBean.getDName().equals("SZJ01") && !DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                minute = characteristicChanged[8];
                second = characteristicChanged[9];

                byte dianliang = characteristicChanged[15];
                // Capping the reading at 41 keeps the percentage from going past 100. Readings
                // below 33 give a negative percentage, which falls in the lowest icon band.
                if (dianliang > 41) {
                    dianliang = 41;
                }
                // 电压换算为电量百分比
                int lianglv = (int) ((((dianliang / 10.0) - 3.3) / 0.8) * 100);
                // For example, a reading of 37 gives (3.7 − 3.3) / 0.8 × 100 = 50, which selects
                // icon_dian_2. The four bands are up to 25, 26 to 50, 51 to 75 and 76 to 100.
                if (lianglv <= 25) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                    // setCompoundDrawables needs bounds already set on the drawable; here they are
                    // a 20sp square.
                    int size = DensityUtils.sp2px(context, 20);
                    drawable.setBounds(0, 0, size, size);
                    tvDianlang.setCompoundDrawables(drawable, null, null, null);
                }
                if (lianglv > 25 && lianglv <= 50) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                    int size = DensityUtils.sp2px(context, 20);
                    drawable.setBounds(0, 0, size, size);
                    tvDianlang.setCompoundDrawables(drawable, null, null, null);
                }
                if (lianglv > 50 && lianglv <= 75) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                    int size = DensityUtils.sp2px(context, 20);
                    drawable.setBounds(0, 0, size, size);
                    tvDianlang.setCompoundDrawables(drawable, null, null, null);
                }
                if (lianglv > 75 && lianglv <= 100) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                    int size = DensityUtils.sp2px(context, 20);
                    drawable.setBounds(0, 0, size, size);
                    tvDianlang.setCompoundDrawables(drawable, null, null, null);
                }
                tvDianlang.setText(lianglv + "%");

                // Pads single digits with a leading zero; for example, minute 5 and second 7 show
                // as 05:07.
                String min;
                if (minute < 10) {
                    min = "0" + minute;
                } else {
                    min = minute + "";
                }
                String sec;
                if (second < 10) {
                    sec = "0" + second;
                } else {
                    sec = second + "";
                }
                tvDingshi.setText(min + ":" + sec);
                // A minute value of 12 marks the run as active, so later mode and gear changes get
                // written.
                if (minute == 12) {
                    isRun = true;
                }
                // At exactly 4:00 on the device timer the membrane upload is queued; this depends
                // on a packet carrying that exact second.
                if (minute == 4 && second == 0) {
                    addMembrane();
                }
                // 0:01 is treated as the end of the session: music stops, the controls return to
                // the start state, and the result is saved and shown.
                if (minute == 0 && second == 1) {
                    DevicesFragment.isRun = false;
                    if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                        VoicePlayer.getVoicePlayer(context).pause();
                        VoicePlayer.getVoicePlayer(context).stop();
                    }
                    isRun = false;
                    tv_action.setText(getString(R.string.action));
                    ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                    cbMusic.setChecked(false);
                    // createDevData must run first because it sets both deviceDataBean and
                    // isInsert, which choose between update and insert below.
                    createDevData();
                    if (!isInsert) {
                        daoSession.update(deviceDataBean);
                    } else {
                        daoSession.insert(deviceDataBean);
                    }
                    // SuccessActivity receives the record that was just saved.
                    SuccessActivity.launch(context, deviceDataBean);
                }
            } else {

                // SZJ01/ZNXM packets carry a battery level at index 4, read unsigned. It is shown
                // as that digit followed by "0%"; for example, 7 shows 70% with icon_dian_3.
                // Levels above 9 match no band and leave the icon unchanged.
                byte dianliang = characteristicChanged[4];
                int dian = (dianliang & 0xFF);
                if (dian <= 2) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                    int size = DensityUtils.sp2px(context, 20);
                    drawable.setBounds(0, 0, size, size);
                    tvDianlang.setCompoundDrawables(drawable, null, null, null);
                }
                if (dian > 2 && dian <= 5) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                    int size = DensityUtils.sp2px(context, 20);
                    drawable.setBounds(0, 0, size, size);
                    tvDianlang.setCompoundDrawables(drawable, null, null, null);
                }
                if (dian > 5 && dian <= 8) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                    int size = DensityUtils.sp2px(context, 20);
                    drawable.setBounds(0, 0, size, size);
                    tvDianlang.setCompoundDrawables(drawable, null, null, null);
                }
                if (dian > 8 && dian <= 9) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                    int size = DensityUtils.sp2px(context, 20);
                    drawable.setBounds(0, 0, size, size);
                    tvDianlang.setCompoundDrawables(drawable, null, null, null);
                }

                // Bytes 5 and 6 form an elapsed-seconds count, high byte first. For example, 0x02
                // and 0x1C give 2 * 256 + 28 = 540 seconds, shown as 09:00.
                // 已运行的总秒数
                int total = (characteristicChanged[5] & 0xFF) * 0x100 + (characteristicChanged[6] & 0xFF);
                minute = (byte) (total / 60);
                second = (byte) (total % 60);
                byte b1 = characteristicChanged[3];
                tvDianlang.setText(dian + "0%");
                String min;
                if (minute < 10) {
                    min = "0" + minute;
                } else {
                    min = minute + "";
                }
                String sec;
                if (second < 10) {
                    sec = "0" + second;
                } else {
                    sec = second + "";
                }
                tvDingshi.setText(min + ":" + sec);
                // In this family the timer counts elapsed time: 0:01 marks the run as active, 8:00
                // queues the membrane upload and 11:59 ends the session.
                if (minute == 0 && second == 1) {
                    isRun = true;
                }
                if (minute == 8 && second == 0) {
                    addMembrane();
                }
                // Runs the same end-of-session steps as the other family.
                if (minute == 11 && second == 59) {
                    DevicesFragment.isRun = false;
                    if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                        VoicePlayer.getVoicePlayer(context).pause();
                        VoicePlayer.getVoicePlayer(context).stop();
                    }
                    isRun = false;
                    tv_action.setText(getString(R.string.action));
                    ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreateView; the registration covers the whole life of the
        // fragment, not just its view.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds deviceDataBean for the end of a session and sets isInsert; saving is left to the
     * caller. Values come from the records stored for this mac and type 7, plus random picks from
     * CustomConstants tables chosen by how many records exist.
     */
    private void createDevData() {
        int before_water;
        int before_elasticity;
        int before_soft;
        int before_tight;
        int before_melanin;
        // The record at the end of this list is used as the previous session.
        List<DeviceDataBean> beans = daoSession.queryBuilder(DeviceDataBean.class)
                .where(DeviceDataBeanDao.Properties.Mac
                        .eq(mac), DeviceDataBeanDao.Properties.Type
                        .eq(7))
                .list();
        // size counts stored records and selects the table bands: under 11, 11 to 90, and 91 or
        // more.
        int size = beans.size();
        // With no history, a new record for today starts with water 30 and elasticity 50, before
        // the offsets added further down.
        if (beans.size() == 0) {
            isInsert = true;
            deviceDataBean = new DeviceDataBean();
            deviceDataBean.setMac(mac);
            deviceDataBean.setType(7);
            deviceDataBean.setDate(date);
            before_water = 30;
            before_elasticity = 50;
            before_soft = CustomConstants.before_pain10[CustomConstants.getRandom2()];

            before_tight = CustomConstants.before_barthel10[CustomConstants.getRandom2()];

            before_melanin = CustomConstants.before_swelling10[CustomConstants.getRandom2()];

        } else {
            DeviceDataBean lastDeviceDataBean = beans.get(beans.size() - 1);
            deviceDataBean = new DeviceDataBean();
            // A session on the same date reuses and overwrites the last record; a different date
            // starts a fresh record for this mac and type 7.
            if (date.equals(lastDeviceDataBean.getDate())) {
                deviceDataBean = lastDeviceDataBean;
                isInsert = false;
            } else {
                deviceDataBean = new DeviceDataBean();
                deviceDataBean.setDate(date);
                deviceDataBean.setMac(mac);
                deviceDataBean.setType(7);
                isInsert = true;
            }
            // Water and elasticity carry over from the last record in both cases.
            before_water = lastDeviceDataBean.getBefore_water();
            before_elasticity = lastDeviceDataBean.getBefore_elasticity();
            if (size < 11) {
                if (isInsert) {
                    before_soft = CustomConstants.before_pain10[CustomConstants.getRandom2()];

                    before_tight = CustomConstants.before_barthel10[CustomConstants.getRandom2()];
                } else {
                    before_soft = CustomConstants.before_pain10[CustomConstants.getRandom2()];

                    // When today's record is reused, tight becomes half the stored value plus a
                    // table value; for example, a stored 40 gives 20 plus the pick.
                    before_tight = (deviceDataBean.getBefore_tight() / 2) + CustomConstants.before_barthel10[CustomConstants.getRandom2()];
                }
                before_melanin = CustomConstants.before_swelling10[CustomConstants.getRandom2()];
            } else if (size > 10 && size < 91) {
                if (isInsert) {
                    before_soft = CustomConstants.before_pain1190[CustomConstants.getRandom3()];

                    before_tight = CustomConstants.before_barthel1190[CustomConstants.getRandom3()];
                } else {
                    before_soft = CustomConstants.before_pain1190[CustomConstants.getRandom3()];

                    before_tight = (deviceDataBean.getBefore_tight() / 2) + CustomConstants.before_barthel1190[CustomConstants.getRandom3()];
                }
                before_melanin = CustomConstants.before_swelling1190[CustomConstants.getRandom3()];
            } else {
                if (isInsert) {
                    before_soft = CustomConstants.before_pain91180[CustomConstants.getRandom3()];

                    before_tight = CustomConstants.before_barthel91180[CustomConstants.getRandom2()];
                } else {
                    before_soft = CustomConstants.before_pain91180[CustomConstants.getRandom3()];

                    before_tight = (deviceDataBean.getBefore_tight() / 2) + CustomConstants.before_barthel91180[CustomConstants.getRandom2()];
                }
                before_melanin = CustomConstants.before_swelling91180[CustomConstants.getRandom3()];
            }
        }
        // Before-water is the carried or starting value plus an offset from reduce, and
        // after-water adds getRandom40 to it. Elasticity keeps its carried value, and its after
        // value adds getRandom20.
        deviceDataBean.setBefore_water(before_water + CustomConstants.reduce[CustomConstants.getRandomReduce()]);
        deviceDataBean.setAfter_water(deviceDataBean.getBefore_water() + CustomConstants.getRandom40());
        deviceDataBean.setBefore_elasticity(before_elasticity);
        deviceDataBean.setAfter_elasticity(deviceDataBean.getBefore_elasticity() + CustomConstants.getRandom20());
        deviceDataBean.setBefore_soft(before_soft);
        deviceDataBean.setBefore_tight(before_tight);
        deviceDataBean.setBefore_melanin(before_melanin);
        // With no history size is 0, so the first band applies.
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
     * Relies on view having been inflated, and on state already set from the arguments in
     * onCreate.
     */
    private void initView() {
        cbMusic = view.findViewById(R.id.cb_music);
        // Checking cbMusic starts playback and unchecking it pauses playback, so the start/stop
        // and end-of-session code control the music by setting this box.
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
                // Reconnects only when not connected. mac may list several addresses separated by
                // '@'; each closes the one in DevicesFragment.loadingDialog and shows its own.
                // connectBle is skipped while DevicesFragment.isConnecting is set.
                if (state != 2) {
                    String[] macs = mac.split("@");
                    for (String address : macs) {
                        if (DevicesFragment.loadingDialog != null) {
                            DevicesFragment.loadingDialog.dismiss();
                        }
                        DevicesFragment.loadingDialog = new LoadingDialog(getActivity(),
                                getString(R.string.connecting), R.mipmap.loading);
                        DevicesFragment.loadingDialog.show();
                        if (!DevicesFragment.isConnecting) {
                            BluetoothManage.getInstance().connectBle(address, 7);
                        }
                    }
                }
            }
        });
        // Sets the first label from the state in the arguments; later changes come through the
        // handler.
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
        // Shows the gear index plus one, so the starting gear 0 appears as 1 in the dangwei format
        // string.
        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
        ivXuanzeRufang = view.findViewById(R.id.iv_xuanze_rufang);
        ivXuanzeShutong = view.findViewById(R.id.iv_xuanze_shutong);
        ivXuanzeDaoru = view.findViewById(R.id.iv_xuanze_daoru);
        ivXuanzeAnmo = view.findViewById(R.id.iv_xuanze_anmo);
        rlRufang = view.findViewById(R.id.rl_rufang);
        rlShutong = view.findViewById(R.id.rl_shutong);
        rlMaichong = view.findViewById(R.id.rl_maichong);
        rlAnmo = view.findViewById(R.id.rl_anmo);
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

    @Override
    public void onDestroyView() {
        // Pauses playback when the view is destroyed, since VoicePlayer is obtained separately and
        // not tied to this view.
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
        super.onDestroyView();
    }

    /**
     * Queues the request built by APPUtils.addData for this mac with type 7; mQueue must already
     * be set.
     */
    public void addData() {
        mQueue.add(APPUtils.addData(context, mac, 7));
    }

    /**
     * Called from onIndicateBus when the timer reaches the family's set point, 4:00 or 8:00.
     */
    public void addMembrane() {
        mQueue.add(APPUtils.addMembrane(context, mac, 7));
    }
}
