/*
 * Controls a Bluetooth LE device from the screen and mirrors its status back onto the same
 * controls. Connection state and devices arrive first through the fragment arguments and then
 * through sticky ConnectBus events; a type 3 connected event adds the device to bleDevice and
 * posts message 1 to the handler. The handler requests notifications on the first device and then
 * writes a status query to it; the A0 reply reaches analyticalData either through that notify
 * callback or through an IndicateBus event. Every frame is 66 BB 01, a length byte counting the
 * command and its payload, the command byte, the payload, and a check byte from ByteUtils.byteXOR.
 * The chosen timer is kept in shared preferences and is restored from there, not from the device's
 * report.
 */
package com.torsavik.cosmetology.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.base.MyApplication;
import com.torsavik.cosmetology.bean.ConnectBus;
import com.torsavik.cosmetology.bean.DaoSession;
import com.torsavik.cosmetology.bean.DelDeviceBus;
import com.torsavik.cosmetology.bean.IndicateBus;
import com.torsavik.cosmetology.bluetooth.BluetoothManage;
import com.torsavik.cosmetology.utils.ByteUtils;
import com.torsavik.cosmetology.utils.DensityUtils;
import com.torsavik.cosmetology.utils.SharedPreferencesUtil;
import com.torsavik.cosmetology.widget.LoadingDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//胸帖   服务  0000AE00-0000-1000-8000-00805F9B34FB
// 写    0000AE01-0000-1000-8000-00805F9B34FB
// 通知  0000AE02-0000-1000-8000-00805F9B34FB
public class ChestStickerFragment extends Fragment implements View.OnClickListener {
    public String TAG = "ChestStickerFragment";
    private Context context;
    private View view;
    //主机状态
    private int state;
    //设备的mac地址
    private String mac;
    /**
     * Cleared when a ConnectBus reports state 0 or 3; nothing in this class sets it to true.
     */
    private boolean isRun = false;

    /**
     * Connection events handed over through the arguments; onCreateView walks them, and only type
     * 3 entries contribute a device.
     */
    private ArrayList<ConnectBus> connectBus;

    private DaoSession daoSession;
    //读 写
    private ArrayList<BleDevice> bleDevice = new ArrayList<>();
    /**
     * Shows the connection state. When clicked while state is not 2, it reconnects every address
     * in mac.
     */
    TextView tv_ble_connect;
    TextView tv_close, tv_dianlang,tv_dingshi;
    RadioGroup radiogroup1,rg_dingshi,rg_refu,rg_dangwei;
    RadioButton rb_fengxiong, rb_liliao, rb_shutong, rb_fumo, rb_roupai
            ,rb_zhirou,rb_tuina,rb_jihuo,rb_zidong,
        rb_fenzhong5,rb_fenzhong10,rb_fenzhong15,
        rb_gao,rb_zhong,rb_di,rb_guan,
        rb_yidang,rb_erdang,rb_sandnag;

    /**
     * Mirrors the light flag in byte 13 of a report, and sends command A5 when it is toggled.
     */
    Switch switch_guangliao;
    /**
     * state is the connection state (0 to 3), and mac is one or more MACs joined by "@".
     */
    public static ChestStickerFragment newInstance(int state, String mac, ArrayList<ConnectBus> connectBus) {
        ChestStickerFragment fragment = new ChestStickerFragment();
        // onCreate reads the arguments back under these same three keys.
        Bundle args = new Bundle();
        args.putParcelableArrayList("connectBus", connectBus);
        args.putInt("state", state);
        args.putString("mac", mac);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, state stays 0 and both mac and connectBus stay null.
        if (getArguments() != null) {
            state = getArguments().getInt("state");
            mac = getArguments().getString("mac");
            connectBus = getArguments().getParcelableArrayList("connectBus");
        }
    }

    byte bytes[] = {0x66, (byte) 0xbb, 0x01, 0x02, 0x7e};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_chest_sticker, container, false);
        daoSession = ((MyApplication) (getActivity().getApplication())).getDaoInstant();
        context = getContext();
        // Runs before initView and before any report is parsed, which are the places that use the
        // helper's static putData and getData with this name.
        SharedPreferencesUtil.getInstance(context, "sp_xiongtie_time");
        initView();
        // Only type 3 entries are used. Each unseen device is added, and indicate is requested on
        // bleDevice.get(0) on every pass. With two type 3 entries, the first device gets two
        // indicate calls and the second gets none.
        for (ConnectBus connectBus : connectBus) {
            if (connectBus != null) {
                if (connectBus.getType() == 3) {
                    // A view built again finds the devices from its arguments already collected.
                    if (!bleDevice.contains(connectBus.getBleDevice())) {
                        bleDevice.add(connectBus.getBleDevice());
                    }
                    if (bleDevice != null && bleDevice.size() > 0) {
                        BluetoothManage.getInstance().indicate(bleDevice.get(0), "0000ae00-0000-1000-8000-00805f9b34fb", "0000ae02-0000-1000-8000-00805f9b34fb", 1);
                    }
                }
            }
        }
        // EventBus refuses to register the same subscriber twice, so the guard keeps a re-created
        // view from failing. onDestroyView unregisters to pair with it. Registering after
        // initView lets a sticky connection event find the views.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }
    private void initView() {
        tv_close=view.findViewById(R.id.tv_close);
        tv_close.setOnClickListener(this);
        tv_dianlang=view.findViewById(R.id.tv_dianlang);
        tv_ble_connect=view.findViewById(R.id.tv_ble_connect);
        tv_ble_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs only when not connected (state 2). Every address in mac, split on "@", gets
                // its own type 3 connect; for example, "A@B" gives two requests.
                // Each closes the previous DevicesFragment.loadingDialog before showing its own, so
                // only the last dialog stays.
                if (state != 2) {
                    String[] macs = mac.split("@");
                    for (int i = 0; i < macs.length; i++) {
                        if (DevicesFragment.loadingDialog != null) {
                            DevicesFragment.loadingDialog.dismiss();
                        }
                        DevicesFragment.loadingDialog = new LoadingDialog(getActivity(), getString(R.string.connecting), R.mipmap.loading);
                        DevicesFragment.loadingDialog.show();
                        BluetoothManage.getInstance().connectBle(macs[i], 3);
                    }
                }
            }
        });
        // States 0 to 3 map to four labels; any other value leaves the layout's own text. State 2
        // is also the one that disables the reconnect click above.
        switch (state) {
            case 0:
                tv_ble_connect.setText(getString(R.string.connect_fail));
                break;
            case 1:
                tv_ble_connect.setText(getString(R.string.connecting));
                break;
            case 2:
                tv_ble_connect.setText(getString(R.string.connect));
                break;
            case 3:
                tv_ble_connect.setText(getString(R.string.dis_connected));
                break;
        }
        tv_dingshi=view.findViewById(R.id.tv_dingshi);
        radiogroup1=view.findViewById(R.id.radiogroup1);
        rb_fengxiong =view.findViewById(R.id.rb_fengxiong);
        rb_fengxiong.setOnClickListener(this);
        rb_liliao =view.findViewById(R.id.rb_liliao);
        rb_liliao.setOnClickListener(this);
        rb_shutong =view.findViewById(R.id.rb_shutong);
        rb_shutong.setOnClickListener(this);
        rb_fumo =view.findViewById(R.id.rb_fumo);
        rb_fumo.setOnClickListener(this);
        rb_roupai =view.findViewById(R.id.rb_roupai);
        rb_roupai.setOnClickListener(this);
        rb_zhirou =view.findViewById(R.id.rb_zhirou);
        rb_zhirou.setOnClickListener(this);
        rb_tuina =view.findViewById(R.id.rb_tuina);
        rb_tuina.setOnClickListener(this);
        rb_jihuo =view.findViewById(R.id.rb_jihuo);
        rb_jihuo.setOnClickListener(this);
        rb_zidong =view.findViewById(R.id.rb_zidong);
        rb_zidong.setOnClickListener(this);
        rg_dingshi=view.findViewById(R.id.rg_dingshi);
        rb_fenzhong5=view.findViewById(R.id.rb_fenzhong5);
        rb_fenzhong5.setOnClickListener(this);
        rb_fenzhong10=view.findViewById(R.id.rb_fenzhong10);
        rb_fenzhong10.setOnClickListener(this);
        rb_fenzhong15=view.findViewById(R.id.rb_fenzhong15);
        rb_fenzhong15.setOnClickListener(this);
        rg_refu=view.findViewById(R.id.rg_refu);
        rb_gao=view.findViewById(R.id.rb_gao);
        rb_gao.setOnClickListener(this);
        rb_zhong=view.findViewById(R.id.rb_zhong);
        rb_zhong.setOnClickListener(this);
        rb_di=view.findViewById(R.id.rb_di);
        rb_di.setOnClickListener(this);
        rb_guan=view.findViewById(R.id.rb_guan);
        rb_guan.setOnClickListener(this);
        rg_dangwei=view.findViewById(R.id.rg_dangwei);
        rb_yidang=view.findViewById(R.id.rb_yidang);
        rb_yidang.setOnClickListener(this);
        rb_erdang=view.findViewById(R.id.rb_erdang);
        rb_erdang.setOnClickListener(this);
        rb_sandnag=view.findViewById(R.id.rb_sandnag);
        rb_sandnag.setOnClickListener(this);
        switch_guangliao=view.findViewById(R.id.switch_guangliao);
        switch_guangliao.setOnCheckedChangeListener(switchOnCheckedChange);
    }

    /**
     * Sends A5 with payload 1 when checked and 0 when unchecked, on every change of the checked
     * state, whether it comes from the user or from code.
     */
    CompoundButton.OnCheckedChangeListener switchOnCheckedChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                sendPhototherapyToDev(1);
            } else {
                sendPhototherapyToDev(0);
            }

        }
    };
    /**
     * Each control updates the buttons first and then writes the command. The selection therefore
     * shows even with an empty bleDevice, in which case writeToBle sends nothing. tv_close uses
     * mode 0, which unchecks every mode button and sends A1 with payload 0.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_close:
                setModeTrue(0);
                sendDataToDev(0);
                break;
            case R.id.rb_fengxiong:
                setModeTrue(1);
                sendDataToDev(1);
                break;
            case R.id.rb_liliao:
                setModeTrue(2);
                sendDataToDev(2);
                break;
            case R.id.rb_shutong:
                setModeTrue(3);
                sendDataToDev(3);
                break;
            case R.id.rb_fumo:
                setModeTrue(4);
                sendDataToDev(4);
                break;
            case R.id.rb_roupai:
                setModeTrue(5);
                sendDataToDev(5);
                break;
            case R.id.rb_zhirou:
                setModeTrue(6);
                sendDataToDev(6);
                break;
            case R.id.rb_tuina:
                setModeTrue(7);
                sendDataToDev(7);
                break;
            case R.id.rb_jihuo:
                setModeTrue(8);
                sendDataToDev(8);
                break;
            case R.id.rb_zidong:
                setModeTrue(9);
                sendDataToDev(9);
                break;
            // The minutes go to preferences, while the device receives the index 1 to 3.
            // analyticalData later reads the minutes back to restore this selection.
            case R.id.rb_fenzhong5:
                SharedPreferencesUtil.putData("sp_xiongtie_time",5 );
                setTimeTrue(1);
                sendTimeToDev(1);
                break;
            case R.id.rb_fenzhong10:
                SharedPreferencesUtil.putData("sp_xiongtie_time",10 );
                setTimeTrue(2);
                sendTimeToDev(2);
                break;
            case R.id.rb_fenzhong15:
                SharedPreferencesUtil.putData("sp_xiongtie_time", 15);
                setTimeTrue(3);
                sendTimeToDev(3);
                break;
            // The heat buttons run in reverse order of their payload: rb_gao sends 3 and rb_guan
            // sends 0.
            case R.id.rb_gao:
                setHeatGearTrue(3);
                sendHeatGearToDev(3);
                break;
            case R.id.rb_zhong:
                setHeatGearTrue(2);
                sendHeatGearToDev(2);
                break;
            case R.id.rb_di:
                setHeatGearTrue(1);
                sendHeatGearToDev(1);
                break;
            case R.id.rb_guan:
                setHeatGearTrue(0);
                sendHeatGearToDev(0);
                break;
            case R.id.rb_yidang:
                setSpeedGearTrue(1);
                sendSpeedGearToDev(1);
                break;
            case R.id.rb_erdang:
                setSpeedGearTrue(2);
                sendSpeedGearToDev(2);
                break;
            case R.id.rb_sandnag:
                setSpeedGearTrue(3);
                sendSpeedGearToDev(3);
                break;
        }
    }

    //***********************************************设备选中模式*********/
    public void setModeTrue(int mode) {
        // Unchecks all nine mode buttons first, so at most one is checked afterwards; 0, or any
        // value outside 1 to 9, leaves none checked. setChecked on a RadioButton does not invoke
        // its OnClickListener, so restoring a mode from a report writes nothing back.
        rb_fengxiong.setChecked(false);
        rb_liliao.setChecked(false);
        rb_shutong.setChecked(false);
        rb_fumo.setChecked(false);
        rb_roupai.setChecked(false);
        rb_zhirou.setChecked(false);
        rb_tuina.setChecked(false);
        rb_jihuo.setChecked(false);
        rb_zidong.setChecked(false);
        if (mode == 1) {
            rb_fengxiong.setChecked(true);
        } else if (mode == 2) {
            rb_liliao.setChecked(true);
        } else if (mode == 3) {
            rb_shutong.setChecked(true);
        } else if (mode == 4) {
            rb_fumo.setChecked(true);
        } else if (mode == 5) {
            rb_roupai.setChecked(true);
        } else if (mode == 6) {
            rb_zhirou.setChecked(true);
        } else if (mode == 7) {
            rb_tuina.setChecked(true);
        } else if (mode == 8) {
            rb_jihuo.setChecked(true);
        } else if (mode == 9) {
            rb_zidong.setChecked(true);
        }
    }
    //定时
    public void setTimeTrue(int time){
        // Each branch checks one button and clears the other two. Values outside 1 to 3 change
        // nothing, so the previous selection stays.
        if(time==1){
            rb_fenzhong5.setChecked(true);
            rb_fenzhong10.setChecked(false);
            rb_fenzhong15.setChecked(false);
        }else if(time==2){
            rb_fenzhong10.setChecked(true);
            rb_fenzhong5.setChecked(false);
            rb_fenzhong15.setChecked(false);
        }else if(time==3){
            rb_fenzhong15.setChecked(true);
            rb_fenzhong5.setChecked(false);
            rb_fenzhong10.setChecked(false);
        }
    }
    /**
     * Checks one of the four heat buttons and clears the other three. Values outside 0 to 3 leave
     * the buttons as they were.
     */
    public void setHeatGearTrue(int heatgear){
        if(heatgear==1){
            rb_di.setChecked(true);
            rb_gao.setChecked(false);
            rb_zhong.setChecked(false);
            rb_guan.setChecked(false);

        }else if(heatgear==2){
            rb_zhong.setChecked(true);
            rb_gao.setChecked(false);
            rb_di.setChecked(false);
            rb_guan.setChecked(false);
        }else if(heatgear==3){
            rb_gao.setChecked(true);
            rb_zhong.setChecked(false);
            rb_di.setChecked(false);
            rb_guan.setChecked(false);
        }else if(heatgear==0){
            rb_guan.setChecked(true);
            rb_gao.setChecked(false);
            rb_zhong.setChecked(false);
            rb_di.setChecked(false);
        }
    }
    /**
     * Same pattern for the three speed buttons. Values outside 1 to 3 change nothing.
     */
    public void setSpeedGearTrue(int speedgear){
        if(speedgear==1){
            rb_yidang.setChecked(true);
            rb_erdang.setChecked(false);
            rb_sandnag.setChecked(false);
        }else if(speedgear==2){
            rb_erdang.setChecked(true);
            rb_yidang.setChecked(false);
            rb_sandnag.setChecked(false);
        }else if(speedgear==3){
            rb_sandnag.setChecked(true);
            rb_erdang.setChecked(false);
            rb_yidang.setChecked(false);
        }
    }
    @Override
    public void onDestroyView() {
        //解绑
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelDeviceBus(DelDeviceBus delDeviceBus) {

    }

    /**
     * Because it is sticky, the last ConnectBus posted before registration is delivered at
     * register time, as well as later ones. Every event updates state and the label whatever its
     * type. Only a type 3 event in state 2 touches bleDevice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onConnectBle(ConnectBus connectBus) {
        state = connectBus.getState();
        switch (connectBus.getState()) {
            case 0:
                isRun = false;
                // The getContext check avoids getString while the fragment is detached; the label
                // is blanked instead.
                tv_ble_connect.setText(getContext() != null ? getString(R.string.connect_fail) : "");

                break;
            case 1:
                tv_ble_connect.setText(getContext() != null ? getString(R.string.connecting) : "");

                break;
            case 2:
                tv_ble_connect.setText(getContext() != null ? getString(R.string.connect) : "");
                if (connectBus.getType() == 3) {
                    boolean isExist = false;
                    // Duplicates are found by MAC here, whereas onCreateView uses contains on the
                    // BleDevice object itself.
                    for (BleDevice bleDevice : bleDevice) {
                        if (bleDevice.getMac().equals(connectBus.getBleDevice().getMac())) {
                            isExist = true;
                        }
                    }
                    //mac不存在 则添加
                    if (!isExist) {
                        bleDevice.add(connectBus.getBleDevice());
                    }
                    if (bleDevice != null && bleDevice.size() > 0) {
                        // Message 1 subscribes to and queries bleDevice.get(0), which is not
                        // necessarily the device just added.
                        handler.sendEmptyMessage(1);
                    }
                }

                break;
            case 3:
                tv_ble_connect.setText(getContext() != null ? getString(R.string.dis_connected) : "");
                // Also clears the static flag on DevicesFragment.
                DevicesFragment.isRun = false;
                isRun = false;
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the subscribe-and-query on every resume. With an empty bleDevice nothing is
        // sent, but the handler still pauses for 500 ms.
        handler.sendEmptyMessage(1);
    }

    //胸帖数据接收
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndicateBus(IndicateBus indicateBus) {
        // Only type 3 reports with a non-null payload reach analyticalData.
        if (indicateBus.getType() == 3) {
            byte[] bytes = indicateBus.getCharacteristicChanged();
            if (bytes != null) {
                analyticalData(bytes);
            }
        }
    }

    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the fragment,
     * so the sleep below pauses that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The notify request is issued before the query, so that the A0 reply can come
                // back through onCharacteristicChanged. The query is written 500 ms after that
                // request.
                subscriptionData();
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }
                // Query frame 66 BB 01 02 A0 00; the length byte 02 counts A0 and its single
                // payload byte. The check byte is computed while op[6] is still zero.
                byte[] op = new byte[7];
                op[0] = 0x66;
                op[1] = (byte) 0xbb;
                op[2] = 0x01;
                op[3] = 0x02;
                op[4] = (byte) 0xa0;
                op[5] = 0x00;
                op[6] = ByteUtils.byteXOR(op);
                readToBle(op);
            }
        }
    };

    //蓝牙通知订阅数据
    public void subscriptionData() {
        // Only bleDevice.get(0) is subscribed; notify success and failure are not acted on.
        if (bleDevice.size() > 0) {

            BleManager.getInstance().notify(
                    bleDevice.get(0),
                    "0000ae00-0000-1000-8000-00805f9b34fb",
                    "0000ae02-0000-1000-8000-00805f9b34fb",
                    new BleNotifyCallback() {
                        @Override
                        public void onNotifySuccess() {
                        }

                        @Override
                        public void onNotifyFailure(final BleException exception) {
                        }

                        @Override
                        public void onCharacteristicChanged(byte[] data) {
                            // Data from this callback goes straight to analyticalData, without the
                            // type check that onIndicateBus applies.
                            analyticalData(data);
                        }
                    });
        }
    }

    // 向第一个设备写入查询指令
    public void readToBle(byte[] bytes) {

        // The status query goes to the first device only, while writeToBle sends each command to
        // every device.
        if (bleDevice != null && bleDevice.size() > 0) {
            BleManager.getInstance().write(
                    bleDevice.get(0)
                    ,
                    "0000ae00-0000-1000-8000-00805f9b34fb",
                    "0000ae01-0000-1000-8000-00805f9b34fb",
                    bytes,
                     new BleWriteCallback() {

                        @Override
                        public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {

                        }

                        @Override
                        public void onWriteFailure(final BleException exception) {

                        }
                    });
        }
    }


    /**
     * Each command goes to every device in bleDevice through BluetoothManage, using the same write
     * characteristic; an empty list sends nothing.
     */
    public void writeToBle(byte[] bytes) {
        //发消息至所有胸帖
        for (int i = 0; i < bleDevice.size(); i++) {
            BluetoothManage.getInstance().write(bleDevice.get(i), "0000ae00-0000-1000-8000-00805f9b34fb", "0000ae01-0000-1000-8000-00805f9b34fb", bytes);
        }
    }
    /**
     * Parses one status report. The frame must start 66 BB and carry A0 at index 4, the same
     * command the handler's query uses. It needs at least 14 bytes, since fields are read up to
     * data[13]. Frames with any other header or command are logged and otherwise ignored.
     */
    public void analyticalData(byte[] data) {
        //5    电量       0-100
        //6    设备固件版本号
        //7    模组固件版本号
        //8    当前模式      1-9
        //9    速度档位      1-一档，2-二档，3-三档
        //10   热敷档位      0-关  1-低档，2-中档，3-高
        //11   预留
        //12   预留
        //13   佐灯        0关闭       1开

        Log.i(TAG, "设备上报数据："+ ByteUtils.byteArrayTo16String(data));
        if (data != null) {
            if ((data[0] & 0xff) == 0x66 && (data[1] & 0xff) == 0xbb) {
                if ((data[4] & 0xff) == 0xa0) {

                    //剩余电量

                    int power = data[5] & 0xff;
                    //设备固件版本
                    String deviceVersion = Integer.toHexString(data[6] & 0xff);
                    //模组固件版本号
                    String moduleVersion = Integer.toHexString(data[7] & 0xff);
                    //当前模式
                    int mode = data[8] & 0xff;
                    //速度档位 1，2，3档
                    int speedgear = data[9] & 0xff;
                    //加热挡位
                    int heatgear = data[10] & 0xff;
                    //预留
                    byte reserve_c = data[11];
                    //预留
                    byte reserve_d = data[12];
                    //佐灯
                    int light = data[13] & 0xff;

                    // Picks the icon by range: 0 to 20 gives the first icon, 21 to 40 the second,
                    // 41 to 60 the third, and 61 to 100 the fourth. For example, 35 gives
                    // icon_dian_2. Above 100 no branch matches, so the previous icon stays while
                    // the text still shows the number. Each icon is bounded to 20 sp converted to
                    // pixels.
                    if (power <= 20) {

                        Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_dian_1);
                        int size= DensityUtils.sp2px(context,20);
                        drawable.setBounds(0, 0, size, size);
                        tv_dianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (power > 20 && power <= 40) {
                        Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_dian_2);
                        int size= DensityUtils.sp2px(context,20);
                        drawable.setBounds(0, 0, size, size);
                        tv_dianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (power > 40 && power <= 60) {
                        Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_dian_3);
                        int size= DensityUtils.sp2px(context,20);
                        drawable.setBounds(0, 0, size, size);

                        tv_dianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (power > 60 && power <= 100) {
                        Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_dian_4);
                        int size= DensityUtils.sp2px(context,20);
                        drawable.setBounds(0, 0, size, size);

                        tv_dianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    tv_dianlang.setText(power + "%");
                    // Mode bytes outside 1 to 9 leave the mode buttons unchanged. Unlike tv_close,
                    // a reported 0 does not clear them.
                    switch (mode) {
                        case 1:
                            setModeTrue(1);
                            break;
                        case 2:
                            setModeTrue(2);
                            break;
                        case 3:
                            setModeTrue(3);
                            break;
                        case 4:
                            setModeTrue(4);
                            break;
                        case 5:
                            setModeTrue(5);
                            break;
                        case 6:
                            setModeTrue(6);
                            break;
                        case 7:
                            setModeTrue(7);
                            break;
                        case 8:
                            setModeTrue(8);
                            break;
                        case 9:
                            setModeTrue(9);
                            break;
                    }
                    // The timer selection comes from preferences, not from the report. With
                    // nothing stored, the default of 15 selects rb_fenzhong15. A stored value
                    // other than 5, 10 or 15 changes nothing.
                    int time=(int)SharedPreferencesUtil.getData("sp_xiongtie_time",15);
                    switch (time) {
                        case 5:
                            setTimeTrue(1);
                            break;
                        case 10:
                            setTimeTrue(2);
                            break;
                        case 15:
                            setTimeTrue(3);
                            break;

                    }
                    // Heat values 0 to 3 and speed values 1 to 3 pass straight through; anything
                    // else is ignored.
                    switch (heatgear) {
                        case 0:
                            setHeatGearTrue(0);
                            break;
                        case 1:
                            setHeatGearTrue(1);
                            break;
                        case 2:
                            setHeatGearTrue(2);
                            break;
                        case 3:
                            setHeatGearTrue(3);
                            break;
                    }
                    switch (speedgear) {
                        case 1:
                            setSpeedGearTrue(1);
                            break;
                        case 2:
                            setSpeedGearTrue(2);
                            break;
                        case 3:
                            setSpeedGearTrue(3);
                            break;
                    }
                    // setChecked with a different value fires switchOnCheckedChange, so a changed
                    // light byte in a report is written back to every device as an A5 command.
                    // Values other than 0 and 1 leave the switch alone.
                    switch (light) {
                        case 0:
                            switch_guangliao.setChecked(false);
                            break;
                        case 1:
                            switch_guangliao.setChecked(true);
                            break;
                    }

                }
            }
        }

    }


    //模式
    public void sendDataToDev(int mode) {
        // Command A1 carries the mode as one byte, from 0 to 9. The check byte comes from
        // ByteUtils.byteXOR over the array while bytes[6] is still zero.
        byte[] bytes = new byte[7];
        bytes[0] = 0x66;
        bytes[1] = (byte) 0xBB;
        bytes[2] = 0x01;
        bytes[3] = 0x02;
        bytes[4] = (byte) 0xA1;
        bytes[5] = (byte)mode;
        bytes[6] = ByteUtils.byteXOR(bytes);
        writeToBle(bytes);
    }
    //定时
    public void sendTimeToDev(int time){
        // Eight bytes, because the payload is two bytes and the length byte becomes 03. Read
        // big-endian, the payload pairs give 0x012C = 300, 0x0258 = 600 and 0x0384 = 900, sixty
        // times the 5, 10 and 15 stored for the same buttons. Any other index leaves both payload
        // bytes zero.
        byte[] bytes = new byte[8];
        bytes[0] = 0x66;
        bytes[1] = (byte) 0xBB;
        bytes[2] = 0x01;
        bytes[3] = 0x03;
        bytes[4] = (byte) 0xA3;
        if(time==1){
            bytes[5] = 0x01;
            bytes[6] = 0x2C;
        }else if(time==2){
            bytes[5] = 0x02;
            bytes[6] = 0x58;
        }else if(time==3){
            bytes[5] = 0x03;
            bytes[6] = (byte)0x84;
        }
        bytes[7] = ByteUtils.byteXOR(bytes);
        writeToBle(bytes);
    }

    //热敷档位
    public void sendHeatGearToDev(int heatgear){
        // Command A2 carries the heat level from 0 to 3, as sent by the four heat buttons.
        byte[] bytes = new byte[7];
        bytes[0] = 0x66;
        bytes[1] = (byte) 0xBB;
        bytes[2] = 0x01;
        bytes[3] = 0x02;
        bytes[4] = (byte) 0xA2;
        bytes[5] = (byte)heatgear;
        bytes[6] = ByteUtils.byteXOR(bytes);
        writeToBle(bytes);
    }

    //速度档位
    public void sendSpeedGearToDev(int speedgear){
        // Command A4 carries the speed level from 1 to 3.
        byte[] bytes = new byte[7];
        bytes[0] = 0x66;
        bytes[1] = (byte) 0xBB;
        bytes[2] = 0x01;
        bytes[3] = 0x02;
        bytes[4] = (byte) 0xA4;
        bytes[5] = (byte)speedgear;
        bytes[6] = ByteUtils.byteXOR(bytes);
        writeToBle(bytes);
    }

    //佐灯
    public void sendPhototherapyToDev(int light){
        // Command A5 carries 1 for on and 0 for off. It is also reached when a report changes the
        // switch.
        byte[] bytes = new byte[7];
        bytes[0] = 0x66;
        bytes[1] = (byte) 0xBB;
        bytes[2] = 0x01;
        bytes[3] = 0x02;
        bytes[4] = (byte) 0xA5;
        bytes[5] = (byte)light;
        bytes[6] = ByteUtils.byteXOR(bytes);
        writeToBle(bytes);
    }
}
