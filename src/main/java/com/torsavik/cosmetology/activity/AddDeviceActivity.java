/*
 * Shows a list of device categories, each a LinearLayout, and turns a tap into a SearchActivity
 * launch that carries a device-name string and a numeric type code. BaseActivity drives the
 * screen: getLayoutId supplies the layout, initData asks BleManager to switch Bluetooth on, and
 * initView binds the views and routes every click to onClick. The screen supplies no permissions
 * and no presenter. The first three categories (types 0, 1 and 2) leave this screen open after
 * launching the search; every other category finishes it.
 */
package com.torsavik.cosmetology.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.clj.fastble.BleManager;
import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.base.BaseActivity;
import com.torsavik.cosmetology.mvp.BasePresenter;

public class AddDeviceActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout llMianmo;
    private LinearLayout llXiongmo;
    private LinearLayout llFumo;
    private LinearLayout llXiongtie;
    private LinearLayout llYanmo;
    private ImageView ivBack;
    private LinearLayout ll_simo;
    private LinearLayout ll_jianjing;
    private LinearLayout ll_yaomo;
    private LinearLayout ll_tunmo;
    private LinearLayout ll_suxingku;
    private LinearLayout ll_meixiongyi;
    private LinearLayout ll_modai;
    private LinearLayout ll_underwear;
    private LinearLayout ll_zumo;
    private LinearLayout ll_xi_mo;
    private ImageView ivHelp;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_device;
    }

    @Override
    protected String[] setPermission() {
        return null;
    }

    @Override
    protected void initData() {
        // Enabling is requested only when BleManager reports Bluetooth off, and initData returns
        // without waiting for the adapter to come on.
        if (!BleManager.getInstance().isBlueEnable()) {
            BleManager.getInstance().enableBluetooth();
        }

    }

    @Override
    protected BasePresenter loadPresenter() {
        return null;
    }

    /**
     * Static entry point. It puts no extras on the intent, so this screen needs no arguments.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, AddDeviceActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        ivHelp = findViewById(R.id.iv_help);
        ivHelp.setOnClickListener(this);
        llMianmo = findViewById(R.id.ll_mianmo);
        llXiongmo = findViewById(R.id.ll_xiongmo);
        llFumo = findViewById(R.id.ll_fumo);
        llXiongtie = findViewById(R.id.ll_xiongtie);
        llYanmo = findViewById(R.id.ll_yanmo);
        ll_simo = findViewById(R.id.ll_simo);
        ll_jianjing = findViewById(R.id.ll_jianjing);
        ll_yaomo = findViewById(R.id.ll_yaomo);
        ll_tunmo = findViewById(R.id.ll_tunmo);
        ll_suxingku = findViewById(R.id.ll_suxingku);
        ll_meixiongyi = findViewById(R.id.ll_meixiongyi);
        ll_modai = findViewById(R.id.ll_modai);
        ll_underwear = findViewById(R.id.ll_underwear);
        ll_zumo = findViewById(R.id.ll_zumo);
        // The field is named ll_xi_mo, but it binds the view id ll_ximo, which is the id onClick
        // matches.
        ll_xi_mo = findViewById(R.id.ll_ximo);
        llMianmo.setOnClickListener(this);
        llXiongmo.setOnClickListener(this);
        llFumo.setOnClickListener(this);
        llXiongtie.setOnClickListener(this);
        llYanmo.setOnClickListener(this);
        ll_simo.setOnClickListener(this);
        ll_jianjing.setOnClickListener(this);
        ll_yaomo.setOnClickListener(this);
        ll_tunmo.setOnClickListener(this);
        ll_suxingku.setOnClickListener(this);
        ll_meixiongyi.setOnClickListener(this);
        ll_modai.setOnClickListener(this);
        ll_underwear.setOnClickListener(this);
        ll_zumo.setOnClickListener(this);
        ll_xi_mo.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Several categories share a name string: DMK28 for types 1 and 2, ZZSM for 5, 13 and 14,
        // and ZNYF for 9 through 12. Only the type code tells those categories apart, so keep each
        // pair unique when adding a case.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_help:
                // Hands the help address to whichever app handles ACTION_VIEW, and this screen
                // stays open underneath.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://work.weixin.qq.com/kfid/KF_ID_PLACEHOLDER"));
                startActivity(intent);
                break;

            case R.id.ll_xiongtie:
                // Type 3 finishes this screen after launching, so going back from the search skips
                // this list.
                SearchActivity.launch(this, "BAR-C", 3);
                finish();
                break;
            case R.id.ll_mianmo:
                // Types 0, 1 and 2 do not call finish, so going back from the search returns to
                // this list.
                SearchActivity.launch(this, "YYLX888", 0);
                break;
            case R.id.ll_xiongmo:
                SearchActivity.launch(this, "DMK28", 1);
                break;
            case R.id.ll_fumo:
                SearchActivity.launch(this, "DMK28", 2);
                break;
            case R.id.ll_yanmo:
                // From here on every case follows the launch with finish, like type 3.
                SearchActivity.launch(this, "ZZYM", 4);
                finish();
                break;
            case R.id.ll_simo:
                SearchActivity.launch(this, "ZZSM", 5);
                finish();
                break;
            case R.id.ll_jianjing:
                SearchActivity.launch(this, "ZZJJ", 6);
                finish();
                break;
            case R.id.ll_zumo:
                SearchActivity.launch(this, "ZZSM", 14);
                finish();
                break;
            case R.id.ll_yaomo:
                SearchActivity.launch(this, "ZZYAOM", 7);
                finish();
                break;
            case R.id.ll_tunmo:
                SearchActivity.launch(this, "ZZTM", 8);
                finish();
                break;
            case R.id.ll_modai:
                SearchActivity.launch(this, "ZNYF", 12);
                finish();
                break;
            case R.id.ll_meixiongyi:
                SearchActivity.launch(this, "ZNYF", 10);
                finish();
                break;
            case R.id.ll_suxingku:
                SearchActivity.launch(this, "ZNYF", 9);
                finish();
                break;
            case R.id.ll_underwear:
                SearchActivity.launch(this, "ZNYF", 11);
                finish();
                break;
            case R.id.ll_ximo:
                SearchActivity.launch(this, "ZZSM", 13);
                finish();
                break;
        }
    }
}
