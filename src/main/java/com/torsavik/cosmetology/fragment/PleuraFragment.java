/*
 * Runs the control screen for one Bluetooth LE device. It builds command byte arrays for the
 * chosen mode and gear, writes them to the device, and shows the device's reports as a battery
 * level and a session clock. Devices whose name passes the first check (two literals) use a 4-byte
 * command on ffe0/ffe1. Every other name uses a 20-byte command on 2687/2967, and the "DFSF-F"
 * name picks the _F lookup tables. Connection changes and reports arrive as EventBus events and
 * update isRun here and in DevicesFragment. When a report marks the end of a session, a record is
 * built, stored through the DaoSession and passed to SuccessActivity.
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

public class PleuraFragment extends Fragment implements View.OnClickListener {
    /**
     * Log tag, used only for the raw dump of each report in onIndicateBus.
     */
    private String TAG = "PleuraFragment";
    /**
     * Connection state, read the same way by both switches: 0 failed, 1 connecting, 2 connected, 3
     * disconnected. Only 2 makes the status tap do nothing.
     */
    private int state;
    /**
     * May hold several addresses joined by "@". The status tap splits it, while createDevData and
     * the Volley requests use the whole string as the key.
     */
    private String mac;
    private View view;
    private Context context;
    private TextView tvBleConnect;
    private TextView tv_action;
    private CheckBox cbMusic;
    /**
     * Row index into the CustomConstants mode and gear tables. The same button sets different
     * indices per family: the non-F long-format devices use 0, 0, 1, 2 for the four mode buttons.
     */
    private int model = 0;
    /**
     * Local running flag, copied to DevicesFragment.isRun at every start and stop. Mode and gear
     * taps only write while it is true, except the rufang button, which writes either way.
     */
    private boolean isRun = false;
    private TextView tvDianlang;
    private TextView tvDingshi;
    private TextView tvDangwei;
    private ConnectBus connectBus;
    private BleDevice bleDevice;
    /**
     * Gear index, kept within 0..15 by the plus and minus guards and shown as 1..16. Every mode
     * button and every start reset it to 0.
     */
    private int speedGear = 0;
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
     * Long-format command, edited in place so that each write carries the latest mode, gear and
     * run flag together. Index 5 is the run flag (0x01 on start, 0x00 on stop), 8 is the gear byte
     * and 9 is the mode byte. The other slots are sent as initialized.
     */
    byte[] bytes = new byte[]{0x01, (byte) 0xFE, 0x00, 0x00, 0x23, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    //面膜气泵模式档位
    byte[] newBytes = new byte[]{0x00, 0x00, 0x00, 0x00};
    private DaoSession daoSession;
    /**
     * True at first and after the rufang button on a non-F device. While it holds, count-down
     * reports switch the mode at 7:59 and 3:59. Any other mode button, and start or stop on the F
     * device, clears it.
     */
    private boolean isHunhe = true;
    /**
     * Taken once when the fragment object is built, not per session. createDevData compares this
     * value with the last stored record's date.
     */
    private String date = DateUtil.getDate();
    /**
     * Filled by createDevData, then stored and handed to SuccessActivity. It can be the same-day
     * record loaded from the database.
     */
    private DeviceDataBean deviceDataBean;
    /**
     * Set by createDevData. True means deviceDataBean is new and gets inserted; false means it is
     * the same-day stored record and gets updated.
     */
    private boolean isInsert = false;

    /**
     * Packs the state, the address string and the current ConnectBus into arguments, so they
     * survive fragment recreation. onCreate reads them back under the same three keys.
     */
    public static PleuraFragment newInstance(int state, String mac, ConnectBus connectBus) {
        PleuraFragment fragment = new PleuraFragment();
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
        // With no arguments the fields keep their defaults: state 0, a null mac and no ConnectBus.
        // onCreateView then skips the early indicate call.
        if (getArguments() != null) {
            state = getArguments().getInt("state");
            mac = getArguments().getString("mac");
            connectBus = getArguments().getParcelable("connectBus");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pleura, container, false);
        // The DaoSession comes from the application object, so the activity must be attached when
        // the view is created.
        daoSession = ((MyApplication) getActivity().getApplication()).getDaoInstant();
        // Registering before initView matters because the sticky ConnectBus is delivered during
        // registration. It can overwrite state before initView picks the status text, and its own
        // text change comes one second later through the handler.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        context = getContext();
        initView();
        // Only type 1 events carry the device this screen drives. Subscribing here covers a
        // connection made before the fragment existed; onConnectBle repeats the call for later
        // connections.
        if (connectBus != null && connectBus.getType() == 1) {
            bleDevice = connectBus.getBleDevice();
            if (bleDevice != null) {
                BluetoothManage.getInstance().indicate(bleDevice, "00003868-0000-1000-8000-00805f9b34fb", "00003378-0000-1000-8000-00805f9b34fb", 1);
            }
        }
        // One queue per fragment instance, created before addData runs and reused by addMembrane.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }
        // Each view creation posts one request for this address with type 1.
        addData();
        return view;
    }


    /**
     * Receives msg.what equal to the connection state, one second after onConnectBle. Each text is
     * cleared rather than set while the fragment is detached, because getString needs a context.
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
                // A disconnect also resets both running flags and the start button. Unchecking the
                // music box pauses playback through its listener.
                case 3:
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.dis_connected));
                    isRun = false;
                    tv_action.setText(getContext() == null ? "" : getString(R.string.action));
                    DevicesFragment.isRun = false;
                    ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                    cbMusic.setChecked(false);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Binds every view and listener. It must run after view is inflated and before any event or
     * handler message touches the views.
     */
    private void initView() {
        cbMusic = view.findViewById(R.id.cb_music);
        // The listener also fires on the programmatic setChecked calls in start, stop, disconnect
        // and session end. Starting a session therefore starts playback, and stopping pauses it.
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
        // Retry tap, ignored when the state is 2. For each "@"-separated address it replaces the
        // shared loading dialog and asks BluetoothManage to connect, unless DevicesFragment
        // reports a connect in progress. For example, "A@B" shows the dialog twice and may issue
        // two connect calls.
        tvBleConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state != 2) {
                    String[] macs = mac.split("@");
                    for (int i = 0; i < macs.length; i++) {
                        String macStr = macs[i];
                        if (DevicesFragment.loadingDialog != null) {
                            DevicesFragment.loadingDialog.dismiss();
                        }
                        DevicesFragment.loadingDialog = new LoadingDialog(getActivity(), getString(R.string.connecting), R.mipmap.loading);
                        DevicesFragment.loadingDialog.show();
                        if (!DevicesFragment.isConnecting) {
                            BluetoothManage.getInstance().connectBle(macStr, 1);
                        }
                    }
                }
            }
        });
        // The first text comes from the argument state, or from a sticky event already received. A
        // value outside 0..3 leaves the layout's own text.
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
        // The label shows index plus one, so the starting index 0 reads as gear 1.
        tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));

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

    /**
     * Every branch reads the name from DevicesFragment.devicesBean, so that shared bean must be
     * set before any tap. Mode buttons set a model row, reset the gear, refresh the stored command
     * and move the selection marker. Plus and minus change only the gear byte, and the action
     * button toggles the run flag and the UI.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_rufang://乳房模式
                // Rufang on a short-format device turns on isHunhe. When stopped, it writes mode 0
                // and gear 0 at once. When running, it picks the row from minute, which counts up
                // here: 0–3 gives row 0, 4–7 row 1, and 8 or more row 2, the last keeping the
                // current gear.
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    isHunhe = true;
                    if (!isRun) {
                        model = 0;
                        speedGear = 0;
                        // Short-format layout: index 0 is set to 0xE1 by the mode and action
                        // handlers, 1 is the mode byte, 2 the gear byte and 3 the run flag. Only
                        // the action button sets index 3.
                        newBytes[0] = (byte) 0xE1;
                        newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                        newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    } else {
                        // Example: a report of 5:30 leaves minute at 5, so only the second block
                        // runs and writes row 1 with gear 0.
                        if (minute >= 0 && minute < 4) {
                            model = 0;
                            speedGear = 0;
                            newBytes[0] = (byte) 0xE1;
                            newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                            newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                            tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                            BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);

                        }
                        if (minute >= 4 && minute < 8) {
                            model = 1;
                            speedGear = 0;
                            newBytes[0] = (byte) 0xE1;
                            newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                            newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                            tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                            BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                        }
                        if (minute >= 8) {
                            model = 2;
                            newBytes[0] = (byte) 0xE1;
                            newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                            newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                            tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                            BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                        }

                    }
                } else {
                    // On the F device the elapsed time is not consulted: running or not, rufang
                    // writes row 0 with gear 0 and clears isHunhe, so no time-based switching
                    // follows.
                    if (DevicesFragment.devicesBean.getDName().equals("DFSF-F")) {
                        isHunhe = false;
                        if (!isRun) {
                            model = 0;
                            speedGear = 0;
                            bytes[9] = CustomConstants.XIONGMO_F_MODEL[model];
                            bytes[8] = CustomConstants.XIONGMO_F_BYTES[model][speedGear];
                            tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        } else {
                            model = 0;
                            speedGear = 0;
                            bytes[9] = CustomConstants.XIONGMO_F_MODEL[model];
                            bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F") ? CustomConstants.XIONGMO_F_BYTES[model][speedGear] : CustomConstants.XIONGMO_BYTES[model][speedGear];
                            tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        }
                    } else {
                        // Non-F long-format rufang sets isHunhe, which enables the 7:59 and 3:59
                        // mode changes in onIndicateBus.
                        isHunhe = true;
                        if (!isRun) {
                            model = 0;
                            speedGear = 0;
                            bytes[9] = CustomConstants.XIONGMO_MODEL[model];
                            bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F") ? CustomConstants.XIONGMO_F_BYTES[model][speedGear] : CustomConstants.XIONGMO_BYTES[model][speedGear];
                            tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        } else {
                            // Mode follows the remaining time of the running session
                            if (minute < 12 && minute >= 8) {
                                model = 0;
                                speedGear = 0;
                                bytes[9] = CustomConstants.XIONGMO_MODEL[model];
                                bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F") ? CustomConstants.XIONGMO_F_BYTES[model][speedGear] : CustomConstants.XIONGMO_BYTES[model][speedGear];
                                tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                                BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                            }
                            if (minute < 8 && minute >= 4) {
                                model = 1;
                                speedGear = 0;
                                bytes[9] = CustomConstants.XIONGMO_MODEL[model];
                                bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F") ? CustomConstants.XIONGMO_F_BYTES[model][speedGear] : CustomConstants.XIONGMO_BYTES[model][speedGear];
                                tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                                BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                            }
                            // Below 4 remaining minutes row 2 is chosen without resetting the
                            // gear; for example, gear index 6 stays 6 (label 7). At 12 minutes or
                            // more no block matches, so nothing is written, though the marker
                            // still moves.
                            if (minute < 4) {
                                model = 2;
                                bytes[9] = CustomConstants.XIONGMO_MODEL[model];
                                bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F") ? CustomConstants.XIONGMO_F_BYTES[model][speedGear] : CustomConstants.XIONGMO_BYTES[model][speedGear];
                                tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                                BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                            }
                        }
                    }
                }
                // The marker moves whichever branch ran and whether or not a command was sent.
                ivXuanzeRufang.setVisibility(View.VISIBLE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            case R.id.rl_shutong://舒筒模式
                // Mode and gear are stored even while stopped, so the next start sends them; the
                // write happens only while running.
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    isHunhe = false;
                    model = 1;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                } else {
                    if (DevicesFragment.devicesBean.getDName().equals("DFSF-F")) {
                        isHunhe = false;
                        model = 1;
                        speedGear = 0;
                        bytes[9] = CustomConstants.XIONGMO_F_MODEL[model];
                        bytes[8] = CustomConstants.XIONGMO_F_BYTES[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                        //舒筒
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        }
                    } else {
                        // On non-F long-format devices shutong uses row 0, the same row as rufang,
                        // but with isHunhe false, so the count-down keeps row 0 throughout.
                        isHunhe = false;
                        model = 0;
                        speedGear = 0;
                        bytes[9] = CustomConstants.XIONGMO_MODEL[model];
                        bytes[8] = CustomConstants.XIONGMO_BYTES[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                        //舒筒
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        }
                    }
                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.VISIBLE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            case R.id.rl_maichong://导入模式
                // Maichong uses row 2 on short-format and F devices and row 1 on the others. The
                // byte is stored now and sent only if a session is running.
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    isHunhe = false;
                    model = 2;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                } else {
                    if (DevicesFragment.devicesBean.getDName().equals("DFSF-F")) {
                        isHunhe = false;
                        model = 2;
                        speedGear = 0;
                        bytes[9] = CustomConstants.XIONGMO_F_MODEL[model];
                        bytes[8] = CustomConstants.XIONGMO_F_BYTES[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                        //导入
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        }
                    } else {
                        isHunhe = false;
                        model = 1;
                        speedGear = 0;
                        bytes[9] = CustomConstants.XIONGMO_MODEL[model];
                        bytes[8] = CustomConstants.XIONGMO_BYTES[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                        //导入
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        }
                    }
                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.VISIBLE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            case R.id.rl_anmo://按摩模式
                // Anmo uses row 3 on short-format and F devices and row 2 on the others. Like the
                // other mode buttons, it clears isHunhe.
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    isHunhe = false;
                    model = 3;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                } else {
                    if (DevicesFragment.devicesBean.getDName().equals("DFSF-F")) {
                        isHunhe = false;
                        model = 3;
                        speedGear = 0;
                        bytes[9] = CustomConstants.XIONGMO_F_MODEL[model];
                        bytes[8] = CustomConstants.XIONGMO_F_BYTES[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                        //按摩
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        }
                    } else {
                        isHunhe = false;
                        model = 2;
                        speedGear = 0;
                        bytes[9] = CustomConstants.XIONGMO_MODEL[model];
                        bytes[8] = CustomConstants.XIONGMO_BYTES[model][speedGear];
                        tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                        //按摩
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        }
                    }
                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_jia:
                // Upper limit: at index 15 (label 16) the tap is ignored, otherwise the index goes
                // up by one, for example 14 to 15. The gear byte is then refreshed from the
                // current model row and sent only while running.
                if (speedGear == 15) {
                    return;
                }
                speedGear = ++speedGear % 16;
                tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                } else {
                    if (DevicesFragment.devicesBean.getDName().equals("DFSF-F")) {
                        bytes[8] = CustomConstants.XIONGMO_F_BYTES[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        }
                    } else {
                        bytes[8] = CustomConstants.XIONGMO_BYTES[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        }
                    }
                }
                break;
            case R.id.iv_jian:
                // Lower limit: at index 0 the tap is ignored, otherwise the index goes down by
                // one, for example 3 to 2 (label 3).
                if (speedGear == 0) {
                    return;
                }
                speedGear = --speedGear % 16;
                if (speedGear < 0) {
                    speedGear = 15;
                }
                tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                } else {
                    if (DevicesFragment.devicesBean.getDName().equals("DFSF-F")) {
                        bytes[8] = CustomConstants.XIONGMO_F_BYTES[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        }
                    } else {
                        bytes[8] = CustomConstants.XIONGMO_BYTES[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        }
                    }
                }
                break;
            // Start and stop toggle. Both branches refresh the mode and gear bytes first. Start
            // then forces gear 0, sets the run flag, flips both isRun flags, swaps the button
            // image, checks the music box and writes. Stop writes flag 0x00 with the current mode
            // and gear.
            case R.id.iv_action:
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    if (!isRun) {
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
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                        // Only a short-format start subscribes to notifications on ffe3.
                        // Long-format reports come from the indication set up on connect.
                        BluetoothManage.getInstance().notify(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe3-0000-1000-8000-00805f9b34fb", 1);
                    } else {
                        newBytes[3] = 0x00;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        DevicesFragment.isRun = false;
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                } else {
                    if (DevicesFragment.devicesBean.getDName().equals("DFSF-F")) {
                        // Starting or stopping the F device clears isHunhe, so the count-down
                        // never switches its mode.
                        isHunhe = false;
                        bytes[9] = CustomConstants.XIONGMO_F_MODEL[model];
                        bytes[8] = CustomConstants.XIONGMO_F_BYTES[model][speedGear];
                        if (!isRun) {
                            bytes[5] = 0x01;
                            speedGear = 0;
                            isRun = true;
                            DevicesFragment.isRun = true;
                            bytes[9] = CustomConstants.XIONGMO_F_MODEL[model];
                            bytes[8] = CustomConstants.XIONGMO_F_BYTES[model][speedGear];
                            tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                            tv_action.setText(getString(R.string.stop));
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                            cbMusic.setChecked(true);
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        } else {
                            bytes[5] = 0x00;
                            DevicesFragment.isRun = false;
                            isRun = false;
                            tv_action.setText(getString(R.string.action));
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                            cbMusic.setChecked(false);
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        }
                    } else {
                        bytes[9] = CustomConstants.XIONGMO_MODEL[model];
                        bytes[8] = CustomConstants.XIONGMO_BYTES[model][speedGear];
                        if (!isRun) {
                            bytes[5] = 0x01;
                            speedGear = 0;
                            isRun = true;
                            DevicesFragment.isRun = true;
                            bytes[9] = CustomConstants.XIONGMO_MODEL[model];
                            bytes[8] = CustomConstants.XIONGMO_BYTES[model][speedGear];
                            tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                            tv_action.setText(getString(R.string.stop));
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                            cbMusic.setChecked(true);
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        } else {
                            bytes[5] = 0x00;
                            DevicesFragment.isRun = false;
                            isRun = false;
                            tv_action.setText(getString(R.string.action));
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                            cbMusic.setChecked(false);
                            BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Playback is paused through the cached context before the view goes away. EventBus
        // registration stays until onDestroy.
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView, which skips a second registration if one
        // already exists.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Being sticky, this also receives the last posted ConnectBus at registration. It stores the
     * state and schedules the matching text change one second later. State 0 clears isRun at once,
     * and the handler clears it again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onConnectBle(ConnectBus connectBus) {
        state = connectBus.getState();
        switch (state) {
            case 0:
                isRun = false;
                handler.sendEmptyMessageDelayed(0, 1000);
                break;
            case 1:
                handler.sendEmptyMessageDelayed(1, 1000);
                break;
            case 2:
                handler.sendEmptyMessageDelayed(2, 1000);
                // Connections of another type still update the status text but keep the earlier
                // bleDevice and skip the indication.
                if (connectBus.getType() != 1) {
                    return;
                }
                bleDevice = connectBus.getBleDevice();
                if (bleDevice != null) {
                    // Subscribes to the indication whose reports reach onIndicateBus as
                    // IndicateBus events.
                    BluetoothManage.getInstance().indicate(bleDevice, "00003868-0000-1000-8000-00805f9b34fb", "00003378-0000-1000-8000-00805f9b34fb", 1);
                }
                break;
            case 3:
                handler.sendEmptyMessageDelayed(3, 1000);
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
     * 分钟
     */
    byte minute;
    /**
     * 秒钟
     */
    byte second;

    /**
     * Only type 1 reports are handled. Short-format reports carry the battery in byte 4 and a
     * counting-up clock in bytes 5–6, and finish at 11:59. Long-format reports carry the battery
     * in byte 15 and a counting-down clock in bytes 8 and 9, and finish at 0:01.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndicateBus(IndicateBus indicateBus) {
        if (indicateBus.getType() != 1) {
            return;
        }
        byte[] characteristicChanged = indicateBus.getCharacteristicChanged();
        Log.e(TAG, Arrays.toString(characteristicChanged));
        if (characteristicChanged == null) {
            return;
        }
        if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
            // Read as unsigned. The icon buckets are up to 2, 3–5, 6–8 and 9. The text appends
            // "0%", so 7 shows "70%"; 10 or more changes only the text.
            int ele = characteristicChanged[4] & 0xFF;
            if (ele <= 2) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                // The icon is sized by converting 20 with sp2px and applying it as bounds on both
                // axes.
                int dp20 = DensityUtils.sp2px(context, 20);
                drawable.setBounds(0, 0, dp20, dp20);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }
            if (ele > 2 && ele <= 5) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                int dp20 = DensityUtils.sp2px(context, 20);
                drawable.setBounds(0, 0, dp20, dp20);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }
            if (ele > 5 && ele <= 8) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                int dp20 = DensityUtils.sp2px(context, 20);
                drawable.setBounds(0, 0, dp20, dp20);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }
            if (ele > 8 && ele <= 9) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                int dp20 = DensityUtils.sp2px(context, 20);
                drawable.setBounds(0, 0, dp20, dp20);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }
            // Bytes 5 and 6 form a big-endian unsigned count of seconds. For example, 0x01 and
            // 0xDF give 256 + 223 = 479, which is 7 min 59 s. The byte cast on minute wraps past
            // 127 minutes.
            int elapsedSeconds = (characteristicChanged[5] & 0xFF) * 256 + (characteristicChanged[6] & 0xFF);
            minute = (byte) (elapsedSeconds / 60);
            second = (byte) (elapsedSeconds % 60);
            byte b = characteristicChanged[3];
            tvDianlang.setText(ele + "0%");
            // Pads single-digit values, so 7 and 5 show "07:05".
            String minuteStr = minute < 10 ? ("0" + minute) : ("" + minute);
            String secondStr = second < 10 ? ("0" + second) : ("" + second);
            tvDingshi.setText(minuteStr + ":" + secondStr);

            // A report at 0:01 marks the session as running even when it was not started from this
            // screen.
            if (minute == 0 && second == 1) {
                isRun = true;
            }

            // At 8:00 one membrane request is posted through Volley.
            if (minute == 8 && second == 0) {
                addMembrane();
            }

            // Session end: clears both running flags, stops audio and resets the start controls.
            // createDevData then builds the record, which is inserted or updated according to
            // isInsert and opened in SuccessActivity.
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
        } else {
            //电量
            int ele = characteristicChanged[15];
            // Byte 15 is read signed and capped at 41 before conversion.
            if (ele > 41) {
                ele = 41;
            }
            // Linear scale: (ele / 10 − 3.3) / 0.8 × 100, truncated. For example, 37 gives about
            // 50.0 and so 50, which takes the second icon and shows "50%". At 33 the result is 0,
            // and below 33 it turns negative yet still takes the first icon.
            int elePercent = (int) (((ele / 10.0) - 3.3) / 0.8 * 100);
            if (elePercent <= 25) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                int dp20 = DensityUtils.sp2px(context, 20);
                drawable.setBounds(0, 0, dp20, dp20);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }
            if (elePercent > 25 && elePercent <= 50) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                int dp20 = DensityUtils.sp2px(context, 20);
                drawable.setBounds(0, 0, dp20, dp20);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }
            if (elePercent > 50 && elePercent <= 75) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                int dp20 = DensityUtils.sp2px(context, 20);
                drawable.setBounds(0, 0, dp20, dp20);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }
            if (elePercent > 75 && elePercent <= 100) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                int dp20 = DensityUtils.sp2px(context, 20);
                drawable.setBounds(0, 0, dp20, dp20);
                tvDianlang.setCompoundDrawables(drawable, null, null, null);
            }

            tvDianlang.setText(elePercent + "%");

            // Raw signed bytes with no unsigned mask. Unlike the short-format path, these count
            // down from 12.
            minute = characteristicChanged[8];
            second = characteristicChanged[9];
            String minuteStr = minute < 10 ? ("0" + minute) : ("" + minute);
            String secondStr = second < 10 ? ("0" + second) : ("" + second);
            tvDingshi.setText(minuteStr + ":" + secondStr);

            // Any report during minute 12 marks the session as running.
            if (minute == 12) {
                isRun = true;
            }

            // With isHunhe set, the mode moves from row 0 to row 1 at 7:59 and to row 2 at 3:59.
            // The gear is kept, and the command is sent whether or not isRun is true.
            if (minute == 7 && second == 59) {
                if (isHunhe) {
                    model = 1;
                    bytes[9] = CustomConstants.XIONGMO_MODEL[model];
                    bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F") ? CustomConstants.XIONGMO_F_BYTES[model][speedGear] : CustomConstants.XIONGMO_BYTES[model][speedGear];
                    BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                }
            }

            // At 4:00 remaining, one membrane request is posted.
            if (minute == 4 && second == 0) {
                addMembrane();
            }

            if (minute == 3 && second == 59) {
                if (isHunhe) {
                    model = 2;
                    bytes[9] = CustomConstants.XIONGMO_MODEL[model];
                    bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F") ? CustomConstants.XIONGMO_F_BYTES[model][speedGear] : CustomConstants.XIONGMO_BYTES[model][speedGear];
                    BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                }
            }
            // End of a count-down session. It runs the same teardown, save and report steps as the
            // short-format 11:59 branch.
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
     * Builds deviceDataBean for this address and type 1. The number of stored records picks a tier
     * with its own tables: under 11, 11–90, or 91 and more. The last stored record is reused when
     * its date equals date; otherwise a new bean is made. Table indices come from the
     * CustomConstants getRandom helpers.
     */
    private void createDevData() {
        int beforeWater = 0;
        int beforeElasticity = 0;
        int beforeSoft = 0;
        int beforeTight = 0;
        int beforeMelanin = 0;
        List<DeviceDataBean> deviceDataBeanS = daoSession.queryBuilder(DeviceDataBean.class)
                .where(DeviceDataBeanDao.Properties.Mac.eq(mac), DeviceDataBeanDao.Properties.Type.eq(1))
                .list();
        // No history: water and elasticity start from 30 and 50, and the other before values come
        // from the first tier.
        if (deviceDataBeanS.size() == 0) {
            isInsert = true;
            deviceDataBean = new DeviceDataBean();
            deviceDataBean.setMac(mac);
            deviceDataBean.setType(1);
            deviceDataBean.setDate(date);
            beforeWater = 30;
            beforeElasticity = 50;
            beforeSoft = CustomConstants.before_soft10[CustomConstants.getRandom2()];
            beforeTight = CustomConstants.before_tight10[CustomConstants.getRandom2()];
            beforeMelanin = CustomConstants.before_melanin10[CustomConstants.getRandom2()];
        } else {
            // Takes the last element of the query result as the previous record, for both the
            // same-day check and the carried-over values.
            DeviceDataBean lastDeviceDataBean = deviceDataBeanS.get(deviceDataBeanS.size() - 1);
            deviceDataBean = new DeviceDataBean();
            if (date.equals(lastDeviceDataBean.getDate())) {
                deviceDataBean = lastDeviceDataBean;
                isInsert = false;
            } else {
                deviceDataBean = new DeviceDataBean();
                deviceDataBean.setDate(date);
                deviceDataBean.setMac(mac);
                deviceDataBean.setType(1);
                isInsert = true;
            }
            // Water and elasticity carry over from the previous record's before values.
            beforeWater = lastDeviceDataBean.getBefore_water();
            beforeElasticity = lastDeviceDataBean.getBefore_elasticity();
            if (deviceDataBeanS.size() < 11) {
                if (isInsert) {
                    beforeSoft = CustomConstants.before_soft10[CustomConstants.getRandom2()];
                    beforeTight = CustomConstants.before_tight10[CustomConstants.getRandom2()];
                } else {
                    // A same-day reuse halves the stored value and adds a table entry; for
                    // example, a stored before_soft of 40 becomes 20 plus the entry.
                    beforeSoft = deviceDataBean.getBefore_soft() / 2 + CustomConstants.before_soft10[CustomConstants.getRandom2()];
                    beforeTight = deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_tight10[CustomConstants.getRandom2()];
                }
                beforeMelanin = CustomConstants.before_melanin10[CustomConstants.getRandom2()];
            } else if (deviceDataBeanS.size() > 10 && deviceDataBeanS.size() < 91) {
                if (isInsert) {
                    beforeSoft = CustomConstants.before_soft1190[CustomConstants.getRandom3()];
                    beforeTight = CustomConstants.before_tight1190[CustomConstants.getRandom3()];
                } else {
                    beforeSoft = deviceDataBean.getBefore_soft() / 2 + CustomConstants.before_soft1190[CustomConstants.getRandom3()];
                    beforeTight = deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_tight1190[CustomConstants.getRandom3()];
                }
                beforeMelanin = CustomConstants.before_melanin1190[CustomConstants.getRandom3()];
            } else {
                if (isInsert) {
                    beforeSoft = CustomConstants.before_soft91180[CustomConstants.getRandom3()];
                    beforeTight = CustomConstants.before_tight91180[CustomConstants.getRandom3()];
                } else {
                    beforeSoft = deviceDataBean.getBefore_soft() / 2 + CustomConstants.before_soft91180[CustomConstants.getRandom3()];
                    beforeTight = deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_tight91180[CustomConstants.getRandom3()];
                }
                beforeMelanin = CustomConstants.before_melanin91180[CustomConstants.getRandom3()];
            }
        }
        // Before-water is the base plus a reduce entry, so 30 with entry r gives 30 + r.
        // After-water adds getRandom40 to that, and after-elasticity adds getRandom20 to the
        // carried-over elasticity.
        deviceDataBean.setBefore_water(beforeWater + CustomConstants.reduce[CustomConstants.getRandomReduce()]);
        deviceDataBean.setAfter_water(deviceDataBean.getBefore_water() + CustomConstants.getRandom40());
        deviceDataBean.setBefore_elasticity(beforeElasticity);
        deviceDataBean.setAfter_elasticity(deviceDataBean.getBefore_elasticity() + CustomConstants.getRandom20());
        deviceDataBean.setBefore_soft(beforeSoft);
        deviceDataBean.setBefore_tight(beforeTight);
        deviceDataBean.setBefore_melanin(beforeMelanin);
        // The after values use the same count thresholds as the before values. The index helpers
        // differ by tier.
        if (deviceDataBeanS.size() < 11) {
            deviceDataBean.setAfter_soft(CustomConstants.before_soft10_after[CustomConstants.getRandom6()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_tight10_after[CustomConstants.getRandom6()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_melanin10_after[CustomConstants.getRandom6()]);
        } else if (deviceDataBeanS.size() > 10 && deviceDataBeanS.size() < 91) {
            deviceDataBean.setAfter_soft(CustomConstants.before_soft1190_after[CustomConstants.getRandom4()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_tight1190_after[CustomConstants.getRandom4()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_melanin1190_after[CustomConstants.getRandom3()]);
        } else {
            deviceDataBean.setAfter_soft(CustomConstants.before_soft91180_after[CustomConstants.getRandom3()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_tight91180_after[CustomConstants.getRandom3()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_melanin91180_after[CustomConstants.getRandom3()]);
        }
    }

    /**
     * Created in onCreateView, so addData and addMembrane need the view to exist first.
     */
    RequestQueue mQueue;

    /**
     * Queues the request built by APPUtils.addData for this address with type 1. Its response is
     * handled by that request.
     */
    public void addData() {
        mQueue.add(APPUtils.addData(context, mac, 1));
    }

    /**
     * Queued once per report at the session midpoint: 8:00 on the count-up clock and 4:00 on the
     * count-down clock.
     */
    public void addMembrane() {
        mQueue.add(APPUtils.addMembrane(context, mac, 1));
    }
}
