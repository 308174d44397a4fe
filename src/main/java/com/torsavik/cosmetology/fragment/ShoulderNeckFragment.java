/*
 * Controls one Bluetooth device from a screen where the user picks one of four modes, steps a gear
 * index from 0 to 15, starts and stops a session, and watches battery, timer and connection
 * status. Clicks rewrite a shared command frame and write it to the device only while a session
 * runs. The device family, read from the static DevicesFragment.devicesBean name, decides which
 * frame, lookup tables and characteristic are used. Device packets arrive as IndicateBus events
 * and drive the display; at fixed timer values they post a network request or end the session,
 * build and save a result record through the DaoSession and open SuccessActivity. Sticky
 * ConnectBus events reach the status label through a one-second delayed Handler message.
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
 * Also acts as the click listener for the mode rows, gear buttons and start button wired in
 * initView, so onClick dispatches on the view id.
 */
public class ShoulderNeckFragment extends Fragment implements View.OnClickListener {

    private Context context;
    private View view;
    private TextView tvBleConnect;
    /**
     * Tag for the raw packet log in onIndicateBus.
     */
    private String TAG = "ShoulderNeckFragment";
    /**
     * Connection event passed in through newInstance; when its type is 6, its device gets the
     * indicate subscription in onCreateView.
     */
    private ConnectBus connectBus;
    /**
     * Target of every write. It is set from the argument event or from a later connected
     * ConnectBus of type 6, and it stays null until one of them supplies a device.
     */
    private BleDevice bleDevice;
    /**
     * Selected mode, 0 to 3, set by the four mode rows; it is the first index into every mode and
     * gear table.
     */
    private int model = 0;
    /**
     * True while a session runs, and gear and mode changes reach the device only while it is set.
     * A stop click, the timer end, and a connection failure or loss clear it.
     */
    private boolean isRun = false;
    /**
     * Gear index from 0 to 15 and the second table index. The label shows it plus one, so index 0
     * reads as gear 1 and 15 as gear 16.
     */
    private int speedGear = 0;
    /**
     * Last timer minute and second from a packet; onIndicateBus compares them with fixed values to
     * fire the milestone actions.
     */
    byte minute;
    byte second;
    private CheckBox cbMusic;
    private TextView tvDianlang, tvDingshi, tvDangwei, tv_action;
    private ImageView ivXuanzeRufang, ivXuanzeShutong, ivXuanzeDaoru, ivXuanzeAnmo, ivJia, ivJian, ivAction;
    private RelativeLayout rlRufang, rlShutong, rlMaichong, rlAnmo;
    /**
     * Connection state, with 0 failed, 1 connecting, 2 connected and 3 disconnected, as the
     * Handler labels show. It comes first from the arguments and then from each ConnectBus.
     */
    private int state;

    private DaoSession daoSession;
    private DeviceDataBean deviceDataBean;
    /**
     * Device address from the arguments. It may hold several addresses joined by '@', which the
     * connect click splits, and it is also the key of the stored result records.
     */
    private String mac;
    /**
     * Volley queue shared by addData and addMembrane, so both fail if they run before onCreateView
     * creates it.
     */
    RequestQueue mQueue;

    /**
     * Packs the arguments into a Bundle so onCreate can restore them even when the system
     * recreates the fragment; putParcelable needs ConnectBus to be Parcelable.
     */
    public static ShoulderNeckFragment newInstance(int state, String mac, ConnectBus connectBus) {
        ShoulderNeckFragment fragment = new ShoulderNeckFragment();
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
        // Arguments are missing only when the fragment was built without newInstance; state then
        // stays 0, and mac and connectBus stay null.
        if (getArguments() != null) {
            state = getArguments().getInt("state");
            mac = getArguments().getString("mac");
            connectBus = getArguments().getParcelable("connectBus");
        }
    }

    /**
     * Command frame for the families other than SZJ01 and ZNXM. onClick rewrites only index 5 (run
     * flag, 0x01 to start and 0x00 to stop), index 8 (gear value) and index 9 (mode value); the
     * other bytes are sent as they are.
     */
    byte[] bytes = new byte[]{0x01, (byte) 0xfe, 0x00, 0x00, 0x23, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    /**
     * Four-byte frame for SZJ01 and ZNXM: index 0 is set to 0xe1, index 1 holds the mode value,
     * index 2 the gear value and index 3 the run flag.
     */
    byte[] newBytes = new byte[]{0x00, 0x00, 0x00, 0x00};
    private boolean isHunhe = false;
    private boolean isMan = true;
    /**
     * Day taken once when the instance is built. createDevData compares it with the last record's
     * date to decide between updating that record and inserting a new one.
     */
    private String date = DateUtil.getDate();
    /**
     * Set by createDevData to tell the caller whether to insert or to update deviceDataBean.
     */
    private boolean isInsert = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view itself.
        view = inflater.inflate(R.layout.fragment_shoulder_neck, container, false);
        // Works only if the hosting activity's application is a MyApplication; otherwise the cast
        // throws.
        daoSession = ((MyApplication) getActivity().getApplication()).getDaoInstant();
        // The view can be built again for the same instance, but unregister runs only in
        // onDestroy. This check prevents a second register call, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Stored for the event handlers and listeners, which all use this field after this point.
        context = getContext();

        // initView needs view and context set and reads state for the first status label, so it
        // must run after both assignments.
        initView();

        // Only an event of type 6, the type this screen passes in all its Bluetooth calls,
        // supplies the device.
        if (connectBus != null && connectBus.getType() == 6) {
            bleDevice = connectBus.getBleDevice();
            if (bleDevice != null) {
                // Subscribes to indications on this service and characteristic, tagged with type 6
                // so that onIndicateBus accepts them.
                BluetoothManage.getInstance().indicate(bleDevice, "00003868-0000-1000-8000-00805f9b34fb", "00003378-0000-1000-8000-00805f9b34fb", 6);
            }
        }

        // The Volley queue is made with the first view and kept, and addData posts one request on
        // every view creation.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }

        // Posts one request each time the view is created; mQueue must exist first.
        addData();
        return view;
    }

    @Override
    public void onClick(View v) {
        // Each branch picks the frame by device family. SZJ01 and ZNXM use newBytes with the
        // NEW_MIANMO tables on the ffe0/ffe1 characteristic. DFSF, DFSF-F and Fmix use bytes with
        // the tables ending in 21, and any other name uses bytes with the plain JIANJING tables;
        // both of these write to the 2687/2967 characteristic.
        switch (v.getId()) {
            case R.id.iv_jian:
                //档位-
                if (speedGear == 0) {
                    return;
                } else {
                    speedGear = (speedGear - 1);
                    if (speedGear < 0) {
                        speedGear = 15;
                    }
                }
                // The label, the table value and the write all use the new index.
                tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    // While stopped, the value only stays in the frame. The start branch resets
                    // speedGear to 0 and reloads the gear byte, so a gear picked before start is
                    // not kept.
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                } else if (DevicesFragment.devicesBean.getDName().equals("DFSF") || DevicesFragment.devicesBean.getDName().equals("DFSF-F") || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                    bytes[8] = CustomConstants.JIANJING_BYTES21[model][speedGear];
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
            case R.id.iv_jia:
                //档位+
                if (speedGear == 15) {
                    return;
                } else
                    speedGear = (speedGear + 1) % 16;
                tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                } else if (DevicesFragment.devicesBean.getDName().equals("DFSF") || DevicesFragment.devicesBean.getDName().equals("DFSF-F") || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                    bytes[8] = CustomConstants.JIANJING_BYTES21[model][speedGear];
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
            case R.id.iv_action:
                // Start/stop toggle. The mode and gear bytes are loaded first; on start they are
                // loaded again after speedGear is reset to 0, so every session begins at gear
                // index 0 of the current mode.
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    newBytes[0] = (byte) 0xe1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    // Start sets run flag byte 3 to 0x01 and marks this fragment and the shared
                    // DevicesFragment.isRun as running. It also checks cbMusic, whose listener
                    // starts the VoicePlayer.
                    if (!isRun) {
                        newBytes[3] = 0x01;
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
                        // Start on this family also turns on notifications from the ffe3
                        // characteristic, tagged type 6, so its packets reach onIndicateBus; the
                        // stop branch leaves them on.
                        BluetoothManage.getInstance().notify(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe3-0000-1000-8000-00805f9b34fb", 6);
                    } else {
                        // Stop sets the run flag to 0x00, clears both run flags and unchecks
                        // cbMusic, which pauses the music through its listener.
                        newBytes[3] = 0x00;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        DevicesFragment.isRun = false;
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                } else if (DevicesFragment.devicesBean.getDName().equals("DFSF") || DevicesFragment.devicesBean.getDName().equals("DFSF-F") || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                    // Same toggle for the other two families, with byte 5 as the run flag. The
                    // frame is written once after either branch, so start and stop both send it.
                    bytes[9] = CustomConstants.JIANJING_MODEL21[model];
                    bytes[8] = CustomConstants.JIANJING_BYTES21[model][speedGear];
                    if (!isRun) {
                        bytes[5] = 0x01;
                        speedGear = 0;
                        isRun = true;
                        DevicesFragment.isRun = true;
                        bytes[9] = CustomConstants.JIANJING_MODEL21[model];
                        bytes[8] = CustomConstants.JIANJING_BYTES21[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                        tv_action.setText(getString(R.string.stop));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                        cbMusic.setChecked(true);
                    } else {
                        bytes[5] = 0x00;
                        DevicesFragment.isRun = false;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                    }
                    BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                } else {
                    bytes[9] = CustomConstants.JIANJING_MODEL[model];
                    bytes[8] = CustomConstants.JIANJING_BYTES[model][speedGear];
                    if (!isRun) {
                        bytes[5] = 0x01;
                        speedGear = 0;
                        isRun = true;
                        DevicesFragment.isRun = true;
                        bytes[9] = CustomConstants.JIANJING_MODEL[model];
                        bytes[8] = CustomConstants.JIANJING_BYTES[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                        tv_action.setText(getString(R.string.stop));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                        cbMusic.setChecked(true);
                    } else {
                        bytes[5] = 0x00;
                        DevicesFragment.isRun = false;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                    }
                    BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                }
                break;
            // The four mode rows follow one pattern: set model, reset the gear to index 0, reload
            // the mode and gear bytes for the device family and refresh the label. They write only
            // while running, then show only the matching check mark.
            case R.id.rl_rufang:
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    isHunhe = false;
                    isMan = false;
                    model = 0;
                    speedGear = 0;
                    // The header byte is set here as well, so the frame is complete even when a
                    // mode is picked before the first start.
                    newBytes[0] = (byte) 0xe1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                } else if (DevicesFragment.devicesBean.getDName().equals("DFSF") || DevicesFragment.devicesBean.getDName().equals("DFSF-F") || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                    isHunhe = false;
                    model = 0;
                    speedGear = 0;
                    bytes[8] = CustomConstants.JIANJING_BYTES21[model][speedGear];
                    bytes[9] = CustomConstants.JIANJING_MODEL21[model];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                } else {
                    isHunhe = false;
                    model = 0;
                    speedGear = 0;
                    bytes[8] = CustomConstants.JIANJING_BYTES[model][speedGear];
                    bytes[9] = CustomConstants.JIANJING_MODEL[model];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }

                // After any mode click, exactly one of the four check marks is visible.
                ivXuanzeRufang.setVisibility(View.VISIBLE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            // Mode 1, same steps as the first row.
            case R.id.rl_shutong:
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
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
                } else if (DevicesFragment.devicesBean.getDName().equals("DFSF") || DevicesFragment.devicesBean.getDName().equals("DFSF-F") || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                    isHunhe = false;
                    isMan = false;
                    model = 1;
                    speedGear = 0;
                    bytes[9] = CustomConstants.JIANJING_MODEL21[model];
                    bytes[8] = CustomConstants.JIANJING_BYTES21[model][speedGear];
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
            // Mode 2, same steps as the first row.
            case R.id.rl_maichong:
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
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
                } else if (DevicesFragment.devicesBean.getDName().equals("DFSF") || DevicesFragment.devicesBean.getDName().equals("DFSF-F") || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                    isHunhe = false;
                    isMan = false;
                    model = 2;
                    speedGear = 0;
                    bytes[9] = CustomConstants.JIANJING_MODEL21[model];
                    bytes[8] = CustomConstants.JIANJING_BYTES21[model][speedGear];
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
            // Mode 3, same steps as the first row.
            case R.id.rl_anmo:
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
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
                } else if (DevicesFragment.devicesBean.getDName().equals("DFSF") || DevicesFragment.devicesBean.getDName().equals("DFSF-F") || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                    isHunhe = false;
                    isMan = false;
                    model = 3;
                    speedGear = 0;
                    bytes[9] = CustomConstants.JIANJING_MODEL21[model];
                    bytes[8] = CustomConstants.JIANJING_BYTES21[model][speedGear];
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
            default:
                break;
        }
    }

    /**
     * Pauses the music when a device-deleted event arrives. The event is not sticky, so only
     * deletions posted while this fragment is registered are seen.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onDelDeviceBus(DelDeviceBus delDeviceBus) {
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
    }


    // 蓝牙状态改变
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onConnectBle(ConnectBus connectBus) {
        // The subscription is sticky, so registering delivers the last ConnectBus posted, and its
        // state can replace the one from the arguments. The stored state also blocks reconnect
        // clicks when it is 2.
        state = connectBus.getState();
        switch (state) {
            case 0:
                isRun = false;
                // Label changes go through the Handler with a one-second delay, so the status text
                // lags the event by a second. A failure clears isRun at once and again when the
                // message runs.
                handler.sendEmptyMessageDelayed(0, 1000);
                break;
            case 1:
                handler.sendEmptyMessageDelayed(1, 1000);
                break;
            case 2:
                handler.sendEmptyMessageDelayed(2, 1000);
                // Events of other types still update the label through the message above but leave
                // bleDevice unchanged.
                if (connectBus.getType() != 6) {
                    return;
                }
                bleDevice = connectBus.getBleDevice();
                if (bleDevice != null) {
                    BluetoothManage.getInstance().indicate(bleDevice, "00003868-0000-1000-8000-00805f9b34fb", "00003378-0000-1000-8000-00805f9b34fb", 6);
                }
                break;
            case 3:
                handler.sendEmptyMessageDelayed(3, 1000);
                break;
            default:
                break;
        }

    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onIndicateBus(IndicateBus indicateBus) {
        // Only packets tagged 6, from the indicate or notify subscriptions above, are handled.
        if (indicateBus.getType() != 6) {
            return;
        }
        byte[] c = indicateBus.getCharacteristicChanged();
        Log.e(TAG, Arrays.toString(c));
        if (c == null) {
            return;
        }
        // SZJ01/ZNXM packets need at least 7 bytes: index 4 holds the battery level and indexes 5
        // and 6 the timer. Other families need at least 16 bytes: index 8 minute, 9 second and 15
        // battery.
        if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
            // The level is read unsigned and shown in tens of percent, so 7 shows "70%" with
            // icon_dian_3 (6 to 8). Levels 0 to 2 get icon 1, 3 to 5 icon 2 and 9 icon 4; above 9
            // the previous icon stays.
            int dian = c[4] & 0xff;
            if (dian <= 2) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                /// 这一步必须要做,否则不会显示.
                int size = DensityUtils.sp2px(context, 20);
                drawable.setBounds(0, 0, size, size);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }
            if (dian > 2 && dian <= 5) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                /// 这一步必须要做,否则不会显示.
                int size = DensityUtils.sp2px(context, 20);
                drawable.setBounds(0, 0, size, size);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }
            if (dian > 5 && dian <= 8) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                /// 这一步必须要做,否则不会显示.
                int size = DensityUtils.sp2px(context, 20);
                drawable.setBounds(0, 0, size, size);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }
            if (dian > 8 && dian <= 9) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                /// 这一步必须要做,否则不会显示.
                int size = DensityUtils.sp2px(context, 20);
                drawable.setBounds(0, 0, size, size);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }

            // The timer is a big-endian 16-bit count of seconds. Bytes 0x02 and 0x58 give 2*256+88
            // = 600 seconds, shown as 10:00.
            int time = ((c[5] & 0xff) * 256 + (c[6] & 0xff));
            minute = (byte) (time / 60);
            second = (byte) (time % 60);
            byte temp = c[3];
            tvDianlang.setText(dian + "0%");
            String min = "";
            // Pads to two digits, so minute 5 becomes "05"; seconds are padded the same way.
            if (minute < 10) {
                min = "0" + minute;
            } else {
                min = minute + "";
            }
            String s = "";
            if (second < 10) {
                s = "0" + second;
            } else {
                s = second + "";
            }
            tvDingshi.setText(min + ":" + s);
            // At 0:01 isRun is set whatever it was, so later gear and mode changes are written.
            if (minute == 0 && second == 1) {
                isRun = true;
            }

            // At 8:00 the membrane request is posted, once for each packet that carries that time.
            if (minute == 8 && second == 0) {
                addMembrane();
            }

            // At 11:59 the session ends: run flags are cleared, the music stops and the controls
            // reset, then a result record is built, saved and shown.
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

                // createDevData sets isInsert and deviceDataBean, so it must run before the save
                // below.
                createDevData();

                // Updates when today's record was reused and inserts when a new record was built.
                if (!isInsert) {
                    daoSession.update(deviceDataBean);
                } else {
                    daoSession.insert(deviceDataBean);
                }

                // Opens the result screen with the record just saved.
                SuccessActivity.launch(context, deviceDataBean);
            }
        } else {
            // These families send minute and second as raw signed bytes.
            minute = c[8];
            second = c[9];
            // The raw byte is capped at 41 and mapped linearly, with 33 at zero. For example, 37
            // gives (3.7 - 3.3) / 0.8 * 100 = 50 and icon_dian_2. Values below 33 give a negative
            // percent, which still selects the first icon and is shown as it is.
            int dian = c[15] <= 41 ? c[15] : (byte) 41;
            int battery = (int) ((dian / 10.0 - 3.3) / 0.8 * 100);

            if (battery <= 25) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                /// 这一步必须要做,否则不会显示.
                int size = DensityUtils.sp2px(context, 20);
                drawable.setBounds(0, 0, size, size);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }
            if (battery > 25 && battery <= 50) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                /// 这一步必须要做,否则不会显示.
                int size = DensityUtils.sp2px(context, 20);
                drawable.setBounds(0, 0, size, size);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }
            if (battery > 50 && battery <= 75) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                /// 这一步必须要做,否则不会显示.
                int size = DensityUtils.sp2px(context, 20);
                drawable.setBounds(0, 0, size, size);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }
            if (battery > 75 && battery <= 100) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                /// 这一步必须要做,否则不会显示.
                int size = DensityUtils.sp2px(context, 20);
                drawable.setBounds(0, 0, size, size);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }

            tvDianlang.setText(battery + "%");
            String min = "";
            if (minute < 10) {
                min = "0" + minute;
            } else {
                min = minute + "";
            }
            String s = "";
            if (second < 10) {
                s = "0" + second;
            } else {
                s = second + "";
            }
            tvDingshi.setText(min + ":" + s);
            // Milestones are checked in order and at most one fires per packet: minute 12 sets the
            // run flag, 4:00 posts the membrane request, and 0:01 ends the session the same way as
            // the 11:59 branch above.
            if (minute == 12) {
                isRun = true;
            } else if (minute == 4 && second == 0) {
                addMembrane();
            } else if (minute == 0 && second == 1) {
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

    /**
     * Builds the result record from the stored type-6 records for this mac. The last one supplies
     * the base water and elasticity, and the record count sum picks one of three table tiers
     * (under 11, 11 to 90, 91 and more). CustomConstants' random index helpers pick the entries.
     * It also sets isInsert for the caller.
     */
    private void createDevData() {
        int sum;
        int water;
        int elasticity;
        int pain;
        int Barthel;
        int swelling;
        // Records are matched by mac and type 6, and the last one in the returned list is taken as
        // the latest.
        List<DeviceDataBean> deviceDataBeans = daoSession.queryBuilder(DeviceDataBean.class)
                .where(DeviceDataBeanDao.Properties.Mac.eq(mac),
                        DeviceDataBeanDao.Properties.Type.eq(6)).list();
        sum = deviceDataBeans.size();
        // With no history, a new record dated today is made with base water 30 and elasticity 50,
        // and it is always inserted.
        if (deviceDataBeans.size() == 0) {
            isInsert = true;
            deviceDataBean = new DeviceDataBean();
            deviceDataBean.setMac(mac);
            deviceDataBean.setType(6);
            deviceDataBean.setDate(date);
            water = 30;
            elasticity = 50;
            pain = CustomConstants.before_pain10[CustomConstants.getRandom2()];
            Barthel = CustomConstants.before_barthel10[CustomConstants.getRandom2()];
            swelling = CustomConstants.before_swelling10[CustomConstants.getRandom2()];
        } else {
            // When the last record's date equals date, that record is reused and later updated;
            // otherwise a new record for today is made and inserted.
            DeviceDataBean bean = deviceDataBeans.get(deviceDataBeans.size() - 1);
            deviceDataBean = new DeviceDataBean();
            if (date.equals(bean.getDate())) {
                deviceDataBean = bean;
                isInsert = false;
            } else {
                deviceDataBean = new DeviceDataBean();
                deviceDataBean.setDate(date);
                deviceDataBean.setMac(mac);
                deviceDataBean.setType(6);
                isInsert = true;
            }

            // Base values come from the last record's before values in both cases, so a reused
            // record's own values feed into its new ones.
            water = bean.getBefore_water();
            elasticity = bean.getBefore_elasticity();
            // With 15 stored records, sum is 15, so the 1190 tables are used here and for the
            // after values below.
            if (sum < 11) {
                if (isInsert) {
                    pain = CustomConstants.before_pain10[CustomConstants.getRandom2()];
                    Barthel = CustomConstants.before_barthel10[CustomConstants.getRandom2()];
                } else {
                    pain = CustomConstants.before_pain10[CustomConstants.getRandom2()];
                    // For a reused record, the new Barthel score adds half the stored before_tight
                    // to the table entry; a stored 40 gives 20 plus the entry.
                    Barthel = deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_barthel10[CustomConstants.getRandom2()];
                }
                swelling = CustomConstants.before_swelling10[CustomConstants.getRandom2()];
            } else if (sum > 10 && sum < 91) {
                if (isInsert) {
                    pain = CustomConstants.before_pain1190[CustomConstants.getRandom3()];
                    Barthel = CustomConstants.before_barthel1190[CustomConstants.getRandom3()];
                } else {
                    pain = CustomConstants.before_pain1190[CustomConstants.getRandom3()];
                    Barthel = deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_barthel1190[CustomConstants.getRandom3()];
                }
                swelling = CustomConstants.before_swelling1190[CustomConstants.getRandom3()];
            } else {
                if (isInsert) {
                    pain = CustomConstants.before_pain91180[CustomConstants.getRandom3()];
                    Barthel = CustomConstants.before_barthel91180[CustomConstants.getRandom2()];
                } else {
                    pain = CustomConstants.before_pain91180[CustomConstants.getRandom3()];
                    Barthel = deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_barthel91180[CustomConstants.getRandom2()];
                }
                swelling = CustomConstants.before_swelling91180[CustomConstants.getRandom3()];
            }
        }
        // Before water is the base plus a reduce entry, and after water adds getRandom40 on top.
        // Elasticity works the same way, adding getRandom20 for the after value.
        deviceDataBean.setBefore_water(water + CustomConstants.reduce[CustomConstants.getRandomReduce()]);
        deviceDataBean.setAfter_water(deviceDataBean.getBefore_water() + CustomConstants.getRandom40());
        deviceDataBean.setBefore_elasticity(elasticity);
        deviceDataBean.setAfter_elasticity(deviceDataBean.getBefore_elasticity() + CustomConstants.getRandom20());
        // pain, Barthel and swelling are stored in the soft, tight and melanin fields.
        deviceDataBean.setBefore_soft(pain);
        deviceDataBean.setBefore_tight(Barthel);
        deviceDataBean.setBefore_melanin(swelling);
        // After values use the same tier boundaries, with sum counted before this save.
        if (sum < 11) {
            deviceDataBean.setAfter_soft(CustomConstants.before_pain10_after[CustomConstants.getRandom7()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_barthel10_after[CustomConstants.getRandom7()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_swelling10_after[CustomConstants.getRandom4()]);
        } else if (sum > 10 && sum < 91) {
            deviceDataBean.setAfter_soft(CustomConstants.before_pain1190_after[CustomConstants.getRandom5()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_barthel1190_after[CustomConstants.getRandom4()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_swelling1190_after[CustomConstants.getRandom3()]);
        } else {
            deviceDataBean.setAfter_soft(CustomConstants.before_pain91180_after[CustomConstants.getRandom3()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_barthel91180_after[CustomConstants.getRandom4()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_swelling91180_after[CustomConstants.getRandom2()]);
        }
    }

    // 连接状态
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Message codes match the state values that onConnectBle posts. The getContext checks
            // guard getString, which needs an attached fragment, against a delayed message that
            // arrives after detach.
            switch (msg.what) {
                case 0: // 连接失败
                    isRun = false;
                    tvBleConnect.setText(getContext() != null ? getString(R.string.connect_fail) : "");
                    break;
                case 1: //连接中
                    tvBleConnect.setText(getContext() != null ? getString(R.string.connecting) : "");
                    break;
                case 2: // 已连接
                    tvBleConnect.setText(getContext() != null ? getString(R.string.connect) : "");
                    break;
                // Disconnect resets both run flags and the start button; unchecking cbMusic pauses
                // the music through its listener.
                case 3: // 连接断开
                    tvBleConnect.setText(getContext() != null ? getString(R.string.dis_connected) : "");
                    isRun = false;
                    tv_action.setText(getContext() != null ? getString(R.string.action) : "");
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
        // Pairs with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        // Music follows the checkbox: checking plays, and unchecking pauses if playing. The start,
        // stop, timer-end and disconnect paths set it in code, which also fires this listener.
        cbMusic = view.findViewById(R.id.cb_music);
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
        // 连接
        tvBleConnect = view.findViewById(R.id.tv_ble_connect);
        tvBleConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when already connected (state 2).
                if (state == 2) {
                    return;
                }
                // 连接蓝牙
                String[] macs = mac.split("@");
                // Each address replaces the loading dialog with a new one, so only the last dialog
                // stays shown. The connect call is skipped while DevicesFragment.isConnecting is
                // set.
                for (String address : macs) {
                    if (DevicesFragment.loadingDialog != null) {
                        DevicesFragment.loadingDialog.dismiss();
                    }
                    DevicesFragment.loadingDialog = new LoadingDialog(getActivity(), getString(R.string.connecting), R.mipmap.loading);
                    DevicesFragment.loadingDialog.show();
                    if (!DevicesFragment.isConnecting) {
                        BluetoothManage.getInstance().connectBle(address, 6);
                    }
                }
            }
        });

        // Sets the first status label from the argument state; later changes arrive through the
        // Handler.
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
        // speedGear outlives view recreation, so a rebuilt view can show a gear above 1 here.
        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));

        //选择的按摩类型
        ivXuanzeRufang = view.findViewById(R.id.iv_xuanze_rufang);
        ivXuanzeShutong = view.findViewById(R.id.iv_xuanze_shutong);
        ivXuanzeDaoru = view.findViewById(R.id.iv_xuanze_daoru);
        ivXuanzeAnmo = view.findViewById(R.id.iv_xuanze_anmo);
        //点击事件
        rlRufang = view.findViewById(R.id.rl_rufang);
        rlShutong = view.findViewById(R.id.rl_shutong);
        rlMaichong = view.findViewById(R.id.rl_maichong);
        rlAnmo = view.findViewById(R.id.rl_anmo);
        //点击事件
        rlRufang.setOnClickListener(this);
        rlShutong.setOnClickListener(this);
        rlMaichong.setOnClickListener(this);
        rlAnmo.setOnClickListener(this);
        //加档位-启动状态
        ivJian = view.findViewById(R.id.iv_jian);
        ivAction = view.findViewById(R.id.iv_action);
        ivJia = view.findViewById(R.id.iv_jia);
        //点击事件
        ivJian.setOnClickListener(this);
        ivAction.setOnClickListener(this);
        ivJia.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        /**
         * 清除页面，停止音乐播放
         */
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            // The music is only paused here, not stopped.
            VoicePlayer.getVoicePlayer(context).pause();
        }
        super.onDestroyView();
    }

    /**
     * Posts the data request that APPUtils builds for this mac and type 6; it relies on mQueue
     * from onCreateView.
     */
    public void addData() {
        mQueue.add(APPUtils.addData(context, mac, 6));
    }

    /**
     * Posts the membrane request; onIndicateBus calls it at the 8:00 or 4:00 timer mark.
     */
    public void addMembrane() {
        mQueue.add(APPUtils.addMembrane(context, mac, 6));
    }
}
