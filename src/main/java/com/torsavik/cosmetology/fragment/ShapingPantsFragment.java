/*
 * Drives a Bluetooth LE device of type 9 from a screen with three mode tiles, gear minus and plus
 * buttons, a start/stop button and a music checkbox. Each control edits one shared 20-byte command
 * frame, and BluetoothManage writes that frame to a GATT characteristic. Connection changes arrive
 * as sticky ConnectBus events, and a Handler applies them to the status label one second later.
 * Device notifications (IndicateBus) supply a timer and a battery reading that redraw the screen
 * and end a session. The run flag is shared with DevicesFragment.isRun, and the ZNYF-F or ZNYF
 * table choice depends on DevicesFragment.devicesBean.
 */
package com.torsavik.cosmetology.fragment;

import android.annotation.SuppressLint;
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
import com.torsavik.cosmetology.base.CustomConstants;
import com.torsavik.cosmetology.base.MyApplication;
import com.torsavik.cosmetology.bean.ConnectBus;
import com.torsavik.cosmetology.bean.DaoSession;
import com.torsavik.cosmetology.bean.DelDeviceBus;
import com.torsavik.cosmetology.bean.DeviceDataBean;
import com.torsavik.cosmetology.bean.IndicateBus;
import com.torsavik.cosmetology.bluetooth.BluetoothManage;
import com.torsavik.cosmetology.utils.APPUtils;
import com.torsavik.cosmetology.utils.DateUtil;
import com.torsavik.cosmetology.utils.Log;
import com.torsavik.cosmetology.utils.VoicePlayer;
import com.torsavik.cosmetology.widget.LoadingDialog;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShapingPantsFragment extends Fragment implements View.OnClickListener {
    /**
     * Connection state: 0 is fail, 1 connecting, 2 connected and 3 disconnected, going by the
     * labels chosen in initView and the Handler. It is set from the arguments first, then from
     * each ConnectBus.
     */
    private int state;
    private String mac;
    private ConnectBus connectBus;
    private Context context;
    private View view;
    private BleDevice bleDevice;
    private String TAG = "PleuraFragment";
    /**
     * Row index into the mode and gear tables: rl_rufang sets 0, rl_shutong 1 and rl_rounie 2.
     */
    private int model = 0;
    private boolean isRun = false;
    /**
     * Gear index from 0 to 15 into the gear tables; the label shows it plus one, so gear 0 reads
     * as 1.
     */
    private int speedGear = 0;
    private DeviceDataBean deviceDataBean;

    private RelativeLayout rlRufang, rlRounie, rlShutong;
    private ImageView ivXuanzeRufang, ivXuanzeRounie, ivXuanzeShutong;
    private CheckBox cbMusic;
    private TextView tvDianlang, tvDingshi, tvDangwei;
    private TextView tvBleConnect;
    private ImageView ivJian, ivAction, ivJia;
    private TextView tv_action;
    /**
     * Command frame that is sent whole on every write. Only byte 5 (0x01 running, 0x00 stopped),
     * byte 8 (gear value) and byte 9 (mode value) change here; the rest stay as initialised.
     */
    byte[] bytes = new byte[]{
            0x01, (byte) 0xfe, 0x00, 0x00, 0x23, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00
    };

    /**
     * Last timer minute and second, copied from bytes 8 and 9 of a type-9 notification.
     */
    byte minute;
    byte second;
    byte[] newBytes = new byte[]{
            0x00, 0x00, 0x00, 0x00
    };

    private boolean isHunhe = true;

    private DaoSession daoSession;

    private String date = DateUtil.getDate();

    private boolean isInsert = false;
    RequestQueue mQueue;

    /**
     * Stores the arguments in a Bundle so they survive re-creation of the fragment; ConnectBus
     * travels as a Parcelable.
     */
    public static ShapingPantsFragment newInstance(int state, String mac, ConnectBus connectBus) {
        ShapingPantsFragment fragment = new ShapingPantsFragment();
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
        // Without arguments, state stays 0 and mac and connectBus stay null.
        if (getArguments() != null) {
            state = getArguments().getInt("state");
            mac = getArguments().getString("mac");
            connectBus = getArguments().getParcelable("connectBus");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_shaping_paints, container, false);
        daoSession = ((MyApplication) getActivity().getApplication()).getDaoInstant();
        // The guard stops a second registration when the view is rebuilt, since only onDestroy
        // unregisters. A sticky ConnectBus can be delivered during register(), before initView has
        // found the views; onConnectBle touches views only through the delayed Handler.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        context = getContext();
        initView();
        // Notifications are only enabled for a type-9 connection that carries a device; otherwise
        // bleDevice stays null until a state-2 ConnectBus supplies one.
        if (connectBus != null && connectBus.getType() == 9) {
            bleDevice = connectBus.getBleDevice();
            if (bleDevice != null)
                BluetoothManage.getInstance().indicate(bleDevice, "00003868-0000-1000-8000-00805f9b34fb", "00003378-0000-1000-8000-00805f9b34fb", 9);
        }
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }
        // Runs after mQueue exists, because addData adds to the queue.
        addData();
        return view;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Selecting a mode always resets the gear to 0 and reloads bytes 9 and 8 from the
            // table for the current device name. This tile and rl_rounie write the frame at once,
            // even when stopped.
            case R.id.rl_rufang:
                isHunhe = false;
                model = 0;
                speedGear = 0;
                bytes[9] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNYF_F_MODEL[model] : CustomConstants.ZNYF_MODEL[model];
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNYF_F_BYTES[model][speedGear] : CustomConstants.ZNYF_BYTES[model][speedGear];
                tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                ivXuanzeRufang.setVisibility(View.VISIBLE);
                ivXuanzeRounie.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);

                break;

            case R.id.rl_rounie:
                isHunhe = false;
                model = 2;
                speedGear = 0;
                bytes[9] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNYF_F_MODEL[model] : CustomConstants.ZNYF_MODEL[model];
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNYF_F_BYTES[model][speedGear] : CustomConstants.ZNYF_BYTES[model][speedGear];
                tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeRounie.setVisibility(View.VISIBLE);
                ivXuanzeShutong.setVisibility(View.GONE);

                break;

            // Unlike the other two tiles, this one only writes while running. When stopped the new
            // bytes stay in the frame and go out with the next write.
            case R.id.rl_shutong:
                isHunhe = false;
                model = 1;
                speedGear = 0;
                bytes[9] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNYF_F_MODEL[model] : CustomConstants.ZNYF_MODEL[model];
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNYF_F_BYTES[model][speedGear] : CustomConstants.ZNYF_BYTES[model][speedGear];
                tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
                if (isRun)
                    BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeRounie.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.VISIBLE);
                break;

            case R.id.iv_jian:
                // The early return at gear 0 means the wrap to 15 below is never reached. Example:
                // gear 3 becomes 2 and the label reads 3.
                if (speedGear == 0)
                    return;
                speedGear--;
                if (speedGear < 0)
                    speedGear = 15;
                tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));

                bytes[8] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNYF_F_BYTES[model][speedGear] : CustomConstants.ZNYF_BYTES[model][speedGear];
                if (isRun)
                    BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);

                break;

            case R.id.iv_jia:
                // Returns at 15, so the modulo never wraps: gear 14 becomes 15 and the label reads
                // 16.
                if (speedGear == 15)
                    return;
                speedGear++;
                speedGear %= 16;
                tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));

                bytes[8] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNYF_F_BYTES[model][speedGear] : CustomConstants.ZNYF_BYTES[model][speedGear];
                // While stopped the gear change only updates the frame and label; nothing is sent.
                if (isRun)
                    BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);

                break;
            case R.id.iv_action:
                // Both bytes are refreshed before either branch, so the stop frame carries the
                // current mode and gear.
                bytes[9] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNYF_F_MODEL[model] : CustomConstants.ZNYF_MODEL[model];
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNYF_F_BYTES[model][speedGear] : CustomConstants.ZNYF_BYTES[model][speedGear];
                if (!isRun) {
                    bytes[5] = 0x01;
                    // Starting always drops back to gear 0, so a gear chosen while stopped is
                    // discarded and bytes 8 and 9 are looked up again.
                    speedGear = 0;
                    isRun = true;
                    DevicesFragment.isRun = true;

                    bytes[9] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNYF_F_MODEL[model] : CustomConstants.ZNYF_MODEL[model];
                    bytes[8] = DevicesFragment.devicesBean.getDName().equals("ZNYF-F") ? CustomConstants.ZNYF_F_BYTES[model][speedGear] : CustomConstants.ZNYF_BYTES[model][speedGear];
                    tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));

                    tv_action.setText(getString(R.string.stop));
                    ivAction.setImageDrawable(context.getDrawable(R.mipmap.home_but_y997_def));
                    // Changing the checkbox runs its listener from initView, which starts the
                    // voice player; unchecking it on stop pauses playback the same way.
                    cbMusic.setChecked(true);
                    BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);

                } else {
                    // Stopping sends the same frame with byte 5 cleared and leaves the gear
                    // unchanged.
                    bytes[5] = 0x00;
                    DevicesFragment.isRun = false;
                    isRun = false;

                    tv_action.setText(getString(R.string.action));
                    ivAction.setImageDrawable(context.getDrawable(R.mipmap.home_but_y66_def));
                    cbMusic.setChecked(false);
                    BluetoothManage.getInstance().write(bleDevice, "00002687-0000-1000-8000-00805f9b34fb", "00002967-0000-1000-8000-00805f9b34fb", bytes);

                }
                break;

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelDeviceBus(DelDeviceBus delDeviceBus) {
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onConnectBle(ConnectBus connectBus) {
        // The event's own ConnectBus shadows the field, which is not updated here; only state and,
        // for state 2, bleDevice change.
        state = connectBus.getState();
        switch (state) {
            case 0:
                isRun = false;
                // Each label update is delayed 1000 ms through the Handler. State 0 clears the run
                // flag at once, and the Handler clears it again when the message arrives.
                handler.sendEmptyMessageDelayed(0, 1000);
                break;

            case 1:
                handler.sendEmptyMessageDelayed(1, 1000);
                break;

            case 2:
                handler.sendEmptyMessageDelayed(2, 1000);
                // A state-2 event for another device type still schedules the connected label but
                // does not replace bleDevice.
                if (connectBus.getType() != 9)
                    return;
                bleDevice = connectBus.getBleDevice();
                // Notifications must be enabled again on each new connection, or no IndicateBus of
                // type 9 arrives for this screen.
                if (bleDevice != null)
                    BluetoothManage.getInstance().indicate(bleDevice, "00003868-0000-1000-8000-00805f9b34fb", "00003378-0000-1000-8000-00805f9b34fb", 9);
                break;

            case 3:
                handler.sendEmptyMessageDelayed(3, 1000);
                break;

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndicateBus(IndicateBus indicateBus) {
        if (indicateBus.getType() != 9)
            return;
        byte[] characteristicChanged = indicateBus.getCharacteristicChanged();
        // Logged before the null check; Arrays.toString prints "null" for a null array.
        Log.e(TAG, Arrays.toString(characteristicChanged));
        if (characteristicChanged == null)
            return;
        // The notification needs at least 16 bytes, because bytes 8, 9 and 15 are read.
        minute = characteristicChanged[8];
        second = characteristicChanged[9];

        // Battery percentage from byte 15, capped at 41
        int progress;
        byte batteryReading = characteristicChanged[15] <= 41 ? characteristicChanged[15] : 41;
        // The result is truncated toward zero. Example: a reading of 37 gives (3.7 - 3.3) / 0.8 *
        // 100 = 50. The cap keeps the figure from going above 100, while readings below 33 give a
        // negative figure, which picks the lowest icon.
        progress = (int) ((batteryReading / 10.0 - 3.3) / 0.8 * 100);

        Drawable drawable = getResources().getDrawable(R.mipmap.home_but_y252_def);
        // Picks one of four icons in 25-point bands; the y252 default only remains for values the
        // bands do not cover.
        if (progress <= 25) {
            drawable = getResources().getDrawable(R.mipmap.home_but_y22_def);
        }
        if (progress > 25 && progress <= 50) {
            drawable = getResources().getDrawable(R.mipmap.home_but_y232_def);
        }
        if (progress > 50 && progress <= 75) {
            drawable = getResources().getDrawable(R.mipmap.home_but_y212_def);
        }

        if (progress > 75 && progress <= 100) {
            drawable = getResources().getDrawable(R.mipmap.home_but_y252_def);
        }

        tvDianlang.setCompoundDrawablePadding(10);
        // Bounds are needed because setCompoundDrawables, unlike the intrinsic-bounds variant,
        // draws nothing without them. The icon is shrunk by 20 px in width and 35 px in height.
        drawable.setBounds(0, 0, drawable.getMinimumWidth() - 20, drawable.getMinimumHeight() - 35);
        tvDianlang.setCompoundDrawables(null, drawable, null, null);
        tvDianlang.setText(progress + "%");

        // Pads single digits, so 4 minutes and 7 seconds shows as 04:07.
        String minuteStr = minute < 10 ? "0" + minute : minute + "";
        String secondStr = second < 10 ? "0" + second : second + "";
        tvDingshi.setText(minuteStr + ":" + secondStr);

        // A reading of 15 minutes marks the session as running here. At 00:01 the run flags
        // clear, any voice playback stops and the button goes back to start.
        if (minute == 15) {
            isRun = true;
        } else if (minute == 4 && second == 0) {
            addMembrane();
        } else if (minute == 0 && second == 1) {
            DevicesFragment.isRun = false;
            if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                VoicePlayer.getVoicePlayer(context).pause();
                VoicePlayer.getVoicePlayer(context).stop();
            }
            // The frame is cleared locally but not written, since the device timer has already run
            // out.
            bytes[5] = 0x00;
            isRun = false;
            tv_action.setText(getString(R.string.action));
            ivAction.setImageDrawable(context.getDrawable(R.mipmap.home_but_y66_def));
            cbMusic.setChecked(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register in onCreateView. The Handler can still hold delayed messages when
        // this runs.
        EventBus.getDefault().unregister(this);
    }

    private void initView() {

        cbMusic = view.findViewById(R.id.cb_music);
        // The listener also fires when other code calls setChecked with a new value, which is how
        // start, stop and disconnect control playback.
        cbMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    VoicePlayer.getVoicePlayer(context).play();
                } else {
                    if (VoicePlayer.getVoicePlayer(context).isPlaying())
                        VoicePlayer.getVoicePlayer(context).pause();
                }
            }
        });

        tvBleConnect = view.findViewById(R.id.tv_ble_connect);
        tvBleConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while connected; in every other state a tap starts a new connection
                // attempt.
                if (state == 2)
                    return;
                // The mac string can hold several addresses joined by "@", and a connection is
                // attempted for each one. Each iteration closes DevicesFragment.loadingDialog
                // and replaces it with a new dialog.
                String[] macs = ShapingPantsFragment.this.mac.split("@");
                for (String address : macs) {
                    if (DevicesFragment.loadingDialog != null) {
                        DevicesFragment.loadingDialog.dismiss();
                    }
                    DevicesFragment.loadingDialog = new LoadingDialog(getActivity(), getString(R.string.connecting), R.mipmap.loading);
                    DevicesFragment.loadingDialog.show();
                    // The dialog is shown even when a connection is already in progress; only the
                    // connect call is skipped then.
                    if (!DevicesFragment.isConnecting)
                        BluetoothManage.getInstance().connectBle(address, 9);
                }
            }
        });
        // Sets the initial label from the argument state. Later changes arrive through
        // onConnectBle and the Handler.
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
        tvDangwei.setText(String.format(getString(R.string.dangwei), (speedGear + 1)));
        ivXuanzeRufang = view.findViewById(R.id.iv_xuanze_rufang);
        ivXuanzeRounie = view.findViewById(R.id.iv_xuanze_rounie);
        ivXuanzeShutong = view.findViewById(R.id.iv_xuanze_shutong);
        rlRufang = view.findViewById(R.id.rl_rufang);
        rlRounie = view.findViewById(R.id.rl_rounie);
        rlShutong = view.findViewById(R.id.rl_shutong);
        rlRufang.setOnClickListener(this);
        rlRounie.setOnClickListener(this);
        rlShutong.setOnClickListener(this);

        ivJian = view.findViewById(R.id.iv_jian);
        ivAction = view.findViewById(R.id.iv_action);
        ivJia = view.findViewById(R.id.iv_jia);
        ivJian.setOnClickListener(this);
        ivAction.setOnClickListener(this);
        ivJia.setOnClickListener(this);

    }

    /**
     * Receives the delayed messages posted by onConnectBle; msg.what carries the connection state.
     * The getContext() checks cover a fragment that has been detached before the message arrives,
     * because getString needs an attached context.
     */
    Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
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
                    // A disconnect resets the run state like a stop but sends no frame, and
                    // unchecking the box pauses the voice.
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.dis_connected));
                    isRun = false;
                    tv_action.setText(getContext() == null ? "" : getString(R.string.action));
                    DevicesFragment.isRun = false;
                    ivAction.setImageDrawable(context.getDrawable(R.mipmap.home_but_y66_def));
                    cbMusic.setChecked(false);
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    public void onDestroyView() {
        // Pauses playback before the views go away, since the checkbox that drives the player is
        // part of the destroyed view.
        if (VoicePlayer.getVoicePlayer(context).isPlaying())
            VoicePlayer.getVoicePlayer(context).pause();
        super.onDestroyView();
    }

    /**
     * Builds the request in APPUtils from the mac string and device type 9 and hands it to the
     * Volley queue, which sends it asynchronously.
     */
    public void addData() {
        mQueue.add(APPUtils.addData(context, ShapingPantsFragment.this.mac, 9));
    }

    /**
     * Same pattern as addData with the APPUtils.addMembrane request; called from onIndicateBus
     * when the timer reads 04:00.
     */
    public void addMembrane() {
        mQueue.add(APPUtils.addMembrane(context, ShapingPantsFragment.this.mac, 9));
    }
}
