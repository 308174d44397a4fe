/*
 * Splash screen that shows a background image, then after 2 seconds opens WelcomeActivity when the
 * stored isFirst flag is true or missing, otherwise MainActivity, and finishes itself. onDestroy
 * clears the Handler, so the launch is dropped if the screen goes away first.
 */
package com.torsavik.cosmetology.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.base.BaseActivity;
import com.torsavik.cosmetology.mvp.BasePresenter;
import com.torsavik.cosmetology.utils.APPUtils;
import com.torsavik.cosmetology.utils.SPUtils;

public class InitialActivity_copy extends BaseActivity {
    private RelativeLayout relativeLayout;

    public static void launch(Context context) {
        context.startActivity(new Intent(context,InitialActivity_copy.class));
    }

    // Kept so that the delayed start is dropped when the splash is left before it runs.
    private final Handler handler = new Handler();

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback and message on this Handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void initData() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The value defaults to true when nothing is stored, and the stored value must be
                // a Boolean for the cast to work.
                boolean isFirst= (boolean) SPUtils.get(InitialActivity_copy.this,"isFirst",true);
                if (isFirst){
                    WelcomeActivity.launch(InitialActivity_copy.this);
                }else {
                    MainActivity.launch(InitialActivity_copy.this);
                }
                // Finishing takes the splash out of the back stack, so Back on the next screen
                // does not return to it.
                finish();
            }
        },2000);
    }

    @Override
    protected void initView() {
        relativeLayout=findViewById(R.id.relativeLayout);
        if (APPUtils.getLanguage(this).equals("en")) {
            relativeLayout.setBackground(getResources().getDrawable(R.mipmap.initial));
        } else relativeLayout.setBackground(getResources().getDrawable(R.mipmap.initial));

    }

    @Override
    protected String[] setPermission() {
        return null;
    }

    @Override
    protected boolean getUseEventBus() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_initial;
    }

    @Override
    protected BasePresenter loadPresenter() {
        return null;
    }
}
