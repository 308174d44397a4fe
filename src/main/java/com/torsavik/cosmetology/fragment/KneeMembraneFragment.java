/*
 * Drives one BLE device tagged with type 13 from a fragment screen. Buttons pick one of four modes
 * and one of sixteen intensity gears, write them into a command frame and send it to the device,
 * while packets coming back from the device update the battery, timer and run state. The device
 * name in DevicesFragment.devicesBean chooses one of two frame layouts and one of several lookup
 * tables, and the same name test picks the layout used to decode incoming packets. Connection
 * progress arrives as sticky ConnectBus events and is shown through delayed Handler messages, and
 * device packets arrive as IndicateBus events. When a session's timer reaches its end value,
 * createDevData builds a DeviceDataBean, the DaoSession stores it and SuccessActivity receives it,
 * while Volley requests are queued when the view is created and at a mid-session checkpoint.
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
 * The fragment is the click listener for the three gear and start/stop buttons and the four mode
 * rows, so all of them go through the single onClick switch below; the status label and the music
 * checkbox have their own listeners.
 */
public class KneeMembraneFragment extends Fragment implements View.OnClickListener {

    private String TAG = "KneeMembraneFragment";
    private ImageView ivJian;
    private ImageView ivAction;
    private ImageView ivJia;
    private TextView tvDangwei;
    private TextView tvDingshi;
    private TextView tvDianlang;
    /**
     * Last connection state. Going by the labels in initView and the handler, 0 is failed, 1
     * connecting, 2 connected and 3 disconnected. It is set from the arguments and from every
     * ConnectBus event, and only 2 stops a tap on the status label from reconnecting.
     */
    private int state;
    /**
     * Device address as passed in. It may hold several addresses joined by '@', which the
     * status-label click splits before reconnecting, and it is also the key for stored records and
     * for network requests.
     */
    private String mac;
    private View view;
    private ConnectBus connectBus;
    /**
     * Target of every write. It is set from the ConnectBus argument or from a later connected
     * event of type 13, and stays null until one of them supplies a device.
     */
    private BleDevice bleDevice;
    private TextView tvBleConnect;
    private TextView tv_action;
    private ImageView ivXuanzeRufang, ivXuanzeShutong, ivXuanzeDaoru, ivXuanzeAnmo;
    private RelativeLayout rlRufang, rlShutong, rlMaichong, rlAnmo;
    private CheckBox cbMusic;
    private Context context;
    /**
     * Selected mode index 0..3. It is the first index into every mode and gear table, so each
     * table needs at least four rows.
     */
    private int model = 0;//模式-面膜类型
    /**
     * Local mirror of the device running. Gear and mode changes are sent to the device only while
     * it is true. It is cleared on connection failure, on disconnect and at session end.
     */
    private boolean isRun = false;//工作状态
    /**
     * Zero-based gear 0..15. The label shows speedGear + 1, so gear 0 reads as 1, and both
     * starting a session and picking a mode reset it to 0.
     */
    private int speedGear = 0;//强度默认为1档
    private DaoSession daoSession;

    private DeviceDataBean deviceDataBean;
    /**
     * Outgoing frame for devices other than SZJ01 and ZNXM. It is kept across clicks and patched
     * in place: index 5 holds the run flag (1 on start, 0 on stop), index 8 the gear value looked
     * up in a table and index 9 the mode value. No other byte is changed in this class.
     */
    byte[] bytes = new byte[]{
            0x01, (byte) 0xfe, 0x00, 0x00, 0x23,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };
    /**
     * Shorter frame for SZJ01 and ZNXM devices, also patched in place. Index 0 is set to 0xe1 when
     * a mode is picked or start/stop is pressed, index 1 holds the mode value, index 2 the gear
     * value and index 3 the run flag.
     */
    byte[] newBytes = new byte[]{
            0x00, 0x00,
            0x00, 0x00
    };
    private boolean isHunhe = false;
    private boolean isMan = true;
    /**
     * Taken once from DateUtil.getDate() when the fragment is constructed and never refreshed.
     * createDevData compares it with the date of the last stored record to decide between update
     * and insert.
     */
    private String date = DateUtil.getDate();

    /**
     * Volley queue, created lazily in onCreateView and shared by addData and addMembrane.
     */
    RequestQueue mQueue;

    /**
     * Set by createDevData. True means deviceDataBean is a new record to insert, and false means
     * it is the stored record with the same date, to be updated. onIndicateBus reads it right
     * after createDevData returns.
     */
    private boolean isInsert = false;//true插入 false更新

    /**
     * Puts the starting connection state, the address and the ConnectBus into the argument bundle
     * so they survive fragment re-creation; onCreate reads them back under the same three keys.
     */
    public static KneeMembraneFragment newInstance(int state, String mac, ConnectBus connectBus) {
        KneeMembraneFragment fragment = new KneeMembraneFragment();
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
        // Arguments are optional. Without them, state stays 0, mac and connectBus stay null, and
        // the connectBus branch in onCreateView is skipped.
        if (getArguments() != null) {
            state = getArguments().getInt("state");
            mac = getArguments().getString("mac");
            connectBus = getArguments().getParcelable("connectBus");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_knee_membrane, container, false);
        // The DAO session comes from the application object. createDevData uses it to query, and
        // the session-end code uses it to update or insert.
        daoSession = ((MyApplication) getActivity().getApplication()).getDaoInstant();
        // EventBus throws if the same subscriber registers twice. The check matters because
        // unregistering happens only in onDestroy, so a re-created view finds the fragment still
        // registered. Registering also delivers any sticky ConnectBus to onConnectBle at once,
        // before initView has bound the views, and onConnectBle handles this by only scheduling UI
        // updates one second later.
        if (!EventBus.getDefault().isRegistered(this)) {
            //加上判断
            EventBus.getDefault().register(this);
        }
        context = getContext();
        initView();
        // When the screen opens with a type-13 device already known, indications are enabled on
        // the UUID pair right away so that onIndicateBus starts getting packets. The tag 13 marks
        // this screen's device in every BLE call and event filter here.
        if (connectBus != null) {
            if (connectBus.getType() == 13) {
                bleDevice = connectBus.getBleDevice();
                if (bleDevice != null) {
                    BluetoothManage.getInstance().indicate(bleDevice, "00003868-0000-1000-8000-00805f9b34fb", "00003378-0000-1000-8000-00805f9b34fb", 13);
                }
            }
        }
        // The queue is created only once per fragment instance, and a re-created view reuses it.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }
        // Queues one request, built by APPUtils for this address and type 13, each time the view
        // is created.
        addData();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Gear down. It stops at gear 0, so speedGear stays in 0..15 and the label updates at
            // once. The new gear byte is written only while running; while stopped the change only
            // shows on the label, because starting resets the gear to 0 anyway.
            case R.id.iv_jian:
                if (speedGear == 0) {
                    return;
                }
                speedGear--;
                if (speedGear < 0) {
                    speedGear = 15;
                }
                tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                // Three frame families by device name: SZJ01 and ZNXM use newBytes on the
                // ffe0/ffe1 UUID pair, DFSF-F, DFSF and Fmix use the XIGAIMO_*21 tables, and any
                // other name uses the JIANJING tables. The last two families both write bytes on
                // the same UUID pair.
                if (!DevicesFragment.devicesBean.getDName().equals("SZJ01") && !DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    if (DevicesFragment.devicesBean.getDName().equals("DFSF-F") || DevicesFragment.devicesBean.getDName().equals("DFSF") || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F") ? CustomConstants.XIGAIMO_BYTES21[model][speedGear] : CustomConstants.XIGAIMO_BYTES21[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        }
                    } else {
                        // Other device names take the gear byte from JIANJING_BYTES, indexed by
                        // mode and then gear in the same way.
                        bytes[8] = CustomConstants.JIANJING_BYTES[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        }
                    }
                } else {
                    // Only the gear byte changes here. Index 0 and the mode byte keep whatever the
                    // last mode pick or start/stop set.
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                }

                break;
            // Start/stop toggle. The mode and gear bytes are refreshed first. Starting then resets
            // the gear to 0, sets the run flag to 1 and recomputes the gear byte. Stopping sets
            // the flag to 0 and sends the frame with the current mode and gear still in it.
            case R.id.iv_action:
                if (!DevicesFragment.devicesBean.getDName().equals("SZJ01") && !DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    if (DevicesFragment.devicesBean.getDName().equals("DFSF-F") || DevicesFragment.devicesBean.getDName().equals("DFSF") || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        bytes[9] = CustomConstants.XIGAIMO_MODEL21[model];
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F") ? CustomConstants.XIGAIMO_BYTES21[model][speedGear] : CustomConstants.XIGAIMO_BYTES21[model][speedGear];
                        if (!isRun) {
                            bytes[5] = 1;
                            speedGear = 0;
                            isRun = true;
                            // DevicesFragment.isRun is a static flag outside this fragment, kept
                            // in step with the local isRun on every start and stop, on disconnect
                            // and at session end.
                            DevicesFragment.isRun = true;
                            bytes[9] = CustomConstants.XIGAIMO_MODEL21[model];
                            bytes[8] = CustomConstants.XIGAIMO_BYTES21[model][speedGear];
                            tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                            tv_action.setText(getString(R.string.stop));
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                            // Checking the box fires its listener from initView, so starting also
                            // starts VoicePlayer playback and stopping pauses it.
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
                    } else {
                        // Same start/stop sequence as above, but the mode and gear bytes come from
                        // the JIANJING tables.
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
                } else {
                    // SZJ01 and ZNXM devices get the 0xe1 first byte on start/stop too. newBytes
                    // starts all zero, so this covers a start pressed before any mode row was
                    // tapped.
                    newBytes[0] = (byte) 0xe1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    if (!isRun) {
                        newBytes[3] = 1;
                        speedGear = 0;
                        isRun = true;
                        DevicesFragment.isRun = true;
                        newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                        newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                        cbMusic.setChecked(true);
                        tv_action.setText(getString(R.string.stop));
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                        // After starting, notifications are also enabled on another UUID of the
                        // ffe0 group, with the same type 13 that onIndicateBus filters on. The
                        // other families have indications enabled when the device connects
                        // instead.
                        BluetoothManage.getInstance().notify(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe3-0000-1000-8000-00805f9b34fb", 13);
                    } else {
                        newBytes[3] = 0;
                        isRun = false;

                        tv_action.setText(getString(R.string.action));
                        DevicesFragment.isRun = false;
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                }

                break;
            // Gear up. It returns at gear 15, so speedGear stays in 0..15. For example, from gear
            // 14 the value becomes 15 and the label reads 16, and a further click does nothing. As
            // with gear down, the byte is sent only while running.
            case R.id.iv_jia:
                if (speedGear == 15) {
                    return;
                }
                speedGear++;
                speedGear = speedGear % 16;
                tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                if (!DevicesFragment.devicesBean.getDName().equals("SZJ01") && !DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    if (DevicesFragment.devicesBean.getDName().equals("DFSF-F") || DevicesFragment.devicesBean.getDName().equals("DFSF") || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F") ? CustomConstants.XIGAIMO_BYTES21[model][speedGear] : CustomConstants.XIGAIMO_BYTES21[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        }
                    } else {
                        bytes[8] = CustomConstants.JIANJING_BYTES[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        }
                    }
                } else {
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                }


                break;
            // Each of the four mode rows follows one pattern: set model, reset the gear to 0,
            // rebuild the mode and gear bytes for the device family, relabel, and write only while
            // running. A mode picked while stopped therefore takes effect on the next start,
            // because start re-reads model.
            case R.id.rl_rufang:
                if (!DevicesFragment.devicesBean.getDName().equals("SZJ01") && !DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    if (DevicesFragment.devicesBean.getDName().equals("DFSF-F") || DevicesFragment.devicesBean.getDName().equals("DFSF") || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        isHunhe = false;
                        isMan = false;
                        model = 0;
                        speedGear = 0;
                        bytes[9] = CustomConstants.XIGAIMO_MODEL21[model];
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F") ? CustomConstants.XIGAIMO_BYTES21[model][speedGear] : CustomConstants.XIGAIMO_BYTES21[model][speedGear];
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
                } else {
                    isHunhe = false;
                    isMan = false;
                    model = 0;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xe1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                }

                // Exactly one of the four check marks is visible, matching the row just tapped.
                ivXuanzeRufang.setVisibility(View.VISIBLE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            case R.id.rl_shutong:
                if (!DevicesFragment.devicesBean.getDName().equals("SZJ01") && !DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    if (DevicesFragment.devicesBean.getDName().equals("DFSF-F") || DevicesFragment.devicesBean.getDName().equals("DFSF") || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        isHunhe = false;
                        isMan = false;
                        // Second row, model 1; otherwise identical to the first row in every
                        // family.
                        model = 1;
                        speedGear = 0;
                        bytes[9] = CustomConstants.XIGAIMO_MODEL21[model];
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F") ? CustomConstants.XIGAIMO_BYTES21[model][speedGear] : CustomConstants.XIGAIMO_BYTES21[model][speedGear];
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
                } else {
                    isHunhe = false;
                    isMan = false;
                    model = 1;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xe1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                }

                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.VISIBLE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            case R.id.rl_maichong:
                if (!DevicesFragment.devicesBean.getDName().equals("SZJ01") && !DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    if (DevicesFragment.devicesBean.getDName().equals("DFSF-F") || DevicesFragment.devicesBean.getDName().equals("DFSF") || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        isHunhe = false;
                        isMan = false;
                        // Third row, model 2; the check mark shown is the one bound from
                        // iv_xuanze_daoru.
                        model = 2;
                        speedGear = 0;
                        bytes[9] = CustomConstants.XIGAIMO_MODEL21[model];
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F") ? CustomConstants.XIGAIMO_BYTES21[model][speedGear] : CustomConstants.XIGAIMO_BYTES21[model][speedGear];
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
                } else {
                    isHunhe = false;
                    isMan = false;
                    model = 2;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xe1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                }

                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.VISIBLE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            case R.id.rl_anmo:
                if (!DevicesFragment.devicesBean.getDName().equals("SZJ01") && !DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    if (DevicesFragment.devicesBean.getDName().equals("DFSF-F") || DevicesFragment.devicesBean.getDName().equals("DFSF") || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        isHunhe = false;
                        isMan = false;
                        // Fourth row, model 3, the last row index, so every table needs a row at
                        // index 3.
                        model = 3;
                        speedGear = 0;
                        bytes[9] = CustomConstants.XIGAIMO_MODEL21[model];
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F") ? CustomConstants.XIGAIMO_BYTES21[model][speedGear] : CustomConstants.XIGAIMO_BYTES21[model][speedGear];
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
                } else {
                    isHunhe = false;
                    isMan = false;
                    model = 3;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xe1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                }

                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Last decoded timer fields, kept as bytes between packets. In the SZJ01/ZNXM branch they are
     * cast down from a seconds count, so only the low 8 bits of minutes survive.
     */
    byte minute;
    byte second;

    /**
     * On a device-deletion event, only any running VoicePlayer playback is paused; the run flags
     * and the device are left as they are.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelDeviceBus(DelDeviceBus delDeviceBus) {
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
    }

    /**
     * Sticky, so the latest ConnectBus posted before registration is delivered as soon as the
     * fragment registers. Each state schedules its handler message one second later and does not
     * touch views directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onConnectBle(ConnectBus connectBus) {
        state = connectBus.getState();
        switch (state) {
            case 0:
                // Failure clears isRun at once, and the handler clears it again when its message
                // arrives.
                isRun = false;
                //连接失败
                handler.sendEmptyMessageDelayed(0, 1000);
                break;
            case 1:
                //连接中
                handler.sendEmptyMessageDelayed(1, 1000);
                break;
            case 2:
                //连接成功
                handler.sendEmptyMessageDelayed(2, 1000);
                // Events for other device types still update the label, but they do not replace
                // bleDevice or enable indications.
                if (connectBus.getType() != 13) {
                    return;
                }
                bleDevice = connectBus.getBleDevice();
                if (bleDevice != null) {
                    // Indications are enabled again on every successful type-13 connection, so a
                    // reconnect resumes the packet flow into onIndicateBus.
                    BluetoothManage.getInstance().indicate(bleDevice, "00003868-0000-1000-8000-00805f9b34fb", "00003378-0000-1000-8000-00805f9b34fb", 13);
                }
                break;
            case 3:
                handler.sendEmptyMessageDelayed(3, 1000);
                break;

            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndicateBus(IndicateBus indicateBus) {
        // Only packets tagged 13 are handled. The frame layout depends on the device name in the
        // same way as in onClick.
        int type = indicateBus.getType();
        if (type != 13) {
            return;
        }
        // This local array is the incoming device packet, separate from the outgoing command
        // frame in the field bytes.
        byte[] characteristicChanged = indicateBus.getCharacteristicChanged();
        // Logged before the null check; Arrays.toString prints "null" for a missing array.
        Log.e(TAG, Arrays.toString(characteristicChanged));
        if (characteristicChanged == null) {
            return;
        }

        //渐进
        if (!DevicesFragment.devicesBean.getDName().equals("SZJ01") && !DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
            //分钟
            minute = characteristicChanged[8];
            //秒
            second = characteristicChanged[9];
            // In this layout, index 8 is minutes, index 9 seconds and index 15 a raw battery
            // reading, capped at 41 before scaling. The packet needs at least 16 bytes, or the
            // indexing throws.
            byte dianliang = characteristicChanged[15] <= 41 ? characteristicChanged[15] : 41;

            // Maps the reading linearly to a percentage: 33 gives 0, 41 gives about 100, and
            // readings below 33 give negative values that fall into the lowest icon bucket. The
            // int cast truncates toward zero.
            int dian = (int) ((dianliang / 10.0 - 3.3) / 0.8 * 100.0);

            // Four icon buckets by percentage: up to 25, 26-50, 51-75 and 76-100. They do not
            // overlap, so at most one icon is set per packet.
            if (dian <= 25) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                // / 这一步必须要做,否则不会显示.
                int size = DensityUtils.sp2px(context, 20);
                // setCompoundDrawables draws the drawable at the bounds it already has, so this
                // 20sp square is the icon's drawn size.
                drawable.setBounds(0, 0, size, size);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }
            if (dian > 25 && dian <= 50) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                // / 这一步必须要做,否则不会显示.
                int size = DensityUtils.sp2px(context, 20);
                drawable.setBounds(0, 0, size, size);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }
            if (dian > 50 && dian <= 75) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                // / 这一步必须要做,否则不会显示.
                int size = DensityUtils.sp2px(context, 20);
                drawable.setBounds(0, 0, size, size);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }
            if (dian > 75 && dian <= 100) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                // / 这一步必须要做,否则不会显示.
                int size = DensityUtils.sp2px(context, 20);
                drawable.setBounds(0, 0, size, size);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }
            // Shows the computed integer as is, for example "62%", including a negative value for
            // low readings.
            tvDianlang.setText(dian + "%");
            // Pads single digits with a zero, so minute 4 and second 7 show as "04:07".
            String minutes = minute < 10 ? "0" + minute : "" + minute;
            String seconds = second < 10 ? "0" + second : "" + second;
            tvDingshi.setText(minutes + ":" + seconds);
            // Timer checkpoints for this family: minute 12 marks the device as running, exactly
            // 4:00 queues the mid-session request and 0:01 ends the session.
            if (minute == 12) {
                isRun = true;
            } else if (minute == 4 && second == 0) {
                // Fires once for each packet reading 4:00. If the device reports 4:00 twice, two
                // requests are queued.
                addMembrane();
            } else if (minute == 0 && second == 1) {
                // Session end: clear both run flags, stop playback, reset the start button, then
                // build and store the record and open SuccessActivity with it.
                DevicesFragment.isRun = false;
                if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                    VoicePlayer.getVoicePlayer(context).pause();
                    VoicePlayer.getVoicePlayer(context).stop();
                }
                isRun = false;
                tv_action.setText(getString(R.string.action));
                ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                cbMusic.setChecked(false);
                //入库
                createDevData();
                // createDevData has just set isInsert and deviceDataBean. False means the bean
                // came from the store for the same date and is updated in place.
                if (!isInsert) {
                    daoSession.update(deviceDataBean);
                } else {
                    daoSession.insert(deviceDataBean);
                }

                // Launched with the bean that was just stored; the other family repeats this same
                // end sequence at 11:59.
                SuccessActivity.launch(context, deviceDataBean);

            }
        } else {
            // SZJ01/ZNXM layout: index 4 is an unsigned battery level shown in tens of percent,
            // index 3 is read as a mode byte, and indices 5-6 form a big-endian seconds count. The
            // packet needs at least 7 bytes.
            int dian = characteristicChanged[4] & 0xff;
            // Buckets are 0-2, 3-5, 6-8 and 9. A level above 9 sets no icon and leaves the
            // previous one in place.
            if (dian <= 2) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                // / 这一步必须要做,否则不会显示.
                int size = DensityUtils.sp2px(context, 20);
                drawable.setBounds(0, 0, size, size);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }
            if (dian > 2 && dian <= 5) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                // / 这一步必须要做,否则不会显示.
                int size = DensityUtils.sp2px(context, 20);
                drawable.setBounds(0, 0, size, size);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }
            if (dian > 5 && dian <= 8) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                // / 这一步必须要做,否则不会显示.
                int size = DensityUtils.sp2px(context, 20);
                drawable.setBounds(0, 0, size, size);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }
            if (dian > 8 && dian <= 9) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                // / 这一步必须要做,否则不会显示.
                int size = DensityUtils.sp2px(context, 20);
                drawable.setBounds(0, 0, size, size);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }
            // For example, bytes 0x01 and 0xE0 give 1*256 + 224 = 480 seconds, shown as 08:00,
            // which also triggers addMembrane below.
            int time = (characteristicChanged[5] & 0xff) * 256 + (characteristicChanged[6] & 0xff);
            minute = (byte) (time / 60);
            second = (byte) (time % 60);
            byte mode = characteristicChanged[3];

            // Appending "0%" turns level 7 into "70%".
            tvDianlang.setText(dian + "0%");
            String minutes = minute < 10 ? "0" + minute : "" + minute;
            String seconds = second < 10 ? "0" + second : "" + second;
            tvDingshi.setText(minutes + ":" + seconds);

            // Checkpoints for this family: 0:01 marks the device as running, 8:00 queues the
            // mid-session request and 11:59 ends the session. These are separate ifs, but no
            // single time value meets two of them.
            if (minute == 0 && second == 1) {
                isRun = true;
            }
            if (minute == 8 && second == 0) {
                addMembrane();
            }
            // Same end sequence as the other family: flags cleared, playback stopped, button
            // reset, record built and stored, SuccessActivity opened.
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
                //入库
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

    /**
     * 创建膝关节技师数据
     */
    private void createDevData() {
        // Loads every stored record for this address with type 13. The list size picks the tier of
        // value tables below, and the last element supplies the carried-over values. Nothing is
        // written here; the caller stores deviceDataBean.
        List<DeviceDataBean> dataBeanList = daoSession.queryBuilder(DeviceDataBean.class)
                .where(DeviceDataBeanDao.Properties.Mac.eq(mac)
                        , DeviceDataBeanDao.Properties.Type.eq(13)).list();
        // Defaults for the five figures. Every path below assigns all five before they are used.
        int pain = 0;
        int elasticity = 0;
        int swelling = 0;
        int barthel = 0;
        int water = 0;
        // First session for this device: a new record with starting water 30 and elasticity 50,
        // and pain, barthel and swelling drawn from the first-tier tables at random indexes from
        // CustomConstants.
        if (dataBeanList.size() == 0) {
            isInsert = true;
            deviceDataBean = new DeviceDataBean();
            deviceDataBean.setMac(mac);
            deviceDataBean.setType(13);
            deviceDataBean.setDate(date);
            water = 30;
            elasticity = 50;
            pain = CustomConstants.before_pain10[CustomConstants.getRandom2()];
            barthel = CustomConstants.before_barthel10[CustomConstants.getRandom2()];
            swelling = CustomConstants.before_swelling10[CustomConstants.getRandom2()];

        } else {
            // Otherwise the last element of the query result is the reference. If its date equals
            // this fragment's date, it becomes the record itself and will be updated. If not, a
            // fresh record with the same address and type is started and will be inserted.
            DeviceDataBean dataBean = dataBeanList.get(dataBeanList.size() - 1);
            deviceDataBean = new DeviceDataBean();
            if (date.equals(dataBean.getDate())) {
                deviceDataBean = dataBean;
                isInsert = false;
            } else {
                deviceDataBean = new DeviceDataBean();
                deviceDataBean.setDate(date);
                deviceDataBean.setMac(mac);
                deviceDataBean.setType(13);
                isInsert = true;
            }

            // Starting water and elasticity carry over from the reference record's before values.
            // The before-water offset below is applied again each session, so that figure moves
            // from one session to the next.
            water = dataBean.getBefore_water();
            elasticity = dataBean.getBefore_elasticity();

            // Tiers by record count: 1-10, 11-90, and 91 or more. For example, 10 stored records
            // use the *10 tables, 11 use the *1190 tables and 91 use the *91180 tables.
            if (dataBeanList.size() < 11) {
                pain = CustomConstants.before_pain10[CustomConstants.getRandom2()];
                // When updating today's record, barthel adds half of that record's current
                // before_tight using integer division, so 25 adds 12. A new record takes the table
                // value alone.
                barthel = isInsert ? CustomConstants.before_barthel10[CustomConstants.getRandom2()] : CustomConstants.before_barthel10[CustomConstants.getRandom2()] + deviceDataBean.getBefore_tight() / 2;
                swelling = CustomConstants.before_swelling10[CustomConstants.getRandom2()];
            } else if (dataBeanList.size() > 10 && dataBeanList.size() < 91) {
                pain = CustomConstants.before_pain1190[CustomConstants.getRandom3()];
                barthel = isInsert ? CustomConstants.before_barthel1190[CustomConstants.getRandom3()] : CustomConstants.before_barthel1190[CustomConstants.getRandom3()] + deviceDataBean.getBefore_tight() / 2;
                swelling = CustomConstants.before_swelling1190[CustomConstants.getRandom3()];

            } else {
                pain = CustomConstants.before_pain91180[CustomConstants.getRandom3()];
                barthel = isInsert ? CustomConstants.before_barthel91180[CustomConstants.getRandom2()] : CustomConstants.before_barthel91180[CustomConstants.getRandom2()] + deviceDataBean.getBefore_tight() / 2;
                swelling = CustomConstants.before_swelling91180[CustomConstants.getRandom3()];

            }
        }
        // Before-water is the carried or default water plus a random offset from reduce, and
        // after-water adds getRandom40 on top of it. Elasticity goes into the before field
        // unchanged, and its after value adds getRandom20.
        deviceDataBean.setBefore_water(water + CustomConstants.reduce[CustomConstants.getRandomReduce()]);
        deviceDataBean.setAfter_water(deviceDataBean.getBefore_water() + CustomConstants.getRandom40());
        deviceDataBean.setBefore_elasticity(elasticity);
        deviceDataBean.setAfter_elasticity(deviceDataBean.getBefore_elasticity() + CustomConstants.getRandom20());
        // Pain, barthel and swelling are stored in the bean's soft, tight and melanin before
        // fields.
        deviceDataBean.setBefore_soft(pain);
        deviceDataBean.setBefore_tight(barthel);
        deviceDataBean.setBefore_melanin(swelling);

        // After values use the same record-count tiers as above, with their own *_after tables and
        // random index helpers. An empty list has size 0 and falls into the first tier.
        if (dataBeanList.size() < 11) {
            deviceDataBean.setAfter_soft(CustomConstants.before_pain10_after[CustomConstants.getRandom7()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_barthel10_after[CustomConstants.getRandom7()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_swelling10_after[CustomConstants.getRandom4()]);
        } else if (dataBeanList.size() > 10 && dataBeanList.size() < 91) {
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
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * the fragment. Messages 0-3 mirror the connection states posted by onConnectBle. The
     * getContext checks stop a message that arrives after the fragment detaches from calling
     * getString without a context.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.connect_fail));
                    isRun = false;
                    break;
                case 1:
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.connecting));
                    break;
                case 2:
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.connect));
                    break;
                // Disconnect also resets the running UI and both run flags, like a manual stop but
                // without writing to the device.
                case 3:
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.dis_connected));
                    isRun = false;
                    tv_action.setText(getContext() == null ? "" : getString(R.string.action));
                    DevicesFragment.isRun = false;
                    if (getContext() != null) {
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                    }
                    cbMusic.setChecked(false);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered only here and not in onDestroyView, which is why onCreateView checks
        // isRegistered before registering.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Must run after onCreateView inflates view. It binds every view field used elsewhere, so the
     * click, handler and packet code all depend on it having run.
     */
    private void initView() {
        cbMusic = view.findViewById(R.id.cb_music);
        // The checkbox is the only thing that starts or pauses playback directly. onClick and the
        // session-end code just change its checked state, and this listener plays or pauses
        // VoicePlayer.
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
                // Tapping the status label retries only when not connected. For each '@'-separated
                // address, any earlier shared loading dialog is dismissed, a new one is shown, and
                // a connect call for type 13 is made unless DevicesFragment.isConnecting is set.
                if (state != 2) {
                    String[] macs = mac.split("@");
                    for (String mac : macs) {
                        if (DevicesFragment.loadingDialog != null) {
                            DevicesFragment.loadingDialog.dismiss();
                        }
                        DevicesFragment.loadingDialog = new LoadingDialog(getActivity(), getString(R.string.connecting), R.mipmap.loading);
                        DevicesFragment.loadingDialog.show();
                        if (!DevicesFragment.isConnecting) {
                            BluetoothManage.getInstance().connectBle(mac, 13);
                        }
                    }
                }
            }
        });

        // Initial label from the state passed in the arguments; later changes come through the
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
            default:
                break;
        }

        tv_action = view.findViewById(R.id.tv_action);
        tvDianlang = view.findViewById(R.id.tv_dianlang);
        tvDingshi = view.findViewById(R.id.tv_dingshi);
        tvDangwei = view.findViewById(R.id.tv_dangwei);
        // Shows the starting gear, which reads 1 for speedGear 0.
        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));

        ivXuanzeRufang = view.findViewById(R.id.iv_xuanze_rufang);
        ivXuanzeShutong = view.findViewById(R.id.iv_xuanze_shutong);
        ivXuanzeDaoru = view.findViewById(R.id.iv_xuanze_daoru);
        ivXuanzeAnmo = view.findViewById(R.id.iv_xuanze_anmo);

        rlRufang = view.findViewById(R.id.rl_rufang);
        rlShutong = view.findViewById(R.id.rl_shutong);
        rlMaichong = view.findViewById(R.id.rl_maichong);
        rlAnmo = view.findViewById(R.id.rl_anmo);

        // The four mode rows and the three buttons below all route to onClick in this class.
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
        // Pauses playback when the view is torn down, since the checkbox that controls it goes
        // away with the view.
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
        super.onDestroyView();
    }

    /**
     * Queues the request built by APPUtils.addData for this address and type 13. mQueue must
     * already exist, so this works only after onCreateView has created it.
     */
    public void addData() {
        mQueue.add(APPUtils.addData(context, mac, 13));
    }

    /**
     * Called from onIndicateBus at the mid-session checkpoint of either device family, using the
     * same queue and arguments as addData.
     */
    public void addMembrane() {
        mQueue.add(APPUtils.addMembrane(context, mac, 13));
    }


}
