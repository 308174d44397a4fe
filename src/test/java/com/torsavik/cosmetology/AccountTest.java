/*
 * Drives the account screens under Robolectric the way a user would, by filling fields and tapping
 * views, then checks toasts, whether a screen finished, the values kept in SPUtils and the records
 * held by the backend. Accounts are set up directly over HTTP through createAccount and post, so
 * no test depends on another test's screens. SMS codes are not received but read back with
 * backend.lastCode and typed in. Waits for asynchronous answers go through idleUntil with a
 * condition, and follow yields the screen a tap opened. Nothing that succeeds leaves SPUtils
 * empty, and every check of a refused or unsent request expects it to stay empty.
 */
package com.torsavik.cosmetology;

import static com.torsavik.cosmetology.TestSupport.follow;
import static com.torsavik.cosmetology.TestSupport.idleUntil;
import static com.torsavik.cosmetology.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torsavik.backend.BackendServer;
import com.torsavik.cosmetology.activity.FindBackActivity;
import com.torsavik.cosmetology.activity.LoginActivity;
import com.torsavik.cosmetology.activity.MainActivity;
import com.torsavik.cosmetology.activity.RegisterActivity;
import com.torsavik.cosmetology.bean.Login;
import com.torsavik.cosmetology.http.HttpMethod;
import com.torsavik.cosmetology.http.httpManager.MyLoadingDialog;
import com.torsavik.cosmetology.http.httpManager.ProgressSubscriber;
import com.torsavik.cosmetology.http.httpManager.listener.SubscriberOnNextListenter;
import com.torsavik.cosmetology.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The account features (login by password and by SMS code, register, reset password, the way the app
 * opens the login screen), the checks they rest on, the error codes of their network calls, and
 * the "bluetooth" statistic.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private BackendServer backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // registerChecksItsOwnFieldsAndOnlyMarksBadPasswords expects no code for 13800000006, yet
        // backOnTheLoadingDialogCancelsTheLogin creates that account, so the backend given here
        // must not carry codes over from one test to the next.
        backend = TestSupport.reset("");
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void logInByPasswordFromTheMyTabThenTheMyTabOpensMyPage() throws Exception {
        createAccount("13800000001", "abc123");
        MainActivity main = start(new Intent(app, MainActivity.class));
        LoginActivity login = openLoginFromMyTab(main);

        logInWithPassword(login, "13800000001", "abc123");
        // The second tap on the my tab, now that the user is logged in, should select it rather
        // than open the login screen.
        main.findViewById(R.id.navigation_dashboard).performClick();
        // Idling runs the work the click queued on the main looper before the checks read the tab
        // and pager.
        shadowOf(main.getMainLooper()).idle();
        assertEquals(R.id.navigation_dashboard, ((BottomNavigationView) main.findViewById(R.id.nav_view)).getSelectedItemId());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        // No activity was started, so the login screen did not open again.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void logInBySmsCodeAfterTheCodeButtonCountsDown() throws Exception {
        createAccount("13800000002", "abc123");
        LoginActivity login = openLoginFromMyTab(start(new Intent(app, MainActivity.class)));
        // login_rb2 switches the form to code login, showing code_view and hiding pwd_view.
        login.findViewById(R.id.login_rb2).performClick();
        assertEquals(android.view.View.VISIBLE, login.findViewById(R.id.code_view).getVisibility());
        assertEquals(android.view.View.GONE, login.findViewById(R.id.pwd_view).getVisibility());

        type(login, R.id.et_phone, "13800000002");
        TextView codeButton = login.findViewById(R.id.btn_code);
        codeButton.performClick();
        // The success toast marks the answer to the code request, so lastCode is read only after
        // it.
        idleUntil(() -> "短信发送成功".equals(ShadowToast.getTextOfLatestToast()));
        String code = backend.lastCode("13800000002");
        // The first tick of a 60-second countdown reads (60000 + 999) / 1000 = 60, shown as 60s,
        // and the button is disabled meanwhile.
        assertEquals("60s", codeButton.getText().toString());
        assertFalse(codeButton.isEnabled());
        // After 30 s of main-looper time about 30000 ms are left, and rounding up gives 30s.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals("30s", codeButton.getText().toString());
        // Another 30 s runs the timer out, and the button gets its get-code text back and is
        // enabled again.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(login.getString(R.string.get_code), codeButton.getText().toString());
        assertTrue(codeButton.isEnabled());

        // The code is typed only after the countdown, so the button checks above and the login
        // below are separate steps.
        type(login, R.id.et_code, code);
        login.findViewById(R.id.bt_login).performClick();
        idleUntil(login::isFinishing);
        assertLoggedIn("13800000002");
    }

    @Test
    public void registerThenLogIn() throws Exception {
        LoginActivity login = openLoginFromMyTab(start(new Intent(app, MainActivity.class)));
        login.findViewById(R.id.bt_register).performClick();
        // follow returns the register screen the tap opened, with the login screen left beneath
        // it.
        RegisterActivity register = follow(login);

        type(register, R.id.et_phone, "13800000003");
        register.findViewById(R.id.btn_code).performClick();
        idleUntil(() -> "短信发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // A disabled button means the countdown started after the code request.
        assertFalse(register.findViewById(R.id.btn_code).isEnabled());
        type(register, R.id.et_name, "Lin");
        type(register, R.id.et_pwd, "pass99");
        type(register, R.id.et_height, "165");
        type(register, R.id.et_weight, "52");
        type(register, R.id.et_code, backend.lastCode("13800000003"));
        // The backend profile below stores this choice as sex "0".
        register.findViewById(R.id.radioButton2).performClick();
        register.findViewById(R.id.bt_register).performClick();
        idleUntil(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // The profile is read from the backend itself, not from anything the app keeps.
        JsonObject profile = post("/doctor/t-customer/find", "13800000003", null).getAsJsonObject("data");
        assertEquals("Lin", profile.get("name").getAsString());
        assertEquals("0", profile.get("sex").getAsString());

        // The same login screen that opened register is used to prove the new account can log in.
        logInWithPassword(login, "13800000003", "pass99");
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() throws Exception {
        createAccount("13800000004", "old111");
        LoginActivity login = openLoginFromMyTab(start(new Intent(app, MainActivity.class)));
        login.findViewById(R.id.bt_find).performClick();
        FindBackActivity findBack = follow(login);

        type(findBack, R.id.find_phone, "13800000004");
        findBack.findViewById(R.id.btn_code).performClick();
        idleUntil(() -> "短信发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The reset screen starts the same countdown, whose first tick reads 60s.
        assertEquals("60s", ((TextView) findBack.findViewById(R.id.btn_code)).getText().toString());
        type(findBack, R.id.find_code, backend.lastCode("13800000004"));
        type(findBack, R.id.find_pwd, "new222");
        type(findBack, R.id.find_pwd_again, "new222");
        findBack.findViewById(R.id.confirm).performClick();
        idleUntil(findBack::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

        // Logging in with the new password proves the backend replaced the old one.
        logInWithPassword(login, "13800000004", "new222");
    }

    @Test
    public void backOnTheLoadingDialogCancelsTheLogin() throws Exception {
        createAccount("13800000006", "abc123");
        LoginActivity login = openLoginFromMyTab(start(new Intent(app, MainActivity.class)));
        type(login, R.id.et_phone, "13800000006");
        type(login, R.id.et_pwd, "abc123");
        login.findViewById(R.id.bt_login).performClick();
        // Back is pressed on the loading dialog that the login tap showed, while the request is
        // still out.
        ShadowDialog.getLatestDialog().onBackPressed();
        // The wait gives the backend time to answer, so the idle below would deliver the answer if
        // the login had not been cancelled.
        Thread.sleep(1500); // the backend has answered by now
        shadowOf(login.getMainLooper()).idle();
        // The screen stays open and no phone was stored, so the answer was not acted on.
        assertFalse(login.isFinishing());
        assertEquals("", SPUtils.get(app, "phone", ""));
    }

    @Test
    public void loginChecksToastTheirMessageAndSendNothing() throws Exception {
        LoginActivity login = openLoginFromMyTab(start(new Intent(app, MainActivity.class)));

        // Each case breaks exactly one rule so its toast shows which check fired: an empty phone,
        // 10 digits where 11 are needed, an empty password, 5 characters where 6 is the minimum,
        // and an underscore among letters and digits.
        assertLoginToast(login, "", "abc123", login.getString(R.string.hint_phone));
        assertLoginToast(login, "1380000000", "abc123", "输入11位手机号");
        assertLoginToast(login, "13800000005", "", login.getString(R.string.hint_pwd));
        assertLoginToast(login, "13800000005", "abc12", "输入长度不能少于6位");
        assertLoginToast(login, "13800000005", "abc_123", "只能输入数字和字母");
        // The code button makes the same 11-digit check before any code request.
        type(login, R.id.et_phone, "1380000000");
        login.findViewById(R.id.btn_code).performClick();
        assertEquals("输入11位手机号", ShadowToast.getTextOfLatestToast());
        // In code mode an empty code field is refused with the code hint.
        login.findViewById(R.id.login_rb2).performClick();
        type(login, R.id.et_phone, "13800000005");
        type(login, R.id.et_code, "");
        login.findViewById(R.id.bt_login).performClick();
        assertEquals(login.getString(R.string.hint_code), ShadowToast.getTextOfLatestToast());

        // Because every case was refused, 13800000005 got no code, no loading dialog and no stored
        // login.
        assertNothingSent(login, "13800000005");
    }

    @Test
    public void registerChecksItsOwnFieldsAndOnlyMarksBadPasswords() throws Exception {
        LoginActivity login = openLoginFromMyTab(start(new Intent(app, MainActivity.class)));
        login.findViewById(R.id.bt_register).performClick();
        RegisterActivity register = follow(login);
        // The phone is set first and kept valid, so each tap below stops at a field after it.
        type(register, R.id.et_phone, "13800000006");

        // Fields are filled one by one, so every tap fails on the next empty one in the order
        // name, password, height, weight, code.
        assertRegisterToast(register, R.id.et_name, R.string.hint_name);
        type(register, R.id.et_name, "Lin");
        assertRegisterToast(register, R.id.et_pwd, R.string.hint_pwd);
        type(register, R.id.et_pwd, "pass99");
        assertRegisterToast(register, R.id.et_height, R.string.hint_height);
        type(register, R.id.et_height, "165");
        assertRegisterToast(register, R.id.et_weight, R.string.hint_weight);
        type(register, R.id.et_weight, "52");
        assertRegisterToast(register, R.id.et_code, R.string.hint_code);

        // The password field shows its error as the text changes, with no tap: 5 characters are
        // too few, 13 are more than the 12 allowed, an underscore is refused, and a valid value
        // clears the error.
        EditText pwd = register.findViewById(R.id.et_pwd);
        pwd.setText("abc12");
        assertEquals("输入长度不能少于6位", pwd.getError().toString());
        pwd.setText("abcdef1234567");
        assertEquals("输入长度不能超过12位", pwd.getError().toString());
        pwd.setText("abc_123");
        assertEquals("只能输入数字和字母", pwd.getError().toString());
        pwd.setText("abc123");
        assertNull(pwd.getError());

        assertNothingSent(register, "13800000006");
    }

    @Test
    public void resetPasswordChecksCodeAndBothPasswords() throws Exception {
        LoginActivity login = openLoginFromMyTab(start(new Intent(app, MainActivity.class)));
        login.findViewById(R.id.bt_find).performClick();
        FindBackActivity findBack = follow(login);
        type(findBack, R.id.find_phone, "13800000007");

        // Each confirm stops at the first missing piece: the code, then the password, then the
        // repeated password, whose absence gives the same password hint; two different passwords
        // give the mismatch hint.
        findBack.findViewById(R.id.confirm).performClick();
        assertEquals(findBack.getString(R.string.hint_code), ShadowToast.getTextOfLatestToast());
        type(findBack, R.id.find_code, "123456");
        findBack.findViewById(R.id.confirm).performClick();
        assertEquals(findBack.getString(R.string.hint_pwd), ShadowToast.getTextOfLatestToast());
        type(findBack, R.id.find_pwd, "new222");
        findBack.findViewById(R.id.confirm).performClick();
        assertEquals(findBack.getString(R.string.hint_pwd), ShadowToast.getTextOfLatestToast());
        type(findBack, R.id.find_pwd_again, "new223");
        findBack.findViewById(R.id.confirm).performClick();
        assertEquals(findBack.getString(R.string.hint_pwd_inconformity), ShadowToast.getTextOfLatestToast());

        // None of the refused confirms reached the backend, so 13800000007 never got a code.
        assertNothingSent(findBack, "13800000007");
    }

    @Test
    public void refusedAndUnreachableCallsGiveTheirErrorCodesAndToasts() throws Exception {
        createAccount("13800000008", "abc123");
        LoginActivity login = openLoginFromMyTab(start(new Intent(app, MainActivity.class)));

        type(login, R.id.et_phone, "13800000008");
        type(login, R.id.et_pwd, "wrong1");
        login.findViewById(R.id.bt_login).performClick();
        // A wrong password brings an error toast, leaves the screen open and stores no id.
        idleUntil(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals("", SPUtils.get(login, "", ""));
        // The same refusal, sent again through loginError, reaches getErr as 401.
        assertEquals(401, loginError(login, "13800000008", "wrong1"));

        // This property points the app's calls at a local port where nothing is expected to
        // listen, so the connection fails.
        System.setProperty("cosmetology.backend", "http://127.0.0.1:1");
        // An unreachable server gives code 100002 and the network-interrupted toast.
        assertEquals(100002, loginError(login, "13800000008", "abc123"));
        assertEquals("网络中断，请检查您的网络状态", ShadowToast.getTextOfLatestToast());
        // The loading dialog shown by the failed call is dismissed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aclConnectPostsTheBluetoothStatistic() throws Exception {
        // An id of 31 is stored the way a login would store it, and the statistic is counted under
        // it.
        SPUtils.put(app, "", "31");
        start(new Intent(app, MainActivity.class));
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:00:00:01");

        // Each ACL-connected broadcast adds one, so a second connect of the same device brings the
        // count to 2.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idleUntil(() -> backend.statistic("bluetooth", "31") == 1);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idleUntil(() -> backend.statistic("bluetooth", "31") == 2);
    }

    /** The "my" tab without a login: the login screen opens and the devices tab stays selected. */
    private LoginActivity openLoginFromMyTab(MainActivity main) throws Exception {
        // Without a login the tap keeps the devices tab, item 0, selected and opens the login
        // screen instead of moving the pager.
        main.findViewById(R.id.navigation_dashboard).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(R.id.navigation_home, ((BottomNavigationView) main.findViewById(R.id.nav_view)).getSelectedItemId());
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        Activity next = follow(main);
        assertEquals(LoginActivity.class, next.getClass());
        return (LoginActivity) next;
    }

    /** Logs in on the password form and checks that the login took. */
    private void logInWithPassword(LoginActivity login, String phone, String pwd) throws Exception {
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pwd, pwd);
        login.findViewById(R.id.bt_login).performClick();
        // The login screen finishing is the sign the login succeeded.
        idleUntil(login::isFinishing);
        assertLoggedIn(phone);
    }

    private void assertLoggedIn(String phone) throws Exception {
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The id the app stored must be the one the backend gives for this phone.
        String id = post("/doctor/t-customer/find", phone, null).getAsJsonObject("data").get("id").getAsString();
        assertEquals(id, SPUtils.get(app, "", ""));
        assertEquals(phone, SPUtils.get(app, "phone", ""));
    }

    private void assertLoginToast(LoginActivity login, String phone, String pwd, String toast) {
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pwd, pwd);
        // The toast is read right after the click with no idle or wait.
        login.findViewById(R.id.bt_login).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Leaves the field empty, taps register and expects the field's hint as the toast. */
    private void assertRegisterToast(RegisterActivity register, int field, int hint) {
        type(register, field, "");
        register.findViewById(R.id.bt_register).performClick();
        assertEquals(register.getString(hint), ShadowToast.getTextOfLatestToast());
    }

    /** No request went out: the loading dialog every call shows never appeared, no code was made. */
    private void assertNothingSent(Activity screen, String phone) throws Exception {
        // Idling first lets anything the click queued run, so a dialog shown late would still be
        // seen.
        shadowOf(screen.getMainLooper()).idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only MyLoadingDialog counts, since other dialogs may have been shown.
            assertFalse(dialog instanceof MyLoadingDialog);
        }
        assertFalse(screen.isFinishing());
        // A null code means no code request for this phone reached the backend.
        assertNull(backend.lastCode(phone));
        assertEquals("", SPUtils.get(app, "", ""));
    }

    /** A password login as LoginActivity makes it, with a listener that keeps getErr's code. */
    private int loginError(LoginActivity login, String phone, String pwd) throws Exception {
        // Stays 0 until a callback runs: next sets 200, and getErr sets the code it is given.
        AtomicInteger code = new AtomicInteger();
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", pwd);
        // The call is made as LoginActivity makes it, so getErr receives the code the app itself
        // would get.
        HttpMethod.getInstance().login(map, 0, new ProgressSubscriber<>(login, true, new SubscriberOnNextListenter<Login>() {
            @Override
            public void next(Login o) {
                code.set(200);
            }

            @Override
            public void getErr(int i) {
                code.set(i);
            }
        }));
        // The loading dialog is up as soon as the call is made, before any answer.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The loop ends once either callback has stored a code.
        idleUntil(() -> code.get() != 0);
        return code.get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** An account as registration would have left it on the backend (code asked, then register). */
    private void createAccount(String phone, String password) throws Exception {
        // A code is asked for first so that lastCode has one to put in the register body.
        post("/doctor/t-sms/getSms", phone, null);
        JsonObject body = new JsonObject();
        body.addProperty("phone", phone);
        body.addProperty("name", "User");
        body.addProperty("password", password);
        body.addProperty("smsCode", backend.lastCode(phone));
        // A code field of 200 is the backend's success answer.
        assertEquals(200, post("/doctor/t-customer/register", null, body).get("code").getAsInt());
    }

    private JsonObject post(String path, String phone, JsonObject body) throws Exception {
        // With no body given, the request is {"phone": phone}.
        if (body == null) {
            body = new JsonObject();
            body.addProperty("phone", phone);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        // Closing the output stream ends the request body before the answer is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection's getInputStream throws on HTTP error statuses, so only successful
        // answers are parsed, as a JSON object.
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
