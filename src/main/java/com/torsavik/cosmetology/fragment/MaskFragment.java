/*
 * Drives the mask screen of a Bluetooth beauty device: it shows connection state, battery and a
 * session timer, lets the user choose a mode and one of 16 levels, and writes command frames to
 * the device through BluetoothManage. The name in the shared DevicesFragment.devicesBean decides
 * the frame: "ZNMM" and any unlisted name fill the 20-byte bytes array for characteristic ff11,
 * while "SZJ01" and "ZNYM" fill the 4-byte newBytes for ffe1. Clicks in onClick set model,
 * speedGear and isHunhe and patch those arrays. Connection changes come as sticky ConnectBus
 * events and reach the views one second later through handler. Device reports come as IndicateBus
 * events; onIndicateBus reads battery and timer from them, switches mode at fixed times while
 * mixed mode is on, queues Volley requests at set points, and at session end has createDevData
 * build a skin record, stores it through daoSession and opens SuccessActivity.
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

//面膜
public class MaskFragment extends Fragment implements View.OnClickListener {
    /**
     * Root inflated in onCreateView; initView finds every widget inside it, so initView can only
     * run after inflation.
     */
    private View view;
    //状态
    private int state;
    /**
     * mac may hold several addresses joined by "@": the reconnect click splits it, while the
     * Volley requests and the database query in createDevData use the whole string as one key.
     */
    private String mac, TAG = "MaskFragment";
    /**
     * tvDianlang shows battery text and icon, tvDangwei the one-based level, tvDingshi the mm:ss
     * timer from device reports, tvAction the start or stop label.
     */
    private TextView tvBleConnect, tvDianlang, tvDangwei, tvDingshi, tvAction;
    /**
     * Of the four ivXuanze marks only the one for the last chosen mode row is visible; ivJia and
     * ivJian step the level, and ivAction starts or stops a session and swaps its image.
     */
    private ImageView ivXuanzeJinghua, ivXuanzeHunhe, ivXuanzeDaoru, ivXuanzeShuhuan, ivJia, ivJian, ivAction;
    /**
     * Mode rows; each routes to onClick, which maps it to a model index that can differ by device
     * name.
     */
    private RelativeLayout rlJinghua, rlShuhuan, rlDaoru, rlHunhemoshi;
    /**
     * The hosting activity, set in onCreateView; drawables, VoicePlayer and SuccessActivity all
     * use it, so the click and event handlers assume the view has been created.
     */
    private Context context;
    /**
     * Read from the arguments and consulted once in onCreateView to pick the first target device;
     * later devices come from onConnectBle.
     */
    private ConnectBus connectBus;
    /**
     * Target of every write, indicate and notify call; null until a type-0 ConnectBus supplies it,
     * either from the arguments or from a state-2 event.
     */
    private BleDevice bleDevice;
    //模式下标
    private int model = 0;
    //是否跑数据
    private boolean isRun = false;
    //档位
    private int speedGear = 0;
    //写入 ff11 特征的指令
    byte[] bytes = new byte[]{
            //开始标识
            0x00,
            0x00,
            //模式标识
            0x00,
            //档位
            0x00,
            0x00,
            0x0C,
            0x00,
            //开关 01 开 00 关
            0x00,
            //结束标识
            0x00,
            0x00,
            0x00,
            0x00,
            0x00,
            0x00,
            0x00,
            0x00,
            0x00,
            0x00,
            0x00,
            0x00,

    };
    //写入 ffe1 特征的指令
    byte[] newBytes = new byte[]{
            //开始标识
            0x00,
            //模式标识
            0x00,
            //档位
            0x00,
            //开关 01 开 00 关
            0x00,
    };
    //是否是混合模式， true为混合模式，false为按钮单一模式
    private boolean isHunhe = true;

    /**
     * Takes the connection state, the address string and the initial bus from the arguments;
     * without arguments state stays 0 and mac stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            state = getArguments().getInt("state");
            mac = getArguments().getString("mac");
            connectBus = getArguments().getParcelable("connectBus");
        }
        // Registration happens before the view exists, and after the arguments so that a sticky
        // state is not overwritten by them. Sticky events delivered now must not touch views
        // directly.
        EventBus.getDefault().register(this);
    }

    /**
     * Builds the view, fetches the database session, chooses the starting device and mode, and
     * sends the addData request; every rebuild of the view repeats that request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mask, container, false);
        // daoSession is only set here, so createDevData, reached from onIndicateBus at session
        // end, needs the view to have been created first.
        daoSession = ((MyApplication) getActivity().getApplication()).getDaoInstant();
        context = getActivity();
        initView();
        // Only a type-0 bus supplies the device. For the "ZNMM" name the starting mode becomes 2,
        // the same mode its action button forces.
        if (connectBus != null) {
            if (connectBus.getType() == 0) {
                bleDevice = connectBus.getBleDevice();
                if (DevicesFragment.devicesBean.getDName().equals("ZNMM")) {
                    model = 2;
                }
            }
        }
        // The queue is created once per fragment instance and reused when the view is rebuilt.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }
        addData();
        // onDestroyView unregisters, so a view built again registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    //添加数据
    public void addData() {
        // Queues the request that APPUtils.addData builds for this address with type 0; any
        // response handling lives in that request, not here.
        mQueue.add(APPUtils.addData(context, mac, 0));
    }

    //添加面膜
    public void addMembrane() {
        // Queues the APPUtils.addMembrane request; onIndicateBus calls this each time a report
        // shows one of its fixed trigger times.
        mQueue.add(APPUtils.addMembrane(context, mac, 0));
    }

    //插入或更新皮肤数据库对象
    private DeviceDataBean deviceDataBean;
    //是否插入新数据，false 为更新当天数据
    private boolean isInsert = false;
    //日期
    private String date = DateUtil.getDate();
    //数据库
    private DaoSession daoSession;
    /**
     * Volley queue for addData and addMembrane, created lazily in onCreateView.
     */
    RequestQueue mQueue;

    //跑完一次之后创建对象数据
    private void createDevData() {
        // Builds deviceDataBean and sets isInsert without writing to the database; the caller
        // stores the bean. The query takes every type-0 record for this mac, and size, the number
        // found, picks the table tier: 1 to 10 records, 11 to 90, or 91 and more.
        List<DeviceDataBean> deviceDataBeans = daoSession.queryBuilder(DeviceDataBean.class).where(DeviceDataBeanDao.Properties.Mac.eq(mac), DeviceDataBeanDao.Properties.Type.eq(0)).list();
        int size = deviceDataBeans.size();
        int before_water;
        int before_oil;
        int before_elasticity;
        int before_fair;
        int before_tight;
        // No earlier record: a new bean dated with date, which is read once when the fragment
        // object is built, so every record this instance writes carries that day. Water and oil
        // start from fixed bases 30 and 55, the other three values from the first-tier tables.
        if (deviceDataBeans.size() == 0) {
            //创建数据
            isInsert = true;
            deviceDataBean = new DeviceDataBean();
            deviceDataBean.setDate(date);
            deviceDataBean.setMac(mac);
            deviceDataBean.setType(0);
            before_water = 30;
            before_oil = 55;
            before_elasticity = CustomConstants.before_mianmo_elasticity10[CustomConstants.getRandom2()];
            before_fair = CustomConstants.before_fair10[CustomConstants.getRandom2()];
            before_tight = CustomConstants.before_tight10[CustomConstants.getRandom2()];
        } else {
            // The last record in the list, in the order the query returns it, serves as the
            // previous reading.
            DeviceDataBean bean = deviceDataBeans.get(deviceDataBeans.size() - 1);
            deviceDataBean = new DeviceDataBean();
            // If that record has the same date, it is reused and later updated, so one record per
            // day is kept; a different date gives a fresh bean to insert.
            if (date.equals(bean.getDate())) {
                deviceDataBean = bean;
                isInsert = false;
            } else {
                deviceDataBean = new DeviceDataBean();
                deviceDataBean.setDate(date);
                deviceDataBean.setMac(mac);
                deviceDataBean.setType(0);
                isInsert = true;
            }
            // Water and oil bases carry over from the previous record in every tier.
            before_water = bean.getBefore_water();
            before_oil = bean.getBefore_oil();
            // Here size is at least 1. One to 10 records use the ...10 tables indexed by
            // getRandom2, 11 to 90 the ...1190 tables and 91 or more the ...91180 tables, both
            // indexed by getRandom3.
            if (size < 11) {
                if (!isInsert) {
                    // Same day: half the stored value plus a fresh table value. For example a
                    // stored elasticity of 41 gives 41 / 2 = 20 with integer division, and a table
                    // value of 5 would make 25. A new day uses the table value alone.
                    before_elasticity = bean.getBefore_elasticity() / 2 + CustomConstants.before_mianmo_elasticity10[CustomConstants.getRandom2()];
                    before_fair = bean.getBefore_fair() / 2 + CustomConstants.before_fair10[CustomConstants.getRandom2()];
                    before_tight = bean.getBefore_tight() / 2 + CustomConstants.before_tight10[CustomConstants.getRandom2()];
                } else {
                    before_elasticity = CustomConstants.before_mianmo_elasticity10[CustomConstants.getRandom2()];
                    before_fair = CustomConstants.before_fair10[CustomConstants.getRandom2()];
                    before_tight = CustomConstants.before_tight10[CustomConstants.getRandom2()];
                }
            } else if (size > 10 && size < 91) {
                if (!isInsert) {
                    before_elasticity = bean.getBefore_elasticity() / 2 + CustomConstants.before_mianmo_elasticity1190[CustomConstants.getRandom3()];
                    before_fair = bean.getBefore_fair() / 2 + CustomConstants.before_fair1190[CustomConstants.getRandom3()];
                    before_tight = bean.getBefore_tight() / 2 + CustomConstants.before_tight1190[CustomConstants.getRandom3()];
                } else {
                    before_elasticity = CustomConstants.before_mianmo_elasticity1190[CustomConstants.getRandom3()];
                    before_fair = CustomConstants.before_fair1190[CustomConstants.getRandom3()];
                    before_tight = CustomConstants.before_tight1190[CustomConstants.getRandom3()];
                }
            } else {
                if (!isInsert) {
                    before_elasticity = bean.getBefore_elasticity() / 2 + CustomConstants.before_mianmo_elasticity91180[CustomConstants.getRandom3()];
                    before_fair = bean.getBefore_fair() / 2 + CustomConstants.before_fair91180[CustomConstants.getRandom3()];
                    before_tight = bean.getBefore_tight() / 2 + CustomConstants.before_tight91180[CustomConstants.getRandom3()];
                } else {
                    before_elasticity = CustomConstants.before_mianmo_elasticity91180[CustomConstants.getRandom3()];
                    before_fair = CustomConstants.before_fair91180[CustomConstants.getRandom3()];
                    before_tight = CustomConstants.before_tight91180[CustomConstants.getRandom3()];
                }
            }
        }
        // Water before is the base plus a reduce entry and after adds getRandom40; oil before
        // subtracts a reduce entry and after subtracts getRandom20. With base water 30, a reduce
        // entry of 2 and getRandom40 returning 10, before is 32 and after is 42. The two reduce
        // lookups draw separate indexes.
        deviceDataBean.setBefore_water(before_water + CustomConstants.reduce[CustomConstants.getRandomReduce()]);
        deviceDataBean.setAfter_water(deviceDataBean.getBefore_water() + CustomConstants.getRandom40());
        deviceDataBean.setBefore_oil(before_oil - CustomConstants.reduce[CustomConstants.getRandomReduce()]);
        deviceDataBean.setAfter_oil(deviceDataBean.getBefore_oil() - CustomConstants.getRandom20());
        deviceDataBean.setBefore_elasticity(before_elasticity);
        deviceDataBean.setBefore_fair(before_fair);
        deviceDataBean.setBefore_tight(before_tight);
        // In the first tier the after values are offsets added to the before values; in the other
        // two tiers they are taken straight from the ..._after tables, not added.
        if (size < 11) {
            deviceDataBean.setAfter_elasticity(deviceDataBean.getBefore_elasticity() + CustomConstants.before_mianmo_elasticity10_after[CustomConstants.getRandom6()]);
            deviceDataBean.setAfter_fair(deviceDataBean.getBefore_fair() + CustomConstants.before_fair10_after[CustomConstants.getRandom6()]);
            deviceDataBean.setAfter_tight(deviceDataBean.getBefore_tight() + CustomConstants.before_tight10_after[CustomConstants.getRandom6()]);
        } else if (size > 10 && size < 91) {
            deviceDataBean.setAfter_elasticity(CustomConstants.before_mianmo_elasticity1190_after[CustomConstants.getRandom4()]);
            deviceDataBean.setAfter_fair(CustomConstants.before_fair1190_after[CustomConstants.getRandom4()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_tight1190_after[CustomConstants.getRandom4()]);
        } else {
            deviceDataBean.setAfter_elasticity(CustomConstants.before_mianmo_elasticity91180_after[CustomConstants.getRandom3()]);
            deviceDataBean.setAfter_fair(CustomConstants.before_fair91180_after[CustomConstants.getRandom3()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_tight91180_after[CustomConstants.getRandom3()]);
        }
    }

    /**
     * Music toggle; the action and end paths also set it, and each change reaches the listener in
     * initView, so playback follows the session state.
     */
    private CheckBox cbMusic;
    /**
     * Applies connection states posted by onConnectBle with a one-second delay; the message number
     * is the ConnectBus state, each case showing its matching status string.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    isRun = false;
                    // A delayed message can arrive after the fragment has left its activity;
                    // getContext() is then null and the text is cleared instead of calling
                    // getString.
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
                    // A disconnect ends the session on the app side: the shared
                    // DevicesFragment.isRun, the local isRun, the action button and the music
                    // toggle are reset, with no command sent.
                    DevicesFragment.isRun = false;
                    ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                    cbMusic.setChecked(false);
                    isRun = false;
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Looks up the widgets and wires their listeners; it runs from onCreateView after inflation
     * and reads state, so it follows onCreate.
     */
    private void initView() {
        cbMusic = view.findViewById(R.id.cb_music);
        // Checked starts VoicePlayer, unchecked pauses it only if playing. setChecked calls
        // elsewhere reach this listener too, but only when the checked value actually changes.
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
        ivXuanzeJinghua = view.findViewById(R.id.iv_xuanze_jinghua);
        ivXuanzeShuhuan = view.findViewById(R.id.iv_xuanze_shuhuan);
        ivXuanzeHunhe = view.findViewById(R.id.iv_xuanze_hunhe);
        ivXuanzeDaoru = view.findViewById(R.id.iv_xuanze_daoru);
        tvDianlang = view.findViewById(R.id.tv_dianlang);
        tvBleConnect = view.findViewById(R.id.tv_ble_connect);
        // Tapping the status text starts a reconnect when the last known state is not 2.
        tvBleConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (state != 2) {
                    // Each "@"-separated address gets its own attempt. The shared loading dialog
                    // is dismissed and replaced each time, so only the last one stays on screen;
                    // the connect call is skipped while DevicesFragment.isConnecting is set,
                    // though the dialog is still shown.
                    for (String address : mac.split("@")) {
                        if (DevicesFragment.loadingDialog != null) {
                            DevicesFragment.loadingDialog.dismiss();
                        }
                        DevicesFragment.loadingDialog = new LoadingDialog(getActivity(), getString(R.string.connecting), R.mipmap.loading);
                        DevicesFragment.loadingDialog.show();
                        if (!DevicesFragment.isConnecting) {
                            BluetoothManage.getInstance().connectBle(address, 0);
                        }
                    }
                }
            }
        });
        //更新蓝牙连接状态
        switch (state) {
            // Initial text from the argument state, using the same mapping as handler; a value
            // outside 0 to 3 leaves the layout text in place.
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
        tvDingshi = view.findViewById(R.id.tv_dingshi);
        tvDangwei = view.findViewById(R.id.tv_dangwei);
        // The level is shown one-based: speedGear 0 shows as 1.
        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
        // The four mode rows and, below, the action, plus and minus images all route to onClick.
        rlHunhemoshi = view.findViewById(R.id.rl_hunhemoshi);
        rlJinghua = view.findViewById(R.id.rl_jinghua);
        rlDaoru = view.findViewById(R.id.rl_daoru);
        rlShuhuan = view.findViewById(R.id.rl_shuhuan);

        rlHunhemoshi.setOnClickListener(this);
        rlJinghua.setOnClickListener(this);
        rlDaoru.setOnClickListener(this);
        rlShuhuan.setOnClickListener(this);

        ivJian = view.findViewById(R.id.iv_jian);
        ivAction = view.findViewById(R.id.iv_action);
        tvAction = view.findViewById(R.id.tv_action);
        ivJia = view.findViewById(R.id.iv_jia);
        ivAction.setOnClickListener(this);
        ivJian.setOnClickListener(this);
        ivJia.setOnClickListener(this);
    }

    /**
     * Each mode row sets model and resets speedGear to 0, then patches the frame for the device
     * name: "ZNMM" uses the ZNMM tables in bytes, "SZJ01" and "ZNYM" the NEW tables in newBytes,
     * any other name the MIANMO tables in bytes. Single modes are written only while isRun is set;
     * for the non-ZNMM names a choice made while stopped goes out with the next start press.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_hunhemoshi:
                // For "ZNMM" mixed mode is not timed: it clears isHunhe and behaves as single mode
                // 2, the same as the shuhuan row.
                if (DevicesFragment.devicesBean.getDName().equals("ZNMM")) {
                    isHunhe = false;
                    model = 2;
                    speedGear = 0;
                    bytes[2] = CustomConstants.ZNMM_MIANMO_MODEL[model];
                    bytes[3] = CustomConstants.ZNMM_MIANMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun)
                        BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                } else if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNYM")) {
                    // SZJ01 and ZNYM run mixed mode as a timed sequence driven by onIndicateBus:
                    // mode 1 first, mode 0 at 3:59, mode 2 at 7:59.
                    isHunhe = true;
                    if (isRun) {
                        // In mixed mode on a running count-up device, the mode is chosen from the
                        // last reported elapsed minute. Minutes 0–3 give mode 1, 4–7 give mode 0
                        // and 8 on gives mode 2. This matches the switches made in
                        // onIndicateBus at 3:59 and 7:59. The level always restarts at 0.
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
                        if (minute >= 8) {
                            model = 2;
                            speedGear = 0;
                            newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                            newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                            tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                            BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                        }
                    } else {
                        // Not running: mode 1, the first step of the sequence, is written at once,
                        // with newBytes[3] left at the switch value the last action press set, 0
                        // before any press.
                        model = 1;
                        speedGear = 0;
                        newBytes[0] = (byte) 0xE1;
                        newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                        newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                } else {
                    // Other names count down, as the switches in onIndicateBus at 7:59 and 3:59
                    // show, running mode 0 first, then 1, then 2.
                    isHunhe = true;
                    // Running: the last reported minute picks the step. Minutes 8 to 11 give mode
                    // 0, 4 to 7 mode 1 and under 4 mode 2; at 12 or more none of the cases match
                    // and nothing is written.
                    if (isRun) {
                        if (minute < 12 && minute >= 8) {
                            model = 0;
                            speedGear = 0;
                            bytes[2] = CustomConstants.MIANMO_MODEL[model];
                            bytes[3] = CustomConstants.MIANMO_BYTES[model][speedGear];
                            tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                            BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                        }
                        if (minute < 8 && minute >= 4) {
                            model = 1;
                            speedGear = 0;
                            bytes[2] = CustomConstants.MIANMO_MODEL[model];
                            bytes[3] = CustomConstants.MIANMO_BYTES[model][speedGear];
                            tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                            BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                        }
                        if (minute < 4) {
                            model = 2;
                            speedGear = 0;
                            bytes[2] = CustomConstants.MIANMO_MODEL[model];
                            bytes[3] = CustomConstants.MIANMO_BYTES[model][speedGear];
                            tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                            BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                        }
                    } else {
                        // Not running: mode 0, the first countdown step, is chosen and the frame
                        // is written at once.
                        model = 0;
                        speedGear = 0;
                        bytes[2] = CustomConstants.MIANMO_MODEL[model];
                        bytes[3] = CustomConstants.MIANMO_BYTES[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                        BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }
                // Only the chosen row's mark is shown; the other three are hidden.
                ivXuanzeHunhe.setVisibility(View.VISIBLE);
                ivXuanzeJinghua.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeShuhuan.setVisibility(View.GONE);
                break;
            case R.id.rl_jinghua:
                // This row maps to mode 0 for every device name.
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
                } else if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNYM")) {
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
                } else {
                    isHunhe = false;
                    model = 0;
                    speedGear = 0;
                    bytes[2] = CustomConstants.MIANMO_MODEL[model];
                    bytes[3] = CustomConstants.MIANMO_BYTES[model][speedGear];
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
            case R.id.rl_shuhuan:
                // This row maps to mode 2 for "ZNMM" and unlisted names but to mode 3 for SZJ01
                // and ZNYM, so the NEW tables are indexed up to 3.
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
                } else if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNYM")) {
                    isHunhe = false;
                    model = 3;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                } else {
                    isHunhe = false;
                    model = 2;
                    speedGear = 0;
                    bytes[2] = CustomConstants.MIANMO_MODEL[model];
                    bytes[3] = CustomConstants.MIANMO_BYTES[model][speedGear];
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
            case R.id.rl_daoru:
                // This row maps to mode 1 for every device name.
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
                } else if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNYM")) {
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
                } else {
                    isHunhe = false;
                    model = 1;
                    speedGear = 0;
                    bytes[2] = CustomConstants.MIANMO_MODEL[model];
                    bytes[3] = CustomConstants.MIANMO_BYTES[model][speedGear];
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
            // Toggles the session. In bytes frames the header bytes at 0 and 1 and the byte at 8
            // are set only in this case; every other handler patches just the mode and level
            // bytes.
            case R.id.iv_action:
                if (DevicesFragment.devicesBean.getDName().equals("ZNMM")) {
                    // For "ZNMM" the action button always runs mode 2 and clears isHunhe, whatever
                    // row was chosen.
                    isHunhe = false;
                    model = 2;
                    bytes[0] = (byte) 0xDE;
                    bytes[1] = 0x09;
                    bytes[2] = CustomConstants.ZNMM_MIANMO_MODEL[model];
                    bytes[3] = CustomConstants.ZNMM_MIANMO_BYTES[model][speedGear];
                    bytes[8] = (byte) 0xED;
                    // Start: switch byte to 1, level reset to 0 and the mode and level bytes
                    // recomputed, so a level picked before starting is not kept. Both run flags
                    // are set before the write, then indication on ff01 is requested through
                    // BluetoothManage.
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
                        BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                        BluetoothManage.getInstance().indicate(bleDevice, "0000ff00-0000-1000-8000-00805f9b34fb", "0000ff01-0000-1000-8000-00805f9b34fb", 0);
                    } else {
                        // Stop: the switch byte becomes 0 with the current mode and level kept,
                        // and flags, label, image and music toggle go back to idle; no call here
                        // turns indication off.
                        bytes[7] = 0x00;
                        isRun = false;
                        tvAction.setText(getString(R.string.action));
                        DevicesFragment.isRun = false;
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                        BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                    }
                } else if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNYM")) {
                    // SZJ01 and ZNYM keep the chosen model rather than forcing one; the start path
                    // mirrors the one above but enables notify on ffe3 instead.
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
                        BluetoothManage.getInstance().notify(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe3-0000-1000-8000-00805f9b34fb", 0);
                    } else {
                        newBytes[3] = 0x00;
                        isRun = false;
                        tvAction.setText(getString(R.string.action));
                        DevicesFragment.isRun = false;
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                } else {
                    // Unlisted names also keep the chosen model; with no row chosen, model is
                    // still 0 and isHunhe still true, so the countdown mixed sequence applies.
                    bytes[0] = (byte) 0xDE;
                    bytes[1] = 0x09;
                    bytes[2] = CustomConstants.MIANMO_MODEL[model];
                    bytes[3] = CustomConstants.MIANMO_BYTES[model][speedGear];
                    bytes[8] = (byte) 0xED;
                    if (!isRun) {
                        bytes[7] = 0x01;
                        speedGear = 0;
                        bytes[2] = CustomConstants.MIANMO_MODEL[model];
                        bytes[3] = CustomConstants.MIANMO_BYTES[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                        isRun = true;
                        DevicesFragment.isRun = true;
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                        cbMusic.setChecked(true);
                        tvAction.setText(getString(R.string.stop));
                        BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                        BluetoothManage.getInstance().indicate(bleDevice, "0000ff00-0000-1000-8000-00805f9b34fb", "0000ff01-0000-1000-8000-00805f9b34fb", 0);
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
            // Raises the level, capped at index 15, which shows as 16. The new level byte is sent
            // only while running; otherwise it waits in the array.
            case R.id.iv_jia:
                if (speedGear == 15) return;
                speedGear++;
                speedGear %= 16;
                tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                if (DevicesFragment.devicesBean.getDName().equals("ZNMM")) {
                    bytes[3] = CustomConstants.ZNMM_MIANMO_BYTES[model][speedGear];
                    if (isRun)
                        BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                } else if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNYM")) {
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                } else {
                    bytes[3] = CustomConstants.MIANMO_BYTES[model][speedGear];
                    if (isRun)
                        BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                }
                break;
            // Lowers the level, stopping at index 0, which shows as 1; as with plus, the byte is
            // sent only while running.
            case R.id.iv_jian:
                if (speedGear == 0) return;
                speedGear--;
                speedGear = speedGear < 0 ? 15 : speedGear;
                tvDangwei.setText(String.format(getString(R.string.dangwei), speedGear + 1));
                if (DevicesFragment.devicesBean.getDName().equals("ZNMM")) {
                    bytes[3] = CustomConstants.ZNMM_MIANMO_BYTES[model][speedGear];
                    if (isRun)
                        BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                } else if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNYM")) {
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                } else {
                    bytes[3] = CustomConstants.MIANMO_BYTES[model][speedGear];
                    if (isRun)
                        BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pauses music when a device is deleted; the session flags and the device are left as they
     * are.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelDeviceBus(DelDeviceBus delDeviceBus) {
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
    }

    /**
     * Unregisters first so no event reaches the views being torn down, then pauses music.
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
     * Sticky, so the last ConnectBus is delivered as soon as the fragment registers. state changes
     * at once but the text waits one second in handler; a connected bus of type 0 also replaces
     * bleDevice, while type 1 changes nothing more.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onConnectBle(ConnectBus connectBus) {
        state = connectBus.getState();
        switch (connectBus.getState()) {
            case 0:
                handler.sendEmptyMessageDelayed(0, 1000);
                break;
            case 1:
                handler.sendEmptyMessageDelayed(1, 1000);
                break;
            case 2:
                handler.sendEmptyMessageDelayed(2, 1000);
                switch (connectBus.getType()) {
                    case 0:
                        bleDevice = connectBus.getBleDevice();
                        break;
                    case 1:
                        break;
                }
                break;
            case 3:
                handler.sendEmptyMessageDelayed(3, 1000);
                break;
        }
    }

    /**
     * Last timer reading from onIndicateBus, 0 before any report: elapsed time for SZJ01 and ZNYM,
     * the reported values as they arrive for other names. onClick reads minute to pick the
     * mixed-mode step.
     */
    byte minute;
    byte second;

    //解析指示：电量、剩余时间，并在计时节点切换模式、保存皮肤数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndicateBus(IndicateBus indicateBus) {
        // Handles type-0 reports only and skips a null payload. SZJ01 and ZNYM reports give a
        // battery level at index 4 and elapsed seconds at 5 and 6; other names give a battery byte
        // at 4 and minute and second at 5 and 6. At fixed times the method switches mode, queues
        // addMembrane and ends the session.
        switch (indicateBus.getType()) {
            case 0:
                byte[] characteristicChanged = indicateBus.getCharacteristicChanged();
                Log.e(TAG, Arrays.toString(characteristicChanged));
                if (characteristicChanged != null) {
                    int elapsedSeconds = 0;
                    int electricity = 0;
                    if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNYM")) {
                        electricity = characteristicChanged[4] & 0xff;
                        // Battery level 0 to 9 picks one of four icons: 0 to 2, 3 to 5, 6 to 8,
                        // then 9; a value above 9 leaves the icon unchanged. Each icon is given 20
                        // sp square bounds because setCompoundDrawables draws with the bounds
                        // already set.
                        if (electricity <= 2) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                            int iconSize = DensityUtils.sp2px(context, 20);
                            drawable.setBounds(0, 0, iconSize, iconSize);
                            tvDianlang.setCompoundDrawables(drawable, null, null, null);
                        }
                        if (electricity > 2 && electricity <= 5) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                            int iconSize = DensityUtils.sp2px(context, 20);
                            drawable.setBounds(0, 0, iconSize, iconSize);
                            tvDianlang.setCompoundDrawables(drawable, null, null, null);
                        }
                        if (electricity > 5 && electricity <= 8) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                            int iconSize = DensityUtils.sp2px(context, 20);
                            drawable.setBounds(0, 0, iconSize, iconSize);
                            tvDianlang.setCompoundDrawables(drawable, null, null, null);
                        }
                        if (electricity > 8 && electricity <= 9) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                            int iconSize = DensityUtils.sp2px(context, 20);
                            drawable.setBounds(0, 0, iconSize, iconSize);
                            tvDianlang.setCompoundDrawables(drawable, null, null, null);
                        }

                        //已用秒数
                        elapsedSeconds = (characteristicChanged[5] & 0xff) * 256 + (characteristicChanged[6] & 0xff);
                        // Big-endian seconds split into minutes and seconds: bytes 0x01 and 0x2C
                        // give 1 * 256 + 44 = 300 seconds, shown as 05:00.
                        minute = (byte) (elapsedSeconds / 60);
                        second = (byte) (elapsedSeconds % 60);
                        int openOrClose = characteristicChanged[3] & 0xff;
                        // The level is shown in tens, so 7 reads as 70%.
                        tvDianlang.setText(electricity + "0%");
                        String mint = minute < 10 ? "0" + minute : "" + minute;
                        String scon = second < 10 ? "0" + second : "" + second;
                        tvDingshi.setText(mint + ":" + scon);
                        // A count at 0:01 marks the session as running even if the start press
                        // came from elsewhere; the end case needs this flag.
                        if (minute == 0 && second == 1) {
                            isRun = true;
                        }
                        // While isHunhe is set the timed sequence moves to mode 0 at 3:59 and to
                        // mode 2 at 7:59, keeping the current level. These are exact-second
                        // matches, so a report missing that second skips the switch.
                        if (minute == 3 && second == 59) {
                            if (isHunhe) {
                                model = 0;
                                newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                                newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                                BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                            }
                        } else if (minute == 7 && second == 59) {
                            if (isHunhe) {
                                model = 2;
                                newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                                newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                                BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                            }
                        } else if (minute == 8 && second == 0) {
                            // At 8:00 the addMembrane request is queued, each time a report shows
                            // that time.
                            addMembrane();
                        } else if (minute == 11 && second == 59 && isRun) {//结束
                            // At 11:59 with isRun set, and isRun cleared here, music stops, the
                            // controls go idle, a skin record is built and stored, and
                            // SuccessActivity opens with it.
                            DevicesFragment.isRun = false;
                            if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                                VoicePlayer.getVoicePlayer(context).pause();
                                VoicePlayer.getVoicePlayer(context).stop();
                            }
                            isRun = false;
                            tvAction.setText(getString(R.string.action));
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                            cbMusic.setChecked(false);
                            createDevData();
                            // isInsert, set by createDevData, picks an update of today's record or
                            // an insert of a new one.
                            if (!isInsert) {
                                daoSession.update(deviceDataBean);
                                Log.i(TAG, "更新皮肤数据");
                            } else {
                                long insert = daoSession.insert(deviceDataBean);
                                Log.i(TAG, "插入皮肤数据" + insert);
                            }
                            SuccessActivity.launch(context, deviceDataBean);
                        }
                    } else {
                        // Other names report a battery byte that is capped at 41 and then divided
                        // by ten.
                        electricity = characteristicChanged[4];
                        if (electricity > 41) {
                            electricity = 41;
                        }
                        // v from 3.30 to 4.10 maps onto 0 to 100: 37 gives 3.7 and (3.7 - 3.30) /
                        // 0.8 * 100 = 50, shown as 50% with the second icon. Bytes under 33 give a
                        // negative result, which still picks the first icon.
                        double v = electricity / 10.0;
                        int dang = (int) ((v - 3.30) / 0.8 * 100);
                        if (dang <= 25) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                            int iconSize = DensityUtils.sp2px(context, 20);
                            drawable.setBounds(0, 0, iconSize, iconSize);
                            tvDianlang.setCompoundDrawables(drawable, null, null, null);
                        }
                        if (dang > 25 && dang <= 50) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                            int iconSize = DensityUtils.sp2px(context, 20);
                            drawable.setBounds(0, 0, iconSize, iconSize);
                            tvDianlang.setCompoundDrawables(drawable, null, null, null);
                        }
                        if (dang > 50 && dang <= 75) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                            int iconSize = DensityUtils.sp2px(context, 20);
                            drawable.setBounds(0, 0, iconSize, iconSize);
                            tvDianlang.setCompoundDrawables(drawable, null, null, null);
                        }
                        if (dang > 75 && dang <= 100) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                            int iconSize = DensityUtils.sp2px(context, 20);
                            drawable.setBounds(0, 0, iconSize, iconSize);
                            tvDianlang.setCompoundDrawables(drawable, null, null, null);
                        }

                        // These reports carry minute and second directly, used as signed bytes
                        // without masking.
                        minute = characteristicChanged[5];
                        second = characteristicChanged[6];
                        int openOrClose = characteristicChanged[7];
                        tvDianlang.setText(dang + "%");
                        String mint = minute < 10 ? "0" + minute : "" + minute;
                        String scon = second < 10 ? "0" + second : "" + second;
                        tvDingshi.setText(mint + ":" + scon);
                        // A reported minute of 12 marks the session as running, so the end case at
                        // 0:01 can fire.
                        if (minute == 12) {
                            isRun = true;
                        }
                        // addMembrane is queued at 11:45 and again at 4:00.
                        if (minute == 11 && second == 45) {
                            addMembrane();
                        }
                        // While isHunhe is set the countdown moves to mode 1 at 7:59 and to mode 2
                        // at 3:59, the same steps onClick picks from minute when mixed mode is
                        // chosen mid-run.
                        if (minute == 7 && second == 59) {
                            if (isHunhe) {
                                model = 1;
                                bytes[2] = CustomConstants.MIANMO_MODEL[model];
                                bytes[3] = CustomConstants.MIANMO_BYTES[model][speedGear];
                                BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                            }
                        } else if (minute == 4 && second == 0) {
                            addMembrane();
                        } else if (minute == 3 && second == 59) {
                            if (isHunhe) {
                                model = 2;
                                bytes[2] = CustomConstants.MIANMO_MODEL[model];
                                bytes[3] = CustomConstants.MIANMO_BYTES[model][speedGear];
                                BluetoothManage.getInstance().write(bleDevice, "0000ff10-0000-1000-8000-00805f9b34fb", "0000ff11-0000-1000-8000-00805f9b34fb", bytes);
                            }
                        } else if (minute == 0 && second == 1 && isRun) {//结束
                            // At 0:01 with isRun set the session ends the same way as the 11:59
                            // case above: music stops, the record is built and stored, and
                            // SuccessActivity opens.
                            DevicesFragment.isRun = false;
                            if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                                VoicePlayer.getVoicePlayer(context).pause();
                                VoicePlayer.getVoicePlayer(context).stop();
                            }
                            isRun = false;
                            tvAction.setText(getString(R.string.action));
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                            cbMusic.setChecked(false);
                            createDevData();
                            if (!isInsert) {
                                daoSession.update(deviceDataBean);
                                Log.i(TAG, "更新皮肤数据");
                            } else {
                                long insert = daoSession.insert(deviceDataBean);
                                Log.i(TAG, "插入皮肤数据" + insert);
                            }
                            SuccessActivity.launch(context, deviceDataBean);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Final unregister, after super.onDestroy(), matching the registration made in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
