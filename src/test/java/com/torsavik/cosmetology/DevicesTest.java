/*
 * Runs the device flows against the test backend and the devices its scans find. TestSupport.reset
 * sets which MACs and names are found, and several tests change DEVICES_PROPERTY mid-test to make
 * devices appear or vanish. Saved devices are inserted directly as DevicesBean rows with an
 * "@"-terminated mac, and startMain can pre-store the login and the agreement flag. Most steps
 * click a view, then run the main looper with idle() or a timed idle. They then read state back
 * from the database, BleManager's connected list, SharedPreferences, toasts, dialogs or the
 * backend's "insert_device" uploads.
 */
package com.torsavik.cosmetology;

import static com.torsavik.cosmetology.TestSupport.follow;
import static com.torsavik.cosmetology.TestSupport.idleUntil;
import static com.torsavik.cosmetology.TestSupport.start;
import static com.torsavik.cosmetology.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.location.Location;
import android.location.LocationManager;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.torsavik.backend.BackendServer;
import com.torsavik.cosmetology.activity.AddDeviceActivity;
import com.torsavik.cosmetology.activity.HelpActivity;
import com.torsavik.cosmetology.activity.LoginActivity;
import com.torsavik.cosmetology.activity.MainActivity;
import com.torsavik.cosmetology.activity.SearchActivity;
import com.torsavik.cosmetology.base.MyApplication;
import com.torsavik.cosmetology.bean.DevicesBean;
import com.torsavik.cosmetology.utils.SPUtils;
import com.torsavik.cosmetology.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The devices page and adding a device: the user agreement dialog, the main
 * screen's tabs, AddDeviceActivity -> SearchActivity (scan, connect, save, upload, hand-over) and
 * the devices page's reconnect on the next start and its device picker.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    private static final String MASK = "D4:00:00:00:00:01";
    /**
     * Four devices; a mask search lists only the first two (the two Smart Mask rows asserted
     * below), so the other two check that a search leaves other types out.
     */
    private static final String DEVICES = MASK + "=ZNMM,D4:00:00:00:00:02=WISCHA FM,"
            + "D4:00:00:00:00:03=DFSF,D4:00:00:00:00:04=BRA-C";
    /** Devices saved earlier (the reconnect and picker tests), apart from the ones found above. */
    private static final String SAVED_MASK = "D4:00:00:00:01:01";
    private static final String SAVED_FILM = "D4:00:00:00:01:02";
    private static final String SAVED = SAVED_MASK + "=ZNMM," + SAVED_FILM + "=DFSF";
    /**
     * Used alone in the reconnect-after-drop test, which sets its own device list.
     */
    private static final String SAVED_BM = "D4:00:00:00:01:03";

    private BackendServer backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.reset(DEVICES);
        app = RuntimeEnvironment.getApplication();
    }

    // ---- add a device ------------------------------------------------------------------

    @Test
    public void addDeviceScansForTheTypeConnectsSavesUploadsAndShowsIt() throws Exception {
        MainActivity main = startMain(true);
        main.findViewById(R.id.btn_add_devices).performClick();
        AddDeviceActivity add = follow(main);
        add.findViewById(R.id.ll_mianmo).performClick();
        SearchActivity search = follow(add);

        // Permissions are granted before the click, so the search scans at once instead of asking
        // for them as in the next test.
        grantScanPermissions();
        search.findViewById(R.id.btn_search).performClick();
        idle();
        assertEquals("请开启附近蓝牙主机设备", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Smart Mask:ZNMM", "Smart Mask:WISCHA FM"), rowTexts(search, R.id.tv_search_name));

        // Tapping the first row connects it: the loading dialog shows until the looper runs, then
        // the search finishes with the device saved.
        row(search, 0).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        idle();
        assertFalse(loading.isShowing());
        assertTrue(search.isFinishing());

        List<DevicesBean> saved = MyApplication.getInstance().getDaoInstant().loadAll(DevicesBean.class);
        assertEquals(1, saved.size());
        // The mac is stored with a trailing "@", the type as 0 for the mask, and DName as the bare
        // advertised name.
        assertEquals(MASK + "@", saved.get(0).getDeviceMac());
        assertEquals(0, saved.get(0).getDeviceType());
        assertEquals("ZNMM", saved.get(0).getDName());
        // One upload from the search, one from the mask page it opens (each page sends its own).
        idleUntil(() -> uploadsOf(MASK).size() == 2);
        assertEquals("0", uploadsOf(MASK).get(0).get("type"));

        // Back on the main screen, the device button shows the saved label, the pager is visible
        // and the empty view is gone.
        assertEquals("Smart Mask:ZNMM", text(main, R.id.btn_devices));
        assertEquals(View.VISIBLE, main.findViewById(R.id.devices_viewpager).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rl_no_devices).getVisibility());
        // One more second of looper time lets the connection state reach the page's label.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Connected", text(main, R.id.tv_ble_connect));
    }

    @Test
    public void searchAsksForPermissionsAndAFailedConnectSavesNothing() throws Exception {
        SearchActivity search = openSearch();

        // Permissions refused: they are asked for, and a refusal offers the app settings.
        search.findViewById(R.id.btn_search).performClick();
        // Without permissions the search button requests them with request code 2; the callbacks
        // below replay that code with the requested array.
        assertEquals(2, shadowOf(search).getLastRequestedPermission().requestCode);
        // Earlier starts are cleared so the settings intent checked below is the next one.
        shadowOf(search).clearNextStartedActivities();
        String[] asked = shadowOf(search).getLastRequestedPermission().requestedPermissions;
        search.onRequestPermissionsResult(2, asked, new int[asked.length]);
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(search.getString(R.string.goto_app_setting_ble_location),
                ((TextView) settings.findViewById(android.R.id.message)).getText().toString());
        // The dialog's positive button opens the app's details settings.
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(search).getNextStartedActivity().getAction());
        // While permissions are refused nothing is scanned, so the list stays empty.
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.recyclerview)).getAdapter().getItemCount());

        // Granted: the scan lists the type's devices; the device is gone when it is tapped.
        grantScanPermissions();
        // The same callback replayed once the shadow app holds the permissions; now the scan runs
        // and lists the two masks.
        search.onRequestPermissionsResult(2, asked, new int[asked.length]);
        idle();
        assertEquals(2, rowTexts(search, R.id.tv_search_name).size());
        System.setProperty(TestSupport.DEVICES_PROPERTY, "");
        row(search, 0).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog is still up after 2 s and gone by 3 s, so the failed connect gives up
        // between the two.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(loading.isShowing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(loading.isShowing());
        // After a failed connect the search stays open, both rows return to "Tap to connect" and
        // no device is saved.
        assertFalse(search.isFinishing());
        assertEquals(List.of("Tap to connect", "Tap to connect"), rowTexts(search, R.id.tv_search_state));
        assertTrue(MyApplication.getInstance().getDaoInstant().loadAll(DevicesBean.class).isEmpty());
    }

    @Test
    public void grantedPermissionsFetchTheCoordinatesThatTheUploadsCarry() throws Exception {
        SearchActivity search = openSearch();
        search.findViewById(R.id.btn_search).performClick();
        String[] asked = shadowOf(search).getLastRequestedPermission().requestedPermissions;
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(114.06);
        // The last known GPS location is set before the grant, so the lookup that follows the
        // grant finds it.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        grantScanPermissions();
        search.onRequestPermissionsResult(2, asked, new int[asked.length]);
        idle();
        // Counting uploads first means the tap's upload is the one at index before, whatever the
        // search sent earlier.
        int before = uploadsOf(MASK).size();
        row(search, 0).performClick();
        idleUntil(() -> uploadsOf(MASK).size() > before);
        Map<String, String> upload = uploadsOf(MASK).get(before);
        // The coordinates arrive as the decimal strings of the values set above.
        assertEquals("114.06", upload.get("longitude"));
        assertEquals("22.54", upload.get("latitude"));
    }

    @Test
    public void chestStickersShareOneRowAndLeaveOtherDevicesAlone() throws Exception {
        // Two chest stickers that share one advertised name.
        System.setProperty(TestSupport.DEVICES_PROPERTY, "D4:00:00:00:03:01=BRA-C,D4:00:00:00:03:02=BRA-C");
        // A saved device of type 13 that adding stickers must leave untouched.
        saveDevice(SAVED_FILM, 13, "DFSF", "knee");
        MainActivity main = startMain(true);
        main.findViewById(R.id.iv_add_device).performClick();
        AddDeviceActivity add = follow(main);
        add.findViewById(R.id.ll_xiongtie).performClick();
        SearchActivity search = follow(add);
        grantScanPermissions();
        search.findViewById(R.id.btn_search).performClick();
        idle();

        // Each tap connects one sticker; the looper runs after each so the first save is done
        // before the second.
        row(search, 0).performClick();
        idle();
        row(search, 1).performClick();
        idle();
        List<DevicesBean> saved = MyApplication.getInstance().getDaoInstant().loadAll(DevicesBean.class);
        // Two rows: the untouched type-13 device, and one type-3 row whose mac joins both
        // stickers' macs, each ending in "@".
        assertEquals(2, saved.size());
        assertEquals(13, saved.get(0).getDeviceType());
        assertEquals(SAVED_FILM + "@", saved.get(0).getDeviceMac());
        assertEquals(3, saved.get(1).getDeviceType());
        assertEquals("D4:00:00:00:03:01@D4:00:00:00:03:02@", saved.get(1).getDeviceMac());
    }

    // ---- the devices page ----------------------------------------------------------------

    @Test
    public void nextStartReconnectsTheLastUsedDevice() throws Exception {
        System.setProperty(TestSupport.DEVICES_PROPERTY, SAVED);
        saveDevice(SAVED_MASK, 0, "ZNMM", "Smart Mask:ZNMM");
        saveDevice(SAVED_FILM, 1, "DFSF", "Smart Chest Film:DFSF");
        // The stored last-used device is the film, the second device saved, which is why the pager
        // is expected on page 1.
        SPUtils.put(app, "KEY_DEVICE_MAC", SAVED_FILM);
        SPUtils.put(app, "KEY_DEVICE_TYPE", 1);

        MainActivity main = startMain(true);
        // After a second of looper time, only the last-used film is connected, not the mask saved
        // first.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(List.of(SAVED_FILM), connectedMacs());
        assertEquals("Smart Chest Film:DFSF", text(main, R.id.btn_devices));
        ViewPager pages = main.findViewById(R.id.devices_viewpager);
        assertEquals(1, pages.getCurrentItem());
        // The state label is read from the current page fragment's view.
        assertEquals("Connected", ((TextView) currentPage(pages).findViewById(R.id.tv_ble_connect)).getText().toString());
    }

    @Test
    public void aDroppedDeviceIsReconnectedWhenItIsFoundAgain() throws Exception {
        System.setProperty(TestSupport.DEVICES_PROPERTY, SAVED_BM + "=WISCHA BM");
        saveDevice(SAVED_BM, 1, "WISCHA BM", "Smart Chest Film:WISCHA BM");
        MainActivity main = startMain(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(List.of(SAVED_BM), connectedMacs());

        // The link drops while the device is out of reach: the scan finds nothing.
        System.setProperty(TestSupport.DEVICES_PROPERTY, "");
        // The only connected device is dropped while the device list is empty, so the app's
        // attempts to find it again fail.
        BleManager.getInstance().disconnect(BleManager.getInstance().getAllConnectedDevice().get(0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(connectedMacs().isEmpty());
        assertEquals("Disconnected", text(main, R.id.tv_ble_connect));

        // Back in reach, Bluetooth switched on again: the scan finds it and connects it.
        System.setProperty(TestSupport.DEVICES_PROPERTY, SAVED_BM + "=WISCHA BM");
        // With the device listed again, the Bluetooth STATE_ON broadcast leads to a scan that
        // finds and reconnects it within a second.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(List.of(SAVED_BM), connectedMacs());
        assertEquals("Connected", text(main, R.id.tv_ble_connect));
    }

    @Test
    public void devicePickerSwitchesToTheOtherDevice() throws Exception {
        System.setProperty(TestSupport.DEVICES_PROPERTY, SAVED);
        saveDevice(SAVED_MASK, 0, "ZNMM", "Smart Mask:ZNMM");
        saveDevice(SAVED_FILM, 1, "DFSF", "Smart Chest Film:DFSF");
        MainActivity main = startMain(true);
        // With no last-used device stored, the mask, saved first, is the one connected on start.
        assertEquals(List.of(SAVED_MASK), connectedMacs());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_xiala).getVisibility());

        main.findViewById(R.id.btn_devices).performClick();
        // The device picker is a PopupWindow, read from the shadow application.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.listView1);
        assertEquals("Smart Chest Film:DFSF",
                ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_home_device_name)).getText().toString());
        // Position 1 is the second saved device, the film.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idle();

        assertFalse(popup.isShowing());
        assertEquals(List.of(SAVED_FILM), connectedMacs());
        assertEquals("Smart Chest Film:DFSF", text(main, R.id.btn_devices));
        assertEquals(1, ((ViewPager) main.findViewById(R.id.devices_viewpager)).getCurrentItem());
        // The choice is stored as the last-used mac, the same key the reconnect test sets before
        // starting.
        assertEquals(SAVED_FILM, SPUtils.get(app, "KEY_DEVICE_MAC", ""));
    }

    // ---- the user agreement dialog ------------------------------------------------------

    @Test
    public void agreementWithBothBoxesIsKeptAndNotAskedAgain() throws Exception {
        // No agreement is stored, so the clause dialog opens on start.
        MainActivity main = startMain(false);
        Dialog clause = ShadowDialog.getLatestDialog();
        assertTrue(clause.isShowing());

        // Both boxes are checked before submitting; this stores "agreed" as 1 and keeps the
        // activity open.
        clause.findViewById(R.id.checkBox).performClick();
        clause.findViewById(R.id.checkBox2).performClick();
        clause.findViewById(R.id.clause_submit).performClick();
        assertFalse(clause.isShowing());
        assertFalse(main.isFinishing());
        assertEquals(1, SharedPreferencesUtil.getData("agreed", 0));

        // A second start shows no new dialog: the latest dialog is still the first one.
        start(new Intent(app, MainActivity.class));
        assertSame(clause, ShadowDialog.getLatestDialog());
    }

    @Test
    public void agreementNeedsBothBoxesItsLinksOpenHelpAndCancelLeaves() throws Exception {
        MainActivity main = startMain(false);
        Dialog clause = ShadowDialog.getLatestDialog();

        // Confirm does nothing with no box, with only the first and with only the second checked.
        clause.findViewById(R.id.clause_submit).performClick();
        assertTrue(clause.isShowing());
        clause.findViewById(R.id.checkBox).performClick();
        clause.findViewById(R.id.clause_submit).performClick();
        assertTrue(clause.isShowing());
        clause.findViewById(R.id.checkBox).performClick();
        clause.findViewById(R.id.checkBox2).performClick();
        clause.findViewById(R.id.clause_submit).performClick();
        assertTrue(clause.isShowing());
        assertEquals(0, SharedPreferencesUtil.getData("agreed", 0));

        TextView links = clause.findViewById(R.id.checkBox_text);
        // The terms text holds two clickable spans: the first opens HelpActivity titled User
        // Agreement, the second starts one whose "title" extra is Privacy Policy.
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        spans[0].onClick(links);
        Activity help = follow(main);
        assertEquals(HelpActivity.class, help.getClass());
        assertEquals("User Agreement", text(help, R.id.tv_title));
        spans[1].onClick(links);
        assertEquals("Privacy Policy", shadowOf(main).getNextStartedActivity().getStringExtra("title"));

        // Cancel closes the dialog and finishes the main screen.
        clause.findViewById(R.id.clause_cancel).performClick();
        assertFalse(clause.isShowing());
        assertTrue(main.isFinishing());
    }

    // ---- the main screen's tabs ---------------------------------------------------------

    @Test
    public void myTabNeedsALogin() throws Exception {
        // No login is stored, so the my tab starts LoginActivity and leaves the selection on the
        // home tab, page 0.
        MainActivity main = startMain(false);
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        ViewPager pager = main.findViewById(R.id.viewpager);

        main.findViewById(R.id.navigation_dashboard).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.id.navigation_home, nav.getSelectedItemId());
        assertEquals(0, pager.getCurrentItem());

        // With a login stored, the same tab switches to page 1 and starts nothing.
        SPUtils.put(app, "", "1");
        main.findViewById(R.id.navigation_dashboard).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(R.id.navigation_dashboard, nav.getSelectedItemId());
        assertEquals(1, pager.getCurrentItem());
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** MainActivity after a login (SP "" as LoginActivity writes it) and, if given, an agreement. */
    private MainActivity startMain(boolean loggedInAndAgreed) throws Exception {
        // Stores the login and the agreement flag before starting, so the main screen opens
        // without either prompt.
        if (loggedInAndAgreed) {
            SPUtils.put(app, "", "1");
            SharedPreferencesUtil.putData("agreed", 1);
        }
        return start(new Intent(app, MainActivity.class));
    }

    /**
     * The same route as the first test: main screen, add device, the ll_mianmo entry, search.
     */
    private SearchActivity openSearch() throws Exception {
        MainActivity main = startMain(true);
        main.findViewById(R.id.iv_add_device).performClick();
        AddDeviceActivity add = follow(main);
        add.findViewById(R.id.ll_mianmo).performClick();
        return follow(add);
    }

    /**
     * The three permissions the search checks, held by the shadow application.
     */
    private void grantScanPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** A saved device as SearchActivity stores it. */
    private void saveDevice(String mac, int type, String name, String label) {
        DevicesBean bean = new DevicesBean();
        // The "@" suffix matches the form in which the tests above find a paired device's mac
        // saved.
        bean.setDeviceMac(mac + "@");
        bean.setDeviceType(type);
        bean.setDName(name);
        bean.setDeviceName(label);
        MyApplication.getInstance().getDaoInstant().insert(bean);
    }

    private static void idle() {
        // Runs main-looper tasks that are due now without advancing the clock; delayed steps need
        // idleMainLooper with a duration.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static View row(SearchActivity search, int position) {
        RecyclerView list = search.findViewById(R.id.recyclerview);
        // The row must already be laid out, as findViewHolderForAdapterPosition returns null for a
        // row that is not.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> rowTexts(SearchActivity search, int id) {
        RecyclerView list = search.findViewById(R.id.recyclerview);
        List<String> texts = new ArrayList<>();
        // The count comes from the adapter, so every item must have a laid-out row for row() to
        // reach it.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(search, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static List<String> connectedMacs() {
        List<String> macs = new ArrayList<>();
        // BleManager reports the plain mac, without the "@" that saved rows carry.
        for (BleDevice device : BleManager.getInstance().getAllConnectedDevice()) {
            macs.add(device.getMac());
        }
        return macs;
    }

    private static View currentPage(ViewPager pages) {
        return ((FragmentStatePagerAdapter) pages.getAdapter()).getItem(pages.getCurrentItem()).getView();
    }

    private List<Map<String, String>> uploadsOf(String mac) {
        List<Map<String, String>> found = new ArrayList<>();
        // Keeps only "insert_device" uploads for this mac, in the order the backend lists them.
        for (Map<String, String> upload : backend.uploads("insert_device")) {
            if (mac.equals(upload.get("mac"))) {
                found.add(upload);
            }
        }
        return found;
    }
}
