/*
 * Lets the user find and pair Bluetooth LE devices of one product category, chosen by the caller
 * through the "type" extra. Tapping search runs a permission check, and once it passes scanBle
 * applies a name filter for that type and fills mList, which the adapter shows. Tapping a row asks
 * BluetoothManage to connect; the result comes back as a ConnectBus event. On success,
 * insertDevicesBean saves a DevicesBean through greenDAO, reports the MACs to the server over
 * Volley, and posts a SendDeviceBean on EventBus. The sb and devicesBean fields carry state from
 * one successful connection to the next for as long as the screen lives.
 */
package com.torsavik.cosmetology.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.adapter.SearchAdapter;
import com.torsavik.cosmetology.base.BaseActivity;
import com.torsavik.cosmetology.base.MyApplication;
import com.torsavik.cosmetology.bean.ConnectBus;
import com.torsavik.cosmetology.bean.DaoSession;
import com.torsavik.cosmetology.bean.DevicesBean;
import com.torsavik.cosmetology.bean.DevicesBeanDao;
import com.torsavik.cosmetology.bean.SendDeviceBean;
import com.torsavik.cosmetology.bluetooth.BluetoothManage;
import com.torsavik.cosmetology.fragment.DevicesFragment;
import com.torsavik.cosmetology.mvp.BasePresenter;
import com.torsavik.cosmetology.permission.PermissionUtils;
import com.torsavik.cosmetology.utils.APPUtils;
import com.torsavik.cosmetology.utils.UIFactory;
import com.torsavik.cosmetology.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends BaseActivity implements SearchAdapter.OnItemClickListener {

    private Button btnSearch;
    private ImageView ivBack;
    private RecyclerView recyclerview;
    private String TAG = "SearchActivity";
    private SearchAdapter searchAdapter;
    /**
     * Rows shown by the list. The adapter holds this same reference from initView, and onItemClick
     * reads it by position, so its order must match what is on screen.
     */
    private List<DevicesBean> mList = new ArrayList<>();
    /**
     * MACs of devices that connected while this screen was open. The adapter gets this list at
     * construction, and onConnectBle appends to it and then asks the adapter to redraw.
     */
    private List<String> macs = new ArrayList<>();
    private int clickPosition;
    /**
     * Created again on every row tap. It is dismissed by any ConnectBus state other than 1 and by
     * onDestroy.
     */
    LoadingDialog loadingDialog;
    /**
     * Product category from the launching intent, defaulting to 0. It picks the scan name filter,
     * the row label prefix, the UUID set and the device type that gets saved.
     */
    private int type;
    private RelativeLayout rl_search;
    private TextView tvSearchHelp;
    private ImageView ivHelp;

    private DaoSession daoSession;
    private String name;
    /**
     * Builds the stored MAC string as "MAC@" segments that are never cleared. After connecting
     * AA:.. and then BB:.., it holds "AA:..@BB:..@", and that whole value goes into deviceMac.
     */
    private StringBuffer sb = new StringBuffer();
    /**
     * One bean instance reused for each save. Only the type 3 branch swaps in a new or loaded
     * instance before it is filled.
     */
    private DevicesBean devicesBean = new DevicesBean();
    /**
     * True from onScanStarted until onScanFinished, so onDestroy cancels only a scan that this
     * screen started.
     */
    private boolean isScan = false;
    Context mContext;
    private String currentMac;

    @Override
    protected void initData() {
        // The DAO session comes from the application object and is used only by insertDevicesBean.
        daoSession = ((MyApplication) getApplication()).getDaoInstant();
        // When DevicesFragment's static flag says a scan is running, that scan is cancelled before
        // this screen can start its own.
        if (DevicesFragment.isScan)
            BleManager.getInstance().cancelScan();
        // A missing "type" extra falls back to 0, the first category in every type chain below.
        type = getIntent().getIntExtra("type", 0);
        name = getIntent().getStringExtra("name");
        // Bluetooth is switched on when it is off, because the scan started from scanBle needs the
        // adapter enabled.
        if (!BleManager.getInstance().isBlueEnable()) {
            BleManager.getInstance().enableBluetooth();
        }
        // mContext is assigned in initView, so this queue creation relies on initView having run
        // before initData.
        mQueue = Volley.newRequestQueue(mContext);
    }

    @Override
    protected String[] setPermission() {
        // Location permission set handed to the base class. The BLE scan permissions are checked
        // separately through requestPermissions.
        return PermissionUtils.LOCATION;
    }

    /**
     * The extra keys written here, "type" and "name", are the ones initData reads back.
     */
    public static void launch(Context context, String name, int type) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    @Override
    protected boolean getUseEventBus() {
        // onConnectBle receives connection results through EventBus, so this screen takes part in
        // event delivery.
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected BasePresenter loadPresenter() {
        // The screen has no presenter; all logic lives in the activity.
        return null;
    }

    @Override
    public void initView() {
        // Assigned first because initData and the permission and dialog helpers all use this
        // context.
        mContext = this;

        btnSearch = findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searching always goes through the permission check. scanBle runs only from its
                // granted callbacks or on systems older than M.
                checkMorePermissions();
            }
        });
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ivHelp = findViewById(R.id.iv_help);

        rl_search = findViewById(R.id.rl_search);
        tvSearchHelp = findViewById(R.id.tv_search_help);
        recyclerview = findViewById(R.id.recyclerview);
        // The adapter shares mList and macs by reference, so later changes to those lists reach it
        // once it is notified or given the data again.
        searchAdapter = new SearchAdapter(this, mList, macs);
        searchAdapter.setOnItemClickListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerview.setLayoutManager(manager);
        recyclerview.setAdapter(searchAdapter);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        // Opens a fixed web page through ACTION_VIEW, so a browser or another handler app shows
        // it.
        ivHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://work.weixin.qq.com/kfid/YOUR_KF_ID"));
                startActivity(intent);
            }
        });
        tvSearchHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * 需要进行检测的权限数组
     */
    private String[] requestPermissions = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? PermissionUtils.BLE_LOCATION : PermissionUtils.BLE_LOCATION_ANDROID12;

    @Override
    public void checkMorePermissions() {

        // Runtime permissions exist only from M upward; older systems grant them at install, so
        // the scan starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils.checkMorePermissions(this, requestPermissions, new PermissionUtils.PermissionCheckCallBack() {
                @Override
                public void onHasPermission() {
                    scanBle();
                }

                @Override
                public void onUserHasAlreadyTurnedDown(String... permission) {
                    // A plain refusal and a "don't ask again" refusal both lead to a new request
                    // with code 2. The answer arrives in onRequestPermissionsResult.
                    PermissionUtils.requestMorePermissions(mContext, permission, 2);
                }

                @Override
                public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                    PermissionUtils.requestMorePermissions(mContext, permission, 2);
                }
            });
        } else {
            scanBle();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Checks the same requestPermissions set again without looking at requestCode. When
        // granted, it refreshes location and scans. A plain denial does nothing, and a permanent
        // denial offers the app settings page.
        PermissionUtils.onRequestMorePermissionsResult(mContext, requestPermissions, new PermissionUtils.PermissionCheckCallBack() {
            @Override
            public void onHasPermission() {
                MyApplication.getInstance().getLocation();
                scanBle();

            }

            @Override
            public void onUserHasAlreadyTurnedDown(String... permission) {

            }

            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                gotoAppSetting();
            }
        });
    }

    /**
     * 提示跳转到应用信息页面
     */
    public void gotoAppSetting() {
        // Only the positive button leads to the system settings. Both buttons close the dialog
        // first, through simpleNoTitleDialog.
        simpleNoTitleDialog(mContext, mContext.getString(R.string.goto_app_setting_ble_location), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    PermissionUtils.toAppSetting(mContext);
                }
            }
        });
    }

    /**
     * 无标题的确认对话框
     */
    public static void simpleNoTitleDialog(Context activity, CharSequence msg, final DialogInterface.OnClickListener listener) {
        // Wraps the caller's listener so that either button dismisses the dialog before the
        // listener runs. A null listener only dismisses.
        final DialogInterface.OnClickListener dismissingListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        };
        AlertDialog.Builder builder = UIFactory.buildAlertDialog(activity);
        builder.setPositiveButton(R.string.dialog_continue, dismissingListener);
        builder.setNegativeButton(R.string.dialog_cancel, dismissingListener);
        builder.setMessage(msg);
        // Back and outside taps do not close the dialog, so the user has to choose one of the two
        // buttons.
        builder.setCancelable(false);
        builder.create().show();
    }


    private void scanBle() {
        Toast.makeText(mContext, "请开启附近蓝牙主机设备", Toast.LENGTH_SHORT).show();
        // Chooses the advertised-name filter for the category. Types 5 to 8 share one list, 9 to
        // 12 share another, and 13 and 14 share a third. Any other type makes no scanConfig call,
        // so whichever filter was set before stays in force.
        if (type == 0) {
            BluetoothManage.getInstance().scanConfig(new String[]{"ZNMM", "YYLX888", "ZZYM", "ZNYM", "WISCHA FM", "WISCHA EM"});
        } else if (type == 1) {
            BluetoothManage.getInstance().scanConfig(new String[]{"DFSF-F", "DMK28", "VM", "ZZFM", "ZZSM", "ZNXM", "WISCHA AM", "WISCHA BM", "mini", "DFSF", "Fmix"});
        } else if (type == 2) {
            BluetoothManage.getInstance().scanConfig(new String[]{"DFSF-F", "ZZFM", "ZZSM", "ZNXM", "WISCHA AM", "WISCHA BM", "mini", "DFSF", "Fmix"});
        } else if (type == 3) {
            BluetoothManage.getInstance().scanConfig(new String[]{"BRA-C"});
        } else if (type == 4) {
            BluetoothManage.getInstance().scanConfig(new String[]{"DFSF-F", "ZNMM", "ZZYM", "BF_MM", "ZNYM", "WISCHA FM", "WISCHA EM", "mini"});
        } else if (type == 5) {
            BluetoothManage.getInstance().scanConfig(new String[]{"DFSF-F", "ZZSM", "ZNXM", "WISCHA AM", "WISCHA BM", "mini", "DFSF", "Fmix"});
        } else if (type == 6) {
            BluetoothManage.getInstance().scanConfig(new String[]{"DFSF-F", "ZZSM", "ZNXM", "WISCHA AM", "WISCHA BM", "mini", "DFSF", "Fmix"});
        } else if (type == 7) {
            BluetoothManage.getInstance().scanConfig(new String[]{"DFSF-F", "ZZSM", "ZNXM", "WISCHA AM", "WISCHA BM", "mini", "DFSF", "Fmix"});
        } else if (type == 8) {
            BluetoothManage.getInstance().scanConfig(new String[]{"DFSF-F", "ZZSM", "ZNXM", "WISCHA AM", "WISCHA BM", "mini", "DFSF", "Fmix"});
        } else if (type == 9) {
            BluetoothManage.getInstance().scanConfig(new String[]{"ZNYF-F", "ZNYF"});
        } else if (type == 10) {
            BluetoothManage.getInstance().scanConfig(new String[]{"ZNYF-F", "ZNYF"});
        } else if (type == 12) {
            BluetoothManage.getInstance().scanConfig(new String[]{"ZNYF-F", "ZNYF"});
        } else if (type == 11) {
            BluetoothManage.getInstance().scanConfig(new String[]{"ZNYF-F", "ZNYF"});
        } else if (type == 13) {
            BluetoothManage.getInstance().scanConfig(new String[]{"DFSF-F", "ZZSM", "DFSF", "Fmix"});
        } else if (type == 14) {
            BluetoothManage.getInstance().scanConfig(new String[]{"DFSF-F", "ZZSM", "DFSF", "Fmix"});
        }
        // FastBle calls these callbacks as the scan moves on. The list views are touched from them
        // directly.
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                // Marks the scan as active so onDestroy knows to cancel it.
                isScan = true;
            }

            @Override
            public void onScanning(BleDevice result) {
                // The first result swaps the searching placeholder for the device list.
                recyclerview.setVisibility(View.VISIBLE);
                rl_search.setVisibility(View.INVISIBLE);
                // Each callback appends one row with the raw advertised name. onScanFinished later
                // replaces all rows with labelled names.
                DevicesBean bean = new DevicesBean();
                bean.setDeviceMac(result.getMac());
                bean.setDeviceName(result.getName());
                mList.add(bean);
                searchAdapter.setData(mList);
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                isScan = false;
                // A null or empty final list leaves the rows added during scanning as they are.
                if (scanResultList != null && scanResultList.size() > 0) {
                    recyclerview.setVisibility(View.VISIBLE);
                    rl_search.setVisibility(View.INVISIBLE);
                    List<DevicesBean> list = new ArrayList<>();
                    for (BleDevice bleDevice : scanResultList) {
                        DevicesBean bean_devices = new DevicesBean();
                        bean_devices.setDeviceMac(bleDevice.getMac());
                        // The label is the category string, a colon and the advertised name. For
                        // example, type 3 with a device named "BRA-C" gives "<chest sticker
                        // text>:BRA-C". A type outside 0 to 14 leaves the name unset.
                        if (type == 0) {
                            bean_devices.setDeviceName(getString(R.string.smart_mask) + ":" + bleDevice.getName());
                        } else if (type == 1) {
                            bean_devices.setDeviceName(getString(R.string.smart_pleura) + ":" + bleDevice.getName());
                        } else if (type == 2) {
                            bean_devices.setDeviceName(getString(R.string.smart_peritoneum) + ":" + bleDevice.getName());
                        } else if (type == 3) {
                            bean_devices.setDeviceName(getString(R.string.smart_chest_sticker) + ":" + bleDevice.getName());
                        } else if (type == 4) {
                            bean_devices.setDeviceName(getString(R.string.smart_eye_mask) + ":" + bleDevice.getName());
                        } else if (type == 5) {
                            bean_devices.setDeviceName(getString(R.string.smart_private_film) + ":" + bleDevice.getName());
                        } else if (type == 6) {
                            bean_devices.setDeviceName(getString(R.string.smart_shoulder_neck) + ":" + bleDevice.getName());
                        } else if (type == 7) {
                            bean_devices.setDeviceName(getString(R.string.smart_waist_film) + ":" + bleDevice.getName());
                        } else if (type == 8) {
                            bean_devices.setDeviceName(getString(R.string.smart_hip_mask) + ":" + bleDevice.getName());
                        } else if (type == 9) {
                            bean_devices.setDeviceName(getString(R.string.smart_shaping_pants) + ":" + bleDevice.getName());
                        } else if (type == 10) {
                            bean_devices.setDeviceName(getString(R.string.smart_beauty_bra) + ":" + bleDevice.getName());
                        } else if (type == 12) {
                            bean_devices.setDeviceName(getString(R.string.smart_magic_belt) + ":" + bleDevice.getName());
                        } else if (type == 11) {
                            bean_devices.setDeviceName(getString(R.string.smart_underwear) + ":" + bleDevice.getName());
                        } else if (type == 13) {
                            bean_devices.setDeviceName(getString(R.string.smart_knee_membrane) + ":" + bleDevice.getName());
                        } else if (type == 14) {
                            bean_devices.setDeviceName(getString(R.string.smart_foot_mask) + ":" + bleDevice.getName());
                        }
                        list.add(bean_devices);
                    }
                    // mList is refilled in place rather than reassigned, because the adapter and
                    // onItemClick both hold this list object.
                    mList.clear();
                    mList.addAll(list);
                    searchAdapter.setData(list);
                }
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        clickPosition = position;
        // The dialog stays up until onConnectBle sees a state other than 1, or until the activity
        // is destroyed.
        loadingDialog = new LoadingDialog(this, getString(R.string.connecting), R.mipmap.loading);
        loadingDialog.show();
        // The position indexes mList, which matches the adapter's rows because both come from the
        // same list.
        currentMac = mList.get(position).getDeviceMac();
        // connectBle does not return the outcome; it comes back later as a ConnectBus event to
        // onConnectBle.
        BluetoothManage.getInstance().connectBle(currentMac, type);
    }


    /**
     * Runs on the main thread because it dismisses a dialog and notifies the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectBle(ConnectBus bus) {
        // State 1 keeps the connecting dialog open. Every other state closes it, and only state 2
        // goes on to record the device.
        if (bus.getState() != 1) {
            if (loadingDialog != null)
                loadingDialog.dismiss();
        }
        if (bus.getState() == 2) {
            // The MAC is added to the adapter's shared list before the full-set notify, so the
            // redraw includes it.
            macs.add(bus.getBleDevice().getMac());
            searchAdapter.notifyDataSetChanged();
            // Saving, the server report and the EventBus post all happen in insertDevicesBean, for
            // every state 2 event.
            insertDevicesBean(bus.getBleDevice());
        }
    }

    /**
     * Fills a DevicesBean for the current type, persists it, reports the MAC string to the server,
     * and broadcasts it together with the live BleDevice. For a type with no branch, only the MAC,
     * persistence and broadcast steps run, on whatever the field bean already holds.
     */
    public void insertDevicesBean(BleDevice bleDevice) {
        SendDeviceBean sendDeviceBean = new SendDeviceBean();
        // Only type 3, when a chest sticker record already exists, switches this to false and
        // updates instead of inserting.
        boolean isInsert = true;
        if (type == 0) {
            sendDeviceBean.setDeviceType(0);
            // On a first connection, sb becomes "AA:..@". A later connection on the same screen
            // appends a second segment.
            sb.append(bleDevice.getMac()).append("@");
            devicesBean.setDeviceType(0);
            devicesBean.setDeviceName(getString(R.string.smart_mask) + ":" + bleDevice.getName());
            devicesBean.setDName(bleDevice.getName());
            // Types 0 and 4 use the ff00/ff01 read pair and the ff10/ff11 write pair. Types 1, 2
            // and 5 to 14 share the 3868/3378 and 2687/2967 set instead.
            devicesBean.setUuid_service("0000ff00-0000-1000-8000-00805f9b34fb");
            devicesBean.setUuid_chara("0000ff01-0000-1000-8000-00805f9b34fb");
            devicesBean.setWrite_uuid_service("0000ff10-0000-1000-8000-00805f9b34fb");
            devicesBean.setWrite_uuid_chara("0000ff11-0000-1000-8000-00805f9b34fb");
            // finish() only asks for the activity to close. The insert, report and post after the
            // if chain still run during this call.
            finish();
        } else if (type == 4) {
            sendDeviceBean.setDeviceType(4);
            sb.append(bleDevice.getMac()).append("@");
            devicesBean.setDeviceName(getString(R.string.smart_eye_mask) + ":" + bleDevice.getName());
            devicesBean.setDName(bleDevice.getName());
            devicesBean.setDeviceType(4);
            devicesBean.setUuid_service("0000ff00-0000-1000-8000-00805f9b34fb");
            devicesBean.setUuid_chara("0000ff01-0000-1000-8000-00805f9b34fb");
            devicesBean.setWrite_uuid_service("0000ff10-0000-1000-8000-00805f9b34fb");
            devicesBean.setWrite_uuid_chara("0000ff11-0000-1000-8000-00805f9b34fb");
            finish();
        } else if (type == 1) {
            sendDeviceBean.setDeviceType(1);
            sb.append(bleDevice.getMac()).append("@");
            devicesBean.setDeviceName(getString(R.string.smart_pleura) + ":" + bleDevice.getName());
            devicesBean.setDName(bleDevice.getName());
            devicesBean.setDeviceType(1);
            devicesBean.setUuid_service("00003868-0000-1000-8000-00805f9b34fb");
            devicesBean.setUuid_chara("00003378-0000-1000-8000-00805f9b34fb");
            devicesBean.setWrite_uuid_service("00002687-0000-1000-8000-00805f9b34fb");
            devicesBean.setWrite_uuid_chara("00002967-0000-1000-8000-00805f9b34fb");
            finish();
        } else if (type == 2) {
            sendDeviceBean.setDeviceType(2);
            sb.append(bleDevice.getMac()).append("@");
            devicesBean.setDeviceName(getString(R.string.smart_peritoneum) + ":" + bleDevice.getName());
            devicesBean.setDName(bleDevice.getName());
            devicesBean.setDeviceType(2);
            devicesBean.setUuid_service("00003868-0000-1000-8000-00805f9b34fb");
            devicesBean.setUuid_chara("00003378-0000-1000-8000-00805f9b34fb");
            devicesBean.setWrite_uuid_service("00002687-0000-1000-8000-00805f9b34fb");
            devicesBean.setWrite_uuid_chara("00002967-0000-1000-8000-00805f9b34fb");
            finish();
        } else if (type == 3) {
            sendDeviceBean.setDeviceType(3);
            // 已保存过胸贴时追加 MAC 并更新该记录，否则新建
            DevicesBean unique = daoSession.queryBuilder(DevicesBean.class).where(DevicesBeanDao.Properties.DeviceType.eq(3)).unique();
            String name = getString(R.string.smart_chest_sticker) + ":" + bleDevice.getName();
            if (unique == null) {
                // No stored record: a fresh bean is used, so the new row does not inherit values
                // left in the field bean.
                isInsert = true;
                sb.append(bleDevice.getMac()).append("@");
                devicesBean = new DevicesBean();
            } else {
                isInsert = false;
                // A record first saved through the branch above holds "MAC@". Appending the new
                // MAC gives "AA:..@BB:..@", one record holding both addresses. Once sb is non-empty
                // it already carries the stored value, so only the new MAC is added.
                if (sb.toString().equals("")) {
                    sb.append(unique.getDeviceMac()).append(bleDevice.getMac()).append("@");
                } else {
                    sb.append(bleDevice.getMac()).append("@");
                }
                // The loaded entity is reused so that update() writes to the same row, now with
                // the longer MAC string.
                devicesBean = unique;
            }
            // Unlike the other types, this branch sets no DName and does not call finish(), so the
            // screen stays open for pairing another device.
            devicesBean.setDeviceName(name);
            devicesBean.setDeviceType(3);
            // Both sides use service ae00; ae02 is set as the read characteristic and ae01 as the
            // write characteristic.
            devicesBean.setUuid_service("0000ae00-0000-1000-8000-00805f9b34fb");
            devicesBean.setUuid_chara("0000ae02-0000-1000-8000-00805f9b34fb");
            devicesBean.setWrite_uuid_service("0000ae00-0000-1000-8000-00805f9b34fb");
            devicesBean.setWrite_uuid_chara("0000ae01-0000-1000-8000-00805f9b34fb");
        } else if (type == 5) {
            sendDeviceBean.setDeviceType(5);
            sb.append(bleDevice.getMac()).append("@");
            devicesBean.setDeviceName(getString(R.string.smart_private_film) + ":" + bleDevice.getName());
            devicesBean.setDName(bleDevice.getName());
            devicesBean.setDeviceType(5);
            devicesBean.setUuid_service("00003868-0000-1000-8000-00805f9b34fb");
            devicesBean.setUuid_chara("00003378-0000-1000-8000-00805f9b34fb");
            devicesBean.setWrite_uuid_service("00002687-0000-1000-8000-00805f9b34fb");
            devicesBean.setWrite_uuid_chara("00002967-0000-1000-8000-00805f9b34fb");
            finish();
        } else if (type == 6) {
            sendDeviceBean.setDeviceType(6);
            sb.append(bleDevice.getMac()).append("@");
            devicesBean.setDeviceName(getString(R.string.smart_shoulder_neck) + ":" + bleDevice.getName());
            devicesBean.setDName(bleDevice.getName());
            devicesBean.setDeviceType(6);
            devicesBean.setUuid_service("00003868-0000-1000-8000-00805f9b34fb");
            devicesBean.setUuid_chara("00003378-0000-1000-8000-00805f9b34fb");
            devicesBean.setWrite_uuid_service("00002687-0000-1000-8000-00805f9b34fb");
            devicesBean.setWrite_uuid_chara("00002967-0000-1000-8000-00805f9b34fb");
            finish();
        } else if (type == 7) {
            sendDeviceBean.setDeviceType(7);
            sb.append(bleDevice.getMac()).append("@");
            devicesBean.setDeviceName(getString(R.string.smart_waist_film) + ":" + bleDevice.getName());
            devicesBean.setDName(bleDevice.getName());
            devicesBean.setDeviceType(7);
            devicesBean.setUuid_service("00003868-0000-1000-8000-00805f9b34fb");
            devicesBean.setUuid_chara("00003378-0000-1000-8000-00805f9b34fb");
            devicesBean.setWrite_uuid_service("00002687-0000-1000-8000-00805f9b34fb");
            devicesBean.setWrite_uuid_chara("00002967-0000-1000-8000-00805f9b34fb");
            finish();
        } else if (type == 8) {
            sendDeviceBean.setDeviceType(8);
            sb.append(bleDevice.getMac()).append("@");
            devicesBean.setDeviceName(getString(R.string.smart_hip_mask) + ":" + bleDevice.getName());
            devicesBean.setDName(bleDevice.getName());
            devicesBean.setDeviceType(8);
            devicesBean.setUuid_service("00003868-0000-1000-8000-00805f9b34fb");
            devicesBean.setUuid_chara("00003378-0000-1000-8000-00805f9b34fb");
            devicesBean.setWrite_uuid_service("00002687-0000-1000-8000-00805f9b34fb");
            devicesBean.setWrite_uuid_chara("00002967-0000-1000-8000-00805f9b34fb");
            finish();
        } else if (type == 9) {
            sendDeviceBean.setDeviceType(9);
            sb.append(bleDevice.getMac()).append("@");
            devicesBean.setDeviceName(getString(R.string.smart_shaping_pants) + ":" + bleDevice.getName());
            devicesBean.setDName(bleDevice.getName());
            devicesBean.setDeviceType(9);
            devicesBean.setUuid_service("00003868-0000-1000-8000-00805f9b34fb");
            devicesBean.setUuid_chara("00003378-0000-1000-8000-00805f9b34fb");
            devicesBean.setWrite_uuid_service("00002687-0000-1000-8000-00805f9b34fb");
            devicesBean.setWrite_uuid_chara("00002967-0000-1000-8000-00805f9b34fb");
            finish();
        } else if (type == 10) {
            sendDeviceBean.setDeviceType(10);
            sb.append(bleDevice.getMac()).append("@");
            devicesBean.setDeviceName(getString(R.string.smart_beauty_bra) + ":" + bleDevice.getName());
            devicesBean.setDName(bleDevice.getName());
            devicesBean.setDeviceType(10);
            devicesBean.setUuid_service("00003868-0000-1000-8000-00805f9b34fb");
            devicesBean.setUuid_chara("00003378-0000-1000-8000-00805f9b34fb");
            devicesBean.setWrite_uuid_service("00002687-0000-1000-8000-00805f9b34fb");
            devicesBean.setWrite_uuid_chara("00002967-0000-1000-8000-00805f9b34fb");
            finish();
        } else if (type == 12) {
            sendDeviceBean.setDeviceType(12);
            sb.append(bleDevice.getMac()).append("@");
            devicesBean.setDeviceName(getString(R.string.smart_magic_belt) + ":" + bleDevice.getName());
            devicesBean.setDName(bleDevice.getName());
            devicesBean.setDeviceType(12);
            devicesBean.setUuid_service("00003868-0000-1000-8000-00805f9b34fb");
            devicesBean.setUuid_chara("00003378-0000-1000-8000-00805f9b34fb");
            devicesBean.setWrite_uuid_service("00002687-0000-1000-8000-00805f9b34fb");
            devicesBean.setWrite_uuid_chara("00002967-0000-1000-8000-00805f9b34fb");
            finish();
        } else if (type == 11) {
            sendDeviceBean.setDeviceType(11);
            sb.append(bleDevice.getMac()).append("@");
            devicesBean.setDeviceName(getString(R.string.smart_underwear) + ":" + bleDevice.getName());
            devicesBean.setDName(bleDevice.getName());
            devicesBean.setDeviceType(11);
            devicesBean.setUuid_service("00003868-0000-1000-8000-00805f9b34fb");
            devicesBean.setUuid_chara("00003378-0000-1000-8000-00805f9b34fb");
            devicesBean.setWrite_uuid_service("00002687-0000-1000-8000-00805f9b34fb");
            devicesBean.setWrite_uuid_chara("00002967-0000-1000-8000-00805f9b34fb");
            finish();
        } else if (type == 13) {
            sendDeviceBean.setDeviceType(13);
            sb.append(bleDevice.getMac()).append("@");
            devicesBean.setDeviceName(getString(R.string.smart_knee_membrane) + ":" + bleDevice.getName());
            devicesBean.setDName(bleDevice.getName());
            devicesBean.setDeviceType(13);
            devicesBean.setUuid_service("00003868-0000-1000-8000-00805f9b34fb");
            devicesBean.setUuid_chara("00003378-0000-1000-8000-00805f9b34fb");
            devicesBean.setWrite_uuid_service("00002687-0000-1000-8000-00805f9b34fb");
            devicesBean.setWrite_uuid_chara("00002967-0000-1000-8000-00805f9b34fb");
            finish();
        } else if (type == 14) {
            sendDeviceBean.setDeviceType(14);
            sb.append(bleDevice.getMac()).append("@");
            devicesBean.setDeviceName(getString(R.string.smart_foot_mask) + ":" + bleDevice.getName());
            devicesBean.setDName(bleDevice.getName());
            devicesBean.setDeviceType(14);
            devicesBean.setUuid_service("00003868-0000-1000-8000-00805f9b34fb");
            devicesBean.setUuid_chara("00003378-0000-1000-8000-00805f9b34fb");
            devicesBean.setWrite_uuid_service("00002687-0000-1000-8000-00805f9b34fb");
            devicesBean.setWrite_uuid_chara("00002967-0000-1000-8000-00805f9b34fb");
            finish();
        }
        // The saved MAC is the whole accumulated string, which can hold several addresses each
        // followed by "@".
        devicesBean.setDeviceMac(sb.toString());

        // insert() adds a row and update() rewrites the row the entity already maps to, which here
        // is the type 3 record loaded above.
        if (isInsert)
            daoSession.insert(devicesBean);
        else
            daoSession.update(devicesBean);
        // The server receives the same "MAC@..." string that was just stored, together with the
        // current type.
        addData(devicesBean.getDeviceMac(), type);
        sendDeviceBean.setDevicesBean(devicesBean);
        sendDeviceBean.setBleDevice(bleDevice);
        // Other parts of the app subscribed to SendDeviceBean receive both the saved record and
        // the connected BleDevice.
        EventBus.getDefault().post(sendDeviceBean);
    }


    @Override
    protected void onDestroy() {
        // Closing the dialog here keeps its window from outliving the activity.
        if (loadingDialog != null)
            loadingDialog.dismiss();
        // Only a scan this screen started is cancelled; isScan is false once onScanFinished has
        // run.
        if (isScan)
            BleManager.getInstance().cancelScan();
        super.onDestroy();
    }

    /**
     * Created in initData and used only by addData.
     */
    RequestQueue mQueue;

    public void addData(String deviceMacs, int type) {
        // Volley runs the request asynchronously on its own threads, so this returns before the
        // server answers.
        mQueue.add(APPUtils.addData(mContext, deviceMacs, type));
    }
}
