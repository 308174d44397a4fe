/*
 * Resets a password by phone: the user requests an SMS code, then submits the phone, the code and
 * a new password entered twice. getCode validates the phone and calls HttpMethod.getCode, and only
 * on success does setCuntDownTime start the code button's countdown. The confirm branch of onClick
 * runs a chain of checks and, if all pass, calls HttpMethod.findBack, then closes the screen on
 * success. Two TextWatchers mark each password field with an error while it is typed.
 */
package com.torsavik.cosmetology.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.base.BaseActivity;
import com.torsavik.cosmetology.http.HttpMethod;
import com.torsavik.cosmetology.http.httpManager.ProgressSubscriber;
import com.torsavik.cosmetology.http.httpManager.listener.SubscriberOnNextListenter;
import com.torsavik.cosmetology.mvp.BasePresenter;
import com.torsavik.cosmetology.utils.StatusBarUtil;
import com.torsavik.cosmetology.widget.CountDownTimerView;

import java.util.HashMap;
import java.util.Map;

public class FindBackActivity extends BaseActivity implements View.OnClickListener, CountDownTimerView.OnCountDownListener {
    private EditText et_phone,et_code,et_pwd,et_pwd_again;
    private TextView confirm;
    private CountDownTimerView getCode;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, FindBackActivity.class));
    }

    @Override
    protected void initData() {
        // The shared nav bar is recoloured for a light screen: a white bar with a black title and
        // back icon.
        RelativeLayout r_nav=findViewById(R.id.r_nav);
        r_nav.setBackgroundColor(Color.WHITE);
        ((TextView)findViewById(R.id.tv_title)).setTextColor(Color.BLACK);
        ((TextView)findViewById(R.id.tv_title)).setText(getString(R.string.findBack));
        ((ImageView)findViewById(R.id.iv_back)).setColorFilter(Color.BLACK);
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
    }

    @Override
    protected void initView() {
        StatusBarUtil.setImmersiveStatusBar(this,true);
        et_phone=findViewById(R.id.find_phone);
        et_code=findViewById(R.id.find_code);
        et_pwd=findViewById(R.id.find_pwd);
        et_pwd_again=findViewById(R.id.find_pwd_again);
        getCode=findViewById(R.id.btn_code);
        confirm=findViewById(R.id.confirm);
        getCode.setOnClickListener(this);
        confirm.setOnClickListener(this);

        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                // The checks run in order, so only the first failing rule shows. "ab" gets the
                // too-short error, a 13-character input gets the too-long one, "abc12!" gets the
                // character error, and "abc123" clears the error. Valid input is 6 to 12
                // characters inclusive, using only ASCII letters and digits.
                if(input.length()<6){
                    et_pwd.setError("输入长度不能少于6位");
                }else if(input.length()>12){
                    et_pwd.setError("输入长度不能超过12位");
                }else if (!input.matches("^[a-zA-Z0-9]+$")) {
                    et_pwd.setError("只能输入数字和字母");
                }else{
                    et_pwd.setError(null);
                }
            }
        });

        // The confirmation field gets the same length and character rules as the first password
        // field.
        et_pwd_again.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                if(input.length()<6){
                    et_pwd_again.setError("输入长度不能少于6位");
                }else if(input.length()>12){
                    et_pwd_again.setError("输入长度不能超过12位");
                }else if (!input.matches("^[a-zA-Z0-9]+$")) {
                    et_pwd_again.setError("只能输入数字和字母");
                }else{
                    et_pwd_again.setError(null);
                }
            }
        });
    }

    @Override
    protected String[] setPermission() {
        return null;
    }

    @Override
    public void onClick(View view) {
        // The code button and the confirm button share this listener, which tells them apart by
        // object identity.
        if (view == getCode) getCode();
        else if (view == confirm) {
            // Only the first failing check shows a toast. The phone must be exactly 11 characters
            // of any kind. The passwords need only be non-empty and equal, so the watchers' length
            // and character errors do not stop the request.
            if (et_phone.getText().toString().isEmpty()) showToast(getString(R.string.hint_phone));
            else if (et_phone.getText().toString().length()!=11) showToast("输入11位手机号");
            else if (et_code.getText().toString().isEmpty()) showToast(getString(R.string.hint_code));
            else if (et_pwd.getText().toString().isEmpty()) showToast(getString(R.string.hint_pwd));
            else if (et_pwd_again.getText().toString().isEmpty()) showToast(getString(R.string.hint_pwd));
            else if (!et_pwd.getText().toString().equals(et_pwd_again.getText().toString())) showToast(getString(R.string.hint_pwd_inconformity));
            else {
                Map<String, String> params = new HashMap<>();
                params.put("phone", et_phone.getText().toString());
                params.put("smsCode", et_code.getText().toString());
                params.put("newPassword", et_pwd.getText().toString());
                // The new password is sent under both keys, newPassword and password.
                params.put("password",et_pwd.getText().toString());
                // The listener is a raw SubscriberOnNextListenter, so the response arrives as
                // Object and is not read. Success just shows a toast and finishes the screen.
                HttpMethod.getInstance().findBack(params, new ProgressSubscriber<>(this, true, new SubscriberOnNextListenter() {
                    @Override
                    public void next(Object data) {
                        showToast("操作成功");
                        finish();
                    }

                    // This method is empty, so on failure the screen stays open with the fields as
                    // entered.
                    @Override
                    public void getErr(int code) {

                    }
                }));
            }
        }

    }

    /**
     * The same phone checks as the confirm path run before a code is requested for that number.
     */
    private void getCode(){
        if (et_phone.getText().toString().isEmpty()) showToast(getString(R.string.hint_phone));
        else if (et_phone.getText().toString().length()!=11) showToast("输入11位手机号");
        else {
            Map<String, String> params = new HashMap<>();
            params.put("phone", et_phone.getText().toString());
            HttpMethod.getInstance().getCode(params, new ProgressSubscriber<>(this, true, new SubscriberOnNextListenter() {
                @Override
                public void next(Object data) {
                    // The countdown starts only after the server accepts the request. On an error
                    // no countdown starts, because getErr is empty.
                    setCuntDownTime();
                }

                @Override
                public void getErr(int code) {

                }
            }));
        }
    }

    private void setCuntDownTime() {
        // The countdown runs for 60000 ms, which is 60 seconds. The listener is registered after
        // it starts, each time a code is sent.
        getCode.startCountDown(60000L);
        getCode.setOnCountDownListener(this);
        showToast("短信发送成功");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find_back;
    }

    @Override
    protected BasePresenter loadPresenter() {
        return null;
    }

    @Override
    public boolean onCountDownFinishState() {
        return true;
    }
}
