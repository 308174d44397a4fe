/*
 * Lists saved devices from the DAO session and removes one when the adapter reports an item click.
 * initView builds the adapter over mList, initData fills that list from the database, and
 * onItemClick deletes the device, clears the stored device keys, reloads mList, disconnects over
 * Bluetooth and posts a DelDeviceBus event. The edit icon and the done text swap visibility and
 * flip the adapter's edit flag.
 */
package com.torsavik.cosmetology.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.adapter.DevicesListAdapter;
import com.torsavik.cosmetology.base.BaseActivity;
import com.torsavik.cosmetology.base.MyApplication;
import com.torsavik.cosmetology.bean.DaoSession;
import com.torsavik.cosmetology.bean.DelDeviceBus;
import com.torsavik.cosmetology.bean.DevicesBean;
import com.torsavik.cosmetology.bluetooth.BluetoothManage;
import com.torsavik.cosmetology.mvp.BasePresenter;
import com.torsavik.cosmetology.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DevicesListActivity extends BaseActivity implements DevicesListAdapter.OnItemClickListener{
    private RecyclerView rvDevices;
    private DevicesListAdapter devicesListAdapter;
    /**
     * This list is passed to the adapter's constructor and is only changed in place here, each
     * time followed by notifyDataSetChanged.
     */
    private List<DevicesBean> mList = new ArrayList<>();
    private DaoSession daoSession;
    private TextView textView;
    private ImageView ivBack,iv_edit;

    @Override
    protected void initData() {
        daoSession = ((MyApplication)getApplication()).getDaoInstant();
        mList.addAll(daoSession.queryBuilder(DevicesBean.class).list());
        // This step needs devicesListAdapter from initView, so initView must already have run when
        // this method is called.
        devicesListAdapter.notifyDataSetChanged();
    }

    @Override
    public void initView() {
        rvDevices = findViewById(R.id.rv_devices);
        devicesListAdapter = new DevicesListAdapter(this, mList);
        devicesListAdapter.setOnItemClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvDevices.setLayoutManager(layoutManager);
        rvDevices.setAdapter(devicesListAdapter);
        rvDevices.setItemAnimator(new DefaultItemAnimator());
        textView = findViewById(R.id.iv_ok);
        ivBack= findViewById(R.id.iv_back);
        iv_edit= findViewById(R.id.iv_edit);
        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edit mode turns on here: the done text appears and the edit icon hides itself,
                // and the done listener below reverses both.
                devicesListAdapter.setEdit(true);
                textView.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                devicesListAdapter.setEdit(false);
                view.setVisibility(View.GONE);
                iv_edit.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    // Deletes the clicked device, clears the saved device and disconnects it
    @Override
    public void onItemClick(View view, int position) {
        DevicesBean devicesBean = mList.get(position);
        DelDeviceBus delDeviceBus = new DelDeviceBus();
        delDeviceBus.setDevicesBean(devicesBean);
        daoSession.delete(mList.get(position));
        // The stored MAC becomes an empty string and the type becomes -1, whichever device was
        // deleted.
        SPUtils.put(this,"KEY_DEVICE_MAC","");
        SPUtils.put(this,"KEY_DEVICE_TYPE",-1);
        // mList is rebuilt from the database rather than by removing one entry, so it mirrors what
        // the DAO now holds. devicesBean was read before the clear, so it is still at hand for the
        // MAC split below.
        mList.clear();
        mList.addAll(daoSession.queryBuilder(DevicesBean.class).list());
        devicesListAdapter.notifyDataSetChanged();


        // The stored MAC can hold several addresses joined by '@'. For example, "a@b" splits into
        // two entries, and both go to disConnect; a value with no '@' gives a one-element array.
        String[] macs=devicesBean.getDeviceMac().split("@");
        BluetoothManage.getInstance().disConnect(macs);

        // The event carries the deleted bean and is posted after the database and the list are
        // updated.
        EventBus.getDefault().post(delDeviceBus);
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, DevicesListActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_devices_list;
    }

    @Override
    protected BasePresenter loadPresenter() {
        return null;
    }

    @Override
    protected String[] setPermission() {
        return null;
    }


}
