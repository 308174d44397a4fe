package com.torsavik.cosmetology;

import static com.torsavik.cosmetology.TestSupport.idleUntil;
import static com.torsavik.cosmetology.TestSupport.start;
import static com.torsavik.cosmetology.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.torsavik.backend.BackendServer;
import com.torsavik.cosmetology.activity.MainActivity;
import com.torsavik.cosmetology.activity.SuccessActivity;
import com.torsavik.cosmetology.base.MyApplication;
import com.torsavik.cosmetology.bean.DaoSession;
import com.torsavik.cosmetology.bean.DeviceDataBean;
import com.torsavik.cosmetology.bean.DevicesBean;
import com.torsavik.cosmetology.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A whole care session on each of the 15 device pages against the simulated device,
 * from the saved device through the auto-connect, start, status shown, the session's end, the
 * stored skin record and uploads, to the result screen.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SessionTest {

    /** Type, advertised name (one of the families the page branches on), timer and battery after one minute. */
    @Parameters(name = "type {0} {1}")
    public static List<Object[]> devices() {
        // The row's position equals its type, which also indexes LABELS. Only type 3 has a null
        // timer, so its timer check is skipped.
        return Arrays.asList(new Object[][]{
                {0, "ZNMM", "11:00", "87%"},
                {1, "DFSF-F", "11:00", "87%"},
                {2, "ZNXM", "01:00", "90%"},
                {3, "BRA-C", null, "99%"},
                {4, "ZNYM", "01:00", "90%"},
                {5, "Fmix", "11:00", "87%"},
                {6, "DFSF", "11:00", "87%"},
                {7, "ZNXM", "01:00", "90%"},
                {8, "DFSF-F", "11:00", "87%"},
                {9, "ZNYF-F", "11:00", "87%"},
                {10, "ZNYF", "11:00", "87%"},
                {11, "ZNYF-F", "11:00", "87%"},
                {12, "ZNYF", "11:00", "87%"},
                {13, "Fmix", "11:00", "87%"},
                {14, "ZZSM", "11:00", "87%"},
        });
    }

    /**
     * Ordered by device type: LABELS[type] builds the saved device name, so reordering it would
     * mislabel every row.
     */
    private static final int[] LABELS = {R.string.smart_mask, R.string.smart_pleura, R.string.smart_peritoneum,
            R.string.smart_chest_sticker, R.string.smart_eye_mask, R.string.smart_private_film,
            R.string.smart_shoulder_neck, R.string.smart_waist_film, R.string.smart_hip_mask,
            R.string.smart_shaping_pants, R.string.smart_beauty_bra, R.string.smart_underwear,
            R.string.smart_magic_belt, R.string.smart_knee_membrane, R.string.smart_foot_mask};

    private final int type;
    private final String name;
    private final String timer;
    private final String battery;
    private final String mac;
    private Application app;
    private BackendServer backend;

    public SessionTest(int type, String name, String timer, String battery) {
        this.type = type;
        this.name = name;
        this.timer = timer;
        this.battery = battery;
        // The last byte is the type in two hex digits, so each run gets its own address; for
        // example, type 10 gives "AA:BB:CC:00:05:0A".
        this.mac = String.format("AA:BB:CC:00:05:%02X", type);
    }

    @Before
    public void setUp() throws Exception {
        // Lists exactly one simulated device, such as "AA:BB:CC:00:05:0A=ZNYF", and clears the
        // devices page's static fields and the default EventBus before this test reuses them.
        backend = TestSupport.reset(mac + "=" + name);
        app = RuntimeEnvironment.getApplication();
        // The agreement dialog's confirm, and the row SearchActivity.insertDevicesBean saves.
        SharedPreferencesUtil.getInstance(app, "agreed");
        SharedPreferencesUtil.putData("agreed", 1);
        DevicesBean device = new DevicesBean();
        device.setDeviceType(type);
        device.setDeviceName(app.getString(LABELS[type]) + ":" + name);
        if (type != 3) {
            device.setDName(name); // the chest sticker branch sets none
        }
        // The saved MAC carries a trailing "@" that the listed device lacks; the stored skin
        // record is later checked for this same suffixed form.
        device.setDeviceMac(mac + "@");
        dao().insert(device);
    }

    @Test
    public void sessionRunsToItsEndAndShowsTheResult() throws Exception {
        Activity main = start(new Intent(app, MainActivity.class));
        // BleManager posts onConnectSuccess to the main looper, so nothing is connected until the
        // looper runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.connect), text(main, R.id.tv_ble_connect));
        if (type != 3 && type != 10) { // the page's addData; the bra and the sticker send none
            // Upload answers come from other threads, so this polls for up to 10 s and needs
            // exactly one matching row.
            idleUntil(() -> uploaded("insert_device") == 1);
        }

        if (type == 3) {
            // Type 3 is started by two radio-button taps instead of iv_action, and so it has no
            // stop label to check.
            main.findViewById(R.id.rb_fenzhong5).performClick();
            main.findViewById(R.id.rb_fengxiong).performClick();
        } else {
            main.findViewById(R.id.iv_action).performClick();
            assertEquals(app.getString(R.string.stop), text(main, R.id.tv_action));
        }
        // Advancing the clock runs every delayed post due within the minute, including the
        // device's status packets.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(battery, text(main, R.id.tv_dianlang));
        if (timer != null) {
            assertEquals(timer, text(main, R.id.tv_dingshi));
        }

        // Type 3 runs for 5 minutes and the others for 12; the session must have ended by then.
        ShadowLooper.idleMainLooper(type == 3 ? 5 : 12, TimeUnit.MINUTES);
        List<DeviceDataBean> records = dao().queryBuilder(DeviceDataBean.class).list();
        // This is read before the restart tap below, so it holds whatever the session's end
        // started.
        Intent result = shadowOf(main).getNextStartedActivity();
        if (type != 3) { // the end sets the button back to start, so the next tap starts again
            assertEquals(app.getString(R.string.action), text(main, R.id.tv_action));
            main.findViewById(R.id.iv_action).performClick();
            assertEquals(app.getString(R.string.stop), text(main, R.id.tv_action));
        }
        // Types 3 and 9 to 12 take this branch; every other type continues to the stored-record
        // checks.
        if (type == 3 || (type >= 9 && type <= 12)) {
            // Garments and the chest sticker keep no skin record and open no result screen; the
            // garment's timer runs out, the sticker's 5 minutes cost 5% of its battery.
            assertEquals(type == 3 ? "95%" : "00:00", text(main, type == 3 ? R.id.tv_dianlang : R.id.tv_dingshi));
            assertTrue(records.isEmpty());
            assertNull(result);
            if (type != 3 && type != 10) { // the garments' upload at 04:00; the bra and the sticker send none
                idleUntil(() -> uploaded("insert_membrane") == 1);
            } else {
                assertEquals(0, uploaded("insert_membrane"));
            }
            return;
        }
        // This waits for at least one upload, not exactly one, unlike the garment branch.
        idleUntil(() -> uploaded("insert_membrane") > 0);
        assertEquals(1, records.size());
        DeviceDataBean stored = records.get(0);
        assertEquals(mac + "@", stored.getMac());
        assertEquals(type, stored.getType());
        assertEquals(SuccessActivity.class.getName(), result.getComponent().getClassName());
        DeviceDataBean shown = result.getParcelableExtra("deviceDataBean");
        // The result screen receives the record as a parcel extra, so it must carry the stored
        // water value.
        assertEquals(stored.getAfter_water(), shown.getAfter_water());
        Activity success = start(result);
        // Types 0 to 4 use one water label and types 5 and up use the other. For example, before
        // 45 and after 60 gives the label followed by "15%".
        int water = type < 5 ? R.string.shuifen : R.string.moisturizing;
        assertEquals(app.getString(water) + (stored.getAfter_water() - stored.getBefore_water()) + "%",
                text(success, R.id.tv_water));
    }

    private static DaoSession dao() {
        return ((MyApplication) RuntimeEnvironment.getApplication()).getDaoInstant();
    }

    /**
     * Counts the backend's rows for this path whose "mac" field equals this run's address and
     * whose "type" field equals the type as text, such as "10".
     */
    private long uploaded(String path) {
        return backend.uploads(path).stream()
                .filter(p -> mac.equals(p.get("mac")) && String.valueOf(type).equals(p.get("type")))
                .count();
    }
}
