/*
 * Robolectric tests that open MainActivity's devices page against simulated BLE devices and check
 * the page's text and the frames each device received. A test first stores a DevicesBean the way a
 * search would; the main screen then connects to it, and openDevicePage waits for the connected
 * label. Frames are read back by filtering FastBle's log entries by characteristic UUID in
 * written. last, count and status build on that log or read over the connection. setUp runs before
 * every test, so each one starts with media playable and the agreement flag set.
 */
package com.torsavik.cosmetology;

import static com.torsavik.cosmetology.TestSupport.text;
import static com.torsavik.cosmetology.base.CustomConstants.MIANMO_BYTES;
import static com.torsavik.cosmetology.base.CustomConstants.MIANMO_MODEL;
import static com.torsavik.cosmetology.base.CustomConstants.NEW_MIANMO_BYTES;
import static com.torsavik.cosmetology.base.CustomConstants.NEW_MIANMO_MODEL;
import static com.torsavik.cosmetology.base.CustomConstants.XIONGMO_F_BYTES;
import static com.torsavik.cosmetology.base.CustomConstants.XIONGMO_F_MODEL;
import static com.torsavik.cosmetology.base.CustomConstants.ZNMM_MIANMO_BYTES;
import static com.torsavik.cosmetology.base.CustomConstants.ZNMM_MIANMO_MODEL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.torsavik.cosmetology.activity.MainActivity;
import com.torsavik.cosmetology.activity.SuccessActivity;
import com.torsavik.cosmetology.base.MyApplication;
import com.torsavik.cosmetology.bean.DaoMaster;
import com.torsavik.cosmetology.bean.DaoSession;
import com.torsavik.cosmetology.bean.DeviceDataBean;
import com.torsavik.cosmetology.bean.DeviceDataBeanDao;
import com.torsavik.cosmetology.bean.DevicesBean;
import com.torsavik.cosmetology.bean.IndicateBus;
import com.torsavik.cosmetology.fragment.DevicesFragment;
import com.torsavik.cosmetology.utils.DateUtil;
import com.torsavik.cosmetology.utils.SharedPreferencesUtil;
import com.torsavik.cosmetology.utils.VoicePlayer;
import com.torsavik.cosmetology.widget.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The rules the device pages' sessions rest on, through the devices page running
 * against the simulated devices: level bounds, mode rows and their frames per device family, the
 * timed mode switches, music, the skin record kept at session end, and the chest sticker's
 * frames. The frames the devices received are read from FastBle's write log.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {
    /**
     * The first simulated device. Specs pair an address with a device name as "address=name", and
     * the stored form joins addresses with "@".
     */
    private static final String MAC = "AA:BB:CC:00:05:01";
    private static final String MAC2 = "AA:BB:CC:00:05:02";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric's MediaPlayer plays only sources it has media info for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The user agreed to the terms on an earlier start.
        SharedPreferencesUtil.getInstance(app, "agreed");
        // putData is called without a context, so getInstance has to bind the "agreed" preferences
        // first.
        SharedPreferencesUtil.putData("agreed", 1);
    }

    @Test
    public void musicPausesInTheBackgroundAndResumesInTheForegroundWhileASessionRuns() throws Exception {
        // Device type 1 is a chest film with the plain DFSF name. Its stored address carries a
        // trailing "@".
        ActivityController<MainActivity> controller = openDevicePage(MAC + "=DFSF", R.string.smart_pleura, "DFSF", 1, MAC + "@");
        VoicePlayer player = VoicePlayer.getVoicePlayer(app);
        click(controller.get(), R.id.iv_action);
        // Two seconds of main-looper time let playback actually begin before isPlaying is checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(DevicesFragment.isRun && player.isPlaying());

        // Taking the activity through onPause and onStop must pause the shared VoicePlayer while
        // the session flag stays set, and coming back must resume it.
        controller.pause().stop();
        assertFalse(player.isPlaying());
        controller.start().resume();
        assertTrue(player.isPlaying());
    }

    @Test
    public void maskLevelsStayWithin1To16ModeRowsWriteWhileRunningAndMusicFollowsTheBox() throws Exception {
        // The level label starts at 1. Pressing minus at level 1 leaves it there, which is the
        // lower bound.
        Activity main = openDevicePage(MAC + "=ZNMM", R.string.smart_mask, "ZNMM", 0, MAC + "@").get();
        VoicePlayer player = VoicePlayer.getVoicePlayer(app);
        CheckBox music = main.findViewById(R.id.cb_music);
        assertEquals("Level 1", text(main, R.id.tv_dangwei));
        click(main, R.id.iv_jian);
        assertEquals("Level 1", text(main, R.id.tv_dangwei));

        // ZNMM starts in its mode 2 at level 1, switched on, with the music.
        click(main, R.id.iv_action);
        assertEquals("Stop", text(main, R.id.tv_action));
        // last(...,9) keeps the first 9 bytes of the newest ff11 frame, framed by DE 09 and ED,
        // with the mode's model and level byte for level index 0.
        assertEquals(hex(0xDE, 0x09, ZNMM_MIANMO_MODEL[2], ZNMM_MIANMO_BYTES[2][0], 0, 12, 0, 1, 0xED), last("ff11", 9));
        assertTrue(music.isChecked() && player.isPlaying());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        // Twenty presses only climb 15 steps (1 to 16). The write count proves that each press
        // past the cap writes nothing: one start frame plus 15.
        for (int i = 0; i < 20; i++) {
            click(main, R.id.iv_jia);
        }
        assertEquals("Level 16", text(main, R.id.tv_dangwei));
        assertEquals(1 + 15, written("ff11").size());
        // last(...,4) gives "DE 09 MM LL", and substring(6) drops "DE 09 " to leave the model and
        // level byte at index 15.
        assertEquals(hex(ZNMM_MIANMO_MODEL[2], ZNMM_MIANMO_BYTES[2][15]), last("ff11", 4).substring(6));
        for (int i = 0; i < 20; i++) {
            click(main, R.id.iv_jian);
        }
        assertEquals("Level 1", text(main, R.id.tv_dangwei));
        // Fifteen more frames come from the fall back to level 1, so 31 in all.
        assertEquals(1 + 30, written("ff11").size());
        assertEquals(hex(ZNMM_MIANMO_MODEL[2], ZNMM_MIANMO_BYTES[2][0]), last("ff11", 4).substring(6));

        // Each mode row shows only its own mark and sends its mode, back at level 1.
        int[][] rows = {{R.id.rl_jinghua, R.id.iv_xuanze_jinghua, 0}, {R.id.rl_daoru, R.id.iv_xuanze_daoru, 1},
                {R.id.rl_shuhuan, R.id.iv_xuanze_shuhuan, 2}};
        // Each row first raises the level to 2 with plus, so the row's reset to level 1 shows.
        for (int[] row : rows) {
            click(main, R.id.iv_jia);
            click(main, row[0]);
            assertEquals("Level 1", text(main, R.id.tv_dangwei));
            for (int mark : new int[]{R.id.iv_xuanze_hunhe, R.id.iv_xuanze_jinghua, R.id.iv_xuanze_daoru, R.id.iv_xuanze_shuhuan}) {
                assertEquals(mark == row[1] ? View.VISIBLE : View.GONE, main.findViewById(mark).getVisibility());
            }
            assertEquals(hex(0xDE, 0x09, ZNMM_MIANMO_MODEL[row[2]], ZNMM_MIANMO_BYTES[row[2]][0], 0, 12, 0, 1, 0xED), last("ff11", 9));
        }

        // The music box pauses and resumes the music; stopping the session stops both.
        music.performClick();
        assertFalse(player.isPlaying());
        music.performClick();
        assertTrue(player.isPlaying());
        click(main, R.id.iv_action);
        assertEquals("Start", text(main, R.id.tv_action));
        assertFalse(music.isChecked() || player.isPlaying());
        // The frame ends "00 ED", so stopping resends the frame with the switch byte 0.
        assertTrue(last("ff11", 9).endsWith("00 ED"));

        // Stopped, a mode row only marks the choice.
        int count = written("ff11").size();
        click(main, R.id.rl_daoru);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_xuanze_daoru).getVisibility());
        assertEquals(count, written("ff11").size());
    }

    @Test
    public void newProtocolMaskWritesFourByteFramesAndSwitchesMixedModeOnTime() throws Exception {
        // ZNYM uses the ffe1 characteristic with 4-byte frames (E1, model, level byte, switch),
        // and ff11 must stay empty.
        Activity main = openDevicePage(MAC + "=ZNYM", R.string.smart_mask, "ZNYM", 0, MAC + "@").get();
        // Choosing the mixed row before starting makes the start frame use NEW_MIANMO_MODEL[1].
        // Two plus presses give level 3, which is index 2 of its byte table.
        click(main, R.id.rl_hunhemoshi);
        click(main, R.id.iv_action);
        click(main, R.id.iv_jia);
        click(main, R.id.iv_jia);
        assertEquals("Level 3", text(main, R.id.tv_dangwei));
        assertEquals(hex(0xE1, NEW_MIANMO_MODEL[1], NEW_MIANMO_BYTES[1][2], 1), last("ffe1", 4));
        assertTrue(written("ff11").isEmpty());

        // Mixed mode moves on at 3:59 and 7:59 elapsed, keeping the level.
        ShadowLooper.idleMainLooper(239, TimeUnit.SECONDS);
        assertEquals("03:59", text(main, R.id.tv_dingshi));
        assertEquals(hex(0xE1, NEW_MIANMO_MODEL[0], NEW_MIANMO_BYTES[0][2], 1), last("ffe1", 4));
        ShadowLooper.idleMainLooper(240, TimeUnit.SECONDS);
        assertEquals("07:59", text(main, R.id.tv_dingshi));
        assertEquals(hex(0xE1, NEW_MIANMO_MODEL[2], NEW_MIANMO_BYTES[2][2], 1), last("ffe1", 4));

        // Picking a row while running sends that row's mode (index 3) back at level index 0.
        click(main, R.id.rl_shuhuan);
        assertEquals(hex(0xE1, NEW_MIANMO_MODEL[3], NEW_MIANMO_BYTES[3][0], 1), last("ffe1", 4));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_xuanze_shuhuan).getVisibility());
    }

    @Test
    public void dfsfFChestFilmSendsTheFTableModes() throws Exception {
        // DFSF-F writes 10-byte frames to the 2967 characteristic from the F tables.
        Activity main = openDevicePage(MAC + "=DFSF-F", R.string.smart_pleura, "DFSF-F", 1, MAC + "@").get();
        click(main, R.id.iv_action);
        // 01 FE 00 00 23 on 00 00 level mode
        assertEquals(hex(0x01, 0xFE, 0, 0, 0x23, 1, 0, 0, XIONGMO_F_BYTES[0][0], XIONGMO_F_MODEL[0]), last("2967", 10));
        // Each row is {row view, mark view, table index}. rl_maichong's mark is iv_xuanze_daoru,
        // and the last row returns to index 0.
        int[][] rows = {{R.id.rl_shutong, R.id.iv_xuanze_shutong, 1}, {R.id.rl_maichong, R.id.iv_xuanze_daoru, 2},
                {R.id.rl_anmo, R.id.iv_xuanze_anmo, 3}, {R.id.rl_rufang, R.id.iv_xuanze_rufang, 0}};
        for (int[] row : rows) {
            click(main, row[0]);
            assertEquals(View.VISIBLE, main.findViewById(row[1]).getVisibility());
            // substring(15) drops the five fixed leading bytes ("01 FE 00 00 23 " is 15
            // characters), leaving the switch byte, two zeros, the level byte and the model.
            assertEquals(hex(1, 0, 0, XIONGMO_F_BYTES[row[2]][0], XIONGMO_F_MODEL[row[2]]), last("2967", 10).substring(15));
        }
    }

    @Test
    public void sessionEndRecordIsBucketedByStoredCountAndUpdatedOnTheSameDay() throws Exception {
        String storedMac = MAC + "@";
        DaoSession db = ((MyApplication) app).getDaoInstant();
        for (int day = 1; day <= 10; day++) {
            // Day numbers are zero-padded so every date string has the same width.
            db.insert(record(storedMac, "2024-01-" + (day < 10 ? "0" + day : day)));
        }
        // The records are stored under the same "@"-suffixed address the page is given, so
        // records() finds both the seeded rows and the page's own.
        ActivityController<MainActivity> controller = openDevicePage(MAC + "=YYLX888", R.string.smart_mask, "YYLX888", 0, storedMac);

        // 10 stored, the last on another day: a new row from the first tables (elasticity 2..3).
        // The mixed program moves from mode 1 to 2 at 7:59 left and to 3 at 3:59 left.
        runSession(controller.get());
        List<String> modes = new ArrayList<>();
        // substring(6, 11) picks bytes 3 and 4, the model and the level byte, of each ff11 frame.
        // Exactly three frames means the start frame and two switches.
        for (String frame : written("ff11")) {
            modes.add(frame.substring(6, 11));
        }
        assertEquals(Arrays.asList(hex(MIANMO_MODEL[0], MIANMO_BYTES[0][0]), hex(MIANMO_MODEL[1], MIANMO_BYTES[1][0]),
                hex(MIANMO_MODEL[2], MIANMO_BYTES[2][0])), modes);
        List<DeviceDataBean> rows = records(db, storedMac);
        assertEquals(11, rows.size());
        // records orders by Id, so index 10 is the row the session added.
        DeviceDataBean first = rows.get(10);
        assertEquals(DateUtil.getDate(), first.getDate());
        assertTrue(first.getBefore_elasticity() >= 2 && first.getBefore_elasticity() <= 3);
        assertTrue(first.getBefore_water() >= 40 && first.getBefore_water() <= 41);

        // Again the same day, 11 stored: today's row is updated from the 11..90 tables.
        runSession(controller.get());
        rows = records(db, storedMac);
        assertEquals(11, rows.size());
        DeviceDataBean again = rows.get(10);
        // Division binds first: with a first value of 3 and a new value of 6, gain is 6 - 3/2 = 6
        // - 1 = 5.
        int gain = again.getBefore_elasticity() - first.getBefore_elasticity() / 2;
        assertTrue("elasticity " + again.getBefore_elasticity(), gain >= 4 && gain <= 5);
        assertTrue(again.getAfter_elasticity() >= 6 && again.getAfter_elasticity() <= 8);

        // 91 stored, the last on another day: a new row from the 91.. tables (elasticity 6..7).
        for (int i = 0; i < 80; i++) {
            // 80 more rows on another day make 10 + 1 + 80 = 91 stored, so the next session falls
            // in the 91.. bucket.
            db.insert(record(storedMac, "2024-02-01"));
        }
        runSession(controller.get());
        rows = records(db, storedMac);
        assertEquals(92, rows.size());
        int elasticity = rows.get(91).getBefore_elasticity();
        assertTrue("elasticity " + elasticity, elasticity >= 6 && elasticity <= 7);
    }

    @Test
    public void chestStickerFramesGoToEveryStickerAndTheStatusShowsOnThePage() throws Exception {
        // A null name gives the display name "…:BRA-C" while DName stays null. The two addresses
        // are joined by "@" without a trailing one.
        ActivityController<MainActivity> controller = openDevicePage(MAC + "=BRA-C," + MAC2 + "=BRA-C",
                R.string.smart_chest_sticker, null, 3, MAC + "@" + MAC2);
        Activity main = controller.get();
        // chestFrame(0x02, 0xA0, 0x00) is 66 BB 01 02 A0 00 7E: 66^BB=DD, ^01=DC, ^02=DE, ^A0=7E,
        // ^00=7E.
        String statusRequest = chestFrame(0x02, 0xA0, 0x00);
        // Connecting asked the first sticker for its status; the page shows the answer.
        int requests = count(statusRequest);
        // The request may go out more than once while connecting, so its count is kept as the base
        // for the check after resume.
        assertTrue(requests >= 1);
        assertEquals("100%", text(main, R.id.tv_dianlang));
        assertTrue(checked(main, R.id.rb_yidang) && checked(main, R.id.rb_guan) && checked(main, R.id.rb_fenzhong15));

        click(main, R.id.rb_fumo);
        click(main, R.id.rb_fenzhong5);
        click(main, R.id.rb_gao);
        click(main, R.id.rb_sandnag);
        ((CompoundButton) main.findViewById(R.id.switch_guangliao)).setChecked(true);
        // Every command goes to both stickers: 66 BB 01 length command value(s) XOR.
        assertEquals(2, count(chestFrame(0x02, 0xA1, 0x04)));
        assertEquals(2, count(chestFrame(0x03, 0xA3, 0x01, 0x2C)));
        assertEquals(2, count(chestFrame(0x02, 0xA2, 0x03)));
        assertEquals(2, count(chestFrame(0x02, 0xA4, 0x03)));
        assertEquals(2, count(chestFrame(0x02, 0xA5, 0x01)));

        // The second sticker runs with every setting; the page shows the first one's status.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        byte[] second = status(MAC2);
        // Bytes 8 to 13 of the second sticker's status packet must hold the settings just chosen.
        assertEquals(hex(4, 3, 3, 0, 0, 1), hex(second[8], second[9], second[10], second[11], second[12], second[13]));
        assertTrue(checked(main, R.id.rb_fumo) && checked(main, R.id.rb_gao) && checked(main, R.id.rb_sandnag)
                && checked(main, R.id.rb_fenzhong5) && checked(main, R.id.switch_guangliao));

        // Coming back to the page asks for the status again.
        controller.pause().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(requests + 1, count(statusRequest));

        click(main, R.id.tv_close);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Closing must set byte 8 of both stickers' status to 0 and clear the page's choices.
        assertEquals(0, status(MAC)[8]);
        assertEquals(0, status(MAC2)[8]);
        assertFalse(checked(main, R.id.rb_fumo));
    }

    @Test
    public void reconnectingTwoStoredAddressesLeavesNoLoadingDialogOpen() throws Exception {
        TestSupport.reset("AA:BB:CC:00:05:09=ZNYF-F"); // neither stored address answers
        // Both addresses are stored with "@" after each, and device type 9 is used.
        Activity main = openSavedDevice(R.string.smart_shaping_pants, "ZNYF-F", 9, MAC + "@" + MAC2 + "@").get();
        // Ten seconds let both connection attempts fail, so the label shows connect_fail.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.connect_fail), text(main, R.id.tv_ble_connect));
        // Tapping the failed label retries the connection, and that retry is what could leave a
        // dialog open.
        click(main, R.id.tv_ble_connect);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof LoadingDialog && dialog.isShowing());
        }
    }

    @Test
    public void startingAnEyeMaskTellsSubscribersThatIndicateStarted() throws Exception {
        Activity main = openDevicePage(MAC + "=ZNMM", R.string.smart_eye_mask, "ZNMM", 4, MAC + "@").get();
        // The recorder is registered after the page has connected, so it sees only what starting
        // the session posts.
        StateRecorder recorder = new StateRecorder();
        EventBus.getDefault().register(recorder);
        click(main, R.id.iv_action);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // One state post is expected: type 4 (the eye mask's device type) with state 0.
        assertEquals(Arrays.asList("4:0"), recorder.states);
    }

    @Test
    public void waistResultCountsAMelaninDropAsADecrease() throws Exception {
        DeviceDataBean bean = new DeviceDataBean();
        bean.setType(7);
        bean.setBefore_melanin(30);
        bean.setAfter_melanin(20);
        Activity success = Robolectric.buildActivity(SuccessActivity.class,
                new Intent(app, SuccessActivity.class).putExtra("deviceDataBean", bean)).setup().get();
        // The melanin drop from 30 to 20 is 10, shown as a 10% decrease for type 7. The same 10
        // appears as the comprehensive rise.
        assertEquals(app.getString(R.string.swelling_index_decreased) + "10%", text(success, R.id.tv_compact));
        assertEquals(app.getString(R.string.waist_index_rise) + "10" + app.getString(R.string.gedian),
                text(success, R.id.tv_comprehensive));
    }

    /** Records the subscription states (type:state) that BluetoothManage posts. */
    public static class StateRecorder {
        final List<String> states = new ArrayList<>();

        @Subscribe
        public void onIndicateBus(IndicateBus bus) {
            // Posts carrying a characteristic value are data notifications. Only state posts, with
            // a null value, are recorded.
            if (bus.getCharacteristicChanged() == null) {
                states.add(bus.getType() + ":" + bus.getState());
            }
        }
    }

    // ------------------------------------------------------------------------------------------

    /** Saves the device as SearchActivity does, then opens the main screen, whose devices page connects it. */
    private ActivityController<MainActivity> openDevicePage(String devices, int label, String name, int type, String storedMac)
            throws Exception {
        // The simulated devices are set up before the page exists, because the page connects as
        // soon as it opens.
        TestSupport.reset(devices);
        ActivityController<MainActivity> controller = openSavedDevice(label, name, type, storedMac);
        // Connection, then the pages' 1 s delayed connection state (the chest sticker's status
        // request sleeps 500 ms of real time on the main thread).
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.connect), text(controller.get(), R.id.tv_ble_connect));
        return controller;
    }

    private ActivityController<MainActivity> openSavedDevice(int label, String name, int type, String storedMac) {
        DevicesBean bean = new DevicesBean();
        bean.setDeviceName(app.getString(label) + ":" + (name == null ? "BRA-C" : name));
        bean.setDName(name);
        bean.setDeviceType(type);
        bean.setDeviceMac(storedMac);
        ((MyApplication) app).getDaoInstant().insert(bean);
        // setup() runs the activity through create, start and resume, which starts the connection.
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
    }

    /** Starts a mask session and lets the device's 12 minutes run out: the result screen opens. */
    private void runSession(Activity main) throws Exception {
        click(main, R.id.iv_action);
        assertEquals("Stop", text(main, R.id.tv_action));
        // That is 722 s, two seconds past the 12 minutes, so the end-of-session step has run and
        // the result screen has been launched.
        ShadowLooper.idleMainLooper(12 * 60 + 2, TimeUnit.SECONDS);
        // getNextStartedActivity consumes the intent it returns, so each runSession call checks
        // its own launch.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SuccessActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * The fixed before-values give the page earlier readings to work from. Type 0 matches the
     * filter in records.
     */
    private static DeviceDataBean record(String mac, String date) {
        DeviceDataBean bean = new DeviceDataBean();
        bean.setMac(mac);
        bean.setType(0);
        bean.setDate(date);
        bean.setBefore_water(40);
        bean.setBefore_oil(50);
        bean.setBefore_elasticity(3);
        bean.setBefore_fair(4);
        bean.setBefore_tight(3);
        return bean;
    }

    private static List<DeviceDataBean> records(DaoSession db, String mac) {
        // A session without the entity cache reads what is stored.
        return new DaoMaster(db.getDatabase()).newSession(IdentityScopeType.None).queryBuilder(DeviceDataBean.class)
                .where(DeviceDataBeanDao.Properties.Mac.eq(mac), DeviceDataBeanDao.Properties.Type.eq(0))
                .orderAsc(DeviceDataBeanDao.Properties.Id).list();
    }

    /** The last status packet a simulated device sent, read over its connection. */
    private static byte[] status(String mac) {
        // A one-element array lets the anonymous callback hand its bytes back to this method.
        final byte[][] result = new byte[1][];
        BleManager.getInstance().read(new BleDevice("BRA-C", mac), "0000ae00-0000-1000-8000-00805f9b34fb",
                "0000ae02-0000-1000-8000-00805f9b34fb", new BleReadCallback() {
                    @Override
                    public void onReadSuccess(byte[] data) {
                        result[0] = data;
                    }

                    @Override
                    public void onReadFailure(BleException exception) {
                        // A failed read fails the test at once instead of returning null.
                        throw new AssertionError(exception.toString());
                    }
                });
        // Idling runs the queued callback. If it never runs, the method returns null.
        ShadowLooper.idleMainLooper();
        return result[0];
    }

    /** Frames written to the characteristic (its 16-bit part, e.g. "ff11"), as hex text, oldest first. */
    private static List<String> written(String characteristic) {
        // The 16-bit part is expanded into the full 128-bit UUID text that FastBle logs, followed
        // by a space before the hex bytes.
        String prefix = "write 0000" + characteristic + "-0000-1000-8000-00805f9b34fb ";
        List<String> frames = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FastBle")) {
            if (item.msg.startsWith(prefix)) {
                frames.add(item.msg.substring(prefix.length()));
            }
        }
        return frames;
    }

    /** The first n bytes of the last frame written to the characteristic. */
    private static String last(String characteristic, int n) {
        List<String> frames = written(characteristic);
        assertFalse("nothing written to " + characteristic, frames.isEmpty());
        // Each byte takes two hex digits plus a separating space, minus the final space: n=9 gives
        // 26 characters. A shorter frame throws.
        return frames.get(frames.size() - 1).substring(0, n * 3 - 1);
    }

    private static int count(String frame) {
        int n = 0;
        // Only ae01, the chest sticker write characteristic, is counted, and only exact
        // whole-frame matches count.
        for (String f : written("ae01")) {
            if (f.equals(frame)) {
                n++;
            }
        }
        return n;
    }

    /** A chest sticker frame: 66 BB 01, the given bytes, and the XOR of all of them. */
    private static String chestFrame(int... body) {
        // Three header bytes plus one XOR byte surround the body.
        int[] frame = new int[body.length + 4];
        frame[0] = 0x66;
        frame[1] = 0xBB;
        frame[2] = 0x01;
        System.arraycopy(body, 0, frame, 3, body.length);
        for (int i = 0; i < frame.length - 1; i++) {
            // The last slot starts at 0, so it ends up as the XOR of every byte before it.
            frame[frame.length - 1] ^= frame[i];
        }
        return hex(frame);
    }

    private static String hex(int... bytes) {
        StringBuilder sb = new StringBuilder();
        for (int b : bytes) {
            // Masking with 0xff makes negative Java bytes, such as those from status(), print as
            // two digits: -1 prints as FF.
            sb.append(sb.length() == 0 ? "" : " ").append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs the work the click posted to the main looper before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }
}
