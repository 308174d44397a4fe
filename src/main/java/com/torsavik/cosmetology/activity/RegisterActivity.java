/*
 * Collects registration data (phone, name, password, height, weight, SMS code, birthday and sex)
 * and posts it through HttpMethod.register. One onClick handler serves the three clickable views:
 * the code button requests an SMS code and starts a 60-second countdown, the birthday row opens a
 * date picker that writes a yyyy-MM-dd string into my_birthday, and the register button checks
 * fields in a fixed order before building the request map. A TextWatcher shows inline errors on
 * the password field while the user types, while the register button itself only checks that the
 * password is non-empty. The countdown is cancelled in onDestroy before the activity is torn down.
 */
package com.torsavik.cosmetology.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity implements CountDownTimerView.OnCountDownListener,View.OnClickListener {

    /**
     * Sex sent with the request: 1 when radioButton1 is checked and 0 for any other choice; it
     * starts at 1, so an untouched group sends "1".
     */
    private int sex = 1;
    private EditText et_phone, et_name, et_pwd, et_height, et_weight, et_code;
    private Button btn_register;
    private CountDownTimerView getCode;
    /**
     * Created once with the activity and never changed, so the date picker always opens at that
     * moment's date, not at a birthday chosen earlier.
     */
    private Calendar calendar = Calendar.getInstance();
    private LinearLayout v_birthday;
    private TextView my_birthday;
    /**
     * Set true when a countdown starts and false when onCountDownFinishState reports it finished.
     */
    private Boolean isCountDown = false;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, RegisterActivity.class));
    }

    @Override
    protected void initView() {
        ((RelativeLayout) findViewById(R.id.r_nav)).setBackgroundColor(Color.WHITE);
        ((TextView) findViewById(R.id.tv_title)).setTextColor(Color.BLACK);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.register));
        ((ImageView) findViewById(R.id.iv_back)).setColorFilter(Color.BLACK);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        StatusBarUtil.setImmersiveStatusBar(RegisterActivity.this,true);

        et_phone = findViewById(R.id.et_phone);
        et_name = findViewById(R.id.et_name);
        et_pwd = findViewById(R.id.et_pwd);
        et_height = findViewById(R.id.et_height);
        et_weight = findViewById(R.id.et_weight);
        et_code = findViewById(R.id.et_code);
        btn_register = findViewById(R.id.bt_register);
        getCode = findViewById(R.id.btn_code);
        my_birthday = findViewById(R.id.my_birthday);
        v_birthday = findViewById(R.id.birthday_L);

        //选中指定的项
        RadioGroup radioGroup = findViewById(R.id.radioGroup);
        // Any checked id other than radioButton1 maps to 0.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> sex = checkedId == R.id.radioButton1 ? 1 : 0);

        btn_register.setOnClickListener(this);
        v_birthday.setOnClickListener(this);
        getCode.setOnClickListener(this);

        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks run in order, so the first that fails sets the error: "abc" is too short,
                // a 13-character string is too long, "abc_123" has a disallowed character, and
                // "abc123" clears the error. Length comes first, so "ab!" shows the length error,
                // not the character error.
                String input = s.toString();
                if (input.length() < 6) {
                    // 输入长度不足6位
                    et_pwd.setError("输入长度不能少于6位");
                } else if (input.length() > 12) {
                    // 输入长度超过12位
                    et_pwd.setError("输入长度不能超过12位");
                } else if (!input.matches("^[a-zA-Z0-9]+$")) {
                    // 输入包含数字和字母以外的字符
                    et_pwd.setError("只能输入数字和字母");
                } else {
                    // Passing null removes the error shown on the field.
                    et_pwd.setError(null);
                }
            }
        });
    }

    private void getCode() {
        if (et_phone.getText().toString().isEmpty()) {
            showToast(getString(R.string.hint_phone));
            return;
        } else if (et_phone.getText().toString().length() != 11) {
            showToast("输入11位手机号");
            return;
        }
        // Reached only when the phone is non-empty and exactly 11 characters; the countdown starts
        // only from next(), so a failed request leaves the button without one.
        Map<String, String> map = new HashMap<>();
        map.put("phone", et_phone.getText().toString());
        HttpMethod.getInstance().getCode(map, new ProgressSubscriber<>(RegisterActivity.this, true, new SubscriberOnNextListenter() {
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
        // Flag is set before the countdown starts, and onCountDownFinishState clears it when the
        // countdown ends.
        isCountDown = true;
        getCode.startCountDown(60 * 1000);
        getCode.setOnCountDownListener(this);
        showToast("短信发送成功");
    }

    // 显示系统DatePickerDialog，并将选中日期设置到my_birthday
    public void showDatePickerDialog() {
        // Calendar.MONTH is zero-based, and DatePickerDialog uses the same zero-based month, so
        // the value is passed on unchanged.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // 直接创建一个DatePickerDialog对话框实例，并将它显示出来
        new DatePickerDialog(this, (view, selectedYear, selectedMonth, dayOfMonth) -> {
            //更新日期
            String selectedDate = selectedYear + "-" + String.format("%02d", selectedMonth + 1) + "-" + String.format("%02d", dayOfMonth);
            // The selected month is zero-based, so 1 is added and both month and day are padded to
            // two digits; month index 0 and day 5 become "-01-05" after the year.
            my_birthday.setText(selectedDate);
        }, year, month, day).show();
    }

    @Override
    public boolean onCountDownFinishState() {
        // Clears the countdown flag; the method always returns true.
        isCountDown = false;
        return true;
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference against the three fields that had this listener set in
        // initView.
        if (v ==getCode) {
            getCode();
        }else if (v == v_birthday){
            showDatePickerDialog();
        }else if (v == btn_register){
                //验证注册信息
                if (et_phone.getText().toString().isEmpty()) {
                    // First check in a chain where the first failure shows a toast and stops:
                    // phone empty, phone not 11 characters, then name, password, height, weight
                    // and code must each be non-empty. Birthday is not checked, and height and
                    // weight are never parsed as numbers.
                    showToast(getString(R.string.hint_phone));
                    return;
                } else if (et_phone.getText().toString().length() != 11) {
                    showToast("输入11位手机号");
                    return;
                } else if (et_name.getText().toString().isEmpty()) {
                    showToast(getString(R.string.hint_name));
                    return;
                } else if (et_pwd.getText().toString().isEmpty()) {
                    showToast(getString(R.string.hint_pwd));
                    return;
                } else if (et_height.getText().toString().isEmpty()) {
                    showToast(getString(R.string.hint_height));
                    return;
                } else if (et_weight.getText().toString().isEmpty()) {
                    showToast(getString(R.string.hint_weight));
                    return;
                }else if (et_code.getText().toString().isEmpty()) {
                    showToast(getString(R.string.hint_code));
                    return;
                }

                Map<String, String> map = new HashMap<>();
                map.put("phone", et_phone.getText().toString());
                map.put("name", et_name.getText().toString());
                map.put("password", et_pwd.getText().toString());
                map.put("height", et_height.getText().toString());
                map.put("weight", et_weight.getText().toString());
                map.put("smsCode", et_code.getText().toString());
                // Whatever text my_birthday holds is sent; if the picker was never used, that is
                // the text the layout gave it.
                map.put("birthday", my_birthday.getText().toString());
                // String.valueOf turns the flag into "1" or "0".
                map.put("sex", String.valueOf(sex));
                HttpMethod.getInstance().register(map, new ProgressSubscriber<>(RegisterActivity.this, true, new SubscriberOnNextListenter<Object>() {
                    @Override
                    public void next(Object o) {
                        showToast("注册成功");
                        // On success the activity closes, returning to the screen that launched
                        // it, such as the login screen.
                        finish();
                    }

                    @Override
                    public void getErr(int i) {
                    }
                }));
        }
    }

    @Override
    protected void onDestroy() {
        // getCode is null if initView never ran; cancelling first stops the countdown from ticking
        // on a view whose activity is being destroyed.
        if (getCode != null){
            getCode.cancelCountDown();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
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
