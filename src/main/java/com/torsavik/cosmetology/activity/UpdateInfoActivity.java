/*
 * Lets a signed-in user edit their profile or cancel their account. initData queries the profile
 * by the phone number kept in SPUtils and, on success, stores the record id, marks the profile as
 * loaded and fills the form. initView reuses the registration layout with its phone, password and
 * code rows hidden. The sure button checks the three text fields and sends the edited values with
 * that id. The cancellation link opens a confirm dialog that deletes the account by id, clears the
 * stored phone and closes the screen. The query callback writes into views bound in initView, so
 * they must be bound before its response is handled.
 */
package com.torsavik.cosmetology.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.base.BaseActivity;
import com.torsavik.cosmetology.bean.Info;
import com.torsavik.cosmetology.http.HttpMethod;
import com.torsavik.cosmetology.http.httpManager.ProgressSubscriber;
import com.torsavik.cosmetology.http.httpManager.listener.SubscriberOnNextListenter;
import com.torsavik.cosmetology.mvp.BasePresenter;
import com.torsavik.cosmetology.utils.SPUtils;
import com.torsavik.cosmetology.widget.CountDownTimerView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class UpdateInfoActivity extends BaseActivity implements View.OnClickListener{
    private EditText et_name,et_height,et_weight;
    private TextView my_birthday,tv_cancellation;
    private Button btn_sure;
    private CountDownTimerView getCode;
    private RadioGroup radioGroup;
    /**
     * 1 matches radioButton1 and 0 matches radioButton2. The radio listener and the loaded profile
     * both keep this value in step with the checked button.
     */
    private int sex=1;
    /**
     * Captured once when the activity is created and never updated, so the date picker always
     * opens on that day, not on the loaded birthday.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Server record id, which is 0 until the profile query succeeds. Both update and cancellation
     * send it.
     */
    private int id;
    /**
     * Set to true only in the query's success callback. It gates the cancellation dialog, so
     * cancellation is only offered once a real id has been loaded.
     */
    private boolean isGetUserInfo;
    private LinearLayout v_birthday;
    public static void launch(Context context) {
        Intent intent = new Intent(context, UpdateInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        Map<String, String> map = new HashMap<>();
        map.put("phone",(String)SPUtils.get(this,"phone",""));
        HttpMethod.getInstance().queryInfo(map,new ProgressSubscriber<Info>(this, true,new SubscriberOnNextListenter<Info>() {
            @Override
            public void next(Info info) {
                isGetUserInfo=true;
                id=info.getId();
                et_name.setText(info.getName());
                my_birthday.setText(info.getBirthday());
                // Any sex value other than "1" is treated as 0 and checks the second button.
                if(info.getSex().equals("1")){
                    sex=1;
                    radioGroup.check(R.id.radioButton1);
                }else {
                    sex=0;
                    radioGroup.check(R.id.radioButton2);
                }
                et_height.setText(info.getHeight().toString());
                et_weight.setText(info.getWeight().toString());
            }

            @Override
            public void getErr(int i) {

            }
        }));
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
    protected void initView() {
        ((TextView)findViewById(R.id.tv_title)).setText(getString(R.string.change_info));
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        // The layout is shared with registration, so the phone, password and code rows and their
        // dividers are hidden here.
        findViewById(R.id.phone_l).setVisibility(View.GONE);
        findViewById(R.id.pwd_l).setVisibility(View.GONE);
        findViewById(R.id.code_l).setVisibility(View.GONE);
        findViewById(R.id.line1).setVisibility(View.GONE);
        findViewById(R.id.line2).setVisibility(View.GONE);
        findViewById(R.id.line3).setVisibility(View.GONE);
        tv_cancellation = findViewById(R.id.tv_cancellation);;
        et_name=findViewById(R.id.et_name);
        et_height=findViewById(R.id.et_height);
        et_weight=findViewById(R.id.et_weight);
        btn_sure=findViewById(R.id.bt_register);
        getCode=findViewById(R.id.btn_code);
        my_birthday=findViewById(R.id.my_birthday);
        v_birthday=findViewById(R.id.birthday_L);
        radioGroup=findViewById(R.id.radioGroup);
        tv_cancellation.setVisibility(View.VISIBLE);

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            sex=(checkedId == R.id.radioButton1) ? 1 : 0;
        });
        btn_sure.setText(getString(R.string.sure));
        btn_sure.setOnClickListener(this);
        v_birthday.setOnClickListener(this);
        getCode.setOnClickListener(this);
        tv_cancellation.setOnClickListener(this);
    }
    public void showDatePickerDialog() {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, selectedYear, monthOfYear, dayOfMonth) -> {
            // monthOfYear is zero-based, hence the +1, and %02d pads to two digits. For example,
            // monthOfYear 0 and day 5 give "-01-05" after the year.
            String selectedDate = selectedYear + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.format("%02d", dayOfMonth);
            my_birthday.setText(selectedDate);
        }, year, month, day);
        datePickerDialog.show();
    }


    @Override
    public void onClick(View v) {
        // Clicks are told apart by comparing the clicked view with each bound field.
        if(v==v_birthday){
            showDatePickerDialog();
        }else if(v==btn_sure){
            // Only emptiness is checked, and the first empty field stops the submit with its hint
            // toast. Birthday is not checked and is sent as whatever text the label holds.
            if(et_name.getText().toString().isEmpty()){
                showToast(getString(R.string.hint_name));
                return;
            }
            if(et_height.getText().toString().isEmpty()){
                showToast(getString(R.string.hint_height));
                return;
            }
            if(et_weight.getText().toString().isEmpty()){
                showToast(getString(R.string.hint_weight));
                return;
            }
            Map<String, String> map = new HashMap<>();
            map.put("name",et_name.getText().toString());
            map.put("height",et_height.getText().toString());
            map.put("weight",et_weight.getText().toString());
            map.put("birthday",my_birthday.getText().toString());
            map.put("id",String.valueOf(id));
            map.put("sex",String.valueOf(sex));
            HttpMethod.getInstance().update(map,new ProgressSubscriber<>(this,true, new SubscriberOnNextListenter<Object>() {
                @Override
                public void next(Object o) {
                    showToast("修改成功");
                }

                @Override
                public void getErr(int i) {

                }
            }));
        }else if(v==tv_cancellation){
            if(isGetUserInfo){
                showLogoutDialog();
            }
        }
    }
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this); // 创建AlertDialog构建器
        builder.setTitle("注销账号"); // 设置标题
        builder.setMessage("确定要注销账号吗？注销后账号将无法使用!"); // 设置提示信息

        builder.setPositiveButton("确定", (dialog, which) -> {
            // 在确定按钮被点击后执行的操作，注销账号
            accountCancellation();
        });

        builder.setNegativeButton("取消", (dialog, which) -> {
        });
        builder.show(); // 显示对话框
    }
    private void accountCancellation() {
        Map<String, String> map = new HashMap<>();
        map.put("id",String.valueOf(id));
        HttpMethod.getInstance().accountCancellation(map,new ProgressSubscriber<>(this,true, new SubscriberOnNextListenter<Object>() {
            @Override
            public void next(Object o) {
                showToast("注销成功");
                SPUtils.put(UpdateInfoActivity.this,"","");
                // Clears the stored phone, so a later profile query on this device sends an empty
                // phone.
                SPUtils.put(UpdateInfoActivity.this,"phone","");
                finish();
            }

            @Override
            public void getErr(int i) {

            }
        }));
    }

    @Override
    protected String[] setPermission() {
        return null;
    }
}
