/*
 * Exercises MyFragment's entries with a real account on the test backend. registerAndLogIn
 * registers and logs in over HTTP, then writes the user id and phone into SharedPreferences as
 * LoginActivity does. Each test opens the main screen, switches to my page with openMyPage and
 * follows the started activity. It then checks the UI, the backend's records through post, the
 * saved devices in the database, or BleManager's connections. setUp gives the backend two devices
 * and marks the agreement accepted so no dialog interferes.
 */
package com.torsavik.cosmetology;

import static com.torsavik.cosmetology.TestSupport.follow;
import static com.torsavik.cosmetology.TestSupport.idleUntil;
import static com.torsavik.cosmetology.TestSupport.start;
import static com.torsavik.cosmetology.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.google.gson.Gson;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.torsavik.backend.BackendServer;
import com.torsavik.cosmetology.activity.CustomerServiceActivity;
import com.torsavik.cosmetology.activity.DevicesListActivity;
import com.torsavik.cosmetology.activity.HelpActivity;
import com.torsavik.cosmetology.activity.LoginActivity;
import com.torsavik.cosmetology.activity.MainActivity;
import com.torsavik.cosmetology.activity.UpdateInfoActivity;
import com.torsavik.cosmetology.base.MyApplication;
import com.torsavik.cosmetology.bean.DaoSession;
import com.torsavik.cosmetology.bean.DevicesBean;
import com.torsavik.cosmetology.fragment.DevicesFragment;
import com.torsavik.cosmetology.utils.ChangeLanguageHelper;
import com.torsavik.cosmetology.utils.LanguageUtils;
import com.torsavik.cosmetology.utils.SPUtils;
import com.torsavik.cosmetology.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * My page: MyFragment's entries to the profile, account cancellation, customer service,
 * my devices and help, for a user registered with the backend stand-in and logged in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyPageTest {
    private static final String MASK = "AA:BB:CC:00:00:01";
    private static final String FILM = "AA:BB:CC:00:00:02";
    /**
     * Gives each registration its own phone number.
     */
    private static final Random RANDOM = new Random();

    private BackendServer backend;
    private Application app;
    private DaoSession db;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.reset(MASK + "=ZNMM," + FILM + "=DFSF");
        app = RuntimeEnvironment.getApplication();
        db = ((MyApplication) app).getDaoInstant();
        SharedPreferencesUtil.getInstance(app, "agreed");
        SharedPreferencesUtil.putData("agreed", 1);
    }

    @Test
    public void profileIsShownAndSaved() throws Exception {
        String phone = registerAndLogIn();
        MainActivity main = start(new Intent(app, MainActivity.class));
        openMyPage(main);
        assertEquals(phone, text(main, R.id.tv_phone));

        main.findViewById(R.id.ll_my_info).performClick();
        UpdateInfoActivity info = follow(main);
        // The profile loads asynchronously; once the name is shown, the other fields are filled
        // too, and radio button 1 matches the registered sex "1".
        idleUntil(() -> text(info, R.id.et_name).equals("Lina"));
        assertEquals("1990-05-06", text(info, R.id.my_birthday));
        assertEquals("165", text(info, R.id.et_height));
        assertEquals("52", text(info, R.id.et_weight));
        assertTrue(((RadioButton) info.findViewById(R.id.radioButton1)).isChecked());

        ((EditText) info.findViewById(R.id.et_name)).setText("Lina Berg");
        ((EditText) info.findViewById(R.id.et_weight)).setText("50");
        ((RadioButton) info.findViewById(R.id.radioButton2)).performClick();
        info.findViewById(R.id.bt_register).performClick();
        idleUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        Map<?, ?> saved = profile(phone);
        assertEquals("Lina Berg", saved.get("name"));
        assertEquals("50", saved.get("weight"));
        // Fields left alone, height and birthday, are sent back unchanged.
        assertEquals("165", saved.get("height"));
        assertEquals("0", saved.get("sex"));
        assertEquals("1990-05-06", saved.get("birthday"));
    }

    @Test
    public void cancellingTheAccountRemovesItAndLogsOut() throws Exception {
        String phone = registerAndLogIn();
        // The controller is kept so the main screen can be paused while UpdateInfoActivity is in
        // front and resumed afterwards.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        openMyPage(main);
        main.findViewById(R.id.ll_my_info).performClick();
        controller.pause();
        UpdateInfoActivity info = follow(main);
        idleUntil(() -> !text(info, R.id.et_name).isEmpty());

        info.findViewById(R.id.tv_cancellation).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(info::isFinishing);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        // After cancellation the backend answers find with code 404; Gson reads JSON numbers into
        // a raw Map as Double, hence 404.0.
        assertEquals(404.0, post("/doctor/t-customer/find", "phone", phone).get("code"));
        // Both login keys are cleared.
        assertEquals("", SPUtils.get(app, "", "?"));
        assertEquals("", SPUtils.get(app, "phone", "?"));

        // Back on the main screen my page is left for the devices page.
        controller.resume();
        // Resuming and idling lets the main screen react to the logout by leaving my page for the
        // home tab.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.navigation_home, ((BottomNavigationView) main.findViewById(R.id.nav_view)).getSelectedItemId());
    }

    @Test
    public void customerServiceShowsTheImageFromTheBackend() throws Exception {
        registerAndLogIn();
        MainActivity main = start(new Intent(app, MainActivity.class));
        openMyPage(main);
        main.findViewById(R.id.ll_customer_service).performClick();
        CustomerServiceActivity service = follow(main);
        ImageView image = service.findViewById(R.id.wx_image);
        idleUntil(() -> image.getDrawable() != null);
        assertEquals("请添加企业微信客服", text(service, R.id.text));
        // The stand-in's placeholder is a solid 0x33B5E5 square: the picture came from it.
        Bitmap bitmap = bitmapOf(image.getDrawable());
        // getPixel returns ARGB, so the opaque alpha FF precedes the colour; the centre pixel is
        // sampled.
        assertEquals(0xFF33B5E5, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    @Test
    public void myDevicesDeletesForgetsAndDisconnectsTheTappedDevice() throws Exception {
        registerAndLogIn();
        // A mask of type 0 and a film of type 2, labelled with the app's string resources.
        saveDevice(MASK, 0, app.getString(R.string.smart_mask) + ":ZNMM");
        saveDevice(FILM, 2, app.getString(R.string.smart_peritoneum) + ":DFSF");
        MainActivity main = start(new Intent(app, MainActivity.class));
        // The first saved device is connected on start.
        assertTrue(connected(MASK));

        openMyPage(main);
        main.findViewById(R.id.ll_my_devices).performClick();
        DevicesListActivity list = follow(main);
        RecyclerView rows = list.findViewById(R.id.rv_devices);
        // getChildCount counts laid-out rows, which here equals both saved devices.
        assertEquals(2, rows.getChildCount());
        assertEquals("Smart Mask:ZNMM", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_device_name)).getText().toString());
        // Outside edit mode a tap on a row deletes nothing, so both rows stay in the database.
        rows.getChildAt(0).performClick();                 // not in edit mode: nothing happens
        assertEquals(2, db.loadAll(DevicesBean.class).size());

        // Edit mode shows the ok button, hides edit and shows each row's delete icon.
        list.findViewById(R.id.iv_edit).performClick();
        layout();
        assertEquals(View.VISIBLE, list.findViewById(R.id.iv_ok).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.iv_edit).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.iv_delete).getVisibility());

        // A tap in edit mode deletes: it clears the last-used mac, sets the last-used type to -1,
        // removes the row and disconnects the device.
        rows.getChildAt(0).performClick();
        assertEquals("", SPUtils.get(app, "KEY_DEVICE_MAC", "?"));
        assertEquals(-1, SPUtils.get(app, "KEY_DEVICE_TYPE", 0));
        layout();
        assertEquals(1, db.loadAll(DevicesBean.class).size());
        assertEquals(1, rows.getChildCount());
        assertFalse(connected(MASK));
        // The main screen's device button moves to the remaining film.
        assertEquals("Smart Abdomen Film:DFSF", text(main, R.id.btn_devices));

        list.findViewById(R.id.iv_ok).performClick();
        layout();
        assertEquals(View.VISIBLE, list.findViewById(R.id.iv_edit).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.iv_delete).getVisibility());
    }

    @Test
    public void helpShowsItsPageInTheWebView() throws Exception {
        registerAndLogIn();
        MainActivity main = start(new Intent(app, MainActivity.class));
        openMyPage(main);
        main.findViewById(R.id.ll_my_help).performClick();
        HelpActivity help = follow(main);
        WebView web = help.findViewById(R.id.webView);
        // The help entry loads a fixed page with JavaScript on and keeps its own title whatever
        // the page reports.
        assertEquals("https://app.example/doc/image/first-login.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Page title");
        assertEquals("使用教程", text(help, R.id.tv_title));

        // The plain variant: no page settings, and the page's own title.
        HelpActivity.launch(main, "https://app.example/doc/help.html");
        HelpActivity plain = follow(main);
        WebView plainWeb = plain.findViewById(R.id.webView);
        assertEquals("https://app.example/doc/help.html", shadowOf(plainWeb).getLastLoadedUrl());
        assertFalse(plainWeb.getSettings().getJavaScriptEnabled());
        shadowOf(plainWeb).getWebChromeClient().onReceivedTitle(plainWeb, "Page title");
        assertEquals("Page title", text(plain, R.id.tv_title));
    }

    @Test
    public void afterLoggingOutMyPageAsksForALogin() throws Exception {
        registerAndLogIn();
        MainActivity main = start(new Intent(app, MainActivity.class));
        openMyPage(main);
        main.findViewById(R.id.tv_logout).performClick();
        // Logging out clears the stored login and the phone shown, and returns to the home tab.
        assertEquals("", SPUtils.get(app, "", "?"));
        assertEquals("", text(main, R.id.tv_phone));
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals(R.id.navigation_home, nav.getSelectedItemId());

        shadowOf(main).clearNextStartedActivities();
        openMyPage(main);
        // Opening my page again after logout starts LoginActivity and leaves the home tab
        // selected.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.id.navigation_home, nav.getSelectedItemId());
    }

    @Test
    public void deletingTheLastDeviceLeavesTheDevicesPageEmpty() throws Exception {
        registerAndLogIn();
        saveDevice(MASK, 0, "Smart Mask:ZNMM");
        MainActivity main = start(new Intent(app, MainActivity.class));
        openMyPage(main);
        main.findViewById(R.id.ll_my_devices).performClick();
        DevicesListActivity list = follow(main);
        list.findViewById(R.id.iv_edit).performClick();
        layout();
        ((RecyclerView) list.findViewById(R.id.rv_devices)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With the last device gone, the page shows its empty view, hides the chart button, shows
        // the app name and disconnects the device. DevicesFragment's static devicesBean is also
        // cleared.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_no_devices).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_chart).getVisibility());
        assertEquals(app.getString(R.string.app_name), text(main, R.id.btn_devices));
        assertNull(DevicesFragment.devicesBean);
        assertFalse(connected(MASK));
    }

    @Test
    public void savedLanguageChoiceIsApplied() {
        // Choosing English and applying it sets the first locale to Locale.US.
        ChangeLanguageHelper.changeLanguage(app, ChangeLanguageHelper.LANGUAGE_ENGLISH);
        LanguageUtils.applyChange(app);
        assertEquals(Locale.US, app.getResources().getConfiguration().getLocales().get(0));

        ChangeLanguageHelper.changeLanguage(app, ChangeLanguageHelper.LANGUAGE_CHINA);
        // An unknown code 7 is not saved, so the Chinese choice stays and applies as
        // Locale.SIMPLIFIED_CHINESE.
        ChangeLanguageHelper.changeLanguage(app, 7);               // unknown: not saved
        LanguageUtils.applyChange(app);
        assertEquals(Locale.SIMPLIFIED_CHINESE, app.getResources().getConfiguration().getLocales().get(0));
        assertTrue(ChangeLanguageHelper.getDefaultLanguage());
    }

    // ------------------------------------------------------------------------------------------

    /** Registers a new account with the stand-in and leaves the login as LoginActivity does. */
    private String registerAndLogIn() throws Exception {
        // nextInt(89999999) gives 0 to 89999998, so the suffix runs from 10000000 to 99999998:
        // always eight digits, making eleven-digit numbers.
        String phone = "139" + (10000000 + RANDOM.nextInt(89999999));
        // An SMS code is requested first; backend.lastCode then reads the code issued, which
        // register needs.
        post("/doctor/t-sms/getSms", "phone", phone);
        post("/doctor/t-customer/register", "phone", phone, "name", "Lina", "password", "secret1",
                "height", "165", "weight", "52", "smsCode", backend.lastCode(phone),
                "birthday", "1990-05-06", "sex", "1");
        // The login response's data holds the id, which is stored under the same key the app reads
        // its login from.
        Map<?, ?> login = (Map<?, ?>) post("/doctor/t-customer/login", "phone", phone, "password", "secret1").get("data");
        SPUtils.put(app, "", login.get("id"));
        SPUtils.put(app, "phone", phone);
        return phone;
    }

    private Map<?, ?> profile(String phone) throws Exception {
        return (Map<?, ?>) post("/doctor/t-customer/find", "phone", phone).get("data");
    }

    /**
     * fields are alternating name and value pairs sent as one JSON object; an odd count throws
     * ArrayIndexOutOfBoundsException. The reply is parsed into a raw Map, so its numbers come back
     * as Double.
     */
    private Map<?, ?> post(String path, String... fields) throws Exception {
        Map<String, String> body = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            body.put(fields[i], fields[i + 1]);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, Map.class);
        }
    }

    /** Saved the way SearchActivity saves a paired device. */
    private void saveDevice(String mac, int type, String name) {
        DevicesBean device = new DevicesBean();
        device.setDeviceMac(mac + "@");
        device.setDeviceType(type);
        device.setDeviceName(name);
        // DName is the text after the first ':'; with no colon, indexOf gives -1 and the whole
        // name is kept.
        device.setDName(name.substring(name.indexOf(':') + 1));
        db.insert(device);
    }

    private static void openMyPage(MainActivity main) {
        main.findViewById(R.id.navigation_dashboard).performClick();
        // Idling processes the tab click, including any start of LoginActivity, before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean connected(String mac) {
        for (BleDevice device : BleManager.getInstance().getAllConnectedDevice()) {
            // Compared against the plain mac BleManager reports, without "@".
            if (device.getMac().equals(mac)) {
                return true;
            }
        }
        return false;
    }

    /** Lets the RecyclerView lay out its rows again after a data change. */
    private static void layout() {
        // 100 ms of looper time lets queued layout passes and short delays run.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static Bitmap bitmapOf(Drawable drawable) {
        // A BitmapDrawable yields its own bitmap; any other drawable is drawn into a 64 by 64
        // bitmap, so the centre pixel is at 32, 32.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 64, 64);
        drawable.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }
}
