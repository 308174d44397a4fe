/*
 * Controls a connected mask device from one screen. The user picks a mode row and a gear, then
 * starts or stops a session, and each choice becomes a command frame that BluetoothManage writes
 * to the device. The device name in DevicesFragment.devicesBean decides the layout: "SZJ01" and
 * "ZNYM" use the 4-byte newBytes frame on the ffe0 service, and all other names use the 20-byte
 * bytes frame on the ff10 service. ConnectBus events change the connection label after a
 * one-second Handler delay. IndicateBus ticks refresh the battery and timer, switch phases in the
 * mixed mode and, at the session's end, build and store a DeviceDataBean and open SuccessActivity.
 * The click handlers and the tick handler share model, speedGear, isRun, minute and second, so a
 * change made by one is seen by the other.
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
 * One onClick switch serves the start button, both gear buttons and the four mode rows. The
 * reconnect label and the music checkbox have their own anonymous listeners, set up in initView.
 */
public class EyeMaskFragment extends Fragment implements View.OnClickListener {


    /**
     * Checking it plays VoicePlayer and unchecking it pauses it. Start, stop and the session's end
     * set it in code, so the music follows the session.
     */
    private CheckBox cbMusic;
    /**
     * Shows the connection state and doubles as the reconnect button. Its text comes from initView
     * at first and from the handler after each ConnectBus.
     */
    private TextView tvBleConnect;

    private ImageView ivJian;
    private TextView tvAction;
    private ImageView ivAction;
    private ImageView ivJia;
    /**
     * Shows the device's reported time as mm:ss. Only onIndicateBus writes it.
     */
    private TextView tvDingshi;
    /**
     * Shows speedGear + 1, so the internal gears 0 to 15 appear as 1 to 16. Every change to
     * speedGear rewrites it.
     */
    private TextView tvDangwei;
    /**
     * Shows the battery percentage as text, with a level icon as its left compound drawable.
     */
    private TextView tvDianlang;

    private RelativeLayout rlHunhemoshi;
    private RelativeLayout rlJinghua;
    private RelativeLayout rlDaoru;
    private RelativeLayout rlShuhuan;

    /**
     * Selection marks for the four rows. Each row click makes its own mark visible and hides the
     * other three.
     */
    private ImageView ivXuanzeJinghua, ivXuanzeShuhuan, ivXuanzeHunhe, ivXuanzeDaoru;
    private View view;
    private String TAG = "EyeMaskFragment";
    /**
     * The handlers only ever set 0, 1 or 2, and each use indexes CustomConstants tables with it.
     * For the "SZJ01" and "ZNYM" devices the rows map differently: rl_jinghua sets 1, rl_daoru
     * sets 0 and rl_shuhuan sets 2.
     */
    private int model = 0; //0精华 1 导入  2 舒缓



    /**
     * Connection state from 0 to 3. It is read from the arguments, then overwritten by each
     * ConnectBus of any type. A value of 2 makes reconnect taps do nothing, and other values let
     * them connect.
     */
    private int state;
    private Context context;
    /**
     * May hold several addresses joined by "@". The reconnect tap splits it, and it is also the
     * database key and the value sent in both Volley requests.
     */
    private String mac;
    /**
     * Taken from the arguments. Only a bus of type 4 supplies the initial bleDevice.
     */
    private ConnectBus connectBus;
    /**
     * Every write, indicate and notify targets this device. It is set from the argument bus or,
     * later, from a state-2 ConnectBus of type 4.
     */
    private BleDevice bleDevice;


    /**
     * Start and stop set this together with DevicesFragment.isRun. Device ticks also set it, and
     * connection states 0 and 3 and the session's end clear it.
     */
    private boolean isRun = false;
    /**
     * Kept within 0 to 15 by the guards in the iv_jian and iv_jia cases. Start and every mode row
     * reset it to 0, while the timed phase switches keep it.
     */
    private int speedGear = 0;

    /**
     * Sent whole on each write, so indices persist between writes. Start sets 0, 1 and 8, rows and
     * gears set 2 (mode) and 3 (gear), and start and stop set 7 to 0x01 or 0x00. Index 5 is never
     * changed here. A gear change therefore resends the last mode and run flag.
     */
    byte[] bytes = {0x00, 0x00, 0x00, 0x00, 0x00, 0x0c, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    /**
     * Index 1 holds the mode, 2 the gear and 3 the run flag (0x01 or 0x00). Index 0 is set to 0xE1
     * by start and by the rows, so a row click made before any start still sends it.
     */
    byte[] newBytes = {0x00, 0x00, 0x00, 0x00};

    /**
     * When true, the ticks at 3:59 and 7:59 rewrite the mode. It starts true, so a session started
     * without touching a row gets the timed switches. Every "ZNMM" path, including start, sets it
     * false, so those devices never get them.
     */
    private boolean isHunhe = true;

    /**
     * Filled by createDevData at the session's end and then stored by update or insert, as
     * isInsert says. SuccessActivity receives it afterwards.
     */
    private DeviceDataBean deviceDataBean;
    private boolean isInsert = false;
    /**
     * Read once, when the fragment object is created, rather than when the session ends.
     * createDevData compares it with the stored record's date to decide between reuse and a new
     * row.
     */
    private String date = DateUtil.getDate();
    private DaoSession daoSession;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, state stays 0, so the label reads connect_fail, and mac and
        // connectBus stay null.
        if (getArguments() != null) {
            //设备连接状态
            state = getArguments().getInt("state");
            mac = getArguments().getString("mac");
            connectBus = getArguments().getParcelable("connectBus");
        }
        // Because ConnectBus is sticky, the latest one reaches onConnectBle as soon as the
        // fragment registers, after the arguments. The label update follows one second later
        // through handler.
        EventBus.getDefault().register(this);
    }

    /**
     * Created in onCreateView only when null, so the same queue serves any later rebuilt views of
     * this fragment.
     */
    RequestQueue mQueue;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_eye_mask, container, false);
        // The cast requires the application object to be MyApplication. Its DAO session serves
        // createDevData and the insert or update at the session's end.
        daoSession = ((MyApplication) getActivity().getApplication()).getDaoInstant();
        context = getActivity();
        initView();
        if (connectBus != null) {
            if (connectBus.getType() == 4) {
                bleDevice = connectBus.getBleDevice();
                // A "ZNMM" device starts with model 2, the only mode its start button uses.
                if (DevicesFragment.devicesBean.getDName().equals("ZNMM")) {
                    model = 2;
                }
            }
        }
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }
        // Runs on every view creation, so each return to a rebuilt view queues one more request
        // for this mac.
        addData();
        // onDestroyView unregisters, so a view built again registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    /**
     * Builds the record for this session from all stored rows with this mac and type 4. The row
     * count picks a tier: under 11, 11 to 90, or 91 and up, with no upper bound. With no rows, a
     * new record starts from water 30 and oil 55. Otherwise the last list element is the base: it
     * is reused when its date equals date (isInsert false), and a new dated record is made when it
     * does not. Before and after values come from random picks in the tier's CustomConstants
     * tables.
     */
    private void createDevData() {
        List<DeviceDataBean> deviceDataBeanList = daoSession.queryBuilder(DeviceDataBean.class)
                .where(DeviceDataBeanDao.Properties.Mac.eq(mac), DeviceDataBeanDao.Properties.Type.eq(4)).list();
        int size = deviceDataBeanList.size();
        int water = 0, oil = 0, elasticity = 0, fatigue = 0;
        double vision = 0;
        if (deviceDataBeanList.size() == 0) {
            isInsert = true;
            deviceDataBean = new DeviceDataBean();
            deviceDataBean.setDate(date);
            deviceDataBean.setMac(mac);
            deviceDataBean.setType(4);
            water = 30;
            oil = 55;

            elasticity = CustomConstants.before_mianmo_elasticity10[CustomConstants.getRandom2()];
            fatigue = CustomConstants.before_fatigue10[CustomConstants.getRandom5()];
            vision = CustomConstants.before_vision10[CustomConstants.getRandom2()];
        } else {
            // When the dates match, dataBean and deviceDataBean become the same object. Its
            // previous before values must therefore be read, as done here and at the elasticity
            // sums, before the setters below overwrite them.
            DeviceDataBean dataBean = deviceDataBeanList.get(deviceDataBeanList.size() - 1);
            deviceDataBean = new DeviceDataBean();
            if (date.equals(dataBean.getDate())) {
                deviceDataBean = dataBean;
                isInsert = false;

            } else {
                deviceDataBean = new DeviceDataBean();
                deviceDataBean.setDate(date);
                deviceDataBean.setMac(mac);
                deviceDataBean.setType(4);
                isInsert = true;
            }
            water = dataBean.getBefore_water();
            oil = dataBean.getBefore_oil();

            // size counts every stored row for this device, not rows per day. The tier boundaries
            // therefore depend on how many sessions have been stored in total.
            if (size < 11) {
                if (isInsert) {
                    elasticity = CustomConstants.before_mianmo_elasticity10[CustomConstants.getRandom2()];
                    fatigue = CustomConstants.before_fatigue10[CustomConstants.getRandom5()];
                    vision = CustomConstants.before_vision10[CustomConstants.getRandom2()];
                } else {
                    // Reusing the same day's record adds half its earlier before_elasticity, by
                    // integer division. A previous value of 41 adds 20 to the table pick.
                    elasticity = CustomConstants.before_mianmo_elasticity10[CustomConstants.getRandom2()] + dataBean.getBefore_elasticity() / 2;
                    fatigue = CustomConstants.before_fatigue10[CustomConstants.getRandom5()];
                    vision = CustomConstants.before_vision10[CustomConstants.getRandom2()];
                }
            }
            else if (size > 10 && size < 91) {
                if (isInsert) {
                    elasticity = CustomConstants.before_mianmo_elasticity1190[CustomConstants.getRandom3()];
                    fatigue = CustomConstants.before_fatigue10[CustomConstants.getRandom5()];
                    vision = CustomConstants.before_vision1190[CustomConstants.getRandom3()];
                } else {
                    elasticity = CustomConstants.before_mianmo_elasticity1190[CustomConstants.getRandom3()] + dataBean.getBefore_elasticity() / 2;
                    fatigue = CustomConstants.before_fatigue10[CustomConstants.getRandom5()];
                    vision = CustomConstants.before_vision1190[CustomConstants.getRandom3()];
                }
            }
            else {
                if (isInsert) {
                    elasticity = CustomConstants.before_mianmo_elasticity91180[CustomConstants.getRandom3()];
                    fatigue = CustomConstants.before_fatigue10[CustomConstants.getRandom5()];
                    vision = CustomConstants.before_vision91180[CustomConstants.getRandom3()];
                } else {
                    elasticity = CustomConstants.before_mianmo_elasticity91180[CustomConstants.getRandom3()] + dataBean.getBefore_elasticity() / 2;
                    fatigue = CustomConstants.before_fatigue10[CustomConstants.getRandom5()];
                    vision = CustomConstants.before_vision91180[CustomConstants.getRandom3()];
                }
            }
        }

        // Water before rises by a reduce pick over the base, and water after adds getRandom40 on
        // top of that. Oil goes the other way: before subtracts a reduce pick, and after subtracts
        // getRandom20.
        deviceDataBean.setBefore_water(water + CustomConstants.reduce[CustomConstants.getRandomReduce()]);
        deviceDataBean.setAfter_water(deviceDataBean.getBefore_water() + CustomConstants.getRandom40());

        deviceDataBean.setBefore_oil(oil - CustomConstants.reduce[CustomConstants.getRandomReduce()]);
        deviceDataBean.setAfter_oil(deviceDataBean.getBefore_oil() - CustomConstants.getRandom20());


        deviceDataBean.setBefore_elasticity(elasticity);
        deviceDataBean.setBefore_fatigue(fatigue);
        deviceDataBean.setBefore_vision(vision);

        // The after values use the same size tiers as the before values, but draw from the _after
        // tables with different random index helpers.
        if (size < 11) {
            deviceDataBean.setAfter_elasticity(CustomConstants.before_mianmo_elasticity10_after[CustomConstants.getRandom6()]);
            deviceDataBean.setAfter_fatigue(CustomConstants.before_fatigue10_after[CustomConstants.getRandom3()]);
            deviceDataBean.setAfter_vision(CustomConstants.before_vision10_after[CustomConstants.getRandom7()]);
        }
        else if (size > 10 && size < 91) {
            deviceDataBean.setAfter_elasticity(CustomConstants.before_mianmo_elasticity1190_after[CustomConstants.getRandom4()]);
            deviceDataBean.setAfter_fatigue(CustomConstants.before_fatigue10_after[CustomConstants.getRandom3()]);
            deviceDataBean.setAfter_vision(CustomConstants.before_vision1190_after[CustomConstants.getRandom5()]);
        }
        else {
            deviceDataBean.setAfter_elasticity(CustomConstants.before_mianmo_elasticity91180_after[CustomConstants.getRandom3()]);
            deviceDataBean.setAfter_fatigue(CustomConstants.before_fatigue10_after[CustomConstants.getRandom3()]);
            deviceDataBean.setAfter_vision(CustomConstants.before_vision91180_after[CustomConstants.getRandom4()]);
        }

    }


    /**
     * Binds views and listeners, shows the initial state label and the gear label. The onClick,
     * handler and tick code all rely on these fields, so initView has to run first.
     */
    private void initView() {
        cbMusic = view.findViewById(R.id.cb_music);
        cbMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // setChecked calls from start, stop and the handler reach this listener only when
                // the checked state changes. Starting again while already checked therefore does
                // not restart playback.
                if (isChecked) {
                    VoicePlayer.getVoicePlayer(context).play();
                } else {
                    // Pauses only when playing, leaving a stopped player alone.
                    if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                        VoicePlayer.getVoicePlayer(context).pause();
                    }
                }
            }
        });
        ivXuanzeJinghua = view.findViewById(R.id.iv_xuanze_jinghua);
        ivXuanzeShuhuan = view.findViewById(R.id.iv_xuanze_shuhuan);
        ivXuanzeHunhe = view.findViewById(R.id.iv_xuanze_hunhe);
        ivXuanzeDaoru = view.findViewById(R.id.iv_xuanze_daoru);
        tvDianlang = view.findViewById(R.id.tv_dianlang);
        tvBleConnect = view.findViewById(R.id.tv_ble_connect);
        tvBleConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With state 2 the tap does nothing. Otherwise each address split from mac
                // replaces the loading dialog with a new one and calls connectBle with type 4,
                // unless DevicesFragment.isConnecting is true. For "a@b", the dialog is shown
                // twice, and the one for b remains.
                if (state != 2) {
                    String macs[] = mac.split("@");
                    for (String address : macs) {
                        if (DevicesFragment.loadingDialog != null) {
                            DevicesFragment.loadingDialog.dismiss();
                        }
                        DevicesFragment.loadingDialog = new LoadingDialog(getActivity(), getString(R.string.connecting), R.mipmap.loading);
                        DevicesFragment.loadingDialog.show();
                        if (!DevicesFragment.isConnecting) {
                            BluetoothManage.getInstance().connectBle(address, 4);
                        }
                    }

                }
            }
        });
        // Uses the same four state-to-text pairs as the handler, so the label looks the same
        // whether it comes from the arguments or from a later ConnectBus.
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

        tvDingshi = view.findViewById(R.id.tv_dingshi);

        //档位
        tvDangwei = view.findViewById(R.id.tv_dangwei);
        // speedGear is still 0 here, so the label starts at gear 1.
        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
        //混合模式
        rlHunhemoshi = view.findViewById(R.id.rl_hunhemoshi);
        //精华模式
        rlJinghua = view.findViewById(R.id.rl_jinghua);
        //导入模式
        rlDaoru = view.findViewById(R.id.rl_daoru);
        //舒缓模式
        rlShuhuan = view.findViewById(R.id.rl_shuhuan);
        // The four rows and the three buttons below all go to onClick, told apart by view id.
        rlHunhemoshi.setOnClickListener(this);
        rlJinghua.setOnClickListener(this);
        rlDaoru.setOnClickListener(this);
        rlShuhuan.setOnClickListener(this);
        //减少
        ivJian = view.findViewById(R.id.iv_jian);
        //启动 停止
        ivAction = view.findViewById(R.id.iv_action);
        tvAction = view.findViewById(R.id.tv_action);
        //增加
        ivJia = view.findViewById(R.id.iv_jia);
        ivAction.setOnClickListener(this);
        ivJian.setOnClickListener(this);
        ivJia.setOnClickListener(this);
    }

    byte minute;
    byte second;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Toggles the session on isRun. Start resets the gear to 0, sets the run flag to 1,
            // turns music on, writes the frame and then subscribes to the device's reports with
            // tag 4, so ticks return as IndicateBus of type 4. Stop writes the same frame with the
            // flag 0 and does not unsubscribe.
            case R.id.iv_action:

                // "ZNMM" always runs model 2 with the timed switches off, whichever row was chosen
                // before.
                if (DevicesFragment.devicesBean.getDName().equals("ZNMM")) {
                    isHunhe = false;
                    model = 2;
                    bytes[0] = (byte) 0xDE;
                    bytes[1] = 0x09;
                    bytes[2] = CustomConstants.ZNMM_MIANMO_MODEL[model];
                    // This pick uses the current gear. Start recomputes it with gear 0, while stop
                    // keeps it, so the stop frame carries the last gear.
                    bytes[3] = CustomConstants.ZNMM_MIANMO_BYTES[model][speedGear];
                    bytes[8] = (byte) 0xED;
                    if (!isRun) {
                        bytes[7] = 0x01;
                        speedGear = 0;
                        bytes[2] = CustomConstants.ZNMM_MIANMO_MODEL[model];
                        bytes[3] = CustomConstants.ZNMM_MIANMO_BYTES[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                        isRun = true;
                        DevicesFragment.isRun = true;
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                        cbMusic.setChecked(true);
                        tvAction.setText(getString(R.string.stop));
                        // The write comes before indicate, so the start command goes out before
                        // this fragment subscribes to the ff01 reports.
                        BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                        BluetoothManage.getInstance().indicate(bleDevice, "0000ff00-0000-1000-8000-00805f9b34fb", "0000ff01-0000-1000-8000-00805f9b34fb", 4);
                    } else {
                        bytes[7] = 0x00;
                        isRun = false;
                        tvAction.setText(getString(R.string.action));
                        DevicesFragment.isRun = false;
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                        BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }
                else if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNYM")) {
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    if (!isRun) {
                        newBytes[3] = 0x01;
                        speedGear = 0;
                        newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                        newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                        isRun = true;
                        DevicesFragment.isRun = true;
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                        cbMusic.setChecked(true);
                        tvAction.setText(getString(R.string.stop));
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                        // These devices report through notify on ffe3 rather than indicate. The
                        // tag 4 still routes the reports to onIndicateBus.
                        BluetoothManage.getInstance().notify(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe3-0000-1000-8000-00805f9b34fb", 4);
                    } else {
                        newBytes[3] = 0x00;
                        isRun = false;
                        tvAction.setText(getString(R.string.action));
                        DevicesFragment.isRun = false;
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);

                    }
                }
                else {
                    bytes[0] = (byte) 0xDE;
                    bytes[1] = 0x09;
                    bytes[2] = CustomConstants.YANMO_MODEL[model];
                    bytes[3] = CustomConstants.YANMO_BYTES[model][speedGear];
                    bytes[8] = (byte) 0xED;
                    if (!isRun) {
                        bytes[7] = 0x01;
                        speedGear = 0;
                        bytes[2] = CustomConstants.YANMO_MODEL[model];
                        bytes[3] = CustomConstants.YANMO_BYTES[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                        isRun = true;
                        DevicesFragment.isRun = true;
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                        cbMusic.setChecked(true);
                        tvAction.setText(getString(R.string.stop));
                        BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                        BluetoothManage.getInstance().indicate(bleDevice, "0000ff00-0000-1000-8000-00805f9b34fb", "0000ff01-0000-1000-8000-00805f9b34fb", 4);
                    } else {
                        bytes[7] = 0x00;
                        isRun = false;
                        tvAction.setText(getString(R.string.action));
                        DevicesFragment.isRun = false;
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                        BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }

                break;
            // At gear 0 the click returns before changing the label or writing. Otherwise the gear
            // drops by one, and the frame is written only while running.
            case R.id.iv_jian:
                //最小档
                if (speedGear == 0) {
                    return;
                }
                speedGear = speedGear - 1;
                if (speedGear < 0) {
                    speedGear = 15;
                }
                // For "ZNMM" the branch below overwrites this value from its own table. For the
                // 4-byte devices bytes changes here but only newBytes is sent.
                bytes[3] = CustomConstants.YANMO_BYTES[model][speedGear];
                tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                if (DevicesFragment.devicesBean.getDName().equals("ZNMM")) {
                    bytes[3] = CustomConstants.ZNMM_MIANMO_BYTES[model][speedGear];
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }
                else if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNYM")) {
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                }
                else {
                    // A gear set while stopped only changes the label and the frame. Start then
                    // resets speedGear to 0, so that choice does not carry into the session.
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }
                break;
            // Stops at 15, so the label tops out at 16. Below 15 the modulo leaves the value
            // unchanged, so 14 becomes 15.
            case R.id.iv_jia:
                //最大档
                if (speedGear == 15) {
                    return;
                }
                speedGear = speedGear + 1;
                speedGear = speedGear % 16;
                bytes[3] = CustomConstants.YANMO_BYTES[model][speedGear];
                tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                if (DevicesFragment.devicesBean.getDName().equals("ZNMM")) {
                    bytes[3] = CustomConstants.ZNMM_MIANMO_BYTES[model][speedGear];
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }
                else if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNYM")) {
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                }
                else {
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }
                break;
            // Selects model 1 for "ZNMM" and the 20-byte devices, and model 0 for "SZJ01" and
            // "ZNYM". It ends the timed switches, resets the gear and writes only while running.
            case R.id.rl_daoru:
                if (DevicesFragment.devicesBean.getDName().equals("ZNMM")) {
                    isHunhe = false;
                    model = 1;
                    speedGear = 0;
                    bytes[2] = CustomConstants.ZNMM_MIANMO_MODEL[model];
                    bytes[3] = CustomConstants.ZNMM_MIANMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }
                else if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNYM")) {
                    isHunhe = false;
                    model = 0;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];

                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }

                }
                else {
                    isHunhe = false;
                    model = 1;
                    speedGear = 0;
                    bytes[2] = CustomConstants.YANMO_MODEL[model];
                    bytes[3] = CustomConstants.YANMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }
                ivXuanzeHunhe.setVisibility(View.GONE);
                ivXuanzeJinghua.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.VISIBLE);
                ivXuanzeShuhuan.setVisibility(View.GONE);
                break;
            // Mixed mode. For "ZNMM" both branches set model 2 and gear 0 and write, so a frame
            // goes out even while stopped, carrying whatever run flag bytes[7] last held. The
            // other layouts turn the timed switches on.
            case R.id.rl_hunhemoshi:
                if (DevicesFragment.devicesBean.getDName().equals("ZNMM")) {
                    isHunhe = false;
                    if (!isRun) {
                        model = 2;
                        speedGear = 0;
                        bytes[2] = CustomConstants.ZNMM_MIANMO_MODEL[model];
                        bytes[3] = CustomConstants.ZNMM_MIANMO_BYTES[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                        BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                    } else {
                        model = 2;
                        speedGear = 0;
                        bytes[2] = CustomConstants.ZNMM_MIANMO_MODEL[model];
                        bytes[3] = CustomConstants.ZNMM_MIANMO_BYTES[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                        BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }
                else if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNYM")) {
                    isHunhe = true;
                    // While stopped, these devices still receive a frame with model 1, and
                    // newBytes[3] keeps its last run flag.
                    if (!isRun) {
                        model = 1;
                        speedGear = 0;
                        newBytes[0] = (byte) 0xE1;
                        newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                        newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];

                        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    } else {
                        // While running, the phase comes from the last reported minute: under 4
                        // picks mode 1, 4 to 7 mode 0, and 8 on mode 2, as the timed switches do.
                        if (minute < 4 && minute >= 0) {
                            model = 1;
                            speedGear = 0;
                            newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                            newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                            tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                            BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                        }
                        if (minute < 8 && minute >= 4) {
                            model = 0;
                            speedGear = 0;
                            newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                            newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                            tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                            BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                        }
                        // A negative minute, from a reported value past 127, matches none of the
                        // three ranges. No frame is then written, though the mark below still
                        // moves to this row.
                        if (minute >= 8) {
                            model = 2;
                            speedGear = 0;
                            newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                            newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                            tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                            BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                        }

                    }
                }
                else {
                    isHunhe = true;
                    // While stopped, model 0 is written with the run flag bytes[7] last held.
                    if (!isRun) {
                        model = 0;
                        speedGear = 0;
                        bytes[2] = CustomConstants.YANMO_MODEL[model];
                        bytes[3] = CustomConstants.YANMO_BYTES[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                        BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                    } else {
                        // In this layout the reported minute counts down, since the session ends
                        // at 0:01, so 8 to 11 is the first phase. At minute 12 or above nothing is
                        // written, while any value under 4, negative included, picks model 2.
                        if (minute < 12 && minute >= 8) {
                            //精华
                            model = 0;
                            speedGear = 0;
                            bytes[2] = CustomConstants.YANMO_MODEL[model];
                            bytes[3] = CustomConstants.YANMO_BYTES[model][speedGear];
                            tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                            BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                        }
                        if (minute < 8 && minute >= 4) {
                            //导入
                            model = 1;
                            speedGear = 0;
                            bytes[2] = CustomConstants.YANMO_MODEL[model];
                            bytes[3] = CustomConstants.YANMO_BYTES[model][speedGear];
                            tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                            BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                        }
                        if (minute < 4) {
                            //舒缓
                            model = 2;
                            speedGear = 0;
                            bytes[2] = CustomConstants.YANMO_MODEL[model];
                            bytes[3] = CustomConstants.YANMO_BYTES[model][speedGear];
                            tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                            BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                        }

                    }
                }
                // The mark moves in every branch, even when no frame was written.
                ivXuanzeHunhe.setVisibility(View.VISIBLE);
                ivXuanzeJinghua.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeShuhuan.setVisibility(View.GONE);
                break;
            // Selects model 0 for "ZNMM" and the 20-byte devices, and model 1 for "SZJ01" and
            // "ZNYM". It ends the timed switches and writes only while running.
            case R.id.rl_jinghua:
                if (DevicesFragment.devicesBean.getDName().equals("ZNMM")) {
                    isHunhe = false;
                    model = 0;
                    speedGear = 0;
                    bytes[2] = CustomConstants.ZNMM_MIANMO_MODEL[model];
                    bytes[3] = CustomConstants.ZNMM_MIANMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }
                else if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNYM")) {
                    isHunhe = false;
                    model = 1;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                }
                else {
                    isHunhe = false;
                    model = 0;
                    speedGear = 0;
                    bytes[2] = CustomConstants.YANMO_MODEL[model];
                    bytes[3] = CustomConstants.YANMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }
                ivXuanzeHunhe.setVisibility(View.GONE);
                ivXuanzeJinghua.setVisibility(View.VISIBLE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeShuhuan.setVisibility(View.GONE);
                break;
            case R.id.rl_shuhuan: //model 2
                // Unlike the other rows, all three layouts use the same index here, model 2.
                if (DevicesFragment.devicesBean.getDName().equals("ZNMM")) {
                    isHunhe = false;
                    model = 2;
                    speedGear = 0;
                    bytes[2] = CustomConstants.ZNMM_MIANMO_MODEL[model];
                    bytes[3] = CustomConstants.ZNMM_MIANMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }
                else if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNYM")) {
                    isHunhe = false;
                    model = 2;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                }
                else {
                    isHunhe = false;
                    model = 2;
                    speedGear = 0;
                    bytes[2] = CustomConstants.YANMO_MODEL[model];
                    bytes[3] = CustomConstants.YANMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }
                ivXuanzeHunhe.setVisibility(View.GONE);
                ivXuanzeJinghua.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeShuhuan.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    /**
     * Only pauses the music. It neither stops the session on the device nor changes isRun.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelDeviceBus(DelDeviceBus delDeviceBus) {
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
    }

    /**
     * No ticks or connection events reach this fragment until onCreateView registers again. Timer
     * updates, phase switches and end-of-session storage therefore wait for the view.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
        super.onDestroyView();

    }

    /**
     * state and the label follow every ConnectBus, whatever its type, and only the device handle
     * is filtered by type 4. The label changes one second later through handler, using the state
     * number as the message id.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onConnectBle(ConnectBus connectBus) {
        this.state = connectBus.getState();
        switch (connectBus.getState()) {
            case 0:
                handler.sendEmptyMessageDelayed(0, 1000);
                break;
            case 1:
                handler.sendEmptyMessageDelayed(1, 1000);
                break;
            case 2:
                handler.sendEmptyMessageDelayed(2, 1000);
                // A device of another type reaching state 2 changes the label and state but leaves
                // bleDevice as it was.
                if (connectBus.getType() == 4) {
                    bleDevice = connectBus.getBleDevice();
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
     * Each message id is a connection state. The getContext checks show an empty label once the
     * fragment is detached, instead of calling getString.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    // State 0 clears isRun but leaves the button and music as they were. Only
                    // state 3 resets the button text, image, music and DevicesFragment.isRun.
                    isRun = false;
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.connect_fail));
                    break;
                case 1:
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.connecting));
                    break;
                case 2:
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.connect));
                    break;
                case 3:
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.dis_connected));
                    tvAction.setText(getContext() == null ? "" : getString(R.string.action));
                    DevicesFragment.isRun = false;

                    ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                    cbMusic.setChecked(false);
                    isRun = false;
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Only reports tagged 4 are used, and null payloads are skipped. The device name picks the
     * layout: bytes 4 to 7 carry battery, minute, second and mode in the 20-byte layout, while the
     * 4-byte layout puts elapsed seconds in bytes 5 and 6.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndicateBus(IndicateBus indicateBus) {
        if (indicateBus.getType() == 4) {
            byte[] value = indicateBus.getCharacteristicChanged();
            Log.e(TAG, Arrays.toString(value));
            if (value != null) {
                if (!DevicesFragment.devicesBean.getDName().equals("SZJ01") && !DevicesFragment.devicesBean.getDName().equals("ZNYM")) {
                    // Capping at 41 keeps the computed percentage at or below 100. Values above 41
                    // show as full.
                    int battery = value[4] <= 41 ? value[4] : 41;

                    // With battery capped at 41, battery = 37 gives (3.7 - 3.3) / 0.8 * 100 = 50
                    // and battery = 33 gives 0. Any battery below 33, including a negative byte,
                    // gives a negative percentage, which lands in the lowest icon band and is
                    // shown with its minus sign.
                    int dianliang = (int) (((battery / 10.0 - 3.3) / 0.8) * 100);
                    // The bands are: up to 25 gives icon 1, 26 to 50 icon 2, 51 to 75 icon 3, and
                    // 76 to 100 icon 4. Battery 39 gives 75 and icon 3. Each band sizes its icon
                    // to 20 sp before setting it.
                    if (dianliang <= 25) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                        int px = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, px, px);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (dianliang > 25 && dianliang <= 50) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                        int px = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, px, px);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (dianliang > 50 && dianliang <= 75) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                        int px = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, px, px);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (dianliang > 75 && dianliang <= 100) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                        int px = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, px, px);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }

                    // Read as signed bytes, so a reported value above 127 becomes negative. The
                    // mixed-row click later reads these fields.
                    minute = value[5];
                    second = value[6];
                    int modelInt = value[7];

                    tvDianlang.setText(dianliang + "%");
                    String m = "";
                    // Pads single digits, so minute 5 and second 7 show as "05:07".
                    if (minute < 10) {
                        m = "0" + minute;
                    } else {
                        m = "" + minute;
                    }
                    String s = "";
                    if (second < 10) {
                        s = "0" + second;
                    } else {
                        s = "" + second;
                    }

                    tvDingshi.setText(m + ":" + s);
                    // Any tick during minute 12 marks the session as running. A session already
                    // under way when the view is rebuilt is picked up here, and the end handling
                    // below needs that flag.
                    if (minute == 12) {
                        isRun = true;
                    }
                    // In the mixed mode, 7:59 moves to model 1 and 3:59 to model 2, and both keep
                    // the current gear instead of resetting it. The write does not check isRun.
                    if (minute == 7 && second == 59) {
                        if (isHunhe) {
                            model = 1;
                            if (DevicesFragment.devicesBean.getDName().equals("ZNMM")) {
                                bytes[2] = CustomConstants.ZNMM_MIANMO_MODEL[model];
                                bytes[3] = CustomConstants.ZNMM_MIANMO_BYTES[model][speedGear];
                            } else {
                                bytes[2] = CustomConstants.YANMO_MODEL[model];
                                bytes[3] = CustomConstants.YANMO_BYTES[model][speedGear];
                            }
                            BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                        }
                    }


                    // Queues the mid-session request on the tick that reports 4:00.
                    if (minute == 4 && second == 0) {
                        addMembrane();
                    }

                    if (minute == 3 && second == 59) {
                        if (isHunhe) {
                            model = 2;
                            if (DevicesFragment.devicesBean.getDName().equals("ZNMM")) {
                                bytes[2] = CustomConstants.ZNMM_MIANMO_MODEL[model];
                                bytes[3] = CustomConstants.ZNMM_MIANMO_BYTES[model][speedGear];
                            } else {
                                bytes[2] = CustomConstants.YANMO_MODEL[model];
                                bytes[3] = CustomConstants.YANMO_BYTES[model][speedGear];
                            }
                            BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                        }
                    }


                    //时间结束
                    if (minute == 0 && second == 1) {
                        // The end handling clears isRun, so a repeated 0:01 tick returns here.
                        // That keeps the record from being stored or SuccessActivity launched
                        // twice.
                        if (!isRun) {
                            return;
                        }
                        DevicesFragment.isRun = false;
                        // Pauses and then stops, only when music is playing.
                        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                            VoicePlayer.getVoicePlayer(context).pause();
                            VoicePlayer.getVoicePlayer(context).stop();
                        }
                        isRun = false;
                        tvAction.setText(getString(R.string.action));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                        // Must run before the branch below, because it sets both deviceDataBean
                        // and isInsert.
                        createDevData();
                        //更新
                        if (!isInsert) {
                            daoSession.update(deviceDataBean);
                        } else {
                            //插入
                            long id = daoSession.insert(deviceDataBean);
                            Log.e("daoSession.insert", id + "");
                        }
                        // SuccessActivity receives the record that was just inserted or updated.
                        SuccessActivity.launch(context, deviceDataBean);
                    }


                }
                else {
                    // Read unsigned, as a level. Up to 2 gives icon 1, 3 to 5 icon 2, 6 to 8 icon
                    // 3, and 9 icon 4. A level of 10 or more matches no band and keeps the
                    // previous icon.
                    int dianliangInt = value[4] & 0xff;
                    if (dianliangInt <= 2) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                        int px = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, px, px);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (dianliangInt > 2 && dianliangInt <= 5) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                        int px = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, px, px);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (dianliangInt > 5 && dianliangInt <= 8) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                        int px = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, px, px);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (dianliangInt > 8 && dianliangInt <= 9) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                        int px = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, px, px);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }

                    // elapsed time in seconds, big-endian in bytes 5 and 6
                    int elapsedSeconds = (value[5] & 0xff) * 256 + (value[6] & 0xff);
                    // For example, value[5] = 0x01 and value[6] = 0x2C give 300, which is minute 5
                    // and second 0. minute wraps as a byte once elapsedSeconds reaches 7680.
                    minute = (byte) (elapsedSeconds / 60);
                    second = (byte) (elapsedSeconds % 60);
                    int modelInt = value[3];

                    // Appends a literal "0", so level 7 shows "70%".
                    tvDianlang.setText(dianliangInt + "0%");
                    String m = "";
                    if (minute < 10) {
                        m = "0" + minute;
                    } else {
                        m = "" + minute;
                    }
                    String s = "";
                    if (second < 10) {
                        s = "0" + second;
                    } else {
                        s = "" + second;
                    }

                    tvDingshi.setText(m + ":" + s);
                    // Time counts up here, so the session is marked running on the 0:01 tick and
                    // ends at 11:59.
                    if (minute == 0 && second == 1) {
                        isRun = true;
                    }

                    // In the mixed mode, 3:59 moves to model 0 and 7:59 to model 2, with the gear
                    // kept. Only newBytes[1] and [2] change, so index 0 and the run flag go out as
                    // last set.
                    if (minute == 3 && second == 59) {
                        if (isHunhe) {
                            model = 0;
                            newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                            newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                            BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                        }

                    }
                    if (minute == 7 && second == 59) {
                        if (isHunhe) {
                            model = 2;
                            newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                            newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                            BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                        }

                    }


                    // Queues the mid-session request on the tick that reports 8:00.
                    if (minute == 8 && second == 0) {
                        addMembrane();
                    }
                    //时间结束
                    if (minute == 11 && second == 59) {
                        // The same once-only guard as the 20-byte layout: a repeated 11:59 tick
                        // finds isRun false and returns.
                        if (!isRun) {
                            return;
                        }
                        DevicesFragment.isRun = false;
                        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                            VoicePlayer.getVoicePlayer(context).pause();
                            VoicePlayer.getVoicePlayer(context).stop();
                        }
                        isRun = false;
                        tvAction.setText(getString(R.string.action));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                        // Must run before the branch below, since it sets both deviceDataBean and
                        // isInsert.
                        createDevData();
                        //更新
                        if (!isInsert) {
                            daoSession.update(deviceDataBean);
                        } else {
                            //插入
                            long id = daoSession.insert(deviceDataBean);
                            Log.e("daoSession.insert", id + "");
                        }
                        SuccessActivity.launch(context, deviceDataBean);

                    }


                }

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Queues the request that APPUtils.addData builds for this mac and type 4. mQueue is created
     * in onCreateView, so the call has to come after it.
     */
    public void addData() {
        mQueue.add(APPUtils.addData(context, mac, 4));
    }

    /**
     * Queues the request that APPUtils.addMembrane builds for this mac and type 4. Ticks call it
     * at 4:00 in the 20-byte layout and at 8:00 in the 4-byte one.
     */
    public void addMembrane() {
        mQueue.add(APPUtils.addMembrane(context, mac, 4));
    }
}
