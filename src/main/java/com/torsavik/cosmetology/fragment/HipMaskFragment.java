/*
 * Shows a control panel for one Bluetooth device. It has four mode tiles, gear down and up
 * buttons, a start/stop button and a music checkbox. Each control edits one of two command frames
 * held in fields: a four-byte frame for the first device-name group, and a twenty-byte frame for
 * every other name. The mode and gear controls send that frame through BluetoothManage only while
 * isRun is true; start/stop always sends. Device readings arrive as IndicateBus events and drive
 * the battery and timer labels, a Volley request at one timer mark, and saving a DeviceDataBean at
 * the end mark. Connection changes come as sticky ConnectBus events and reach the label through a
 * Handler. The device name, run flag, loading dialog and connecting flag are static fields of
 * DevicesFragment, shared with it.
 */
package com.torsavik.cosmetology.fragment;

import static com.torsavik.cosmetology.base.CustomConstants.NEW_MIANMO_BYTES;
import static com.torsavik.cosmetology.base.CustomConstants.NEW_MIANMO_MODEL;
import static com.torsavik.cosmetology.base.CustomConstants.TUNMO_BYTES;
import static com.torsavik.cosmetology.base.CustomConstants.TUNMO_BYTES21;
import static com.torsavik.cosmetology.base.CustomConstants.TUNMO_F_BYTES21;
import static com.torsavik.cosmetology.base.CustomConstants.TUNMO_F_MODEL21;
import static com.torsavik.cosmetology.base.CustomConstants.TUNMO_MODEL;
import static com.torsavik.cosmetology.base.CustomConstants.TUNMO_MODEL21;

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
 * Implements OnClickListener itself so initView can route the four mode tiles and three buttons to
 * the single onClick switch, keyed by view id. Most state lives in fields that onClick,
 * onIndicateBus and the handler all read and write on the main thread.
 */
public class HipMaskFragment extends Fragment implements View.OnClickListener {

    private String TAG = "HipMaskFragment";
    /**
     * Filled from the ConnectBus argument in onCreateView or from a later type 8 ConnectBus in
     * onConnectBle. It stays null until one of those supplies a device, and every write call below
     * passes it as is.
     */
    private BleDevice bleDevice;
    private CheckBox cbMusic;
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
    private TextView tvDangwei;
    private TextView tv_action;
    private TextView tvDianlang;
    private TextView tvDingshi;
    private TextView tvBleConnect;
    private Context context;
    /**
     * Also the first index into every mode and gear table below. The four tiles only ever set 0 to
     * 3, which keeps it inside those tables.
     */
    private int model = 0;    //0-3--模式
    /**
     * Gate for the mode tiles and gear buttons: they only write to the device while this is true.
     * Start/stop toggles it. The failure and disconnect paths clear it, and certain timer readings
     * set or clear it.
     */
    private boolean isRun = false;   //是否在运行
    /**
     * Second index into the gear tables. The label always shows it plus one, so index 0 reads as
     * gear 1 and index 15 as gear 16.
     */
    private int speedGear = 0;    //0-15--档位
    /**
     * Last timer reading. For the first device group it is derived from a seconds count in bytes 5
     * and 6; for the others it is copied from bytes 8 and 9. The end-of-session checks compare
     * against these two values.
     */
    byte minute, second;        //时间 分秒
    /**
     * Twenty-byte command frame for the second group and all other names. Only index 5 (1 running,
     * 0 stopped), index 8 (gear value) and index 9 (mode value) are rewritten in this class. All
     * other bytes go out unchanged on every write.
     */
    byte[] bytes = {0x01, (byte) 0xFE, 0x00, 0x00, 0x23, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0X00, 0x00};
    /**
     * Four-byte frame for the first device group. Index 0 is set to 0xE1 before use, index 1 holds
     * the mode value, index 2 the gear value, and index 3 is 1 while running and 0 when stopped.
     */
    byte[] newBytes = {0x00, 0x00, 0x00, 0x00};
    /**
     * Connection state code 0 to 3, matching the fail, connecting, connected and disconnected
     * label texts. initView reads it for the first label text, and the label's click handler reads
     * it to decide whether to reconnect.
     */
    private int state;
    private ConnectBus connectBus;
    /**
     * Can hold several addresses joined by "@". The reconnect click splits it, while createDevData
     * and the Volley requests use the whole string unsplit.
     */
    private String mac;
    private View view;
    private boolean isHunhe = false;
    private boolean isMan = true;
    /**
     * Record built by createDevData, then saved and handed to SuccessActivity. isInsert tells the
     * caller whether this object is new or the last stored row being reused.
     */
    private DeviceDataBean deviceDataBean;
    /**
     * Evaluated once, when the fragment object is constructed. createDevData compares it with the
     * last stored row's date to choose between reusing that row and creating a new one.
     */
    private String date = DateUtil.getDate();
    private boolean isInsert = false;
    /**
     * Taken from the application in onCreateView. createDevData queries through it, and both
     * end-of-session branches insert or update through it.
     */
    private DaoSession daoSession;

    /**
     * Packs the three values into the arguments bundle so they come back after the system
     * re-creates the fragment. onCreate reads them under the same three keys, and ConnectBus must
     * be Parcelable for putParcelable to accept it.
     */
    public static HipMaskFragment newInstance(int state, String mac, ConnectBus connectBus) {
        HipMaskFragment hipMaskFragment = new HipMaskFragment();
        Bundle args = new Bundle();
        args.putInt("state", state);
        args.putString("mac", mac);
        args.putParcelable("connectBus", connectBus);
        hipMaskFragment.setArguments(args);
        return hipMaskFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment came from newInstance. Without them state stays 0
        // and mac and connectBus stay null.
        if (getArguments() != null) {
            state = getArguments().getInt("state");
            mac = getArguments().getString("mac");
            connectBus = getArguments().getParcelable("connectBus");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_hip_mask, container, false);
        // Requires an attached activity whose application object is MyApplication; the cast throws
        // otherwise.
        daoSession = ((MyApplication) getActivity().getApplication()).getDaoInstant();
        // The view can be created again while this fragment object stays registered until
        // onDestroy, and EventBus throws on a second register of the same subscriber. Because
        // onConnectBle is sticky, registering here on the main thread delivers the last ConnectBus
        // at once. That delivery replaces state before initView reads it for the label.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        context = getContext();
        // Must follow the context assignment and the registration above. It reads state, which the
        // sticky event may already have changed, and binds every view field the handlers rely on.
        initView();
        // Only a type 8 bus supplies the device here. onConnectBle repeats the same indicate call
        // when a type 8 connection succeeds, so indication is set up whether the device connected
        // before or after this view was built.
        if (connectBus != null) {
            if (connectBus.getType() == 8) {
                bleDevice = connectBus.getBleDevice();
                if (bleDevice != null) {
                    BluetoothManage.getInstance().indicate(bleDevice, "00003868-0000-1000-8000-00805f9b34fb", "00003378-0000-1000-8000-00805f9b34fb", 8);
                }
            }
        }
        // The queue has to exist before addData below and before any timer threshold calls
        // addMembrane. It is created with the first view and kept for later ones.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }
        // Posts one request through the queue on every view creation, not only on the first.
        addData();
        return view;
    }

    @Override
    public void onClick(View v) {
        // Each mode tile follows the same steps within its device group. It resets the gear to
        // index 0, puts the mode and gear values for the new model into that group's frame and
        // refreshes the gear label. It writes only while running; when stopped the frame is only
        // staged for the next start.
        switch (v.getId()) {
            case R.id.rl_rufang:
                // First group: two names use the four-byte frame on the ffe0 service with
                // characteristic ffe1. Every branch of every case below tests the names in this
                // same order.
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    isHunhe = false;
                    isMan = false;
                    model = 0;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = NEW_MIANMO_MODEL[model];
                    newBytes[2] = NEW_MIANMO_BYTES[model][speedGear];
                    String gear = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(gear);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                } else if (DevicesFragment.devicesBean.getDName().equals("DFSF-F")||DevicesFragment.devicesBean.getDName().equals("DFSF")
                || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                    isHunhe = false;
                    isMan = false;
                    model = 0;
                    speedGear = 0;
                    // Mode goes into byte 9 and gear into byte 8. The ternary picks the F variant
                    // tables for one name and the plain 21 tables for the other two.
                    bytes[9] = DevicesFragment.devicesBean.getDName().equals("DFSF-F")?TUNMO_F_MODEL21[model]:TUNMO_MODEL21[model];
                    bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F")?TUNMO_F_BYTES21[model][speedGear]:TUNMO_BYTES21[model][speedGear];
                    String gear = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(gear);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                } else {
                    isHunhe = false;
                    isMan = false;
                    model = 0;
                    speedGear = 0;
                    bytes[9] = TUNMO_MODEL[model];
                    bytes[8] = TUNMO_BYTES[model][speedGear];
                    String gear = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(gear);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }
                // Only the tick image of the chosen tile stays visible. The frames do not depend
                // on these images.
                ivXuanzeRufang.setVisibility(View.VISIBLE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            // Mode index 1. Apart from this value and which tick is shown, the steps are the same
            // as for the first tile.
            case R.id.rl_shutong:
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    isHunhe = false;
                    isMan = false;
                    model = 1;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = NEW_MIANMO_MODEL[model];
                    newBytes[2] = NEW_MIANMO_BYTES[model][speedGear];
                    String gear = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(gear);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                } else if (DevicesFragment.devicesBean.getDName().equals("DFSF-F")||DevicesFragment.devicesBean.getDName().equals("DFSF")
                        || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                    isHunhe = false;
                    isMan = false;
                    model = 1;
                    speedGear = 0;
                    bytes[9] = DevicesFragment.devicesBean.getDName().equals("DFSF-F")?TUNMO_F_MODEL21[model]:TUNMO_MODEL21[model];
                    bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F")?TUNMO_F_BYTES21[model][speedGear]:TUNMO_BYTES21[model][speedGear];
                    String gear = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(gear);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                } else {
                    isHunhe = false;
                    isMan = false;
                    model = 1;
                    speedGear = 0;
                    bytes[9] = TUNMO_MODEL[model];
                    bytes[8] = TUNMO_BYTES[model][speedGear];
                    String gear = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(gear);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.VISIBLE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            // Mode index 2. The third tick image, named daoru, is shown for this tile, whose id is
            // named maichong.
            case R.id.rl_maichong:
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    isHunhe = false;
                    isMan = false;
                    model = 2;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = NEW_MIANMO_MODEL[model];
                    newBytes[2] = NEW_MIANMO_BYTES[model][speedGear];
                    String gear = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(gear);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                } else if (DevicesFragment.devicesBean.getDName().equals("DFSF-F")||DevicesFragment.devicesBean.getDName().equals("DFSF")
                        || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                    isHunhe = false;
                    isMan = false;
                    model = 2;
                    speedGear = 0;
                    bytes[9] = DevicesFragment.devicesBean.getDName().equals("DFSF-F")?TUNMO_F_MODEL21[model]:TUNMO_MODEL21[model];
                    bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F")?TUNMO_F_BYTES21[model][speedGear]:TUNMO_BYTES21[model][speedGear];
                    String gear = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(gear);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                } else {
                    isHunhe = false;
                    isMan = false;
                    model = 2;
                    speedGear = 0;
                    bytes[9] = TUNMO_MODEL[model];
                    bytes[8] = TUNMO_BYTES[model][speedGear];
                    String gear = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(gear);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.VISIBLE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            // Mode index 3. Apart from this value and the fourth tick, the steps are the same as
            // for the first tile.
            case R.id.rl_anmo:
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    isHunhe = false;
                    isMan = false;
                    model = 3;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = NEW_MIANMO_MODEL[model];
                    newBytes[2] = NEW_MIANMO_BYTES[model][speedGear];
                    String gear = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(gear);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                } else if (DevicesFragment.devicesBean.getDName().equals("DFSF-F")||DevicesFragment.devicesBean.getDName().equals("DFSF")
                        || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                    isHunhe = false;
                    isMan = false;
                    model = 3;
                    speedGear = 0;
                    bytes[9] = DevicesFragment.devicesBean.getDName().equals("DFSF-F")?TUNMO_F_MODEL21[model]:TUNMO_MODEL21[model];
                    bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F")?TUNMO_F_BYTES21[model][speedGear]:TUNMO_BYTES21[model][speedGear];
                    String gear = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(gear);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                } else {
                    isHunhe = false;
                    isMan = false;
                    model = 3;
                    speedGear = 0;
                    bytes[9] = TUNMO_MODEL[model];
                    bytes[8] = TUNMO_BYTES[model][speedGear];
                    String gear = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(gear);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.VISIBLE);
                break;
            // At index 0 the press is ignored entirely, with no label change and no write.
            // Otherwise, for example, index 3 becomes 2 and the label shows 3.
            case R.id.iv_jian: {        //减少档位
                if (speedGear == 0) {
                    return;
                } else {
                    speedGear--;
                }
                if (speedGear < 0) {
                    speedGear = 15;
                }

                String gear = String.format(getString(R.string.dangwei), speedGear + 1);
                tvDangwei.setText(gear);
                // Only the gear byte of the active frame changes; mode and run flag keep their
                // last values. A gear picked while stopped is later replaced by index 0, because
                // start resets the gear before sending.
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    newBytes[2] = NEW_MIANMO_BYTES[model][speedGear];
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                } else if (DevicesFragment.devicesBean.getDName().equals("DFSF-F")||DevicesFragment.devicesBean.getDName().equals("DFSF")
                        ||DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                    bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F")?TUNMO_F_BYTES21[model][speedGear]:TUNMO_BYTES21[model][speedGear];
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                } else {
                    bytes[8] = TUNMO_BYTES[model][speedGear];
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }
                break;
            }
            // Toggles isRun, and both directions always write. Stopping sends the current mode and
            // gear with the run flag cleared. Starting forces gear index 0 first and sets the
            // flag.
            case R.id.iv_action:  //开始和停止
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = NEW_MIANMO_MODEL[model];
                    newBytes[2] = NEW_MIANMO_BYTES[model][speedGear];
                    // Stopping: index 3 goes to 0. Unchecking cbMusic fires its listener, which
                    // pauses playback if it is playing.
                    if (isRun) {
                        newBytes[3] = 0x00;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        DevicesFragment.isRun = false;
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    } else {
                        // Starting: the gear resets before the frame is filled, so the device
                        // starts at the first gear entry for the current mode. Checking cbMusic
                        // fires its listener, which starts playback.
                        newBytes[3] = 0x01;
                        speedGear=0;
                        isRun = true;
                        DevicesFragment.isRun = true;
                        newBytes[1] = NEW_MIANMO_MODEL[model];
                        newBytes[2] = NEW_MIANMO_BYTES[model][speedGear];
                        String gear = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(gear);
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                        cbMusic.setChecked(true);
                        tv_action.setText(getString(R.string.stop));
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                        // Enables notifications on a third characteristic of the same service,
                        // tagged 8 like the indicate calls. Only this group's start path makes
                        // this call.
                        BluetoothManage.getInstance().notify(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe3-0000-1000-8000-00805f9b34fb", 8);  //获取设备数据
                    }
                } else if (DevicesFragment.devicesBean.getDName().equals("DFSF-F")||DevicesFragment.devicesBean.getDName().equals("DFSF")
                        || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                    // Bytes 8 and 9 are refreshed before the branch so that a stop frame carries
                    // the current mode and gear.
                    bytes[9] = DevicesFragment.devicesBean.getDName().equals("DFSF-F")?TUNMO_F_MODEL21[model]:TUNMO_MODEL21[model];
                    bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F")?TUNMO_F_BYTES21[model][speedGear]:TUNMO_BYTES21[model][speedGear];
                    if (isRun) {
                        // Byte 5 is the run flag of the twenty-byte frame: 0 here to stop, 1 in
                        // the start branch.
                        bytes[5] = 0x00;
                        DevicesFragment.isRun = false;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    } else {
                        bytes[5] = 0x01;
                        isRun = true;
                        DevicesFragment.isRun = true;
                        // The start branch resets the gear and recomputes bytes 8 and 9 from index
                        // 0, replacing the values set just before the branch.
                        speedGear = 0;
                        bytes[9] = DevicesFragment.devicesBean.getDName().equals("DFSF-F")?TUNMO_F_MODEL21[model]:TUNMO_MODEL21[model];
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F")?TUNMO_F_BYTES21[model][speedGear]:TUNMO_BYTES21[model][speedGear];
                        String gear = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(gear);
                        tv_action.setText(getString(R.string.stop));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                        cbMusic.setChecked(true);
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                } else {
                    // Same stop and start steps as the second group, using the base tables for
                    // mode and gear.
                    bytes[9] = TUNMO_MODEL[model];
                    bytes[8] = TUNMO_BYTES[model][speedGear];
                    if (isRun) {
                        bytes[5] = 0x00;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        DevicesFragment.isRun = false;
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    } else {
                        bytes[5] = 0x01;
                        isRun = true;
                        DevicesFragment.isRun = true;
                        speedGear = 0;
                        bytes[9] = TUNMO_MODEL[model];
                        bytes[8] = TUNMO_BYTES[model][speedGear];
                        String gear = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(gear);
                        tv_action.setText(getString(R.string.stop));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                        cbMusic.setChecked(true);
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }
                break;
            // At index 15 the press is ignored, so the index never passes 15. For example, 14
            // becomes 15 and is labelled 16. The modulo leaves any value from 0 to 15 unchanged.
            case R.id.iv_jia:   //增加档位
                if (speedGear == 15) {
                    return;
                } else {
                    speedGear++;
                }
                speedGear = speedGear % 16;
                String jiagear = String.format(getString(R.string.dangwei), speedGear + 1);
                tvDangwei.setText(jiagear);
                // As with decrease, only the gear byte is replaced, and the write waits for isRun.
                if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                    newBytes[2] = NEW_MIANMO_BYTES[model][speedGear];
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", newBytes);
                    }
                } else if (DevicesFragment.devicesBean.getDName().equals("DFSF-F")||DevicesFragment.devicesBean.getDName().equals("DFSF")
                        ||DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                    bytes[8] = DevicesFragment.devicesBean.getDName().equals("DFSF-F")?TUNMO_F_BYTES21[model][speedGear]:TUNMO_BYTES21[model][speedGear];
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                } else {
                    bytes[8] = TUNMO_BYTES[model][speedGear];
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                    }
                }
                break;
        }
    }

    /**
     * Any DelDeviceBus pauses music if it is playing. It sends nothing to the device and leaves
     * isRun as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelDeviceBus(DelDeviceBus delDeviceBus) {
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
    }

    /**
     * Sticky, so this runs on registration for the last ConnectBus posted, as well as for each new
     * one. The label is updated later through handler after one second, using a message code equal
     * to the state code.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onConnectBle(ConnectBus connectBus) {
        state = connectBus.getState();
        switch (state) {
            case 0:
                // Failure clears isRun at once, and the delayed message clears it again.
                isRun = false;
                handler.sendEmptyMessageDelayed(0, 1000);//连接失败
                break;
            case 2:
                handler.sendEmptyMessageDelayed(2, 1000);//连接成功
                // On a type 8 connection the stored device is replaced and indication is enabled
                // on the new one. Other types only update the label.
                if (connectBus.getType() == 8) {
                    bleDevice = connectBus.getBleDevice();
                    if (bleDevice != null) {
                        BluetoothManage.getInstance().indicate(bleDevice, "00003868-0000-1000-8000-00805f9b34fb", "00003378-0000-1000-8000-00805f9b34fb", 8);
                    }
                }
                break;
            case 1:
                handler.sendEmptyMessageDelayed(1, 1000);//连接中
                break;
            case 3:
                handler.sendEmptyMessageDelayed(3, 1000);//断开连接
                break;
        }
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs the
     * fragment. handleMessage touches views on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    isRun = false;
                    // Delayed messages can arrive after the fragment has detached. String lookups
                    // then fall back to empty text when getContext is null, while the view fields
                    // still point at the last inflated layout.
                    tvBleConnect.setText(getContext() != null ? getString(R.string.connect_fail) : "");
                    break;
                case 2:
                    tvBleConnect.setText(getContext() != null ? getString(R.string.connect) : "");
                    break;
                case 1:
                    tvBleConnect.setText(getContext() != null ? getString(R.string.connecting) : "");
                    break;
                // Disconnect resets the local and shared run flags, the action text and the button
                // image. Unchecking cbMusic pauses playback through its listener.
                case 3:
                    tvBleConnect.setText(getContext() != null ? getString(R.string.dis_connected) : "");
                    isRun = false;
                    tv_action.setText(getContext() != null ? getString(R.string.action) : "");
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
     * Only type 8 readings are handled. One of two byte layouts is decoded depending on the device
     * group. Each updates the battery icon and percentage and the timer text, then acts on fixed
     * timer marks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndicateBus(IndicateBus indicateBus) {
        switch (indicateBus.getType()) {
            case 8:
                byte[] characteristicChanged = indicateBus.getCharacteristicChanged();
                Log.e(TAG, Arrays.toString(characteristicChanged));
                if (characteristicChanged != null) {
                    if (DevicesFragment.devicesBean.getDName().equals("SZJ01") || DevicesFragment.devicesBean.getDName().equals("ZNXM")) {
                        // Byte 4, read unsigned, picks the icon band: 0 to 2, 3 to 5, 6 to 8, or
                        // 9. A value above 9 matches no band and leaves the icon as it was.
                        int battery = characteristicChanged[4] & 0xFF;

                        if (battery <= 2) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                            int width = DensityUtils.sp2px(context, 20);
                            drawable.setBounds(0, 0, width, width);
                            tvDianlang.setCompoundDrawables(drawable, null, null, null);
                        }
                        if (battery > 2 && battery <= 5) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                            int width = DensityUtils.sp2px(context, 20);
                            drawable.setBounds(0, 0, width, width);
                            tvDianlang.setCompoundDrawables(drawable, null, null, null);
                        }
                        if (battery > 5 && battery <= 8) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                            int width = DensityUtils.sp2px(context, 20);
                            drawable.setBounds(0, 0, width, width);
                            tvDianlang.setCompoundDrawables(drawable, null, null, null);
                        }
                        if (battery > 8 && battery <= 9) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                            int width = DensityUtils.sp2px(context, 20);
                            drawable.setBounds(0, 0, width, width);
                            tvDianlang.setCompoundDrawables(drawable, null, null, null);
                        }
                        // Big-endian seconds count in bytes 5 and 6. For example, 0x02 and 0xD0
                        // give 2*256 + 208 = 720 seconds, split into minute 12 and second 0 and
                        // shown as 12:00.
                        int totalSeconds = (characteristicChanged[5] & 0xFF) * 256 + (characteristicChanged[6] & 0xFF);
                        minute = (byte) (totalSeconds / 60);
                        second = (byte) (totalSeconds % 60);
                        byte result = characteristicChanged[3];
                        // A zero is appended to the raw battery digit, so a reading of 7 shows as
                        // 70%.
                        tvDianlang.setText(battery + "0" + "%");
                        String m = minute < 10 ? ("0" + minute) : ("" + minute);
                        String s = second < 10 ? ("0" + second) : ("" + second);
                        tvDingshi.setText(m + ":" + s);
                        // Timer marks for this layout: 00:01 sets isRun, 08:00 posts the membrane
                        // request, and 11:59 ends the session. Each check runs on every reading
                        // that matches, not once per session.
                        if (minute == 0 && second == 1) {
                            isRun = true;
                        }
                        if (minute == 8 && second == 0) {
                            addMembrane();
                        }
                        // End of session: clears both run flags, stops music, resets the button
                        // and checkbox, then builds the record. createDevData must run before the
                        // branch below, because it sets isInsert, which chooses update or insert.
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
                            // The same record object that was just stored is passed to
                            // SuccessActivity.launch with the fragment's context.
                            SuccessActivity.launch(context, deviceDataBean);

                        }
                    } else {
                        // In this layout, minutes and seconds arrive as two single bytes at
                        // indexes 8 and 9.
                        minute = characteristicChanged[8];
                        second = characteristicChanged[9];
                        // Byte 15 is capped at 41 before scaling. Bytes are signed, so raw values
                        // of 128 and above arrive negative and pass the cap unchanged.
                        int power = characteristicChanged[15] <= 41 ? characteristicChanged[15] : (byte) 41;
                        // Worked example: 37 gives (3.7 - 3.3) / 0.8 = 0.5, so 50% with the second
                        // icon. Anything below 33 gives a negative percentage, which still selects
                        // the first icon.
                        double dian = (power / 10d - 3.3) / 0.8;
                        int dianlang = (int) (dian * 100);
                        if (dianlang <= 25) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                            int width = DensityUtils.sp2px(context, 20);
                            drawable.setBounds(0, 0, width, width);
                            tvDianlang.setCompoundDrawables(drawable, null, null, null);
                        }
                        if (dianlang > 25 && dianlang <= 50) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                            int width = DensityUtils.sp2px(context, 20);
                            drawable.setBounds(0, 0, width, width);
                            tvDianlang.setCompoundDrawables(drawable, null, null, null);
                        }
                        if (dianlang > 50 && dianlang <= 75) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                            int width = DensityUtils.sp2px(context, 20);
                            drawable.setBounds(0, 0, width, width);
                            tvDianlang.setCompoundDrawables(drawable, null, null, null);
                        }
                        if (dianlang > 75 && dianlang <= 100) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                            int width = DensityUtils.sp2px(context, 20);
                            drawable.setBounds(0, 0, width, width);
                            tvDianlang.setCompoundDrawables(drawable, null, null, null);
                        }
                        tvDianlang.setText(dianlang + "" + "%");
                        String m = minute < 10 ? ("0" + minute) : ("" + minute);
                        String s = second < 10 ? ("0" + second) : ("" + second);
                        tvDingshi.setText(m + ":" + s);
                        // Marks for this layout: minute 12 with any second sets isRun, 04:00 posts
                        // the membrane request, and 00:01 ends the session. The end steps match
                        // the other layout, including createDevData before the update/insert
                        // choice.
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
                break;
        }
    }


    /**
     * Builds deviceDataBean for this mac and type 8 and sets isInsert, but saves nothing itself.
     * The number of stored rows (allTimes) selects the value tables: fewer than 11, 11 to 90, or
     * 91 and more.
     */
    private void createDevData() {
        // All rows matching both conditions are loaded. The last element of the list is treated as
        // the latest record, and the list size becomes the usage count.
        List<DeviceDataBean> deviceDataBeanList = daoSession.queryBuilder(DeviceDataBean.class).where(DeviceDataBeanDao.Properties.Mac.eq(mac), DeviceDataBeanDao.Properties.Type.eq(8)).list();
        int allTimes = deviceDataBeanList.size();
        int before_water;//使用前保湿度
        int before_elasticity;//使用前弹力
        int before_soft;//使用前柔软
        int before_tight;//使用前紧致
        int before_melanin;//使用前黑色素
        // With no stored rows, water and elasticity start at a fixed 30 and 50. The other three
        // before-values come from the first-tier tables, and a new row is marked for insert.
        if (deviceDataBeanList.size() == 0) {
            //首次使用
            isInsert = true;
            before_water = 30;//首次使用前保湿度
            before_elasticity = 50;//使用前弹力
            before_soft = CustomConstants.before_soft10[CustomConstants.getRandom2()];//使用前柔软
            before_tight = CustomConstants.before_tight10[CustomConstants.getRandom2()];//使用前紧致
            before_melanin = CustomConstants.before_muscle_comfort10[CustomConstants.getRandom2()];//使用前黑色素
            deviceDataBean = new DeviceDataBean();
            deviceDataBean.setMac(mac);
            deviceDataBean.setType(8);
            deviceDataBean.setDate(date);
        } else {
            //不是首次
            DeviceDataBean lastDeviceDataBean = deviceDataBeanList.get(deviceDataBeanList.size() - 1);
            deviceDataBean = new DeviceDataBean();
            // A last row with the same date is reused, so the caller's update overwrites that
            // day's values. A different date gives a new row to insert. Example: last row dated as
            // date, so isInsert is false and it is updated; otherwise a new row is inserted.
            if (date.equals(lastDeviceDataBean.getDate())) {
                deviceDataBean = lastDeviceDataBean;
                isInsert = false;
            } else {
                deviceDataBean = new DeviceDataBean();
                deviceDataBean.setDate(date);
                deviceDataBean.setMac(mac);
                deviceDataBean.setType(8);
                isInsert = true;
            }
            // Water and elasticity carry over from the last row in both cases, before the random
            // shift below is applied.
            before_water = lastDeviceDataBean.getBefore_water();//使用前保湿度
            before_elasticity = lastDeviceDataBean.getBefore_elasticity();//使用前弹力
            // Tier boundaries: allTimes 0 to 10 use the 10 tables, 11 to 90 the 1190 tables, 91
            // and up the 91180 tables. In each tier the isInsert and reuse branches draw from the
            // same tables.
            if (allTimes < 11) {
                if (isInsert) {
                    before_soft = CustomConstants.before_soft10[CustomConstants.getRandom2()];//使用前柔软
                    before_tight = CustomConstants.before_tight10[CustomConstants.getRandom2()];//使用前紧致
                } else {
                    before_soft = CustomConstants.before_soft10[CustomConstants.getRandom2()];//使用前柔软
                    before_tight = CustomConstants.before_tight10[CustomConstants.getRandom2()];//使用前紧致
                }
                before_melanin = CustomConstants.before_muscle_comfort10[CustomConstants.getRandom2()];//使用前黑色素
            } else {
                if (allTimes > 10 && allTimes < 91) {
                    if (isInsert) {
                        before_soft = CustomConstants.before_soft1190[CustomConstants.getRandom3()];//使用前柔软
                        before_tight = CustomConstants.before_tight1190[CustomConstants.getRandom3()];//使用前紧致
                    } else {
                        before_soft = CustomConstants.before_soft1190[CustomConstants.getRandom3()];//使用前柔软
                        before_tight = CustomConstants.before_tight1190[CustomConstants.getRandom3()];//使用前紧致
                    }
                    before_melanin = CustomConstants.before_muscle_comfort1190[CustomConstants.getRandom3()];//使用前黑色素
                } else {
                    if (isInsert) {
                        before_soft = CustomConstants.before_soft91180[CustomConstants.getRandom3()];//使用前柔软
                        // In the top tier, tightness takes its index from getRandom2, while
                        // softness and the melanin value use getRandom3.
                        before_tight = CustomConstants.before_tight91180[CustomConstants.getRandom2()];//使用前紧致
                    } else {
                        before_soft = CustomConstants.before_soft91180[CustomConstants.getRandom3()];//使用前柔软
                        before_tight = CustomConstants.before_tight91180[CustomConstants.getRandom2()];//使用前紧致
                    }
                    before_melanin = CustomConstants.before_muscle_comfort91180[CustomConstants.getRandom3()];//使用前黑色素
                }
            }
        }
        // Before-water is the carried value plus a reduce entry, and after-water then adds
        // getRandom40 to that stored result, so these two calls must stay in this order. With a
        // carried 30 and reduce entry r, before becomes 30 + r and after becomes 30 + r plus the
        // random amount.
        deviceDataBean.setBefore_water(before_water + CustomConstants.reduce[CustomConstants.getRandomReduce()]);//使用前保湿度
        deviceDataBean.setAfter_water(deviceDataBean.getBefore_water() + CustomConstants.getRandom40());//使用后保湿
        // Elasticity is stored without a shift, and after-elasticity adds getRandom20 to it.
        deviceDataBean.setBefore_elasticity(before_elasticity);//使用前弹力
        deviceDataBean.setAfter_elasticity(deviceDataBean.getBefore_elasticity() + CustomConstants.getRandom20());//使用后弹力
        deviceDataBean.setBefore_soft(before_soft);//使用前柔软
        deviceDataBean.setBefore_tight(before_tight);//使用前紧致
        deviceDataBean.setBefore_melanin(before_melanin);//使用前黑色素
        // After-values come from the tier's _after tables with their own random indexes, chosen
        // without reference to the before-values.
        if (allTimes < 11) {
            deviceDataBean.setAfter_soft(CustomConstants.before_soft10_after[CustomConstants.getRandom6()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_tight10_after[CustomConstants.getRandom6()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_muscle_comfort10_after[CustomConstants.getRandom6()]);
        } else if (allTimes > 10 && allTimes < 91) {
            deviceDataBean.setAfter_soft(CustomConstants.before_soft1190_after[CustomConstants.getRandom4()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_tight1190_after[CustomConstants.getRandom4()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_muscle_comfort1190_after[CustomConstants.getRandom4()]);
        } else {
            deviceDataBean.setAfter_soft(CustomConstants.before_soft91180_after[CustomConstants.getRandom3()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_tight91180_after[CustomConstants.getRandom3()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_muscle_comfort91180_after[CustomConstants.getRandom3()]);
        }
    }

    /**
     * Unregisters here, not in onDestroyView, matching the guarded registration in onCreateView.
     * Events can still reach the fragment and its last view fields after the view is destroyed and
     * before this runs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Binds every view field from the freshly inflated layout and wires the listeners. onClick,
     * the handler and onIndicateBus all dereference these fields, so this must finish before any
     * of them can fire.
     */
    private void initView() {
        cbMusic = view.findViewById(R.id.cb_music);
        // Checking plays music, and unchecking pauses it only if it is playing. The setChecked
        // calls in start/stop, disconnect and session end also fire this listener, which is how
        // they control the music.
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
            public void onClick(View v) {
                // Reconnects only when state is not 2. mac is split on "@" and each part gets a
                // connect call with type 8. For example, "A@B" opens a dialog, replaces it with a
                // second one and tries both A and B unless a connect is already under way.
                if (state != 2) {
                    String[] macs = mac.split("@");
                    for (String mac : macs) {
                        // The dialog is a static field of DevicesFragment, so whichever dialog is
                        // current, from either fragment, is dismissed before the new one replaces
                        // it.
                        if (DevicesFragment.loadingDialog != null) {
                            DevicesFragment.loadingDialog.dismiss();
                        }
                        DevicesFragment.loadingDialog = new LoadingDialog(getActivity(), getString(R.string.connecting), R.mipmap.loading);
                        DevicesFragment.loadingDialog.show();
                        // isConnecting is shared state in DevicesFragment. While it is set the
                        // dialog still appears, but no new connection starts from here.
                        if (!DevicesFragment.isConnecting) {
                            BluetoothManage.getInstance().connectBle(mac, 8);
                        }
                    }
                }
            }
        });
        // The first label text reflects state at view creation, possibly already replaced by the
        // sticky event. Later changes arrive through the handler.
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
        // On a recreated view this shows the gear index the fragment already held, not necessarily
        // index 0.
        String gear = String.format(getString(R.string.dangwei), speedGear + 1);
        tvDangwei.setText(gear);
        ivXuanzeRufang = view.findViewById(R.id.iv_xuanze_rufang);
        ivXuanzeShutong = view.findViewById(R.id.iv_xuanze_shutong);
        ivXuanzeDaoru = view.findViewById(R.id.iv_xuanze_daoru);
        ivXuanzeAnmo = view.findViewById(R.id.iv_xuanze_anmo);
        rlRufang = view.findViewById(R.id.rl_rufang);
        rlShutong = view.findViewById(R.id.rl_shutong);
        rlMaichong = view.findViewById(R.id.rl_maichong);
        rlAnmo = view.findViewById(R.id.rl_anmo);
        // All seven click targets share this fragment's onClick, which switches on the view id.
        rlRufang.setOnClickListener(HipMaskFragment.this);
        rlShutong.setOnClickListener(HipMaskFragment.this);
        rlMaichong.setOnClickListener(HipMaskFragment.this);
        rlAnmo.setOnClickListener(HipMaskFragment.this);
        ivJian = view.findViewById(R.id.iv_jian);
        ivAction = view.findViewById(R.id.iv_action);
        ivJia = view.findViewById(R.id.iv_jia);
        ivJian.setOnClickListener(HipMaskFragment.this);
        ivAction.setOnClickListener(HipMaskFragment.this);
        ivJia.setOnClickListener(HipMaskFragment.this);
    }

    /**
     * Pauses music, if it is playing, when the view is torn down. The fragment object and its
     * EventBus registration remain until onDestroy.
     */
    @Override
    public void onDestroyView() {
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
        super.onDestroyView();
    }

    /**
     * Package-visible. Volley's RequestQueue runs the queued requests on its own dispatcher
     * threads, so adding to it does not block the main thread.
     */
    RequestQueue mQueue;

    /**
     * Queues the request that APPUtils builds from the context, the full mac string and type 8. It
     * runs once per view creation.
     */
    public void addData() {
        mQueue.add(APPUtils.addData(context, mac, 8));
    }

    /**
     * Queues the membrane request. The timer checks in onIndicateBus call it at 08:00 or 04:00
     * depending on the layout, once for each reading that matches.
     */
    public void addMembrane() {
        mQueue.add(APPUtils.addMembrane(context, mac, 8));
    }
}
