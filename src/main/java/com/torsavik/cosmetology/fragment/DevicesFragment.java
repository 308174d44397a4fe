/*
 * Shows the user's saved beauty devices one page per device, keeps a Bluetooth LE link to the
 * selected one, and lets the user switch, add or chart devices. initData reads the device table
 * from the DaoSession, picks the current device from the MAC and type stored after the last
 * connection, starts connecting, and rebuilds the pager. EventBus events drive most changes:
 * connection state updates, a device being added or chosen, and a device being deleted. The static
 * flags isConnect, isConnecting, isRun and isScan, and the static devicesBean, are shared with
 * other classes and are updated here from those events. A broadcast receiver and a Handler trigger
 * a fresh scan when Bluetooth comes on or a link is dropping, and pause or resume voice playback
 * with the screen.
 */
package com.torsavik.cosmetology.fragment;

import android.animation.Animator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.activity.AddDeviceActivity;
import com.torsavik.cosmetology.activity.ChartActivity;
import com.torsavik.cosmetology.activity.HelpActivity;
import com.torsavik.cosmetology.activity.LoginActivity;
import com.torsavik.cosmetology.adapter.FragemntViewPagerFragmentAdapter;
import com.torsavik.cosmetology.base.HomeDevicesAdapter;
import com.torsavik.cosmetology.base.MyApplication;
import com.torsavik.cosmetology.bean.ConnectBus;
import com.torsavik.cosmetology.bean.DaoSession;
import com.torsavik.cosmetology.bean.DelDeviceBus;
import com.torsavik.cosmetology.bean.DevicesBean;
import com.torsavik.cosmetology.bean.SendDeviceBean;
import com.torsavik.cosmetology.bluetooth.BluetoothManage;
import com.torsavik.cosmetology.utils.AnimUtil;
import com.torsavik.cosmetology.utils.DensityUtils;
import com.torsavik.cosmetology.utils.SPUtils;
import com.torsavik.cosmetology.utils.SharedPreferencesUtil;
import com.torsavik.cosmetology.utils.VoicePlayer;
import com.torsavik.cosmetology.view.MyViewPager;
import com.torsavik.cosmetology.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设备列表展示
 */
public class DevicesFragment extends Fragment {

    /**
     * Both ends of the window-dimming animation run by toggleBright: 0.7 is the dimmed alpha and 1
     * is fully opaque; DURATION is in milliseconds.
     */
    private static final float START_ALPHA = 0.7f;
    private static final float END_ALPHA = 1f;
    private static final long DURATION = 500;

    /**
     * Child fragment manager, so the per-device pages in the pager belong to this fragment rather
     * than to the activity.
     */
    private FragmentManager mFragmentManager;
    private Context context;
    /**
     * Created once and kept until unregisterBluetoothReceiver sets it back to null, so registering
     * twice reuses the same receiver object.
     */
    private BluetoothStateBroadcastReceive mReceive;

    /**
     * 静态变量
     */
    public static boolean isConnect = false;//蓝牙是否连接中
    /**
     * True from the "connecting" state (1) through "connected" (2); cleared on states 0 and 3 in
     * onConnectBle.
     */
    public static boolean isConnecting = false;//是否连接中
    private ImageView iv_xiala;
    /**
     * Set just before BleManager.scan starts in scanBle and cleared only in onScanFinished.
     */
    public static boolean isScan = false;//是否正在扫描设备
    /**
     * Read by the receiver on screen-on to decide whether to resume the VoicePlayer; every
     * connection state handled here sets it to false.
     */
    public static boolean isRun = false;//设备是否在运行中
    /**
     * Last state code from a ConnectBus event (0 to 3, see onConnectBle); it is copied into every
     * page's arguments when initData rebuilds the pager.
     */
    private int state;

    /**
     * Last alpha written to the activity window by toggleBright; ranges from 0.7 to 1.
     */
    private float bgAlpha = 1f;//蒙版背景透明度
    /**
     * False while the window is at full brightness, true while dimmed; flipped at the end of each
     * toggleBright animation and read by the next one to pick the direction.
     */
    private boolean bright = false;//是否播放完成动画
    private MyViewPager devicesViewpager;
    private PopupWindow mPopupWindow;
    private TextView btnDevices;
    private RelativeLayout rl_no_devices;
    private ImageView ivAddDevice;
    private Button btnAddDevices;
    /**
     * Device currently in use, static so other classes can read it; null when the table holds no
     * devices.
     */
    public static DevicesBean devicesBean;//当前使用设备
    /**
     * Copy of every row in the DevicesBean table, in query order; the pager pages and the popup
     * list rows use the same order, so a popup position doubles as a page index.
     */
    private List<DevicesBean> mList = new ArrayList<>();
    /**
     * Static and only dismissed here, on connection states 0 and 2.
     */
    public static LoadingDialog loadingDialog;
    /**
     * One entry per connection reported as connected (state 2); cleared on delete and on switching
     * to any device whose type is not 3, so a type-3 device can collect several links.
     */
    public ArrayList<ConnectBus> connectBleList = new ArrayList<>();//蓝牙信息
    private AnimUtil animUtil;
    private DaoSession daoSession;
    private View view;
    /**
     * Whether the first two agreement checkboxes in the clause dialog are ticked; confirm saves
     * the agreement only when both are true.
     */
    boolean yhxyChecked = false;
    boolean yszcChecked = false;
    int userYear = 0;
    private ImageView iv_chart;

    /**
     * Plain factory with no arguments; everything the fragment needs is read from storage and
     * events after creation.
     */
    public static DevicesFragment newInstance() {
        return new DevicesFragment();
    }

    /**
     * Registers for events, the Bluetooth receiver and the views before returning the layout;
     * onResume then runs initData, which relies on the views found in initView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_devices, container, false);
        // 注册EventBus; onDestroy unregisters, so a view built again finds it registered
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The DaoSession comes from the application object, so the device table is shared with the
        // rest of the app.
        daoSession = ((MyApplication) getActivity().getApplication()).getDaoInstant();
        mFragmentManager = getChildFragmentManager();
        animUtil = new AnimUtil();
        // The activity is kept as context; the receiver is registered on it and unregistered
        // through getActivity() in onDestroy, so both calls target the same activity.
        context = getActivity();
        // Sets up the "agreed" preference file before initData and the clause dialog read and
        // write the agreement flag through the static getData and putData.
        SharedPreferencesUtil.getInstance(context, "agreed");
        // Registering here, before initView, means screen and Bluetooth broadcasts can arrive as
        // soon as the view exists.
        registerBluetoothReceiver();
        initView();
        return view;
    }

    /**
     * While connected the pager is left alone on resume; otherwise initData reloads the device
     * list, rebuilds all pages and starts connecting again.
     */
    @Override
    public void onResume() {
        if (!isConnect)
            initData();
        super.onResume();
    }

    /**
     * 注册蓝牙监听的广播
     */
    private void registerBluetoothReceiver() {
        // Reuses an existing receiver so a second registration does not create a second instance.
        if (mReceive == null) {
            mReceive = new BluetoothStateBroadcastReceive();
        }
        // One filter covers Bluetooth adapter state, ACL link up and down, two further Bluetooth
        // action strings, and screen on/off; the receiver only acts on the adapter state change
        // and the two screen actions.
        IntentFilter filter = new IntentFilter();
        // 蓝牙状态改变
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // 蓝牙设备连接
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        // 蓝牙设备断开
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // 蓝牙关闭
        filter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
        // 蓝牙开启
        filter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
        //屏幕亮
        filter.addAction(Intent.ACTION_SCREEN_ON);
        //屏幕灭
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered on the activity context, so broadcasts keep arriving until onDestroy
        // unregisters them.
        context.registerReceiver(mReceive, filter);
    }

    /**
     * Rebuilds the whole device screen from the database: shows the agreement dialog if needed,
     * chooses the current device, starts connecting to it when not connected, creates one page per
     * device, sets the chart icon and selects the current page. With an empty table it shows the
     * "no devices" layout and clears devicesBean.
     */
    private void initData() {
        // A stored value of 0, also the default when nothing was saved, means the terms were never
        // accepted; showClauseDialog itself makes sure only one dialog is ever built.
        if ((int) SharedPreferencesUtil.getData("agreed", 0) == 0) {
            showClauseDialog();
        }
        // New fragment instances are created on every call, so each page starts again from the
        // arguments built below.
        List<Fragment> fragments = new ArrayList<>();
        mList.clear();
        // Clears first so reloading after an add or delete does not duplicate entries.
        mList.addAll(daoSession.queryBuilder(DevicesBean.class).list());
        // The dropdown arrow is pointless with zero or one device; the click handlers in initView
        // apply the same size check.
        if (mList.size() <= 1) {
            iv_xiala.setVisibility(View.GONE);
        } else {
            iv_xiala.setVisibility(View.VISIBLE);
        }
        if (mList != null && mList.size() != 0) {
            int currentItem = 0;
            // Written in onConnectBle when a link reaches state 2, so this picks the device that
            // was connected last.
            String mac = (String) SPUtils.get(context, "KEY_DEVICE_MAC", "");
            int deviceChild = (int) SPUtils.get(context, "KEY_DEVICE_TYPE", 0);
            // Any non-empty saved MAC takes this branch; if no entry matches, devicesBean keeps
            // its previous value and the first page is selected.
            if (mac != null && !mac.equals("")) {
                for (int m = 0; m < mList.size(); m++) {
                    DevicesBean device = mList.get(m);
                    // The saved MAC is a single address while the device entry may list several,
                    // hence contains rather than equals. The device type must also match. There is
                    // no break, so the last matching entry wins and currentItem becomes its page
                    // index.
                    if (device.getDeviceMac().contains(mac) && deviceChild == device.getDeviceType()) {
                        //上次使用的设备型号
                        devicesBean = device;
                        currentItem = m;
                        rl_no_devices.setVisibility(View.GONE);
                        devicesViewpager.setVisibility(View.VISIBLE);
                        btnDevices.setText(devicesBean.getDeviceName());
                        if (!isConnect) {
                            // A device entry can hold several Bluetooth addresses joined by "@",
                            // for example "A@B" becomes two connectBle calls, one per address;
                            // skipped while already connected so resuming does not reconnect.
                            for (String address : devicesBean.getDeviceMac().split("@")) {
                                BluetoothManage.getInstance().connectBle(address, device.getDeviceType());
                            }
                        }
                    }
                }
            } else {
                //默认使用第一个设备
                devicesBean = mList.get(0);
                // With no saved MAC the first stored device becomes current and its page, index 0,
                // is shown.
                currentItem = 0;
                rl_no_devices.setVisibility(View.GONE);
                devicesViewpager.setVisibility(View.VISIBLE);
                btnDevices.setText(devicesBean.getDeviceName());
                if (!isConnect) {
                    for (String address : devicesBean.getDeviceMac().split("@")) {
                        BluetoothManage.getInstance().connectBle(address, devicesBean.getDeviceType());
                    }
                }

            }
            // Builds pages in the same order as mList so that page j belongs to device j; only
            // types 0 to 14 add a page.
            for (int j = 0; j < mList.size(); j++) {
                DevicesBean device = mList.get(j);

                // Every page gets the connection state and the device MAC string; all types except
                // 3 receive only the first stored connection, or null before any link is made.
                switch (device.getDeviceType()) {
                    case 0://面罩
                        MaskFragment maskFragment = new MaskFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("connectBus", connectBleList.size() > 0 ? connectBleList.get(0) : null);
                        bundle.putInt("state", state);
                        bundle.putString("mac", device.getDeviceMac());
                        maskFragment.setArguments(bundle);
                        fragments.add(maskFragment);
                        break;
                    case 1://冰夹
                        PleuraFragment pleuraFragment = new PleuraFragment();
                        Bundle bundle2 = new Bundle();
                        bundle2.putInt("state", state);
                        bundle2.putString("mac", device.getDeviceMac());
                        bundle2.putParcelable("connectBus", connectBleList.size() > 0 ? connectBleList.get(0) : null);
                        pleuraFragment.setArguments(bundle2);
                        fragments.add(pleuraFragment);
                        break;
                    case 2://腹膜
                        PeritoneumFragment peritoneumFragment = new PeritoneumFragment();
                        Bundle bundle3 = new Bundle();
                        bundle3.putInt("state", state);
                        bundle3.putString("mac", device.getDeviceMac());
                        bundle3.putParcelable("connectBus", connectBleList.size() > 0 ? connectBleList.get(0) : null);
                        peritoneumFragment.setArguments(bundle3);
                        fragments.add(peritoneumFragment);
                        break;
                    case 3://胸贴
                        ChestStickerFragment chestStickerFragment = new ChestStickerFragment();
                        Bundle bundle4 = new Bundle();
                        bundle4.putInt("state", state);
                        bundle4.putString("mac", device.getDeviceMac());
                        // Type 3 is the only page that receives the whole connection list,
                        // matching onSendDeviceBean, which keeps the list for this type.
                        bundle4.putParcelableArrayList("connectBus", connectBleList);
                        chestStickerFragment.setArguments(bundle4);
                        fragments.add(chestStickerFragment);
                        break;
                    case 4://眼贴
                        EyeMaskFragment eyeMaskFragment = new EyeMaskFragment();
                        Bundle bundle5 = new Bundle();
                        bundle5.putParcelable("connectBus", connectBleList.size() > 0 ? connectBleList.get(0) : null);
                        bundle5.putInt("state", state);
                        bundle5.putString("mac", device.getDeviceMac());
                        eyeMaskFragment.setArguments(bundle5);
                        fragments.add(eyeMaskFragment);
                        break;
                    case 5://腰背私密膜
                        PrivateFilmFragment privateFilmFragment = new PrivateFilmFragment();
                        Bundle bundle6 = new Bundle();
                        bundle6.putParcelable("connectBus", connectBleList.size() > 0 ? connectBleList.get(0) : null);
                        bundle6.putInt("state", state);
                        bundle6.putString("mac", device.getDeviceMac());
                        privateFilmFragment.setArguments(bundle6);
                        fragments.add(privateFilmFragment);
                        break;
                    case 6://颈肩贴
                        ShoulderNeckFragment shoulderNeckFragment = new ShoulderNeckFragment();
                        Bundle bundle7 = new Bundle();
                        bundle7.putParcelable("connectBus", connectBleList.size() > 0 ? connectBleList.get(0) : null);
                        bundle7.putInt("state", state);
                        bundle7.putString("mac", device.getDeviceMac());
                        shoulderNeckFragment.setArguments(bundle7);
                        fragments.add(shoulderNeckFragment);
                        break;
                    case 7://腰背热敷膜
                        WaistFilmFragment waistFilmFragment = new WaistFilmFragment();
                        Bundle bundle8 = new Bundle();
                        bundle8.putParcelable("connectBus", connectBleList.size() > 0 ? connectBleList.get(0) : null);
                        bundle8.putInt("state", state);
                        bundle8.putString("mac", device.getDeviceMac());
                        waistFilmFragment.setArguments(bundle8);
                        fragments.add(waistFilmFragment);
                        break;
                    case 8://臀膜
                        HipMaskFragment hipMaskFragment = new HipMaskFragment();
                        Bundle bundle9 = new Bundle();
                        bundle9.putParcelable("connectBus", connectBleList.size() > 0 ? connectBleList.get(0) : null);
                        bundle9.putInt("state", state);
                        bundle9.putString("mac", device.getDeviceMac());
                        hipMaskFragment.setArguments(bundle9);
                        fragments.add(hipMaskFragment);
                        break;
                    case 9://塑形裤
                        ShapingPantsFragment shapingPantsFragment = new ShapingPantsFragment();
                        Bundle bundle10 = new Bundle();
                        bundle10.putParcelable("connectBus", connectBleList.size() > 0 ? connectBleList.get(0) : null);
                        bundle10.putInt("state", state);
                        bundle10.putString("mac", device.getDeviceMac());
                        shapingPantsFragment.setArguments(bundle10);
                        fragments.add(shapingPantsFragment);
                        break;
                    case 10://人光内衣
                        BeautyBraFragment braFragment = new BeautyBraFragment();
                        Bundle bundle11 = new Bundle();
                        bundle11.putParcelable("connectBus", connectBleList.size() > 0 ? connectBleList.get(0) : null);
                        bundle11.putInt("state", state);
                        bundle11.putString("mac", device.getDeviceMac());
                        braFragment.setArguments(bundle11);
                        fragments.add(braFragment);
                        break;
                    case 11://魔力坐垫
                        UnderwearFragment underwearFragment = new UnderwearFragment();
                        Bundle bundle12 = new Bundle();
                        bundle12.putParcelable("connectBus", connectBleList.size() > 0 ? connectBleList.get(0) : null);
                        bundle12.putInt("state", state);
                        bundle12.putString("mac", device.getDeviceMac());
                        underwearFragment.setArguments(bundle12);
                        fragments.add(underwearFragment);
                        break;
                    case 12://水润腰带
                        MagicBeltFragment magicBeltFragment = new MagicBeltFragment();
                        Bundle bundle13 = new Bundle();
                        bundle13.putParcelable("connectBus", connectBleList.size() > 0 ? connectBleList.get(0) : null);
                        bundle13.putInt("state", state);
                        bundle13.putString("mac", device.getDeviceMac());
                        magicBeltFragment.setArguments(bundle13);
                        fragments.add(magicBeltFragment);
                        break;
                    case 13://膝膜
                        KneeMembraneFragment kneeMembraneFragment = new KneeMembraneFragment();
                        Bundle bundle14 = new Bundle();
                        bundle14.putParcelable("connectBus", connectBleList.size() > 0 ? connectBleList.get(0) : null);
                        bundle14.putInt("state", state);
                        bundle14.putString("mac", device.getDeviceMac());
                        kneeMembraneFragment.setArguments(bundle14);
                        fragments.add(kneeMembraneFragment);
                        break;
                    case 14://足膜
                        FootMaskFragment footMaskFragment = new FootMaskFragment();
                        Bundle bundle15 = new Bundle();
                        bundle15.putParcelable("connectBus", connectBleList.size() > 0 ? connectBleList.get(0) : null);
                        bundle15.putInt("state", state);
                        bundle15.putString("mac", device.getDeviceMac());
                        footMaskFragment.setArguments(bundle15);
                        fragments.add(footMaskFragment);
                        break;
                }
            }
            // The chart button is shown for types 0, 1, 2, 4, 5, 6, 7, 8, 13 and 14 and hidden for
            // 3, 9, 10, 11 and 12; any other type leaves its visibility unchanged. For example,
            // type 9 hides it, so tapping the chart area does nothing.
            switch (devicesBean.getDeviceType()) {//type
                case 0://面罩
                    iv_chart.setVisibility(View.VISIBLE);

                    break;
                case 1://冰夹
                    iv_chart.setVisibility(View.VISIBLE);
                    break;
                case 2://腹膜
                    iv_chart.setVisibility(View.VISIBLE);

                    break;
                case 3://胸贴
                    iv_chart.setVisibility(View.GONE);
                    break;
                case 4://眼贴
                    iv_chart.setVisibility(View.VISIBLE);
                    break;
                case 5://腰背私密膜
                    iv_chart.setVisibility(View.VISIBLE);
                    break;
                case 6://颈肩贴
                    iv_chart.setVisibility(View.VISIBLE);

                    break;
                case 7://腰背热敷膜
                    iv_chart.setVisibility(View.VISIBLE);
                    break;
                case 8://臀膜
                    iv_chart.setVisibility(View.VISIBLE);
                    break;
                case 9://塑形裤
                    iv_chart.setVisibility(View.GONE);

                    break;
                case 10://人光内衣
                    iv_chart.setVisibility(View.GONE);
                    break;
                case 11://魔力坐垫
                    iv_chart.setVisibility(View.GONE);
                    break;
                case 12://水润腰带
                    iv_chart.setVisibility(View.GONE);
                    break;
                case 13://膝膜
                    iv_chart.setVisibility(View.VISIBLE);
                    break;
                case 14://足膜
                    iv_chart.setVisibility(View.VISIBLE);
                    break;
            }
            // A new adapter replaces the old one so the freshly built fragments are shown;
            // setCurrentItem must follow it, since the page index only exists once the adapter is
            // set.
            devicesViewpager.setAdapter(new FragemntViewPagerFragmentAdapter(mFragmentManager, fragments));
            devicesViewpager.setCurrentItem(currentItem);
        } else {//未添加设备
            // No devices: the add-device layout is shown, the pager is hidden but keeps its space,
            // and devicesBean is cleared so the chart click and scanBle do nothing.
            rl_no_devices.setVisibility(View.VISIBLE);
            devicesViewpager.setVisibility(View.INVISIBLE);
            iv_chart.setVisibility(View.GONE);
            btnDevices.setText(R.string.app_name);
            devicesBean = null;
        }
    }

    /**
     * Handles a device chosen elsewhere. It becomes current before initData runs, but initData
     * still reselects from the saved MAC when one exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendDeviceBean(SendDeviceBean deviceBean) {
        devicesBean = deviceBean.getDevicesBean();

        // Switching to any type other than 3 drops old connection entries so the new pages do not
        // receive another device's link.
        if (devicesBean.getDeviceType() != 3)//不是胸贴都清空蓝牙连接集合
            connectBleList.clear();
        initData();
    }

    /**
     * After a delete the flag is reset first so initData reconnects to whichever device it selects
     * next.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelDeviceBus(DelDeviceBus delDeviceBus) {
        isConnect = false;
        connectBleList.clear();
        initData();
    }

    /**
     * 0.disconnected：设备断开
     * 1.connecting：连接中
     * 2.connected：已连接
     * 3.disconnecting：断开中
     *
     * @param bus bus
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onConnectBle(ConnectBus bus) {
        // Sticky subscription: EventBus delivers the last posted ConnectBus as soon as register()
        // runs in onCreateView, so a connection made before this fragment existed is still seen.
        // State 0 is disconnected, 1 connecting, 2 connected and 3 disconnecting.
        state = bus.getState();
        switch (state) {
            case 0://连接断开
                isConnecting = false;
                // Voice playback is paused on states 0, 1 and 3; state 2 leaves it as it is.
                if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                    VoicePlayer.getVoicePlayer(context).pause();
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                isConnect = false;
                isRun = false;
                break;
            case 1://连接中
                isConnecting = true;
                if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                    VoicePlayer.getVoicePlayer(context).pause();
                }
                isRun = false;
                isConnect = false;
                break;
            case 2://已连接
                isConnecting = true;
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                isConnect = true;
                isRun = false;

                // Each state-2 event appends, so repeated connects add one entry per event;
                // initData and onDelDeviceBus are where the list is emptied.
                connectBleList.add(bus);
                // These two keys are what initData reads to choose the current device on the next
                // start.
                SPUtils.put(context, "KEY_DEVICE_MAC", bus.getBleDevice().getMac());
                SPUtils.put(context, "KEY_DEVICE_TYPE", bus.getType());
                break;
            case 3://断开中
                isConnecting = false;
                if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                    VoicePlayer.getVoicePlayer(context).pause();
                }
                // State 3 queues message 0; the Handler then runs scanBle on the main thread to
                // look for the current device again.
                handler.sendEmptyMessage(0);
                isConnect = false;
                isRun = false;
                break;

        }
    }

    /**
     * Any message runs scanBle regardless of its what value; it is sent from onConnectBle on state
     * 3 and from the receiver when Bluetooth turns on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            scanBle();
        }
    };

    /**
     * Finds the views and sets click listeners; it must run before initData, which uses iv_xiala,
     * iv_chart, btnDevices, rl_no_devices and devicesViewpager.
     */
    private void initView() {
        // One PopupWindow is kept for the fragment's life; showPop replaces its content on every
        // opening.
        mPopupWindow = new PopupWindow(getContext());
        iv_chart = view.findViewById(R.id.iv_chart);
        iv_chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when no device is current, as after the last device is deleted.
                if (devicesBean != null) {
                    ChartActivity.launch(context, devicesBean.getDeviceMac(), devicesBean.getDeviceType());
                }
            }
        });
        btnDevices = view.findViewById(R.id.btn_devices);
        rl_no_devices = view.findViewById(R.id.rl_no_devices);
        devicesViewpager = view.findViewById(R.id.devices_viewpager);
        // The arrow and the device-name button open the same picker and both ignore taps with one
        // device or none.
        view.findViewById(R.id.iv_xiala).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mList == null || mList.size() <= 1) {
                    return;
                }


                // showPop opens the popup and toggleBright dims the window; dismissing the popup
                // calls toggleBright again to restore it.
                showPop();
                toggleBright();
            }
        });
        btnDevices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mList == null || mList.size() <= 1) {
                    return;
                }
                showPop();
                toggleBright();
            }
        });
        // Assigned after its listener is set up through a separate lookup of the same id; initData
        // needs this field for setting visibility.
        iv_xiala = view.findViewById(R.id.iv_xiala);

        // The small add icon and the large add button, shown when the list is empty, both go
        // through the same login check.
        ivAddDevice = view.findViewById(R.id.iv_add_device);
        ivAddDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLogin();
            }
        });
        btnAddDevices = view.findViewById(R.id.btn_add_devices);
        btnAddDevices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLogin();
            }
        });
    }

    /**
     * Opens the add-device screen only when a stored token is present; otherwise the login screen
     * opens and nothing else happens.
     */
    private void checkLogin() {
        String token = (String) SPUtils.get(requireContext(), "", "");

        if (token.isEmpty()) {
            LoginActivity.launch(requireContext());
            return;
        }

        AddDeviceActivity.launch(getContext());
    }

    /**
     * Shows the device picker under the device-name button; picking another device disconnects,
     * stops playback, moves the pager and connects to the new device's addresses.
     */
    private void showPop() {

        //实例化一个contentView

        mPopupWindow.setContentView(LayoutInflater.from(getContext()).inflate(R.layout.pop_devices, null));


        //设置宽度
        mPopupWindow.setWidth(DensityUtils.dp2px(context, 180));
        //设置高度
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 点击外部popueWindow消失
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // A background drawable, focusable and outside-touchable together let a tap outside the
        // popup dismiss it.
        mPopupWindow.setAnimationStyle(R.style.pop_add);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);

        mPopupWindow.showAsDropDown(btnDevices, 0, 0);
        // Every dismissal, whether by outside tap or by picking a row, runs toggleBright to undo
        // the dimming started when the popup opened.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            //在dismiss中恢复透明度

            @Override
            public void onDismiss() {
                toggleBright();
            }
        });
        // The adapter is built over mList itself, so row positions match pager pages.
        ListView listView = mPopupWindow.getContentView().findViewById(R.id.listView1);
        HomeDevicesAdapter deviceAdapter = new HomeDevicesAdapter(getActivity(), mList);
        listView.setAdapter(deviceAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the device that is already current only leaves the popup open and
                // changes nothing; the comparison is on the full MAC string.
                if (devicesBean.getDeviceMac().equals(mList.get(position).getDeviceMac())) {
                    return;
                }
                // The old link is dropped only when connected; a device still connecting is not
                // disconnected here.
                if (isConnect) {
                    BluetoothManage.getInstance().disConnect();
                }
                // Playback is stopped rather than paused, since it belonged to the previous
                // device.
                VoicePlayer.getVoicePlayer(context).stop();
                devicesBean = mList.get(position);
                if (devicesBean != null) {
                    btnDevices.setText(devicesBean.getDeviceName());
                    devicesViewpager.setCurrentItem(position);
                    // Connects every "@"-separated address of the newly chosen device, as initData
                    // does.
                    for (String address : devicesBean.getDeviceMac().split("@")) {
                        BluetoothManage.getInstance().connectBle(address, devicesBean.getDeviceType());
                    }
                }
                // Dismissal also triggers the dismiss listener, which brightens the window again.
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * Stays non-null once built, even after dismissal, so the guard in showClauseDialog allows at
     * most one agreement dialog per fragment instance.
     */
    Dialog clauseDialog;

    /**
     * Builds the terms dialog: a web page, two checkboxes that must both be ticked before confirm
     * saves the agreement, a third checkbox not used in that check, and a cancel button that
     * closes the app.
     */
    private void showClauseDialog() {
        View clause_layout = LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_clause, null);
        // The layout is inflated before this check, so a repeated call still inflates once but
        // returns without showing anything.
        if (clauseDialog != null) return;

        // show() is needed before getWindow attributes apply; the width and background are set on
        // the window afterwards.
        clauseDialog = new AlertDialog.Builder(getContext()).setView(clause_layout).show();
        Window clauseWindow = clauseDialog.getWindow();
        WindowManager.LayoutParams clauseWindowParams = clauseWindow.getAttributes();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Integer arithmetic runs before rounding: a 1080-pixel wide screen gives 1080 * 9 / 10 =
        // 972 pixels for the dialog.
        clauseWindowParams.width = Math.round(width * 9 / 10);
        clauseDialog.getWindow().setAttributes(clauseWindowParams);
        clauseDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        WebView clauseWebView = clause_layout.findViewById(R.id.webUserView);
        initWebView(clauseWebView);
        clauseWebView.loadUrl("https://app.example/doc/image/first-login.html");
        CheckBox cbReadingClause = clause_layout.findViewById(R.id.checkBox);
        CheckBox cbReadingClause2 = clause_layout.findViewById(R.id.checkBox2);
        CheckBox cbReadingClause3 = clause_layout.findViewById(R.id.checkBox3);
        Button btnReadingConfirm = clause_layout.findViewById(R.id.clause_submit);
        Button btnReadingCancel = clause_layout.findViewById(R.id.clause_cancel);

        LinearLayout checkbox3_view = clause_layout.findViewById(R.id.checkBox3_view);

        TextView checkBoxText = clause_layout.findViewById(R.id.checkBox_text);
        LinearLayout webview_view = clause_layout.findViewById(R.id.webview_view);
        ViewGroup.LayoutParams webview_viewLayoutParams = webview_view.getLayoutParams();
        // The web area gets two fifths of the screen height, for example 2340 * 2 / 5 = 936
        // pixels.
        webview_viewLayoutParams.height = Math.round(height * 2 / 5);
        webview_view.setLayoutParams(webview_viewLayoutParams);
        // Turns the two agreement names inside the checkbox label into tappable links.
        setAgreement(checkBoxText);
        // Tapping anywhere on the third row toggles its checkbox, not only on the box itself.
        checkbox3_view.setOnClickListener(view -> {
            cbReadingClause3.setChecked(!cbReadingClause3.isChecked());
        });
        // Both boxes start unticked, and the listeners keep yhxyChecked and yszcChecked matching
        // them.
        cbReadingClause.setChecked(false);
        cbReadingClause.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches set the same colour, so the text colour does not show the checked
                // state.
                yhxyChecked = isChecked;
                if (yhxyChecked) {
                    cbReadingClause.setTextColor(getResources().getColor(R.color.holo_blue_light));
                    btnReadingConfirm.setTextColor(getResources().getColor(R.color.holo_blue_light));
                } else {
                    cbReadingClause.setTextColor(getResources().getColor(R.color.holo_blue_light));
                    btnReadingConfirm.setTextColor(getResources().getColor(R.color.holo_blue_light));
                }
            }
        });
        cbReadingClause2.setChecked(false);
        cbReadingClause2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                yszcChecked = isChecked;
                if (yszcChecked) {
                    cbReadingClause2.setTextColor(getResources().getColor(R.color.holo_blue_light));
                    btnReadingConfirm.setTextColor(getResources().getColor(R.color.holo_blue_light));
                    // Checking the second box replaces the confirm listener set below with one
                    // that also saves the agreement only when both boxes are checked.
                    btnReadingConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (yhxyChecked && yszcChecked) {
                                SharedPreferencesUtil.putData("agreed", 1);
                                clauseDialog.dismiss();
                                clauseDialog.cancel();
                            }
                        }
                    });

                } else {
                    cbReadingClause.setTextColor(getResources().getColor(R.color.holo_blue_light));
                    btnReadingConfirm.setTextColor(getResources().getColor(R.color.holo_blue_light));
                }
            }
        });
        // Confirm does nothing until both flags are true. The flag is written before cancel(), so
        // the cancel listener below finds 1 and keeps the activity open.
        btnReadingConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yhxyChecked && yszcChecked) {
                    SharedPreferencesUtil.putData("agreed", 1);
                    clauseDialog.dismiss();
                    clauseDialog.cancel();
                }
            }
        });
        // Cancel finishes the activity, so the app cannot be used without accepting.
        btnReadingCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
                clauseDialog.dismiss();
                getActivity().finish();//退出app
            }
        });
        clauseDialog.show();
        // Back press or an outside tap cancels the dialog; unless the agreement was saved first,
        // the activity finishes.
        clauseDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if ((int) SharedPreferencesUtil.getData("agreed", 0) == 0) {
                    getActivity().finish();//退出app
                }
            }
        });
    }

    /**
     * 初始化webview
     */
    private void initWebView(WebView webView) {
        // Prepares the WebView that shows the terms page inside the dialog.
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        // Wide viewport with overview mode scales the page to the view width; zoom and its
        // controls are turned off.
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setSupportZoom(false);
        mWebSettings.setBuiltInZoomControls(false);
        mWebSettings.setDisplayZoomControls(false);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setLoadsImagesAutomatically(true);
        mWebSettings.setDefaultTextEncodingName("utf-8");
    }


    /**
     * 切换上次状态
     */
    private void toggleBright() {
        // Animates 0.7 to 1 over 500 ms; the update listener maps progress to an alpha depending
        // on the current direction.
        animUtil.setValueAnimator(START_ALPHA, END_ALPHA, DURATION);
        animUtil.addUpdateListener(new AnimUtil.UpdateListener() {
            @Override
            public void progress(float progress) {
                // When bright is false, 1.7 - progress maps 0.7 to 1.0 and 1.0 to 0.7, so the
                // window dims; when true, alpha follows progress and the window returns to 1.
                bgAlpha = bright ? progress : (START_ALPHA + END_ALPHA) - progress;
                backgroundAlpha(bgAlpha);
            }
        });
        animUtil.addEndListner(new AnimUtil.EndListener() {
            @Override
            public void endUpdate(Animator animator) {
                // The direction flips only when an animation finishes, so the popup's open and
                // dismiss calls alternate dim and restore.
                bright = !bright;
            }
        });
        animUtil.startAnimator();
    }

    /**
     * 此方法用于改变背景的透明度，从而达到“变暗”的效果
     */
    private void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, not of a view, so everything behind the
        // popup fades together.
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha;
        window.setAttributes(lp);
        // FLAG_DIM_BEHIND is added each call and never cleared here.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver and the EventBus registration that onCreateView added; both are
        // undone in onDestroy, not when the view is destroyed.
        unregisterBluetoothReceiver();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 取消注册蓝牙监听
     */
    private void unregisterBluetoothReceiver() {
        // The null check and reset let the method be called again without a second unregister.
        if (mReceive != null) {
            getActivity().unregisterReceiver(mReceive);
            mReceive = null;
        }
    }

    /**
     * Makes two substrings of the label clickable: the R.string.agree_zc text and the
     * R.string.privacy_policy text. Each is found with indexOf and spans its own length.
     */
    private void setAgreement(TextView textView) {
        String contentText = textView.getText().toString();
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(contentText);

        // The label must contain the string; indexOf returns -1 if it is missing, and setSpan
        // throws on that negative start.
        int yhxyStart = contentText.indexOf(getResources().getString(R.string.agree_zc));
        int yhxyEnd = yhxyStart + getResources().getString(R.string.agree_zc).length();

        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the help screen with the agree_zc title and an empty first argument.
                HelpActivity.launchImage(getActivity(), "", getResources().getString(R.string.agree_zc));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Link text is drawn in the app's blue with no underline, overriding
                // ClickableSpan's default look.
                ds.setColor(getResources().getColor(R.color.blue));
                ds.setUnderlineText(false);
            }
        }, yhxyStart, yhxyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Same rule as above: the privacy_policy text must appear in the label.
        int ysxyStart = contentText.indexOf(getResources().getString(R.string.privacy_policy));
        int ysxyEnd = ysxyStart + getResources().getString(R.string.privacy_policy).length();


        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // This span is matched on the privacy_policy text but opens the help screen titled
                // with agree_ys.
                HelpActivity.launchImage(getActivity(), "", getResources().getString(R.string.agree_ys));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue));
                ds.setUnderlineText(false);
            }
        }, ysxyStart, ysxyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spanTxt);


    }

    /**
     * Handles three cases: Bluetooth turning on starts a scan through the Handler, screen-on
     * resumes voice playback if isRun, and screen-off pauses it. The other registered actions
     * arrive and are ignored.
     */
    public class BluetoothStateBroadcastReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Read for every broadcast but not used by any of the handled cases.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED://蓝牙开启状态改变
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_ON:
                            // Posts to the Handler so scanBle runs on the main thread.
                            handler.sendEmptyMessage(0);
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            break;

                        default:
                            break;
                    }
                    break;
                case Intent.ACTION_SCREEN_ON://屏幕亮
                    // Resumes only when a device is marked as running; onConnectBle sets isRun
                    // false on every state, so it is set true only by other classes.
                    if (isRun) {
                        VoicePlayer.getVoicePlayer(context).play();
                    }
                    break;
                case Intent.ACTION_SCREEN_OFF://屏幕灭
                    // Pauses only when something is playing, matching how onConnectBle pauses.
                    if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                        VoicePlayer.getVoicePlayer(context).pause();
                    }
                    break;
            }
        }
    }

    /**
     * 根据设备类型扫描设备
     */
    private void scanBle() {
        // Looks for the current device by name filter and connects to the first found address that
        // belongs to it. Nothing happens when no device is current.
        if (devicesBean != null) {
            // Each device type restricts the scan to its own set of advertised names, through
            // BluetoothManage.scanConfig, before BleManager.scan starts.
            if (devicesBean.getDeviceType() == 0) {//面罩
                BluetoothManage.getInstance().scanConfig(new String[]{"ZNMM", "YYLX888", "ZZYM", "ZNYM", "WISCHA EM", "WISCHA FM"});
            } else if (devicesBean.getDeviceType() == 1) {//冰夹
                BluetoothManage.getInstance().scanConfig(new String[]{"DFSF-F", "DMK28", "VM", "ZZFM", "ZZSM", "ZNXM", "WISCHA AM", "WISCHA BM", "mini", "DFSF", "Fmix"});
            } else if (devicesBean.getDeviceType() == 2) {//腹膜
                BluetoothManage.getInstance().scanConfig(new String[]{"DFSF-F", "ZZFM", "ZZSM", "ZNXM", "WISCHA AM", "WISCHA BM", "mini", "DFSF", "Fmix"});
            } else if (devicesBean.getDeviceType() == 3) {//胸贴
                BluetoothManage.getInstance().scanConfig(new String[]{"BRA-C"});
            } else if (devicesBean.getDeviceType() == 4) {//眼贴
                BluetoothManage.getInstance().scanConfig(new String[]{"ZNMM", "ZZYM", "BF_MM", "ZNYM", "WISCHA EM", "WISCHA FM", "mini"});
            } else if (devicesBean.getDeviceType() == 5) {//腰背私密膜
                BluetoothManage.getInstance().scanConfig(new String[]{"DFSF-F", "ZZSM", "ZNXM", "WISCHA AM", "WISCHA BM", "mini", "DFSF", "Fmix"});
            } else if (devicesBean.getDeviceType() == 6) {//颈肩贴
                BluetoothManage.getInstance().scanConfig(new String[]{"DFSF-F", "ZZSM", "ZNXM", "WISCHA AM", "WISCHA BM", "mini", "DFSF", "Fmix"});
            } else if (devicesBean.getDeviceType() == 7) {//腰背热敷膜
                BluetoothManage.getInstance().scanConfig(new String[]{"DFSF-F", "ZZSM", "ZNXM", "WISCHA AM", "WISCHA BM", "mini", "DFSF", "Fmix"});
            } else if (devicesBean.getDeviceType() == 8) {//臀膜
                BluetoothManage.getInstance().scanConfig(new String[]{"DFSF-F", "ZZSM", "ZNXM", "WISCHA AM", "WISCHA BM", "mini", "DFSF", "Fmix"});
            } else if (devicesBean.getDeviceType() == 10) {//人光内衣
                BluetoothManage.getInstance().scanConfig(new String[]{"ZNYF-F", "ZNYF"});
            } else if (devicesBean.getDeviceType() == 9) {//塑形裤
                BluetoothManage.getInstance().scanConfig(new String[]{"ZNYF-F", "ZNYF"});
            } else if (devicesBean.getDeviceType() == 12) {//水润腰带
                BluetoothManage.getInstance().scanConfig(new String[]{"ZNYF-F", "ZNYF"});
            } else if (devicesBean.getDeviceType() == 11) {//魔力坐垫
                BluetoothManage.getInstance().scanConfig(new String[]{"ZNYF-F", "ZNYF"});
            } else if (devicesBean.getDeviceType() == 13) {//膝膜
                BluetoothManage.getInstance().scanConfig(new String[]{"DFSF-F", "ZZSM", "DFSF", "Fmix"});
            } else if (devicesBean.getDeviceType() == 14) {//足膜
                BluetoothManage.getInstance().scanConfig(new String[]{"DFSF-F", "ZZSM", "DFSF", "Fmix"});
            }
            // Set before the scan call so other classes can see a scan is running.
            isScan = true;
            BleManager.getInstance().scan(new BleScanCallback() {
                @Override
                public void onScanStarted(boolean success) {

                }

                @Override
                public void onScanning(BleDevice bleDevice) {
                    // The device's MAC string may hold several "@"-joined addresses, so contains
                    // matches any one of them. The scan stops at the first match and only that
                    // address is connected.
                    if (devicesBean.getDeviceMac().contains(bleDevice.getMac())) {
                        BleManager.getInstance().cancelScan();
                        BluetoothManage.getInstance().connectBle(bleDevice.getMac(), devicesBean.getDeviceType());
                    }

                }

                @Override
                public void onScanFinished(List<BleDevice> scanResultList) {
                    // Cleared when the scan ends, whether it ended by timeout or by cancelScan
                    // after a match.
                    isScan = false;
                }
            });
        }
    }
}
