/*
 * Controls one paired Bluetooth LE device from a single screen. Mode and gear taps are encoded
 * into a reusable control frame and written to the device. Reports that arrive through EventBus
 * update the battery, timer and connection labels. The name in DevicesFragment.devicesBean picks
 * one of three protocol families, each with its own frame, lookup tables and characteristic pair.
 * Connection changes come as sticky ConnectBus events and reach the labels after a one-second
 * Handler delay. At a session's end time a DeviceDataBean for this mac and type 5 is built or
 * refreshed, saved through the DAO session, and SuccessActivity is launched; uploads go through a
 * Volley queue.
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
 * Fields are shared between tap handling and the event handlers: model and speedGear index the
 * CustomConstants tables, isRun mirrors DevicesFragment.isRun, and both byte arrays are reused
 * from write to write. The 20-byte bytes frame keeps its initial contents except for three indices
 * rewritten before writes to the 2687/2967 pair: index 5 (1 on start, 0 on stop), index 8 (gear
 * byte) and index 9 (model byte).
 */
public class PrivateFilmFragment extends Fragment implements View.OnClickListener {

    private String TAG = "PrivateFilmFragment";

    private View view;
    /**
     * Connection state code, read from the arguments and then from each ConnectBus: 2 connected, 1
     * connecting, 3 disconnected, 0 failed. The reconnect tap acts only when it is not 2.
     */
    private int state;
    private ConnectBus connectBus;
    private TextView tvBleConnect;
    private TextView tv_action;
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
    private TextView tvDianlang;
    private TextView tvDingshi;
    private TextView tvDangwei;
    /**
     * Row index into the model and gear tables; its range depends on the family. The SZJ01/ZNXM
     * taps use rows 1 to 3, the SIMO taps rows 0 to 2, and the DFSF-style taps rows 0 to 3.
     */
    private int model = 1;//默认面膜
    private BleDevice bleDevice;
    /**
     * True while a session is running; mode and gear taps write to the device only when it is set,
     * and report handling sets and clears it at fixed times.
     */
    private boolean isRun = false;
    /**
     * Zero-based gear from 0 to 15, shown as speedGear + 1, so gear 0 reads as 1 and gear 15 as
     * 16.
     */
    private int speedGear = 0;//当前档位

    //控制协议
    byte[] bytes = new byte[]{0x01, (byte) 0xfe, 0, 0, 0x23, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Four-byte frame for SZJ01 and ZNXM, written to the ffe0/ffe1 pair: index 0 is set to 0xE1,
     * index 1 to the model byte, index 2 to the gear byte, and index 3 to 1 on start or 0 on stop.
     */
    byte[] newBytes = new byte[]{0, 0, 0, 0};
    private String mac;
    private CheckBox cbMusic;
    private Context context;
    /**
     * Taken once when the object is constructed; createDevData compares and stores this value, not
     * the date at which a session ends.
     */
    private String date = DateUtil.getDate();
    /**
     * Set by createDevData to choose between insert and update for deviceDataBean, and read right
     * after that call in onIndicateBus.
     */
    private boolean isInsert = false;
    private DaoSession daoSession;
    private DeviceDataBean deviceDataBean;

    /**
     * Packs the state code, the mac string and the ConnectBus into the arguments bundle, which
     * Android keeps across fragment recreation. onCreate reads them back. The reconnect tap later
     * splits the mac string on '@'.
     */
    public static PrivateFilmFragment newInstance(int state, String mac, ConnectBus connectBus) {
        PrivateFilmFragment fragment = new PrivateFilmFragment();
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
        view = inflater.inflate(R.layout.fragment_private_film, container, false);
        // The DAO session comes from the application object and is used by createDevData and by
        // the insert/update at session end.
        daoSession = ((MyApplication) getActivity().getApplication()).getDaoInstant();
        // The registration is guarded because onCreateView can run again for the same instance
        // when its view is recreated, while unregistering happens only in onDestroy. Registering
        // also delivers the latest sticky ConnectBus to onConnectBle at once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // context must be stored before initView: the music checkbox listener and the tap handlers
        // pass it to VoicePlayer and getDrawable.
        context = getContext();
        initView();
        // Only type 5 connections get an indicate subscription on the 3868/3378 pair, tagged with
        // type 5. onIndicateBus handles only IndicateBus events of that type.
        if (connectBus != null) {
            if (connectBus.getType() == 5) {
                bleDevice = connectBus.getBleDevice();
                if (bleDevice != null) {
                    BluetoothManage.getInstance().indicate(bleDevice, "00003868-0000-1000-8000-00805f9b34fb", "00003378-0000-1000-8000-00805f9b34fb",5);
                }
            }
        }
        // The queue must exist before addData and addMembrane run. It is created once per instance
        // and reused when the view is created again.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }
        // Every view creation queues one addData request for this mac and type 5.
        addData();
        return view;
    }

    @Override
    public void onClick(View v) {
        // The protocol family is chosen again on each tap by comparing
        // DevicesFragment.devicesBean's name. That static bean must be set before these controls
        // are used.
        switch (v.getId()) {
            case R.id.rl_rufang://乳房模式
                // Mode taps reset the gear to 0 and prepare the frame even when stopped, but they
                // write only while isRun is set. A later start tap then sends the prepared model.
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    isHunhe = false;
                    model = 1;
                    //默认档位
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                    if (isRun)
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                } else {
                    // Names other than SZJ01/ZNXM and DFSF-F/DFSF/Fmix use the SIMO tables. The
                    // three DFSF-style names use the SIMO_*21 tables, and DFSF-F takes its gear
                    // byte from SIMO_F_BYTES21.
                    if (!DevicesFragment.devicesBean.getDName().equals("DFSF-F") && !DevicesFragment.devicesBean.getDName().equals("DFSF") && !DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        isHunhe = false;//不可混合
                        model = 1;
                        speedGear = 0;
                        bytes[9] = CustomConstants.SIMO_MODEL[model];
                        bytes[8] = CustomConstants.SIMO_BYTES[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                        if (isRun)
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    } else {
                        isHunhe = false;//不可混合
                        model = 0;
                        speedGear = 0;
                        // In the DFSF-style family the four tiles map to rows 0, 1, 2 and 3 in
                        // tile order.
                        bytes[9] = CustomConstants.SIMO_MODEL21[model];
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F") ? CustomConstants.SIMO_F_BYTES21[model][speedGear] : CustomConstants.SIMO_BYTES21[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                        if (isRun)
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }
                // Exactly one of the four indicators is left visible, matching the tile just
                // tapped; the other three cases do the same for their own tile.
                ivXuanzeRufang.setVisibility(View.VISIBLE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            case R.id.rl_shutong://嗦筒模式
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    isHunhe = false;
                    model = 2;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                    if (isRun)
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                } else {
                    if (!DevicesFragment.devicesBean.getDName().equals("DFSF-F") && !DevicesFragment.devicesBean.getDName().equals("DFSF") && !DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        isHunhe = false;//不可混合
                        model = 2;
                        speedGear = 0;
                        // For the SIMO family this tile uses row 2, while the third tile uses row
                        // 0 and the first and fourth use row 1.
                        bytes[9] = CustomConstants.SIMO_MODEL[model];
                        bytes[8] = CustomConstants.SIMO_BYTES[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                        if (isRun)
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    } else {
                        isHunhe = false;//不可混合
                        model = 1;
                        speedGear = 0;
                        bytes[9] = CustomConstants.SIMO_MODEL21[model];
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F") ? CustomConstants.SIMO_F_BYTES21[model][speedGear] : CustomConstants.SIMO_BYTES21[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                        if (isRun)
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.VISIBLE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            case R.id.rl_maichong://导入模式
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    isHunhe = false;
                    model = 3;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                    if (isRun)
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                } else {
                    if (!DevicesFragment.devicesBean.getDName().equals("DFSF-F") && !DevicesFragment.devicesBean.getDName().equals("DFSF") && !DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        isHunhe = false;//不可混合
                        // Clearing isHunhe here and in the other non-fourth tiles stops the timed
                        // model switches in onIndicateBus.
                        model = 0;
                        speedGear = 0;
                        bytes[9] = CustomConstants.SIMO_MODEL[model];
                        bytes[8] = CustomConstants.SIMO_BYTES[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                        if (isRun)
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    } else {
                        isHunhe = false;//不可混合
                        model = 2;
                        speedGear = 0;
                        bytes[9] = CustomConstants.SIMO_MODEL21[model];
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F") ? CustomConstants.SIMO_F_BYTES21[model][speedGear] : CustomConstants.SIMO_BYTES21[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                        if (isRun)
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.VISIBLE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            case R.id.rl_anmo://按摩模式
                // For SZJ01/ZNXM this tile sends model row 1, the same row as the first tile.
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    isHunhe = false;
                    model = 1;
                    //默认档位
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                    if (isRun)
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                } else {
                    if (!DevicesFragment.devicesBean.getDName().equals("DFSF-F") && !DevicesFragment.devicesBean.getDName().equals("DFSF") && !DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        // Only this tile in the SIMO family sets isHunhe, which lets onIndicateBus
                        // switch the model at 07:59 and 03:59. Unlike the other tiles, this path
                        // writes even when stopped, sending row 1 at gear 0 with index 5 as it was
                        // last set.
                        isHunhe = true;//可混合
                        if (!isRun) {//没开机时 优先自动匹配
                            model = 1;
                            speedGear = 0;
                            bytes[9] = CustomConstants.SIMO_MODEL[model];
                            bytes[8] = CustomConstants.SIMO_BYTES[model][speedGear];
                            tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        } else {//开机后  根据时间决定
                            // While running, the row follows the minute last decoded by
                            // onIndicateBus: minutes 8 to 11 give row 1 at gear 0, 4 to 7 give row
                            // 0 at gear 0, and below 4 give row 1 at the current gear. For
                            // example, minute 6 selects row 0. At minute 12 or more none of the
                            // three branches runs, so nothing changes and nothing is written.
                            if (minute < 12 && minute >= 8) {
                                model = 1;
                                speedGear = 0;
                                bytes[9] = CustomConstants.SIMO_MODEL[model];
                                bytes[8] = CustomConstants.SIMO_BYTES[model][speedGear];
                                tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                                BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                            }
                            if (minute < 8 && minute >= 4) {
                                model = 0;
                                speedGear = 0;
                                bytes[9] = CustomConstants.SIMO_MODEL[model];
                                bytes[8] = CustomConstants.SIMO_BYTES[model][speedGear];
                                tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                                BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                            }
                            if (minute < 4) {
                                model = 1;
                                bytes[9] = CustomConstants.SIMO_MODEL[model];
                                bytes[8] = CustomConstants.SIMO_BYTES[model][speedGear];
                                tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                                BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                            }
                        }
                    } else {
                        // The DFSF-style family treats this tile like any other mode: row 3, gear
                        // 0, and a write only while running.
                        isHunhe = false;//不可混合
                        model = 3;
                        speedGear = 0;
                        bytes[9] = CustomConstants.SIMO_MODEL21[model];
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F") ? CustomConstants.SIMO_F_BYTES21[model][speedGear] : CustomConstants.SIMO_BYTES21[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                        if (isRun)
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_jian://减速
                if (speedGear == 0) {
                    return;
                }
                // Decrements by one after the stop at 0. For example, gear 3 becomes 2 and the
                // label shows 3.
                speedGear = (speedGear - 1);
                if (speedGear < 0) {
                    speedGear = 15;
                }
                tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                // Only the gear byte is replaced; the model byte already in the frame is kept, and
                // the write happens only while running.
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    if (isRun)
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                } else {
                    if (!DevicesFragment.devicesBean.getDName().equals("DFSF-F") && !DevicesFragment.devicesBean.getDName().equals("DFSF") && !DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        bytes[8] = CustomConstants.SIMO_BYTES[model][speedGear];
                        if (isRun)
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    } else {
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F") ? CustomConstants.SIMO_F_BYTES21[model][speedGear] : CustomConstants.SIMO_BYTES21[model][speedGear];
                        if (isRun)
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }
                break;
            case R.id.iv_jia://加速
                // Because of the early return at 15, speedGear + 1 is at most 15 before the
                // modulo. For example, gear 14 becomes 15 and the label shows 16.
                if (speedGear == 15) {
                    return;
                }
                speedGear = (speedGear + 1) % 16;
                tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    if (isRun)
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                } else {
                    if (!DevicesFragment.devicesBean.getDName().equals("DFSF-F") && !DevicesFragment.devicesBean.getDName().equals("DFSF") && !DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        bytes[8] = CustomConstants.SIMO_BYTES[model][speedGear];
                        if (isRun)
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    } else {
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F") ? CustomConstants.SIMO_F_BYTES21[model][speedGear] : CustomConstants.SIMO_BYTES21[model][speedGear];
                        if (isRun)
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }
                break;
            // Start/stop toggle. Starting resets the gear to 0, sets isRun here and in
            // DevicesFragment, swaps the button image and text, and checks cbMusic, whose listener
            // starts VoicePlayer. Stopping reverses these, and unchecking cbMusic pauses playback.
            case R.id.iv_action://启动
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    // These bytes use the current gear. On start they are recomputed with gear 0;
                    // on stop they go out as computed here.
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    if (!isRun) {//处于开启 按钮倒计时
                        newBytes[3] = 1;
                        speedGear = 0;
                        isRun = true;
                        DevicesFragment.isRun = true;
                        newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                        newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                        cbMusic.setChecked(true);

                        tv_action.setText(getString(R.string.stop));
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                        // Only the SZJ01/ZNXM start subscribes to notifications on the ffe0/ffe3
                        // pair with type 5, and it does so after the start frame has been written.
                        BluetoothManage.getInstance().notify(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe3-0000-1000-8000-00805f9b34fb", 5);
                    } else {
                        newBytes[3] = 0;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        DevicesFragment.isRun = false;
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                } else {
                    // In the SIMO family a single write after the branch carries either the start
                    // frame (index 5 set to 1) or the stop frame (index 5 set to 0).
                    if (!DevicesFragment.devicesBean.getDName().equals("DFSF-F") && !DevicesFragment.devicesBean.getDName().equals("DFSF") && !DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        bytes[9] = CustomConstants.SIMO_MODEL[model];
                        bytes[8] = CustomConstants.SIMO_BYTES[model][speedGear];
                        if (!isRun) {//处于开启 按钮倒计时
                            bytes[5] = 1;
                            speedGear = 0;
                            isRun = true;
                            DevicesFragment.isRun = true;
                            bytes[9] = CustomConstants.SIMO_MODEL[model];
                            bytes[8] = CustomConstants.SIMO_BYTES[model][speedGear];
                            tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                            tv_action.setText(getString(R.string.stop));
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                            cbMusic.setChecked(true);
                        } else {
                            bytes[5] = 0;
                            isRun = false;
                            DevicesFragment.isRun = false;
                            tv_action.setText(getString(R.string.action));
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                            cbMusic.setChecked(false);
                        }
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    } else {
                        // The DFSF-style family forces row 0 on every start or stop tap, replacing
                        // whatever mode tile was chosen before.
                        model = 0;
                        bytes[9] = CustomConstants.SIMO_MODEL21[model];
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F") ? CustomConstants.SIMO_F_BYTES21[model][speedGear] : CustomConstants.SIMO_BYTES21[model][speedGear];
                        if (!isRun) {//处于开启 按钮倒计时
                            bytes[5] = 1;
                            speedGear = 0;
                            isRun = true;
                            DevicesFragment.isRun = true;
                            bytes[9] = CustomConstants.SIMO_MODEL21[model];
                            bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F") ? CustomConstants.SIMO_F_BYTES21[model][speedGear] : CustomConstants.SIMO_BYTES21[model][speedGear];
                            tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                            tv_action.setText(getString(R.string.stop));
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                            cbMusic.setChecked(true);
                        } else {
                            bytes[5] = 0;
                            isRun = false;
                            DevicesFragment.isRun = false;
                            tv_action.setText(getString(R.string.action));
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                            cbMusic.setChecked(false);
                        }
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }
                break;
        }
    }

    /**
     * Pauses playback when any DelDeviceBus arrives; the event's contents are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelDeviceBus(DelDeviceBus delBus) {
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
    }

    /**
     * Sticky, so the most recent ConnectBus posted before registration is delivered as soon as
     * onCreateView registers. The label change is deferred by one second through handler, using
     * the state code as the message's what. A type 5 connect also repeats the indicate
     * subscription made in onCreateView.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onConnectBle(ConnectBus bus) {
        state = bus.getState();
        switch (state) {
            case 2://已连接
                handler.sendEmptyMessageDelayed(2, 1000);
                if (bus.getType() == 5) {
                    bleDevice = bus.getBleDevice();
                    if (bleDevice != null) {
                        BluetoothManage.getInstance().indicate(bleDevice, "00003868-0000-1000-8000-00805f9b34fb", "00003378-0000-1000-8000-00805f9b34fb",5);
                    }
                }
                break;
            case 1://连接中
                handler.sendEmptyMessageDelayed(1, 1000);
                break;
            case 3://已断开
                handler.sendEmptyMessageDelayed(3, 1000);
                break;
            case 0://连接失败
                // isRun is cleared at once here, and again when the delayed message is handled.
                isRun = false;
                handler.sendEmptyMessageDelayed(0, 1000);
                break;
        }
    }

    /**
     * Handles the delayed label updates on the looper of the thread that built this object. Each
     * text is guarded by getContext() because the fragment may be detached by the time a message
     * arrives a second later.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    isRun = false;
                    tvBleConnect.setText(getContext() != null ? getString(R.string.connect_fail) : "");
                    break;
                case 1:
                    tvBleConnect.setText(getContext() != null ? getString(R.string.connecting) : "");
                    break;
                case 2:
                    tvBleConnect.setText(getContext() != null ? getString(R.string.connect) : "");
                    break;
                // A disconnect also resets the run controls; unchecking cbMusic pauses the player
                // through its listener.
                case 3:
                    tvBleConnect.setText(getContext() != null ? getString(R.string.dis_connected) : "");
                    isRun = false;
                    tv_action.setText(getContext() != null ? getString(R.string.action) : "");
                    DevicesFragment.isRun = false;
                    if (getContext() != null)
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                    cbMusic.setChecked(false);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Last timer reading decoded by onIndicateBus. The fourth mode tile also reads it to pick a
     * row while running.
     */
    byte minute;
    byte second;
    /**
     * Set only by the fourth tile in the SIMO family and cleared by the other mode taps; it gates
     * the model switches at 07:59 and 03:59.
     */
    private boolean isHunhe = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndicateBus(IndicateBus indicateBus) {
        switch (indicateBus.getType()) {
            case 5:
                byte[] characteristicChanged = indicateBus.getCharacteristicChanged();
                Log.e(TAG, Arrays.toString(characteristicChanged));
                if (characteristicChanged != null) {

                    if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                        // Byte 4 is read unsigned as a level in tens of percent: 0 to 2 gives icon
                        // 1, 3 to 5 icon 2, 6 to 8 icon 3, and 9 icon 4. A value above 9 leaves
                        // the previous icon. For example, 7 selects icon 3 and the text 70%.
                        int dianliang = characteristicChanged[4] & 0xff;
                        if (dianliang <= 2) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                            int size = DensityUtils.sp2px(context, 20);
                            drawable.setBounds(0, 0, size, size);
                            tvDianlang.setCompoundDrawables(drawable, null, null, null);
                        }
                        if (dianliang > 2 && dianliang <= 5) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                            int size = DensityUtils.sp2px(context, 20);
                            drawable.setBounds(0, 0, size, size);
                            tvDianlang.setCompoundDrawables(drawable, null, null, null);
                        }
                        if (dianliang > 5 && dianliang <= 8) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                            int size = DensityUtils.sp2px(context, 20);
                            drawable.setBounds(0, 0, size, size);
                            tvDianlang.setCompoundDrawables(drawable, null, null, null);
                        }
                        if (dianliang > 8 && dianliang <= 9) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                            int size = DensityUtils.sp2px(context, 20);
                            drawable.setBounds(0, 0, size, size);
                            tvDianlang.setCompoundDrawables(drawable, null, null, null);
                        }
                        // Big-endian seconds from bytes 5 and 6. For example, 0x01 and 0x2C give
                        // 256 + 44 = 300, which is minute 5, second 0, shown as 05:00.
                        int totalSeconds = ((characteristicChanged[5] & 0xff) * 256) + ((characteristicChanged[6] & 0xff));
                        minute = (byte) (totalSeconds / 60);
                        second = (byte) (totalSeconds % 60);
                        byte tiwen = characteristicChanged[3];
                        tvDianlang.setText(dianliang + "0%");
                        // Pads to two digits, so 5 minutes 7 seconds reads 05:07.
                        String minuteZero = minute < 10 ? "0" + minute : "" + minute;
                        String secondZero = second < 10 ? "0" + second : "" + second;
                        tvDingshi.setText(minuteZero + ":" + secondZero);
                        // In this family 00:01 marks the run as active, 08:00 queues the membrane
                        // request, and 11:59 ends the session.
                        if (minute == 0 && second == 1) {
                            isRun = true;
                        }
                        if (minute == 8 && second == 0) {//添加敷膜
                            addMembrane();
                        }
                        if (minute == 11 && second == 59) {//结束时间
                            DevicesFragment.isRun = false;
                            if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                                VoicePlayer.getVoicePlayer(context).pause();
                                VoicePlayer.getVoicePlayer(context).stop();
                            }
                            isRun = false;
                            tv_action.setText(getString(R.string.action));
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                            cbMusic.setChecked(false);
                            // createDevData must run first: it sets both deviceDataBean and
                            // isInsert, which choose update or insert here. The same bean is then
                            // handed to SuccessActivity.
                            createDevData();
                            if (!isInsert) {
                                daoSession.update(deviceDataBean);
                            } else {
                                daoSession.insert(deviceDataBean);
                            }
                            SuccessActivity.launch(context, deviceDataBean);
                        }
                    } else {

                        // Minutes and seconds come straight from bytes 8 and 9, not from a seconds
                        // total.
                        minute = characteristicChanged[8];
                        second = characteristicChanged[9];
                        // Byte 15 is capped at 41 and mapped linearly, so 33 gives 0% and 41 about
                        // 100%. For example, 37 gives (3.7 - 3.3) / 0.8 * 100 = 50, which takes
                        // the second icon because each band includes its upper bound. Values below
                        // 33 give a negative percent, which falls in the first band.
                        int voltage = characteristicChanged[15] <= 41 ? characteristicChanged[15] : (byte) 41;
                        double baiFen = (((voltage / 10.0) - 3.3) / 0.8) * 100;
                        int percent = (int) baiFen;
                        if (percent <= 25) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                            int size = DensityUtils.sp2px(context, 20);
                            drawable.setBounds(0, 0, size, size);
                            tvDianlang.setCompoundDrawables(drawable, null, null, null);
                        }
                        if (percent > 25 && percent <= 50) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                            int size = DensityUtils.sp2px(context, 20);
                            drawable.setBounds(0, 0, size, size);
                            tvDianlang.setCompoundDrawables(drawable, null, null, null);
                        }
                        if (percent > 50 && percent <= 75) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                            int size = DensityUtils.sp2px(context, 20);
                            drawable.setBounds(0, 0, size, size);
                            tvDianlang.setCompoundDrawables(drawable, null, null, null);
                        }
                        if (percent > 75 && percent <= 100) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                            int size = DensityUtils.sp2px(context, 20);
                            drawable.setBounds(0, 0, size, size);
                            tvDianlang.setCompoundDrawables(drawable, null, null, null);

                        }
                        tvDianlang.setText(percent + "%");
                        String minuteZero = minute < 10 ? "0" + minute : "" + minute;
                        String secondZero = second < 10 ? "0" + second : "" + second;
                        tvDingshi.setText(minuteZero + ":" + secondZero);
                        // Minute 12 marks the run as active in this family. The switches below
                        // happen at 07:59 (row 1) and 03:59 (row 0) only when isHunhe is set;
                        // 04:00 queues the membrane request and 00:01 ends the session.
                        if (minute == 12) {
                            isRun = true;
                        }
                        if (minute == 7 && second == 59) {//混合模式 切换到模式1
                            if (isHunhe) {
                                model = 1;
                                // The SIMO tables are used here because isHunhe is only ever set
                                // in the SIMO family's fourth-tile path; the current gear is kept.
                                bytes[9] = CustomConstants.SIMO_MODEL[model];
                                bytes[8] = CustomConstants.SIMO_BYTES[model][speedGear];
                                BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                            }
                        } else if (minute == 4 && second == 0) {//添加敷膜
                            addMembrane();
                        } else if (minute == 3 && second == 59) {//混合模式 切换到模式0
                            if (isHunhe) {
                                model = 0;
                                bytes[9] = CustomConstants.SIMO_MODEL[model];
                                bytes[8] = CustomConstants.SIMO_BYTES[model][speedGear];
                                BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                            }
                        } else if (minute == 0 && second == 1) {
                            /**结束时间*/
                            DevicesFragment.isRun = false;
                            if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                                VoicePlayer.getVoicePlayer(context).pause();
                                VoicePlayer.getVoicePlayer(context).stop();
                            }
                            isRun = false;
                            tv_action.setText(getString(R.string.action));
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                            cbMusic.setChecked(false);
                            // The same end sequence as the other family: stop playback and the run
                            // UI, build the record, save it by isInsert, then open
                            // SuccessActivity.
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
                break;
        }
    }


    /**
     * Builds the result record for this mac and type 5. With no earlier rows it starts a new
     * record on base values water 30 and elasticity 50. Otherwise it takes the last row of the
     * query result, reuses that row when its date equals date (update) or starts a new one
     * (insert), and carries over the row's before_water and before_elasticity. The row count then
     * selects a table tier: under 11, 11 to 90, or 91 and above.
     */
    private void createDevData() {
        List<DeviceDataBean> deviceDataBeanList = daoSession.queryBuilder(DeviceDataBean.class).where(DeviceDataBeanDao.Properties.Mac.eq(mac),
                DeviceDataBeanDao.Properties.Type.eq(5)).list();
        int beforewater = 30;
        int beforecelasticity = 50;
        int beforesoft = 0;
        int beforetight = 0;
        int beforemelanin = 0;
        // An empty result means an insert, with soft, tight and melanin taken from the first-tier
        // tables at indices from getRandom2.
        if (deviceDataBeanList.size() == 0) {
            isInsert = true;
            deviceDataBean = new DeviceDataBean();
            deviceDataBean.setMac(mac);
            deviceDataBean.setType(5);
            deviceDataBean.setDate(date);
            beforesoft = CustomConstants.before_soft10[CustomConstants.getRandom2()];
            beforetight = CustomConstants.before_tight10[CustomConstants.getRandom2()];
            beforemelanin = CustomConstants.before_melanin10[CustomConstants.getRandom2()];
        } else {
            //取出最近的一次记录
            DeviceDataBean getDevData = deviceDataBeanList.get(deviceDataBeanList.size() - 1);
            deviceDataBean = new DeviceDataBean();
            // When today's row is reused, the halving below reads that same row's stored
            // before_soft and before_tight.
            if (date.equals(getDevData.getDate())) {
                deviceDataBean = getDevData;
                isInsert = false;
            } else {
                deviceDataBean = new DeviceDataBean();
                deviceDataBean.setDate(date);
                deviceDataBean.setMac(mac);
                deviceDataBean.setType(5);
                isInsert = true;
            }
            beforewater = getDevData.getBefore_water();
            beforecelasticity = getDevData.getBefore_elasticity();
            // For example, with 5 rows whose last is dated today, the update sets before_soft to
            // half the stored value plus a before_soft10 entry. With 40 rows and none for today, a
            // fresh before_soft1190 entry is used.
            if (deviceDataBeanList.size() < 11) {
                if (isInsert) {
                    beforesoft = CustomConstants.before_soft10[CustomConstants.getRandom2()];
                    beforetight = CustomConstants.before_tight10[CustomConstants.getRandom2()];
                    beforemelanin = CustomConstants.before_melanin10[CustomConstants.getRandom2()];
                } else {
                    beforesoft = deviceDataBean.getBefore_soft() / 2 + CustomConstants.before_soft10[CustomConstants.getRandom2()];
                    beforetight = deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_tight10[CustomConstants.getRandom2()];
                    beforemelanin = CustomConstants.before_melanin10[CustomConstants.getRandom2()];
                }
            } else if (deviceDataBeanList.size() > 10 && deviceDataBeanList.size() < 91) {
                if (isInsert) {
                    beforesoft = CustomConstants.before_soft1190[CustomConstants.getRandom3()];
                    beforetight = CustomConstants.before_tight1190[CustomConstants.getRandom3()];
                    beforemelanin = CustomConstants.before_melanin1190[CustomConstants.getRandom3()];
                } else {
                    beforesoft = deviceDataBean.getBefore_soft() / 2 + CustomConstants.before_soft1190[CustomConstants.getRandom3()];
                    beforetight = deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_tight1190[CustomConstants.getRandom3()];
                    beforemelanin = CustomConstants.before_melanin1190[CustomConstants.getRandom3()];
                }
            } else {
                if (isInsert) {
                    beforesoft = CustomConstants.before_soft91180[CustomConstants.getRandom3()];
                    beforetight = CustomConstants.before_tight91180[CustomConstants.getRandom3()];
                    beforemelanin = CustomConstants.before_melanin91180[CustomConstants.getRandom3()];
                } else {
                    beforesoft = deviceDataBean.getBefore_soft() / 2 + CustomConstants.before_soft91180[CustomConstants.getRandom3()];
                    beforetight = deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_tight91180[CustomConstants.getRandom3()];
                    beforemelanin = CustomConstants.before_melanin91180[CustomConstants.getRandom3()];
                }
            }
        }
        // Water is recomputed on every call as the base plus a reduce entry. The after values add
        // getRandom40 and getRandom20 to the before values just set, so after_water minus
        // before_water equals that helper's result.
        deviceDataBean.setBefore_water(beforewater + CustomConstants.reduce[CustomConstants.getRandomReduce()]);
        deviceDataBean.setAfter_water(deviceDataBean.getBefore_water() + CustomConstants.getRandom40());
        deviceDataBean.setBefore_elasticity(beforecelasticity);
        deviceDataBean.setAfter_elasticity(deviceDataBean.getBefore_elasticity() + CustomConstants.getRandom20());
        deviceDataBean.setBefore_soft(beforesoft);
        deviceDataBean.setBefore_tight(beforetight);
        deviceDataBean.setBefore_melanin(beforemelanin);

        // The after tier uses the same row-count bounds as the before tier, counted before the new
        // record is saved.
        if (deviceDataBeanList.size() < 11) {
            deviceDataBean.setAfter_soft(CustomConstants.before_soft10_after[CustomConstants.getRandom6()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_tight10_after[CustomConstants.getRandom6()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_melanin10_after[CustomConstants.getRandom6()]);
        } else if (deviceDataBeanList.size() > 10 && deviceDataBeanList.size() < 91) {
            deviceDataBean.setAfter_soft(CustomConstants.before_soft1190_after[CustomConstants.getRandom4()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_tight1190_after[CustomConstants.getRandom4()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_melanin1190_after[CustomConstants.getRandom3()]);
        } else {
            deviceDataBean.setAfter_soft(CustomConstants.before_soft91180_after[CustomConstants.getRandom3()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_tight91180_after[CustomConstants.getRandom3()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_melanin91180_after[CustomConstants.getRandom3()]);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the guarded register in onCreateView, so events still
        // arrive between onDestroyView and a recreated view.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Must run after view is inflated. It wires every control and sets the first connection label
     * from state, which comes from the arguments until a ConnectBus updates it.
     */
    private void initView() {
        cbMusic = view.findViewById(R.id.cb_music);
        cbMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking plays and unchecking pauses. The start/stop tap, a disconnect and a
                // session end drive playback by setting this box rather than calling VoicePlayer
                // directly.
                if (isChecked) {
                    VoicePlayer.getVoicePlayer(context).play();
                } else {
                    if (VoicePlayer.getVoicePlayer(context).isPlaying())
                        VoicePlayer.getVoicePlayer(context).pause();
                }
            }
        });
        /**重新连接*/
        tvBleConnect = view.findViewById(R.id.tv_ble_connect);
        tvBleConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when not connected. The mac string may hold several addresses joined
                // by '@'. Each address gets a connectBle call with type 5 unless
                // DevicesFragment.isConnecting is set, and the loading dialog is replaced on each
                // pass, so a single dialog stays showing.
                if (state != 2) {
                    String[] macs = mac.split("@");
                    for (String mac : macs) {//重新连接多个mac
                        if (DevicesFragment.loadingDialog != null) {
                            DevicesFragment.loadingDialog.dismiss();
                        }
                        DevicesFragment.loadingDialog = new LoadingDialog(getActivity(), getString(R.string.connecting), R.mipmap.loading);
                        DevicesFragment.loadingDialog.show();
                        if (!DevicesFragment.isConnecting)
                            BluetoothManage.getInstance().connectBle(mac,5);
                    }
                }
            }
        });

        // The labels match the handler cases; a state outside 0 to 3 leaves the layout's own text.
        switch (state) {
            case 2:
                tvBleConnect.setText(getString(R.string.connect));
                break;
            case 1:
                tvBleConnect.setText(getString(R.string.connecting));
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
        // speedGear is 0 here, so the first label shows gear 1.
        tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));

        ivXuanzeRufang = view.findViewById(R.id.iv_xuanze_rufang);
        ivXuanzeShutong = view.findViewById(R.id.iv_xuanze_shutong);
        ivXuanzeDaoru = view.findViewById(R.id.iv_xuanze_daoru);
        ivXuanzeAnmo = view.findViewById(R.id.iv_xuanze_anmo);
        rlRufang = view.findViewById(R.id.rl_rufang);
        rlRufang.setOnClickListener(this);
        rlShutong = view.findViewById(R.id.rl_shutong);
        rlShutong.setOnClickListener(this);
        rlMaichong = view.findViewById(R.id.rl_maichong);
        rlMaichong.setOnClickListener(this);
        rlAnmo = view.findViewById(R.id.rl_anmo);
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
        // Playback is paused whenever the view goes away, even though the fragment and its event
        // subscriptions may remain.
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
        super.onDestroyView();
    }

    /**
     * Volley queue built lazily in onCreateView and shared by addData and addMembrane.
     */
    RequestQueue mQueue;

    /**
     * Queues the request built by APPUtils.addData for this mac and type 5. mQueue must already
     * exist, as onCreateView ensures before calling this.
     */
    public void addData() {
        mQueue.add(APPUtils.addData(context, mac, 5));
    }

    /**
     * Called from onIndicateBus at the membrane time in either family; it queues
     * APPUtils.addMembrane for this mac and type 5 on the same queue.
     */
    public void addMembrane() {
        mQueue.add(APPUtils.addMembrane(context, mac, 5));
    }
}
