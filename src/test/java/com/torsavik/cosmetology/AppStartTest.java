/*
 * Walks the app's launch path under Robolectric. The manifest's launcher intent starts the splash,
 * and two seconds of main-looper time let it finish and hand over. The test then follows the
 * started activity to the next screen. The first run goes splash, welcome, main, and a second
 * launch in the same test lands straight on the main screen. The second test starts
 * InitialActivity_copy directly with "isFirst" cleared to check the same hand-over and its window
 * styling.
 */
package com.torsavik.cosmetology;

import static com.torsavik.cosmetology.TestSupport.follow;
import static com.torsavik.cosmetology.TestSupport.idleUntil;
import static com.torsavik.cosmetology.TestSupport.screenshot;
import static com.torsavik.cosmetology.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import com.torsavik.backend.BackendServer;
import com.torsavik.cosmetology.activity.InitialActivity;
import com.torsavik.cosmetology.activity.InitialActivity_copy;
import com.torsavik.cosmetology.activity.MainActivity;
import com.torsavik.cosmetology.activity.WelcomeActivity;
import com.torsavik.cosmetology.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The app's start, as the README's start command runs it: the launcher activity that the
 * manifest names, the splash's 2 s, the welcome screen on the first launch and the main screen on
 * later ones, with screenshots in target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    /**
     * Backend the app reports to; the first test waits on its "coming" statistic before taking the
     * main screen's screenshot.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.reset("");
    }

    @Test
    public void firstLaunchWelcomesThenLaterLaunchesOpenTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The intent is resolved from the manifest, so this test also fails if the launcher
        // activity named there changes.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

        Activity splash = start(launcher);
        assertEquals(InitialActivity.class, splash.getClass());
        screenshot(splash, "1-splash");
        // Two seconds of looper time let the splash's delayed hand-over run; the isFinishing check
        // right after shows whether the splash has started the next screen.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        Activity welcome = follow(splash);
        assertEquals(WelcomeActivity.class, welcome.getClass());
        screenshot(welcome, "2-welcome");

        welcome.findViewById(R.id.btn_start).performClick();
        Activity main = follow(welcome);
        assertEquals(MainActivity.class, main.getClass());
        // Wait until the backend has counted a "coming" statistic, so the main screen's start-up
        // request has reached it before the screenshot.
        idleUntil(() -> backend.statistic("coming", "") > 0);
        screenshot(main, "3-main");

        // A second launch in the same process; after the welcome path has run once, the splash
        // must route past the welcome screen.
        Activity again = start(launcher);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(MainActivity.class, follow(again).getClass());
    }

    @Test
    public void copiedSplashRoutesTheSameWayUnderATransparentStatusBar() throws Exception {
        // With "isFirst" false the splash routes to the main screen, not the welcome screen the
        // first test reaches on a first launch.
        SPUtils.put(RuntimeEnvironment.getApplication(), "isFirst", false);
        Activity copy = Robolectric.buildActivity(InitialActivity_copy.class).setup().get();
        // BaseActivity lays the window out under a transparent status bar.
        assertEquals(Color.TRANSPARENT, copy.getWindow().getStatusBarColor());

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The hand-over is read from the shadow's next started intent, comparing class names.
        assertEquals(MainActivity.class.getName(),
                shadowOf(copy).getNextStartedActivity().getComponent().getClassName());
    }
}
