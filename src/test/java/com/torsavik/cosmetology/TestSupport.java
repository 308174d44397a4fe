package com.torsavik.cosmetology;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torsavik.backend.BackendServer;
import com.torsavik.cosmetology.fragment.DevicesFragment;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Shared test setup: the backend stand-in (started once, in this JVM), the settings that point the
 * app at it and at the simulated BLE devices, and a fresh EventBus for every test (Robolectric
 * keeps static state between tests of one sandbox).
 */
public final class TestSupport {
    public static final String DEVICES_PROPERTY = "cosmetology.ble.devices";
    private static BackendServer backend;

    private TestSupport() {
    }

    /** Starts the backend stand-in once and points the app at it. */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            backend = BackendServer.start(0);
        }
        System.setProperty("cosmetology.backend", backend.url());
        return backend;
    }

    /**
     * Call from @Before: the given simulated devices ("MAC=NAME,..."), a new EventBus, the devices
     * page's static state cleared, the backend.
     */
    public static BackendServer reset(String devices) throws Exception {
        System.setProperty(DEVICES_PROPERTY, devices);
        DevicesFragment.isConnect = false;
        DevicesFragment.isConnecting = false;
        DevicesFragment.isScan = false;
        DevicesFragment.isRun = false;
        DevicesFragment.devicesBean = null;
        DevicesFragment.loadingDialog = null;
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
        return backend();
    }

    /** Runs the main looper until the condition holds (network answers come from other threads). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            Thread.sleep(20);
        }
    }

    /** Starts the activity that the intent names, the way Android would, up to onResume. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Starts the activity that the given one started last. */
    public static <T extends Activity> T follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        return start(next);
    }

    /** The text of the activity's TextView with that id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Draws the activity's window into target/screenshots/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }
}
