/*
 * Shows a support contact screen: once the layout is built, it requests an image from the server
 * through HttpMethod and, on success, loads it into the image view and fills in the caption text.
 */
package com.torsavik.cosmetology.activity;

import android.widget.ImageView;
import android.widget.TextView;

import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.base.BaseActivity;
import com.torsavik.cosmetology.bean.CustomerServer;
import com.torsavik.cosmetology.http.HttpMethod;
import com.torsavik.cosmetology.http.httpManager.ProgressSubscriber;
import com.torsavik.cosmetology.http.httpManager.listener.SubscriberOnNextListenter;
import com.torsavik.cosmetology.mvp.BasePresenter;
import com.torsavik.cosmetology.utils.GlideUtil;

public class CustomerServiceActivity extends BaseActivity{

    private ImageView img;
    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.tv_title)).setText("添加企业微信客服");
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
    }

    @Override
    protected void initView() {
        img=findViewById(R.id.wx_image);
        // The request starts as soon as the view is built, and the caption stays unset until a
        // response arrives. getErr is empty, so a failed request leaves both the image and the
        // caption blank.
        HttpMethod.getInstance().getWXImage(new ProgressSubscriber<>(this, true, new SubscriberOnNextListenter<CustomerServer>() {
            @Override
            public void next(CustomerServer data) {
                GlideUtil.loadImage(img,data.getImg());
                ((TextView) findViewById(R.id.text)).setText("请添加企业微信客服");
            }

            @Override
            public void getErr(int code) {

            }
        }));

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_c_service;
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
