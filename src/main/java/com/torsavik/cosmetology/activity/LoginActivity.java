/*
 * Runs a phone-number login screen with two modes, password or SMS code, chosen by a radio group
 * that shows one input block, hides the other and sets loginType. The code button checks the phone
 * number, asks HttpMethod for a code and, only on success, starts a 60-second countdown on that
 * button. The login button checks the fields for the current mode, then sends either phone and
 * password or phone and smsCode to HttpMethod.login together with loginType. On a successful
 * response it saves values through SPUtils and closes the screen; no presenter or runtime
 * permissions are used.
 */
package com.torsavik.cosmetology.activity;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.base.BaseActivity;
import com.torsavik.cosmetology.bean.Login;
import com.torsavik.cosmetology.http.HttpMethod;
import com.torsavik.cosmetology.http.httpManager.ProgressSubscriber;
import com.torsavik.cosmetology.http.httpManager.listener.SubscriberOnNextListenter;
import com.torsavik.cosmetology.mvp.BasePresenter;
import com.torsavik.cosmetology.utils.SPUtils;
import com.torsavik.cosmetology.widget.CountDownTimerView;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements CountDownTimerView.OnCountDownListener {

    private Button btn_login;
    private Button btn_register;
    private LinearLayout pwdView;
    private LinearLayout codeView;
    private EditText et_code;

    private EditText et_phone, et_pwd;
    private ImageView eye;
    /**
     * Login mode flag: 0 means password login and 1 means SMS code login; it starts at 0, is
     * changed only by the radio group listener, and login() reads it both to pick the checks and
     * to pick the request fields.
     */
    private int loginType = 0;
    private CountDownTimerView getCode;
    /**
     * Tap counter for the eye icon; its parity decides the state, so the first tap (num 1, odd)
     * shows the password and the second tap (num 2, even) masks it again.
     */
    private int num = 0;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    @Override
    protected void initData() {
        findViewById(R.id.r_nav).setBackground(null);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void initView() {

        et_phone = findViewById(R.id.et_phone);
        et_pwd = findViewById(R.id.et_pwd);
        btn_login = findViewById(R.id.bt_login);
        btn_register = findViewById(R.id.bt_register);
        pwdView = findViewById(R.id.pwd_view);
        codeView = findViewById(R.id.code_view);
        et_code = findViewById(R.id.et_code);
        eye = findViewById(R.id.eye);

        getCode = findViewById(R.id.btn_code);

        //登录
        btn_login.setOnClickListener(v -> login());

        //注册
        btn_register.setOnClickListener(v -> RegisterActivity.launch(LoginActivity.this));

        findViewById(R.id.bt_find).setOnClickListener(v -> FindBackActivity.launch(this));

        //选中指定的项
        RadioGroup radioGroup = findViewById(R.id.login_rg);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Every checked id other than login_rb1 counts as code mode, so exactly one of the two
            // blocks is visible after each change.
            pwdView.setVisibility(checkedId == R.id.login_rb1 ? View.VISIBLE : View.GONE);
            codeView.setVisibility(checkedId != R.id.login_rb1 ? View.VISIBLE : View.GONE);
            loginType = checkedId == R.id.login_rb1 ? 0 : 1;
        });

        //可见于不可见
        eye.setOnClickListener(v -> {
            num++;
            if (num % 2 == 0) {
                et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                eye.setImageResource(R.mipmap.ic_eye_close);
            } else {
                et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                eye.setImageResource(R.mipmap.ic_eye_open);
            }
            // Changing the input type moves the cursor, so it is put back at the end of the
            // current text.
            et_pwd.setSelection(et_pwd.getText().toString().length());
        });

        getCode.setOnClickListener(v -> getCode());
    }

    private void getCode() {
        // The phone rules are that the field is non-empty and exactly 11 characters long; only the
        // length is checked, not whether the characters are digits.
        if (et_phone.getText().toString().isEmpty()) {
            showToast(getString(R.string.hint_phone));
            return;
        } else if (et_phone.getText().toString().length() != 11) {
            showToast("输入11位手机号");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("phone", et_phone.getText().toString());
        // next() runs only when the request succeeds, and it starts the countdown; getErr() does
        // nothing, so a failed request leaves the countdown unstarted.
        HttpMethod.getInstance().getCode(map, new ProgressSubscriber<>(LoginActivity.this, true, new SubscriberOnNextListenter() {
            @Override
            public void next(Object o) {
                setCuntDownTime();
            }

            @Override
            public void getErr(int i) {
            }
        }));
    }

    //设置倒计时时间
    private void setCuntDownTime() {
        // 60 * 1000 milliseconds is a 60-second countdown; the listener is attached right after it
        // starts.
        getCode.startCountDown(60 * 1000);
        getCode.setOnCountDownListener(this);
        showToast("短信发送成功");
    }

    /**
     * 获取账号、密码
     */
    private void login() {
        //验证账号、密码
        if (et_phone.getText().toString().isEmpty()) {
            // First check in a chain where the first failing rule shows its toast and returns:
            // phone empty, phone not 11 characters, then the empty-field check for the current
            // mode, then the password length and character rules.
            showToast(getString(R.string.hint_phone));
            return;
        } else if (et_phone.getText().toString().length() != 11) {
            showToast("输入11位手机号");
            return;
        }else if (loginType == 0 && et_pwd.getText().toString().isEmpty()) {
            showToast(getString(R.string.hint_pwd));
            return;
        } else if (loginType == 1 && et_code.getText().toString().isEmpty()) {
            showToast(getString(R.string.hint_code));
            return;
        }else if (loginType == 0 && et_pwd.getText().toString().length() < 6){
            showToast("输入长度不能少于6位");
            return;
        }else if (loginType == 0 && !et_pwd.getText().toString().matches("^[a-zA-Z0-9]+$")) {
            showToast("只能输入数字和字母");
            return;
        }

        Map<String, String> map = new HashMap<>();
        // Both modes send the phone number; password mode adds "password" and code mode adds
        // "smsCode", and loginType is passed to the call as well.
        if (loginType == 0) {
            map.put("phone", et_phone.getText().toString());
            map.put("password", et_pwd.getText().toString());
        } else {
            map.put("phone", et_phone.getText().toString());
            map.put("smsCode", et_code.getText().toString());
        }
        HttpMethod.getInstance().login(map, loginType, new ProgressSubscriber<>(LoginActivity.this, true, new SubscriberOnNextListenter<Login>() {
            @Override
            public void next(Login admin) {
                SPUtils.put(LoginActivity.this, "", "1");
                // The phone number is read from the field when the response arrives, not when the
                // request was sent.
                SPUtils.put(LoginActivity.this, "phone", et_phone.getText().toString());
                SPUtils.put(LoginActivity.this, "", admin.getId());
                showToast("登录成功");
                // Closing the screen returns to whichever activity launched it.
                finish();
            }

            @Override
            public void getErr(int i) {
            }
        }));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected BasePresenter loadPresenter() {
        return null;
    }

    @Override
    protected String[] setPermission() {
        return null;
    }

    @Override
    public boolean onCountDownFinishState() {
        return true;
    }
}
