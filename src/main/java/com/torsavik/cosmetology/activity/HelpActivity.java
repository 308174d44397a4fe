/*
 * Shows a web page whose URL comes from the launching intent, with an optional title and an image
 * mode. The static launch methods put the url, isImage and title extras. initData reads them,
 * turns on JavaScript, wide viewport, overview mode, single-column layout and zoom only in image
 * mode, and loads the URL. The WebChromeClient then rewrites the title bar when the page reports
 * its title.
 */
package com.torsavik.cosmetology.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.base.BaseActivity;
import com.torsavik.cosmetology.mvp.BasePresenter;

public class HelpActivity extends BaseActivity {

    private TextView tv_title;
    private WebView webView;
    private String url;
    private boolean isImage;
    private String titleStr;
    @Override
    protected void initData() {
        tv_title=findViewById(R.id.tv_title);
        webView=findViewById(R.id.webView);
        webView.setWebChromeClient(wcc);
        // Every launch method here puts the url extra, so getExtras() has a bundle to read when
        // the screen is opened through them.
        url=getIntent().getExtras().getString("url");
        isImage=getIntent().getExtras().getBoolean("isImage",false);
        titleStr=getIntent().getExtras().getString("title");
        // A null or empty title leaves the layout's title text in place until the page reports its
        // own title.
        if (titleStr!=null && !titleStr.equals("")) tv_title.setText(titleStr);
        if (isImage) {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.setSupportZoom(true);
        }
        webView.loadUrl(url);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }

    @Override
    protected void initView() {

    }

    @Override
    protected String[] setPermission() {
        return null;
    }
    public static void launch(Context context,String url) {
        Intent intent=new Intent(context,HelpActivity.class);
        intent.putExtra("url",url);
        context.startActivity(intent);
    }

    public static void launchImage(Context context,String url) {
        Intent intent=new Intent(context,HelpActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("isImage",true);
        context.startActivity(intent);
    }
    public static void launchImage(Context context,String url,String title) {
        Intent intent=new Intent(context,HelpActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("isImage",true);
        intent.putExtra("title",title);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    protected BasePresenter loadPresenter() {
        return null;
    }

    WebChromeClient wcc = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (isImage) {
                tv_title.setText("使用教程");
            }else {
                if (titleStr!=null && !titleStr.equals("")) {
                    tv_title.setText(titleStr);
                }else {
                    tv_title.setText(title);
                }
            }

        }
    };
}
