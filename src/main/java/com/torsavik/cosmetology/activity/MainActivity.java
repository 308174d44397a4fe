/*
 * Hosts two pages, a devices page and a personal page, in a MyViewPager switched by a
 * BottomNavigationView. initView builds the page list and adapter and sets the navigation
 * listener; initData keeps the screen on, asks BleManager to turn Bluetooth on when it is off,
 * sends a "coming" request with the stored user id, registers a receiver for ACL connect and
 * disconnect broadcasts, and selects the first tab. selectItem in initData uses navView, so
 * initView must have run first. The second tab is guarded: when the stored value it checks is
 * empty, it opens LoginActivity and moves back to the first tab. Back sends the user to the home
 * screen instead of finishing, and onDestroy unregisters the receiver.
 */
package com.torsavik.cosmetology.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.clj.fastble.BleManager;
import com.torsavik.cosmetology.BluetoothConnectionReceiver;
import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.adapter.ViewPagerFragmentAdapter;
import com.torsavik.cosmetology.base.BaseActivity;
import com.torsavik.cosmetology.fragment.DevicesFragment;
import com.torsavik.cosmetology.fragment.MyFragment;
import com.torsavik.cosmetology.http.HttpMethod;
import com.torsavik.cosmetology.http.httpManager.ProgressSubscriber;
import com.torsavik.cosmetology.http.httpManager.listener.SubscriberOnNextListenter;
import com.torsavik.cosmetology.mvp.BasePresenter;
import com.torsavik.cosmetology.permission.PermissionUtils;
import com.torsavik.cosmetology.utils.Log;
import com.torsavik.cosmetology.utils.SPUtils;
import com.torsavik.cosmetology.view.MyViewPager;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {
    private ViewPagerFragmentAdapter mViewPagerFragmentAdapter;
    private List<Fragment> mFragmentList = new ArrayList<>();
    private BottomNavigationView navView;
    private MyViewPager mViewPager;
    private FragmentManager mFragmentManager;
    /**
     * Previously selected tab, kept so its icon can be set back to its default when another tab is
     * chosen.
     */
    private MenuItem lastItem;
    private BluetoothConnectionReceiver bluetoothConnectionReceiver;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // The new item's id picks the default icon given to the old item: choosing home gives
            // the old item home_my_def, and choosing the dashboard gives it home_def, which fits
            // when the old item is the other of these two tabs.
            if (lastItem!= null && lastItem != item) {
                switch (item.getItemId()) {
                    case R.id.navigation_home: {
                        lastItem.setIcon(R.mipmap.home_my_def);
                        break;
                    }
                    case R.id.navigation_dashboard: {
                        lastItem.setIcon(R.mipmap.home_def);
                        break;
                    }
                }
            }
            // lastItem is updated before the login guard runs, so a refused dashboard tap still
            // becomes lastItem; the following selectItem(0) then resets the dashboard icon and
            // shows page 0.
            lastItem = item;

            switch (item.getItemId()) {
                case R.id.navigation_home: {
                    item.setIcon(R.mipmap.tab_home_pressed);
                    mViewPager.setCurrentItem(0);
                    return true;
                }
                case R.id.navigation_dashboard: {
                    // When the stored value is empty, LoginActivity is opened and selectItem(0)
                    // fires this listener again for home; returning false keeps the dashboard tab
                    // from being marked selected.
                    if ((( String) SPUtils.get(MainActivity.this, "", "")).isEmpty()) {
                        LoginActivity.launch(MainActivity.this);
                        selectItem(0);
                        return false;
                    }
                    item.setIcon(R.mipmap.home_my_pressed);
                    mViewPager.setCurrentItem(1);
                    return true;
                }
            }
            // Any other menu id is refused and the page does not change.
            return false;
        }
    };

    @Override
    protected void initData() {
        // The screen stays on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (!BleManager.getInstance().isBlueEnable()) {
            BleManager.getInstance().enableBluetooth();
        }

        Map<String, String> map = new HashMap<>();
        // The user id comes from SPUtils; the response and any error are ignored, so this request
        // never changes the UI here.
        map.put("userId", (String) SPUtils.get(this, "", ""));
        HttpMethod.getInstance().coming(map, new ProgressSubscriber<>(MainActivity.this, false, new SubscriberOnNextListenter<Object>() {
            @Override
            public void next(Object o) {}

            @Override
            public void getErr(int i) {}
        }));

        // 注册蓝牙连接状态的广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        bluetoothConnectionReceiver = new BluetoothConnectionReceiver();
        // Registered here and unregistered in onDestroy, so the receiver lives as long as this
        // activity.
        registerReceiver(bluetoothConnectionReceiver, filter);

        selectItem(0);
    }

    @Override
    protected String[] setPermission() {
        // Location permission is requested for this screen; Android ties Bluetooth LE scanning to
        // location permission on many versions.
        return PermissionUtils.LOCATION;
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    public void initView() {
        navView = findViewById(R.id.nav_view);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        navView.setItemIconTintList(null);
        mViewPager = findViewById(R.id.viewpager);

        mFragmentManager = getSupportFragmentManager();
        // List order fixes the page indexes: 0 is the devices page and 1 is the personal page,
        // matching the setCurrentItem calls in the listener.
        mFragmentList.add(DevicesFragment.newInstance());
        mFragmentList.add(MyFragment.newInstance(null));
        mViewPagerFragmentAdapter = new ViewPagerFragmentAdapter(mFragmentManager, mFragmentList);
        mViewPager.setAdapter(mViewPagerFragmentAdapter);
    }

    /**
     * Index 0 selects home and any other index selects the dashboard, which then goes through the
     * login guard; setSelectedItemId calls the navigation listener, so icons and page follow.
     */
    public void selectItem(int index){
        switch (index){
            case 0:
                navView.setSelectedItemId(R.id.navigation_home);
                break;
            default:
                navView.setSelectedItemId(R.id.navigation_dashboard);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销蓝牙连接状态的广播接收器
        try {
            // unregisterReceiver throws if the receiver was never registered, for example when
            // initData did not run, so the error is logged instead of crashing during teardown.
            unregisterReceiver(bluetoothConnectionReceiver);
        } catch (Exception e) {
            Log.e("TAG---", "Error in onDestroy() unregistering receiver" + e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Launching the home intent puts the app in the background while MainActivity stays alive;
        // returning true consumes the key so the default finish does not happen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i= new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected BasePresenter loadPresenter() {
        return null;
    }
}
