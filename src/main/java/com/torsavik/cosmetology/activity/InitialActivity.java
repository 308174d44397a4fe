/*
 * Splash screen: it shows a background, waits 2 seconds, then opens WelcomeActivity on first run
 * or MainActivity otherwise, and finishes itself. The delayed task is posted on a Handler that
 * onDestroy clears. showClauseDialog builds an agreement dialog with a WebView and two checkboxes
 * whose listeners write the yhxyChecked and yszcChecked fields. Accepting stores an agreed flag
 * through SharedPreferencesUtil, and cancelling closes this screen.
 */
package com.torsavik.cosmetology.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.base.BaseActivity;
import com.torsavik.cosmetology.mvp.BasePresenter;
import com.torsavik.cosmetology.utils.APPUtils;
import com.torsavik.cosmetology.utils.SPUtils;
import com.torsavik.cosmetology.utils.SharedPreferencesUtil;

public class InitialActivity extends BaseActivity {
    private RelativeLayout relativeLayout;
    /**
     * showClauseDialog sets this once and nothing here clears it, so later calls to that method
     * return early.
     */
    Dialog clauseDialog;
    /**
     * These flags mirror the two checkboxes, and the submit click reads both.
     */
    boolean yhxyChecked = false, yszcChecked = false;
    public static void launch(Context context) {
        context.startActivity(new Intent(context,InitialActivity.class));
    }

    // Kept so that the delayed start is dropped when the splash is left before it runs.
    private final Handler handler = new Handler();

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void initData() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With no stored value the default true applies, so a fresh install goes to
                // WelcomeActivity. The stored value must be a Boolean for the cast to work.
                boolean isFirst= (boolean) SPUtils.get(InitialActivity.this,"isFirst",true);
                if (isFirst){
                    WelcomeActivity.launch(InitialActivity.this);
                }else {
                    MainActivity.launch(InitialActivity.this);
                }
                // Finishing removes the splash from the back stack, so Back on the next screen
                // does not return here.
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

    // Shows the user agreement dialog; both boxes must be checked before it can be accepted
    private void showClauseDialog() {
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.view_dialog_clause, null);
        // A dialog that was already created is not rebuilt or shown again.
        if (clauseDialog != null) {
            return;
        }
        clauseDialog = new AlertDialog.Builder(this).setView(dialogView).show();
        WindowManager.LayoutParams params = clauseDialog.getWindow().getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Integer arithmetic gives 90% of the screen, truncated: a width of 1080 gives 9720 / 10 =
        // 972 px. Math.round then receives an int and leaves it unchanged.
        params.width = Math.round(width * 9 / 10);
        params.height = Math.round(height * 9 / 10);
        clauseDialog.getWindow().setAttributes(params);
        clauseDialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
        WebView webView = dialogView.findViewById(R.id.webUserView);
        // The agreement text is a bundled HTML asset, chosen by whether the app language is
        // English.
        if (APPUtils.getLanguage(this).equals("en")) {
            webView.loadUrl("file:////android_asset/ys_yhxy_en.html");
        } else webView.loadUrl("file:////android_asset/ys_yhxy.html");
        final CheckBox mCheckBox = dialogView.findViewById(R.id.checkBox);
        final CheckBox mCheckBox2 = dialogView.findViewById(R.id.checkBox2);
        final Button mButtonSubmit = dialogView.findViewById(R.id.clause_submit);
        Button canceBbutton = dialogView.findViewById(R.id.clause_cancel);
        // The box is unchecked before its listener is attached, so this reset does not fire the
        // listener. The flags start false from their field values.
        mCheckBox.setChecked(false);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                yhxyChecked = isChecked;
                if (isChecked) {
                    mCheckBox.setTextColor(InitialActivity.this.getResources().getColor(R.color.holo_blue_light));
                    mButtonSubmit.setTextColor(getResources().getColor(R.color.holo_blue_light));
                } else {
                    mCheckBox.setTextColor(InitialActivity.this.getResources().getColor(R.color.holo_blue_light));
                    mButtonSubmit.setTextColor(getResources().getColor(R.color.holo_blue_light));
                }
            }
        });
        mCheckBox2.setChecked(false);
        mCheckBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                yszcChecked = isChecked;
                if (isChecked) {
                    mCheckBox2.setTextColor(InitialActivity.this.getResources().getColor(R.color.holo_blue_light));
                    mButtonSubmit.setTextColor(getResources().getColor(R.color.holo_blue_light));
                    // The submit listener is attached only when the second box becomes checked,
                    // and it is set again on each re-check. Until then this code gives the submit
                    // button no listener.
                    mButtonSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Nothing happens unless both flags are true, for example when the
                            // first box was unchecked after the second was ticked.
                            if (yhxyChecked && yszcChecked) {
                                SharedPreferencesUtil.putData("agreed", 1);
                                clauseDialog.dismiss();
                                clauseDialog.cancel();
                            }
                        }
                    });
                } else {
                    mCheckBox.setTextColor(InitialActivity.this.getResources().getColor(R.color.holo_blue_light));
                    mButtonSubmit.setTextColor(getResources().getColor(R.color.holo_blue_light));
                }
            }
        });

        canceBbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This pops the fragment back stack, dismisses the dialog and finishes the
                // activity, so the user leaves the splash without accepting.
                InitialActivity.this.getFragmentManager().popBackStack();
                clauseDialog.dismiss();
                finish();
            }
        });

        clauseDialog.show();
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
