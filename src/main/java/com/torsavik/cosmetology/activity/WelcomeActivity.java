package com.torsavik.cosmetology.activity;

import android.content.Context;
import android.content.Intent;

import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.base.BaseActivity;
import com.torsavik.cosmetology.mvp.BasePresenter;
import com.torsavik.cosmetology.utils.SPUtils;

/**
 * First-launch screen, opened by the splash while "isFirst" is unset or true. Its button stores
 * "isFirst" = false, so later starts go straight to MainActivity.
 */
public class WelcomeActivity extends BaseActivity {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, WelcomeActivity.class));
    }

    @Override
    protected void initView() {
        findViewById(R.id.btn_start).setOnClickListener(v -> {
            SPUtils.put(this, "isFirst", false);
            MainActivity.launch(this);
            finish();
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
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
