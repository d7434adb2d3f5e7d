/*
 * Plays the app's first start under Robolectric and prints a text outline of the screen it lands
 * on. It clears preferences so consent is asked, launches the splash screen from the launcher
 * intent and clicks agree. It then moves the clock two seconds so the timed jump to the next
 * screen happens. Finally it builds whatever activity was started and walks its view tree.
 */
package com.selviro.ggpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.selviro.ggpro.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The README's start command: launches the manifest's launcher activity under Robolectric, agrees
 * to the privacy dialog and prints what the home screen shows. Run it with
 * {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing preferences removes any stored consent, so the dialog appears.
        SPUtils.getInstance().clear();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launcher: " + launch.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // Runs posted main-thread work before the latest dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_confirm).performClick();
        // Two seconds of clock time cover the delay before splash starts its next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(app).getNextStartedActivity();
        // The class is taken from the started intent, so the printout shows whichever screen
        // splash chose.
        Activity home = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Home screen: " + home.getClass().getSimpleName());
        print(home.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped along with its whole subtree, even children that are themselves
        // visible.
        if (view.getVisibility() != View.VISIBLE) return;
        // Views with empty text print nothing. The indent is passed down unchanged, so the output
        // is a flat list, not a tree.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
