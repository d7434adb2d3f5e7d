package com.selviro.ggpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.blankj.utilcode.util.SPUtils;
import com.bluetrum.devicemanager.standin.ABEarbudsStandIn;
import com.bluetrum.utils.ThreadUtils;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.bluetooth.standin.JieLiEarbuds;
import com.selviro.ggpro.other.sdk.SDKUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Shared by the tests: Robolectric gives each test a new Application while statics live on, so
 * the singletons bound to the old one are dropped and the stand-ins emptied.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void reset() throws Exception {
        SPUtils.getInstance().clear();
        JieLiEarbuds.clear();
        ABEarbudsStandIn.clear();
        Field rcsp = RCSPController.class.getDeclaredField("instance");
        rcsp.setAccessible(true);
        rcsp.set(null, null);
        SDKUtils.instance = null;
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main thread's clock on by that many milliseconds, running what falls due. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the Bluetrum background thread, then runs what it posted to the main thread. */
    public static void drainBackground() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        ThreadUtils.postOnBackgroundThread(latch::countDown);
        latch.await(5, TimeUnit.SECONDS);
        idle();
    }

    /**
     * Location was off, so its settings opened from that screen, in its task (a new task's result
     * is cancelled at once); they return with location on.
     */
    public static void locationSettingsReturnOn(Activity from) {
        Intent settings = shadowOf(from).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        assertEquals(0, settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        shadowOf(from.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(from).receiveResult(settings, Activity.RESULT_CANCELED, null);
    }

    /** Opens a screen as the app starts it. */
    public static <A extends Activity> A launch(Class<A> clazz) {
        return Robolectric.buildActivity(clazz, new Intent(RuntimeEnvironment.getApplication(), clazz)).setup().get();
    }

    /** Opens the screen the app started last, which must be of that class. */
    public static <A extends Activity> A next(Class<A> clazz) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(clazz.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(clazz, intent).setup().get();
    }
}
