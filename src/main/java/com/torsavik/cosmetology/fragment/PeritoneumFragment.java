/*
 * Drives the control screen for one Bluetooth device. Four mode rows, gear buttons (displayed 1 to
 * 16) and a start/stop button build a command frame and write it to the device. EventBus events
 * report the connection state and the device's notification data. There are two frame layouts: a
 * 4-byte frame for devices named SZJ01 or ZNXM and a 20-byte frame for every other name, and each
 * handler chooses one by the name in DevicesFragment.devicesBean. Notifications update the battery
 * and timer text and post a membrane request at a fixed reading. At the end reading they save a
 * DeviceDataBean row through greenDAO and open SuccessActivity.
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
 * Keeps the current mode, gear and running flag in fields and in both command frames, so a start
 * press sends whatever was last selected. The fragment is the click listener for the four mode
 * rows and the three buttons wired in initView.
 */
public class PeritoneumFragment extends Fragment implements View.OnClickListener {

    /**
     * Cached from getContext() in onCreateView and used afterwards for VoicePlayer, drawables and
     * the request queue.
     */
    private Context context;
    private View view;

    private RelativeLayout rlRufang, rlShutong, rlMaichong, rlAnmo;
    private ImageView ivXuanzeRufang, ivXuanzeShutong, ivXuanzeDaoru, ivXuanzeAnmo;
    private ImageView ivJian, ivAction, ivJia;

    private final String TAG = "PeritoneumFragment";

    /**
     * Index into the mode tables, 0 to 3, set by the four mode rows. It also selects the row used
     * for every gear lookup.
     */
    private int model = 0;
    /**
     * Set while the fragment treats the device as running. Mode and gear changes are written to
     * the device only while it is true. Stop, disconnect, state 0 and the end-of-session reading
     * clear it.
     */
    private boolean isRun = false;
    /**
     * Gear index from 0 to 15, shown to the user as 1 to 16. Every mode pick and every start press
     * reset it to 0.
     */
    private int speedGear = 0;

    private CheckBox cbMusic;
    private TextView tvDianlang, tv_action, tvDingshi, tvDangwei, tvBleConnect;

    /**
     * Last timer reading taken from a notification. The SZJ01/ZNXM path derives it from a seconds
     * count; the other path copies it straight from the frame.
     */
    byte minute;
    byte second;
    /**
     * Twenty-byte command frame for devices outside SZJ01 and ZNXM. The handlers write the run
     * flag at index 5 (1 start, 0 stop), the gear value at index 8 and the mode value at index 9;
     * the other bytes keep their initial values. Because it is one shared array, each write sends
     * the latest contents of all three slots.
     */
    byte[] bytes = {0x01, (byte) 0xFE, 0x00, 0x00, 0x23, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    /**
     * Four-byte command frame for SZJ01 and ZNXM. Index 0 is set to 0xE1 before sends, index 1
     * holds the mode value, index 2 the gear value and index 3 the run flag.
     */
    byte[] newBytes = {0x00, 0x00, 0x00, 0x00};

    /**
     * Connection state: 0 failed, 1 connecting, 2 connected, 3 disconnected, matching the status
     * strings chosen in initView and in the handler. It comes from the arguments and is replaced
     * by each ConnectBus event. The status text click reconnects only while it is not 2.
     */
    private int state;

    // 绑定的设备
    private BleDevice bleDevice;
    /**
     * Record built by createDevData at the end of a session and handed to SuccessActivity.
     */
    private DeviceDataBean deviceDataBean;
    /**
     * ConnectBus from the arguments. onCreateView reads its type and device once to enable
     * indications.
     */
    private ConnectBus connectBus;

    /**
     * greenDAO session fetched in onCreateView; createDevData and the end-of-session save depend
     * on it.
     */
    private DaoSession daoSession;
    // 设备的mac地址
    private String mac;

    private boolean isHunhe = true;
    /**
     * Evaluated once, when the fragment object is constructed. Every record this instance builds
     * carries this date, and createDevData's same-day match compares against it.
     */
    private String date = DateUtil.getDate();
    /**
     * Set by createDevData and read by its caller right afterwards. True means the returned bean
     * is new and must be inserted; false means it is today's stored row and must be updated.
     * Reading it before calling createDevData gives the previous session's answer.
     */
    private boolean isInsert = false;

    /**
     * Packs the connection state, the MAC string and the ConnectBus into the argument bundle so
     * they survive fragment recreation. onCreate reads them back under the same keys.
     */
    public static PeritoneumFragment newInstance(int state, String mac, ConnectBus connectBus) {
        PeritoneumFragment peritoneumFragment = new PeritoneumFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("state", state);
        bundle.putString("mac", mac);
        bundle.putParcelable("connectBus", connectBus);
        peritoneumFragment.setArguments(bundle);
        return peritoneumFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without newInstance there are no arguments, and the fields keep their defaults: state 0,
        // null mac and null connectBus.
        if (getArguments() != null) {
            state = getArguments().getInt("state");
            mac = getArguments().getString("mac");
            connectBus = getArguments().getParcelable("connectBus");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_peritoneum, container, false);
        // The hosting activity's application must be a MyApplication for this cast to succeed.
        daoSession = ((MyApplication) getActivity().getApplication()).getDaoInstant();
        // Registration happens here but unregistering only in onDestroy, so the guard stops a
        // double registration when the view is recreated. Registering also delivers any sticky
        // ConnectBus to onConnectBle immediately. That handler's one-second delay lets initView
        // assign tvBleConnect before the status text is touched.
        if (!EventBus.getDefault().isRegistered(PeritoneumFragment.this)) {
            EventBus.getDefault().register(PeritoneumFragment.this);
        }
        context = getContext();
        // initView reads the state field set in onCreate, and it assigns every view field that
        // later handlers use.
        initView();
        if (connectBus != null) {
            // Only a type 2 connection is taken for this screen. Indications are enabled with the
            // same type 2 that onIndicateBus filters on, and with the same service and
            // characteristic pair that onConnectBle uses in state 2.
            if (connectBus.getType() == 2) {
                bleDevice = connectBus.getBleDevice();
                if (bleDevice != null) {
                    BluetoothManage.getInstance().indicate(bleDevice,
                            "00003868-0000-1000-8000-00805f9b34fb",
                            "00003378-0000-1000-8000-00805f9b34fb",
                            2);
                }
            }
        }
        // Created once per fragment instance. It must exist before addData and addMembrane,
        // because both add requests to it.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }
        // Sends one request each time the view is created, not once per fragment.
        addData();
        return view;
    }

    /**
     * Builds the session record for this MAC with type 2 and sets isInsert for the caller. The
     * number of stored rows (howDay) selects the value tables: fewer than 11 rows use the 10
     * tables, 11 to 90 use the 1190 tables, and 91 or more use the 91180 tables. The after values
     * use the same three buckets.
     */
    private DeviceDataBean createDevData() {
        DeviceDataBean mDeviceDataBean = null;
        List<DeviceDataBean> deviceDataBeans = daoSession.queryBuilder(DeviceDataBean.class)
                .where(DeviceDataBeanDao.Properties.Mac.eq(mac),
                        DeviceDataBeanDao.Properties.Type.eq(2)).list();
        // Counts stored rows for this device rather than distinct days. A same-date row is reused
        // instead of adding a new one, so the count grows by at most one per date.
        int howDay = deviceDataBeans.size();
        int before_water = 0, before_elasticity = 0;
        int before_soft = 0, before_tight = 0, before_calories = 0;
        // First session for this device: starting water 30 and elasticity 50, random picks from
        // the first-bucket tables, and a new bean that will be inserted.
        if (deviceDataBeans.size() == 0) {
            before_water = 30;
            before_elasticity = 50;
            before_soft = CustomConstants.before_soft10[CustomConstants.getRandom2()];
            before_tight = CustomConstants.before_tight10[CustomConstants.getRandom2()];
            before_calories = CustomConstants.before_calories10[CustomConstants.getRandom2()];
            isInsert = true;
            mDeviceDataBean = new DeviceDataBean();
            mDeviceDataBean.setMac(mac);
            mDeviceDataBean.setType(2);
            mDeviceDataBean.setDate(date);
        } else {
            // Takes the last element of the query result as the previous record. The query sets no
            // order, so this depends on the order the store returns rows in.
            DeviceDataBean lastDeviceDataBean = deviceDataBeans.get(deviceDataBeans.size() - 1);
            mDeviceDataBean = new DeviceDataBean();
            // A row already saved with this fragment's date is reused and later updated. Otherwise
            // a new bean with the same MAC and type is made and later inserted.
            if (date.equals(lastDeviceDataBean.getDate())) {
                mDeviceDataBean = lastDeviceDataBean;
                isInsert = false;
            } else {
                mDeviceDataBean = new DeviceDataBean();
                mDeviceDataBean.setDate(date);
                mDeviceDataBean.setMac(mac);
                mDeviceDataBean.setType(2);
                isInsert = true;
            }
            // Water and elasticity carry over from the previous record in both cases and are
            // adjusted further below.
            before_water = lastDeviceDataBean.getBefore_water();
            before_elasticity = lastDeviceDataBean.getBefore_elasticity();
            // 腹部
            if (howDay < 11) {
                // A repeat session on the same day blends values: half the stored value (integer
                // division) plus a new random pick. Example: stored soft 41 and a pick of 12 give
                // 41 / 2 + 12 = 20 + 12 = 32.
                if (!isInsert) {
                    before_soft = CustomConstants.before_soft10[CustomConstants.getRandom2()];
                    before_tight = CustomConstants.before_tight10[CustomConstants.getRandom2()];
                    before_calories = CustomConstants.before_calories10[CustomConstants.getRandom2()];
                    before_soft = lastDeviceDataBean.getBefore_soft() / 2 + before_soft;
                    before_tight = lastDeviceDataBean.getBefore_tight() / 2 + before_tight;
                    before_calories = lastDeviceDataBean.getBefore_calories() / 2 + before_calories;
                } else {
                    before_soft = CustomConstants.before_soft10[CustomConstants.getRandom2()];
                    before_tight = CustomConstants.before_tight10[CustomConstants.getRandom2()];
                    before_calories = CustomConstants.before_calories10[CustomConstants.getRandom2()];
                }
            } else if (howDay > 10 && howDay < 91) {
                // Same blending rule for the 11 to 90 bucket, drawing from the 1190 tables with
                // getRandom3 indexes.
                if (!isInsert) {
                    before_soft = CustomConstants.before_soft1190[CustomConstants.getRandom3()];
                    before_tight = CustomConstants.before_tight1190[CustomConstants.getRandom3()];
                    before_calories = CustomConstants.before_calories1190[CustomConstants.getRandom3()];
                    before_soft = lastDeviceDataBean.getBefore_soft() / 2 + before_soft;
                    before_tight = lastDeviceDataBean.getBefore_tight() / 2 + before_tight;
                    before_calories = lastDeviceDataBean.getBefore_calories() / 2 + before_calories;
                } else {
                    before_soft = CustomConstants.before_soft1190[CustomConstants.getRandom3()];
                    before_tight = CustomConstants.before_tight1190[CustomConstants.getRandom3()];
                    before_calories = CustomConstants.before_calories1190[CustomConstants.getRandom3()];
                }
            } else {
                // Same blending rule for 91 or more rows, using the 91180 tables.
                if (!isInsert) {
                    before_soft = CustomConstants.before_soft91180[CustomConstants.getRandom3()];
                    before_tight = CustomConstants.before_tight91180[CustomConstants.getRandom3()];
                    before_calories = CustomConstants.before_calories91180[CustomConstants.getRandom3()];
                    before_soft = lastDeviceDataBean.getBefore_soft() / 2 + before_soft;
                    before_tight = lastDeviceDataBean.getBefore_tight() / 2 + before_tight;
                    before_calories = lastDeviceDataBean.getBefore_calories() / 2 + before_calories;
                } else {
                    before_soft = CustomConstants.before_soft91180[CustomConstants.getRandom3()];
                    before_tight = CustomConstants.before_tight91180[CustomConstants.getRandom3()];
                    before_calories = CustomConstants.before_calories91180[CustomConstants.getRandom3()];
                }
            }
        }
        // Adds a reduce-table entry r to the carried water value. The before value becomes water +
        // r and the after value water + r + getRandom40(). Example: from a stored 30, before is 30
        // + r.
        before_water += CustomConstants.reduce[CustomConstants.getRandomReduce()];
        mDeviceDataBean.setBefore_water(before_water);
        mDeviceDataBean.setAfter_water(before_water + CustomConstants.getRandom40());
        mDeviceDataBean.setBefore_elasticity(before_elasticity);
        // Elasticity is stored unchanged as the before value and raised by getRandom20() for the
        // after value.
        mDeviceDataBean.setAfter_elasticity(before_elasticity + CustomConstants.getRandom20());
        mDeviceDataBean.setBefore_soft(before_soft);
        mDeviceDataBean.setBefore_tight(before_tight);
        mDeviceDataBean.setBefore_calories(before_calories);

        // The after values for soft, tight and calories are fresh picks from the bucket's _after
        // tables and do not depend on the before values.
        if (howDay < 11) {
            mDeviceDataBean.setAfter_soft(CustomConstants.before_soft10_after[CustomConstants.getRandom6()]);
            mDeviceDataBean.setAfter_tight(CustomConstants.before_tight10_after[CustomConstants.getRandom6()]);
            mDeviceDataBean.setAfter_calories(CustomConstants.before_calories10_after[CustomConstants.getRandom6()]);
        } else if (howDay > 10 && howDay < 91) {
            mDeviceDataBean.setAfter_soft(CustomConstants.before_soft1190_after[CustomConstants.getRandom4()]);
            mDeviceDataBean.setAfter_tight(CustomConstants.before_tight1190_after[CustomConstants.getRandom4()]);
            mDeviceDataBean.setAfter_calories(CustomConstants.before_calories1190_after[CustomConstants.getRandom4()]);
        } else {
            mDeviceDataBean.setAfter_soft(CustomConstants.before_soft91180_after[CustomConstants.getRandom3()]);
            mDeviceDataBean.setAfter_tight(CustomConstants.before_tight91180_after[CustomConstants.getRandom3()]);
            mDeviceDataBean.setAfter_calories(CustomConstants.before_calories91180_after[CustomConstants.getRandom3()]);
        }
        // Returns either an unsaved bean (isInsert true) or the stored row with new values set
        // (isInsert false). Nothing is written to the database here.
        return mDeviceDataBean;
    }

    /**
     * Handles the four mode rows, the gear down and up buttons and the start/stop button. Each
     * case checks the device name first. SZJ01 and ZNXM use newBytes on the ffe0/ffe1 pair. DFSF,
     * DFSF-F and Fmix use bytes with the 21 tables, and any other name uses bytes with the base
     * tables; these last two groups write to the same characteristic.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_rufang:
                // Mode row 0. DevicesFragment.devicesBean is dereferenced directly, so it must be
                // set before any click reaches this screen.
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") ||
                        DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    // Picking a mode resets the gear to 0 and rebuilds the frame from the mode
                    // table and that mode's gear-0 entry, so the display shows gear 1.
                    isHunhe = false;
                    model = 0;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                    // While stopped the frame is only prepared, and the next start press sends it.
                    // While running the change is written at once.
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb",
                                "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                } else {
                    if (DevicesFragment.devicesBean.getDName().equals("DFSF")
                            || DevicesFragment.devicesBean.getDName().equals("DFSF-F")
                            || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        isHunhe = false;
                        model = 0;
                        speedGear = 0;
                        bytes[9] = CustomConstants.FUMO_MODEL21[model];
                        // DFSF-F takes its gear value from FUMO_F_BYTES21, while DFSF and Fmix use
                        // FUMO_BYTES21. All three use FUMO_MODEL21 for the mode slot.
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F")
                                ? CustomConstants.FUMO_F_BYTES21[model][speedGear]
                                : CustomConstants.FUMO_BYTES21[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb",
                                    "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        }
                    } else {
                        isHunhe = false;
                        model = 0;
                        speedGear = 0;
                        // Any other device name uses FUMO_MODEL and FUMO_BYTES.
                        bytes[9] = CustomConstants.FUMO_MODEL[model];
                        bytes[8] = CustomConstants.FUMO_BYTES[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb",
                                    "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        }
                    }
                }
                // Shows the selection marker only for the row just picked; the three mode cases
                // below repeat this pattern.
                ivXuanzeRufang.setVisibility(View.VISIBLE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            // Mode row 1: the same steps as row 0 with model 1.
            case R.id.rl_shutong:
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") ||
                        DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    isHunhe = false;
                    model = 1;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb",
                                "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                } else {
                    if (DevicesFragment.devicesBean.getDName().equals("DFSF")
                            || DevicesFragment.devicesBean.getDName().equals("DFSF-F")
                            || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        isHunhe = false;
                        model = 1;
                        speedGear = 0;
                        bytes[9] = CustomConstants.FUMO_MODEL21[model];
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F")
                                ? CustomConstants.FUMO_F_BYTES21[model][speedGear]
                                : CustomConstants.FUMO_BYTES21[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb",
                                    "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        }
                    } else {
                        isHunhe = false;
                        model = 1;
                        speedGear = 0;
                        bytes[9] = CustomConstants.FUMO_MODEL[model];
                        bytes[8] = CustomConstants.FUMO_BYTES[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb",
                                    "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        }
                    }
                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.VISIBLE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            // Mode row 2; its marker is ivXuanzeDaoru.
            case R.id.rl_maichong:
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") ||
                        DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    isHunhe = false;
                    model = 2;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb",
                                "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                } else {
                    if (DevicesFragment.devicesBean.getDName().equals("DFSF")
                            || DevicesFragment.devicesBean.getDName().equals("DFSF-F")
                            || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        isHunhe = false;
                        model = 2;
                        speedGear = 0;
                        bytes[9] = CustomConstants.FUMO_MODEL21[model];
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F")
                                ? CustomConstants.FUMO_F_BYTES21[model][speedGear]
                                : CustomConstants.FUMO_BYTES21[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb",
                                    "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        }
                    } else {
                        isHunhe = false;
                        model = 2;
                        speedGear = 0;
                        bytes[9] = CustomConstants.FUMO_MODEL[model];
                        bytes[8] = CustomConstants.FUMO_BYTES[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb",
                                    "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        }
                    }
                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.VISIBLE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            // Mode row 3: the same steps with model 3.
            case R.id.rl_anmo:
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") ||
                        DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    isHunhe = false;
                    model = 3;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb",
                                "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                } else {
                    if (DevicesFragment.devicesBean.getDName().equals("DFSF")
                            || DevicesFragment.devicesBean.getDName().equals("DFSF-F")
                            || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        isHunhe = false;
                        model = 3;
                        speedGear = 0;
                        bytes[9] = CustomConstants.FUMO_MODEL21[model];
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F")
                                ? CustomConstants.FUMO_F_BYTES21[model][speedGear]
                                : CustomConstants.FUMO_BYTES21[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb",
                                    "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        }
                    } else {
                        isHunhe = false;
                        model = 3;
                        speedGear = 0;
                        bytes[9] = CustomConstants.FUMO_MODEL[model];
                        bytes[8] = CustomConstants.FUMO_BYTES[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb",
                                    "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        }
                    }
                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.VISIBLE);
                break;
            // Gear down. At gear 0 the click returns before anything changes, so the lowest
            // display stays at 1.
            case R.id.iv_jian:
                if (speedGear == 0)
                    return;
                speedGear--;
                if (speedGear < 0) speedGear = 15;
                // The display updates even while stopped; only the frame write waits on isRun.
                tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") ||
                        DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    // Only the gear slot changes; the mode slot keeps the value from the last mode
                    // pick or start.
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    // 节数改变
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb",
                                "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                } else {
                    if (DevicesFragment.devicesBean.getDName().equals("DFSF")
                            || DevicesFragment.devicesBean.getDName().equals("DFSF-F")
                            || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F")
                                ? CustomConstants.FUMO_F_BYTES21[model][speedGear]
                                : CustomConstants.FUMO_BYTES21[model][speedGear];
                        // 节数改变
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb",
                                    "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        }
                    } else {
                        bytes[8] = CustomConstants.FUMO_BYTES[model][speedGear];
                        // 节数改变
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb",
                                    "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        }
                    }
                }
                break;
            // Start/stop toggle. The frame is first refreshed with the current mode and gear, then
            // the run flag and UI flip. Stop sends the current gear, while start resets the gear
            // to 0 and rewrites the gear slot before sending.
            case R.id.iv_action:
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") ||
                        DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    // Stopping sets run flag byte 3 to 0, clears both the local flag and the
                    // shared DevicesFragment.isRun, and swaps the button image. Unchecking cbMusic
                    // pauses the voice player through its listener.
                    if (isRun) {
                        newBytes[3] = 0x00;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        DevicesFragment.isRun = false;
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb",
                                "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    } else {
                        // Starting sets the run flag to 1 and puts the gear back to 0, so each
                        // start sends gear 1. Checking cbMusic starts playback through its
                        // listener.
                        newBytes[3] = 0x01;
                        speedGear = 0;
                        isRun = true;
                        DevicesFragment.isRun = true;
                        newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                        newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                        cbMusic.setChecked(true);
                        tv_action.setText(getString(R.string.stop));
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb",
                                "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                        // After the start frame, notifications are enabled on the ffe3
                        // characteristic with type 2. For these two devices this runs on every
                        // start press.
                        BluetoothManage.getInstance().notify(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb",
                                "0000ffe3-0000-1000-8000-00805f9b34fb", 2);
                    }
                } else {
                    if (DevicesFragment.devicesBean.getDName().equals("DFSF")
                            || DevicesFragment.devicesBean.getDName().equals("DFSF-F")
                            || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        bytes[9] = CustomConstants.FUMO_MODEL21[model];
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F")
                                ? CustomConstants.FUMO_F_BYTES21[model][speedGear]
                                : CustomConstants.FUMO_BYTES21[model][speedGear];
                        // Same toggle for the 20-byte frame, with the run flag in byte 5.
                        if (isRun) {
                            bytes[5] = 0x00;
                            DevicesFragment.isRun = false;
                            isRun = false;
                            tv_action.setText(getString(R.string.action));
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                            cbMusic.setChecked(false);
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb",
                                    "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        } else {
                            bytes[5] = 0x01;
                            speedGear = 0;
                            isRun = true;
                            DevicesFragment.isRun = true;
                            // The mode and gear slots are set again after the gear reset, so the
                            // start frame carries gear 0.
                            bytes[9] = CustomConstants.FUMO_MODEL21[model];
                            bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F")
                                    ? CustomConstants.FUMO_F_BYTES21[model][speedGear]
                                    : CustomConstants.FUMO_BYTES21[model][speedGear];
                            tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                            tv_action.setText(getString(R.string.stop));
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                            cbMusic.setChecked(true);
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb",
                                    "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        }
                    } else {
                        // Base tables for names outside both groups; the toggle itself is
                        // identical.
                        bytes[9] = CustomConstants.FUMO_MODEL[model];
                        bytes[8] = CustomConstants.FUMO_BYTES[model][speedGear];
                        if (isRun) {
                            bytes[5] = 0x00;
                            DevicesFragment.isRun = false;
                            isRun = false;
                            tv_action.setText(getString(R.string.action));
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                            cbMusic.setChecked(false);
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb",
                                    "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        } else {
                            bytes[5] = 0x01;
                            speedGear = 0;
                            isRun = true;
                            DevicesFragment.isRun = true;
                            bytes[9] = CustomConstants.FUMO_MODEL[model];
                            bytes[8] = CustomConstants.FUMO_BYTES[model][speedGear];
                            tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                            tv_action.setText(getString(R.string.stop));
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                            cbMusic.setChecked(true);
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb",
                                    "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        }
                    }
                }
                break;
            // Gear up, capped at index 15 (display 16) by the early return.
            case R.id.iv_jia:
                if (speedGear == 15)
                    return;
                speedGear++;
                speedGear = speedGear % 16;
                tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") ||
                        DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    // 节数改变
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb",
                                "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                } else {
                    if (DevicesFragment.devicesBean.getDName().equals("DFSF")
                            || DevicesFragment.devicesBean.getDName().equals("DFSF-F")
                            || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F")
                                ? CustomConstants.FUMO_F_BYTES21[model][speedGear]
                                : CustomConstants.FUMO_BYTES21[model][speedGear];
                        // 节数改变
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb",
                                    "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        }
                    } else {
                        bytes[8] = CustomConstants.FUMO_BYTES[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb",
                                    "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Any DelDeviceBus event pauses playback if it is playing; the event's contents are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelDeviceBus(DelDeviceBus delDeviceBus) {
        if (VoicePlayer.getVoicePlayer(context).isPlaying())
            VoicePlayer.getVoicePlayer(context).pause();
    }

    /**
     * Sticky, so the last ConnectBus posted before registration arrives on register, as do all
     * later ones. The state field changes at once, but the status text waits one second through
     * the handler. State 0 also clears isRun immediately, and state 2 with type 2 adopts the
     * event's device and enables indications again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onConnectBle(ConnectBus connectBus) {
        state = connectBus.getState();
        switch (state) {
            case 0:
                isRun = false;
                // Each state code is sent as the message's what value, so the handler's cases
                // mirror this switch.
                handler.sendEmptyMessageDelayed(0, 1000);
                break;
            case 1:
                handler.sendEmptyMessageDelayed(1, 1000);
                break;
            case 2:
                handler.sendEmptyMessageDelayed(2, 1000);
                if (connectBus.getType() == 2) {
                    bleDevice = connectBus.getBleDevice();
                    if (bleDevice != null) {
                        BluetoothManage.getInstance().indicate(bleDevice,
                                "00003868-0000-1000-8000-00805f9b34fb",
                                "00003378-0000-1000-8000-00805f9b34fb",
                                2);
                    }
                }
                break;
            case 3:
                handler.sendEmptyMessageDelayed(3, 1000);
                break;
            default:
                break;
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * the fragment. Each case guards getString with getContext(), so a message arriving after
     * detach sets empty text instead of throwing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    // 连接失败
                    isRun = false;
                    String connect_fail = getContext() == null ? "" : getString(R.string.connect_fail);
                    tvBleConnect.setText(connect_fail);
                    break;
                case 1:
                    // 连接中
                    String connecting = getContext() == null ? "" : getString(R.string.connecting);
                    tvBleConnect.setText(connecting);
                    break;
                case 2:
                    // 已连接
                    String connect = getContext() == null ? "" : getString(R.string.connect);
                    tvBleConnect.setText(connect);
                    break;
                case 3:
                    // 已断开
                    String dis_connected = getContext() == null ? "" : getString(R.string.dis_connected);
                    tvBleConnect.setText(dis_connected);
                    // Disconnect resets the run flags, the start button and the music the same way
                    // a stop press does, but writes nothing to the device.
                    isRun = false;
                    tv_action.setText(getContext() == null ? "" : getString(R.string.action));
                    DevicesFragment.isRun = false;
                    // Uses the context cached in onCreateView rather than getContext().
                    ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                    cbMusic.setChecked(false);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Handles notification data from the device, using only type 2 events; the frame is logged and
     * then dropped if it is null. The device name picks the parser. SZJ01 and ZNXM send a battery
     * value at byte 4 and a seconds count in bytes 5 and 6; other devices send a battery reading
     * at byte 15 and minute and second at bytes 8 and 9.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndicateBus(IndicateBus indicateBus) {
        if (indicateBus.getType() != 2) return;
        byte[] characteristicChanged = indicateBus.getCharacteristicChanged();
        // Arrays.toString returns the text "null" for a null array, so logging before the check
        // does not throw.
        Log.e(TAG, Arrays.toString(characteristicChanged));
        if (characteristicChanged == null) return;
        if (DevicesFragment.devicesBean.getDName().equals("SZJ01") ||
                DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
            // 获取电量和剩余时间
            int battery = characteristicChanged[4];
            // Masking turns the signed byte into 0 to 255, so the comparisons below see the
            // unsigned value.
            battery = battery & 0xFF;
            // Icon buckets on the raw 0..255 value: up to 2, 3 to 5, 6 to 8, and 9 to 10. Any
            // value above 10 matches no bucket and leaves the previous icon in place.
            if (battery <= 2) {
                // Each icon is sized to 20 sp converted to pixels. setCompoundDrawables draws only
                // with bounds already set, which is why setBounds comes first.
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                int px = DensityUtils.sp2px(context, 20);
                drawable.setBounds(0, 0, px, px);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }
            if (battery > 2 && battery <= 5) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                int px = DensityUtils.sp2px(context, 20);
                drawable.setBounds(0, 0, px, px);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }
            if (battery > 5 && battery <= 8) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                int px = DensityUtils.sp2px(context, 20);
                drawable.setBounds(0, 0, px, px);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }
            if (battery > 8 && battery <= 10) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                int px = DensityUtils.sp2px(context, 20);
                drawable.setBounds(0, 0, px, px);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }
            // Combines bytes 5 and 6, high byte first, into a seconds count and then splits it.
            // Example: 0x01, 0xE0 gives 1 * 256 + 224 = 480 seconds, which is minute 8, second 0
            // and triggers addMembrane below.
            int newTime = (characteristicChanged[5] & 0xFF) * 256 + (characteristicChanged[6] & 0xFF);
            minute = (byte) (newTime / 60);
            second = (byte) (newTime % 60);
            // The raw battery value is shown with a trailing zero, so 7 displays as 70%.
            tvDianlang.setText(battery + "0" + "%");
            // Pads one-digit values with a leading zero, so minute 8 and second 5 show as 08:05.
            String string_minute = minute < 10 ? ("0" + minute) : ("" + minute);
            String string_second = second < 10 ? ("0" + second) : ("" + second);
            tvDingshi.setText(string_minute + ":" + string_second);
            // A reading of 0:01 sets isRun, so gear and mode changes are written to the device
            // from then on.
            if (minute == 0 && second == 1) {
                isRun = true;
            }
            // 8分0秒时加膜
            if (minute == 8 && second == 0) {
                // Fires on every notification that reads exactly 8:00, so two such readings send
                // two requests.
                addMembrane();
            }
            // 11分59秒时结束
            if (minute == 11 && second == 59) {
                // End of session at 719 seconds: clears the run state and music, builds the
                // record, saves it according to isInsert and opens SuccessActivity. No stop frame
                // is written to the device here.
                DevicesFragment.isRun = false;
                if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                    VoicePlayer.getVoicePlayer(context).pause();
                    VoicePlayer.getVoicePlayer(context).stop();
                }
                isRun = false;
                tv_action.setText(getString(R.string.action));
                ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                cbMusic.setChecked(false);
                // createDevData must run before the isInsert check, because it is what sets that
                // flag.
                deviceDataBean = createDevData();
                if (!isInsert) {
                    daoSession.update(deviceDataBean);
                } else {
                    daoSession.insert(deviceDataBean);
                }
                SuccessActivity.launch(context, deviceDataBean);
            }
        } else {
            // 获取电量和剩余时间
            int battery = characteristicChanged[15];
            // Byte 15 is read as a signed byte and capped at 41 before scaling.
            battery = battery > 41 ? 41 : battery;
            // Maps the capped value linearly, so 33 gives 0 and 33 to 41 spread over about 0 to
            // 100; 37 gives roughly 50. Values under 33 come out negative and still take the
            // lowest icon. The cast truncates the double toward zero.
            battery = (int) ((battery / 10.0 - 3.3) / 0.8 * 100);
            if (battery <= 25) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                int px = DensityUtils.sp2px(context, 20);
                drawable.setBounds(0, 0, px, px);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }
            if (battery > 25 && battery <= 50) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                int px = DensityUtils.sp2px(context, 20);
                drawable.setBounds(0, 0, px, px);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }
            if (battery > 50 && battery <= 75) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                int px = DensityUtils.sp2px(context, 20);
                drawable.setBounds(0, 0, px, px);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }
            if (battery > 75 && battery <= 100) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                int px = DensityUtils.sp2px(context, 20);
                drawable.setBounds(0, 0, px, px);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }
            // Minute and second are copied from bytes 8 and 9 without masking.
            minute = characteristicChanged[8];
            second = characteristicChanged[9];
            tvDianlang.setText(battery + "%");
            String string_minute = minute < 10 ? ("0" + minute) : ("" + minute);
            String string_second = second < 10 ? ("0" + second) : ("" + second);
            tvDingshi.setText(string_minute + ":" + string_second);
            // Any reading in minute 12 sets isRun.
            if (minute == 12) {
                isRun = true;
            }
            // 4分钟开始加膜
            if (minute == 4 && second == 0) {
                // Membrane request at a reading of exactly 4:00.
                addMembrane();
            }
            // 剩余0分1秒时结束
            if (minute == 0 && second == 1) {
                // Same end-of-session steps as the SZJ01/ZNXM path: reset the UI and music, save
                // the record, open SuccessActivity.
                DevicesFragment.isRun = false;
                if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                    VoicePlayer.getVoicePlayer(context).pause();
                    VoicePlayer.getVoicePlayer(context).stop();
                }
                isRun = false;
                tv_action.setText(getString(R.string.action));
                ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                cbMusic.setChecked(false);
                deviceDataBean = createDevData();
                if (!isInsert) {
                    daoSession.update(deviceDataBean);
                } else {
                    daoSession.insert(deviceDataBean);
                }
                SuccessActivity.launch(context, deviceDataBean);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Finds every view, wires the listeners and sets the status text from the state argument. It
     * must run after inflation, because it reads the view field.
     */
    private void initView() {
        cbMusic = view.findViewById(R.id.cb_music);
        // Checking the box plays audio and unchecking pauses it. Start, stop, disconnect and
        // session end set the box in code, which fires this listener as well.
        cbMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // 播放音频
                    VoicePlayer.getVoicePlayer(context).play();
                } else {
                    // 暂停停止播放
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
                // Reconnects only when not connected. The MAC string may hold several addresses
                // joined by @. For each address, a new loading dialog replaces the previous one,
                // and connectBle is called with type 2 unless DevicesFragment reports a connection
                // in progress. Example: "a@b" shows the dialog twice and requests both addresses
                // while isConnecting stays false.
                if (state != 2) {
                    for (String address : mac.split("@")) {
                        if (DevicesFragment.loadingDialog != null) {
                            DevicesFragment.loadingDialog.dismiss();
                        }
                        DevicesFragment.loadingDialog = new LoadingDialog(getActivity(), getString(R.string.connecting), R.mipmap.loading);
                        DevicesFragment.loadingDialog.show();
                        if (!DevicesFragment.isConnecting) {
                            BluetoothManage.getInstance().connectBle(address, 2);
                        }
                    }
                }
            }
        });

        // Initial status text taken from the state argument, before any ConnectBus event arrives.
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
        // Shows gear 1 at first, since speedGear starts at 0.
        tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));

        ivXuanzeRufang = view.findViewById(R.id.iv_xuanze_rufang);
        ivXuanzeShutong = view.findViewById(R.id.iv_xuanze_shutong);
        ivXuanzeDaoru = view.findViewById(R.id.iv_xuanze_daoru);
        ivXuanzeAnmo = view.findViewById(R.id.iv_xuanze_anmo);

        rlRufang = view.findViewById(R.id.rl_rufang);
        rlShutong = view.findViewById(R.id.rl_shutong);
        rlMaichong = view.findViewById(R.id.rl_maichong);
        rlAnmo = view.findViewById(R.id.rl_anmo);
        rlRufang.setOnClickListener(PeritoneumFragment.this);
        rlShutong.setOnClickListener(PeritoneumFragment.this);
        rlMaichong.setOnClickListener(PeritoneumFragment.this);
        rlAnmo.setOnClickListener(PeritoneumFragment.this);

        ivJian = view.findViewById(R.id.iv_jian);
        ivAction = view.findViewById(R.id.iv_action);
        ivJia = view.findViewById(R.id.iv_jia);
        ivJian.setOnClickListener(PeritoneumFragment.this);
        ivAction.setOnClickListener(PeritoneumFragment.this);
        ivJia.setOnClickListener(PeritoneumFragment.this);
    }

    /**
     * Volley queue created in onCreateView and shared by addData and addMembrane.
     */
    RequestQueue mQueue;

    @Override
    public void onDestroyView() {
        // Pauses playback when the view is torn down, so the audio does not continue off screen.
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
        super.onDestroyView();
    }

    /**
     * 添加memData
     * */
    public void addData() {
        // Queues the request built by APPUtils.addData for this MAC with type 2; any response
        // handling lives in that request.
        mQueue.add(APPUtils.addData(context,mac, 2));
    }
    /**
     * 加膜
     * */
    public void addMembrane() {
        // Queues the membrane request for this MAC with type 2. onIndicateBus calls it at the
        // device-specific reading.
        mQueue.add(APPUtils.addMembrane(context,mac, 2));
    }

}
