/*
 * Robolectric tests that drive the app's screens through clicks on views and dialog buttons. Each
 * test first clears saved preferences and the connection singletons. It then checks the intents
 * started, toasts shown, view text, stored preferences and device database rows. A screen opened
 * by the app is followed by taking the next started intent from the application's shadow and
 * building that activity. Timed steps are driven by moving the main looper's clock forward rather
 * than by waiting.
 */
package com.selviro.ggpro;

import static org.junit.Assert.*;
import static com.selviro.ggpro.TestSupport.launch;
import static com.selviro.ggpro.TestSupport.next;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.github.barteksc.pdfviewer.PDFView;
import com.hjq.base.action.HandlerAction;
import com.hjq.language.MultiLanguages;
import com.jieli.bluetooth.standin.JieLiEarbuds;
import com.jieli.bluetooth.utils.JL_Log;
import com.selviro.ggpro.manager.AccountManager;
import com.selviro.ggpro.other.DoubleClickHelper;
import com.selviro.ggpro.other.MyUtils;
import com.selviro.ggpro.other.bean.DeviceInfo;
import com.selviro.ggpro.other.db.DBUtils;
import com.selviro.ggpro.other.sdk.SDKUtils;
import com.selviro.ggpro.ui.activity.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Clears preferences so the consent flag starts unset. Also drops the static connection
        // singletons that would otherwise carry over from an earlier test's Application.
        TestSupport.reset();
    }

    private Intent started() {
        // Removes and returns the next intent started on the application, or null if none is
        // queued, so each call consumes one intent.
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent assertStarted(Class<?> clazz) {
        Intent intent = started();
        assertEquals(clazz.getName(), intent.getComponent().getClassName());
        // Returns the intent so callers can go on to check its extras.
        return intent;
    }

    private static String text(Object root, int id) {
        // Accepts an activity, a dialog or a plain view as the root. Any other type fails the cast
        // to View.
        View v = root instanceof Activity ? ((Activity) root).findViewById(id)
                : root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView that was never laid out has no view holders, so it is measured at 1000 by
        // 3000 px and laid out before the lookup. A row that doesn't fit in that height has no
        // holder, and the lookup fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String loadedUrl() {
        // Builds the BrowserActivity the app started last and reads the URL its WebView was asked
        // to load. This checks both which screen opened and which page it shows.
        return shadowOf((WebView) next(BrowserActivity.class).findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    private static DeviceInfo save(String address, String name, long time) {
        // Saves a device under the current account's email with pid 2. The time argument is the
        // last-connect time, which orders the home and map lists newest first.
        DeviceInfo d = new DeviceInfo();
        d.setEmail(AccountManager.getEmail());
        d.setClassicsAddress(address);
        d.setBleName(name);
        d.setPid(2);
        d.setLastConnectTime(time);
        DBUtils.saveDevice(d);
        return d;
    }

    private static void clickSpan(TextView view, int label) {
        Spanned text = (Spanned) view.getText();
        // Clicks the first ClickableSpan that covers the first character of the label's text. The
        // label must appear in the message and be covered by a span, or the lookup fails.
        int at = text.toString().indexOf(view.getContext().getString(label));
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(view);
    }

    @Test
    public void splashAsksConsentOnceAndOpensHome() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity declined = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Declining finishes the splash screen, leaves the consent flag false and never creates
        // the SDK singleton.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_cancel).performClick();
        assertTrue(declined.isFinishing());
        assertFalse(SPUtils.getInstance().getBoolean("agree_privacy"));
        assertNull(SDKUtils.instance);
        // Three seconds of clock time pass without any screen starting, so a declined launch never
        // reaches home.
        TestSupport.idleFor(3000);
        assertNull(started());

        // On the second launch the flag is still unset, so the consent dialog appears again.
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.frame_privacy_title), text(dialog, R.id.tv_ui_title));
        TextView message = dialog.findViewById(R.id.tv_privacy_message);
        // Each link label in the consent text opens the browser at its own page.
        clickSpan(message, R.string.privacy_dialog_2);
        assertEquals("http://www.vendor.example/app/user_agreement.html", loadedUrl());
        clickSpan(message, R.string.privacy_dialog_3);
        assertEquals("http://www.vendor.example/app/privacy.html", loadedUrl());
        // Agreeing stores the flag and creates the SDK singleton. Home opens within 1000 ms of the
        // click.
        dialog.findViewById(R.id.tv_ui_confirm).performClick();
        assertTrue(SPUtils.getInstance().getBoolean("agree_privacy"));
        assertNotNull(SDKUtils.instance);
        TestSupport.idleFor(1000);
        assertStarted(MainActivity.class);

        // On the third launch consent is already stored. Nothing starts by 1500 ms, and home has
        // started by 2000 ms.
        int dialogs = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        TestSupport.idleFor(1500);
        assertNull(started());
        TestSupport.idleFor(500);
        assertStarted(MainActivity.class);
        // The shown-dialog count hasn't changed, so no consent dialog appeared this time.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void homeListsDeletesAndNavigates() throws Exception {
        // The last-connect times are 1 and 2, so the newer device, New, comes first in the list.
        save("AA:00:00:00:00:01", "Old", 1);
        save("AA:00:00:00:00:02", "New", 2);
        MainActivity home = launch(MainActivity.class);
        RecyclerView list = home.findViewById(R.id.recycler_view);
        assertEquals("New", text(row(list, 0), R.id.tv_name));
        assertEquals("Old", text(row(list, 1), R.id.tv_name));

        // A long press asks to unbind with a message naming the device, and cancelling keeps its
        // row.
        row(list, 0).performLongClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.unbind_device_tip_title, "New"), text(confirm, R.id.tv_message_message));
        confirm.findViewById(R.id.tv_ui_cancel).performClick();
        assertNotNull(DBUtils.getDevice("AA:00:00:00:00:02"));
        row(list, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_confirm).performClick();
        // After confirming, the device is gone from both the database and the list, and Old moves
        // up to position 0.
        assertNull(DBUtils.getDevice("AA:00:00:00:00:02"));
        assertEquals("Old", text(row(list, 0), R.id.tv_name));
        row(list, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_confirm).performClick();
        assertTrue(DBUtils.getDeviceList().isEmpty());
        // With no devices left, row 0 is an empty-state row whose first child holds the no-device
        // text. The add-device button sits in row 1.
        assertEquals(home.getString(R.string.home_no_device), ((TextView) ((ViewGroup) row(list, 0)).getChildAt(0)).getText().toString());

        row(list, 1).findViewById(R.id.btn_add_device).performClick();
        assertStarted(SearchActivity.class);
        // The left title button opens settings. The right one opens the map with the all extra set
        // to true.
        home.findViewById(R.id.title_bar_left).performClick();
        assertStarted(SettingActivity.class);
        home.findViewById(R.id.title_bar_right).performClick();
        assertTrue(assertStarted(MapActivity.class).getBooleanExtra("all", false));

        // Resets the helper's static last-press time by reflection, so a back press from an
        // earlier test can't count as the first of a pair.
        Field last = DoubleClickHelper.class.getDeclaredField("sLastTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        // The first back press only shows the exit hint and leaves the task in place. The second
        // press moves the task to the back.
        home.onBackPressed();
        assertEquals(home.getString(R.string.home_exit_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(home).isTaskMovedToBack());
        home.onBackPressed();
        // the exit step 300 ms later ends the process (System.exit)
        HandlerAction.HANDLER.removeCallbacksAndMessages(null);
        assertTrue(shadowOf(home).isTaskMovedToBack());
        // One toast across both presses shows that the second press didn't repeat the hint.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void deletingTheConnectedDeviceDropsTheLink() {
        DeviceInfo saved = save("11:22:33:44:55:66", "Buds", 1);
        // Makes earbuds at the saved address available, so connectDevice can reach them.
        JieLiEarbuds.create("11:22:33:44:55:66");
        MainActivity home = launch(MainActivity.class);
        SDKUtils.getInstance().connectDevice(saved, null);
        // 100 ms of main-thread time lets the connection finish before it is checked.
        TestSupport.idleFor(100);
        assertTrue(SDKUtils.getInstance().isConnect("11:22:33:44:55:66"));
        row(home.findViewById(R.id.recycler_view), 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_confirm).performClick();
        // Once pending main-thread work runs after the delete, the no-argument isConnect reports
        // no link at all.
        TestSupport.idle();
        assertFalse(SDKUtils.getInstance().isConnect());
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        SettingActivity settings = launch(SettingActivity.class);
        // The settings and about screens both show the version name with a leading V.
        assertEquals("V1.0.0", text(settings, R.id.tv_version));
        settings.findViewById(R.id.layout_about).performClick();
        assertEquals("V1.0.0", text(next(AboutActivity.class), R.id.tv_version));
        settings.findViewById(R.id.layout_privacy).performClick();
        // The privacy row opens the browser at a policy page other than the one linked from the
        // consent dialog.
        assertEquals("https://example.com/ggpro/privacy_en.html", loadedUrl());
        settings.findViewById(R.id.layout_help).performClick();
        next(HelpActivity.class);
        settings.findViewById(R.id.layout_language).performClick();
        next(LanguageActivity.class);

        // The version row opens the log-file screen only when the package is flagged debuggable.
        // Before FLAG_DEBUGGABLE is set, the same click starts nothing.
        settings.findViewById(R.id.layout_version).performClick();
        assertNull(started());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        settings.findViewById(R.id.layout_version).performClick();
        next(LogFileActivity.class);
    }

    @Test
    public void settingsBackgroundPickShowDelete() throws Exception {
        // Stores a window background path to a file that doesn't exist. Its preview therefore
        // starts hidden, and a cancelled pick must leave this path as it is.
        MyUtils.saveWindowBgPath(new File(app.getFilesDir(), "gone.png").getPath());
        ActivityController<SettingActivity> controller =
                Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup();
        SettingActivity settings = controller.get();
        View devicePreview = settings.findViewById(R.id.layout_device_bg_img);
        View windowPreview = settings.findViewById(R.id.layout_window_bg_img);
        assertEquals(View.GONE, windowPreview.getVisibility());

        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/1");
        // A 4x4 PNG is registered behind a content URI, so the picker result resolves to a real
        // image.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        settings.findViewById(R.id.layout_device_bg).performClick();
        ImageSelectActivity pick = next(ImageSelectActivity.class);
        // The picker screen asks the system for content with ACTION_GET_CONTENT, and the test
        // answers that request directly.
        Intent request = shadowOf(pick).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(pick).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(pick.isFinishing());
        assertEquals(app.getString(R.string.settings_ok), ShadowToast.getTextOfLatestToast());
        // After a pause and resume the device preview shows. The copied file is exactly as long as
        // the PNG's bytes.
        controller.pause().resume();
        assertEquals(View.VISIBLE, devicePreview.getVisibility());
        assertNotNull(settings.findViewById(R.id.iv_device_custom_bg).getBackground());
        assertEquals(png.size(), new File(MyUtils.getDeviceBgPath()).length());

        settings.findViewById(R.id.layout_window_bg).performClick();
        pick = next(ImageSelectActivity.class);
        request = shadowOf(pick).getNextStartedActivityForResult().intent;
        // Cancelling also finishes the picker but keeps the stored path, so the window preview
        // stays hidden.
        shadowOf(pick).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(pick.isFinishing());
        assertEquals(new File(app.getFilesDir(), "gone.png").getPath(), MyUtils.getWindowBgPath());
        controller.pause().resume();
        assertEquals(View.GONE, windowPreview.getVisibility());

        // Delete sets the stored path to an empty string and hides the preview straight away, with
        // no resume needed.
        settings.findViewById(R.id.iv_delete_device_bg).performClick();
        assertEquals("", MyUtils.getDeviceBgPath());
        assertEquals(View.GONE, devicePreview.getVisibility());
    }

    @Test
    public void logFilesListed() throws Exception {
        // One line goes through each logger, so both have written a log file.
        JL_Log.d("tapp", "jieli line");
        LogUtils.e("tapp", "utils line");
        // Polls up to 100 times at 20 ms intervals, about two seconds, until LogUtils lists a
        // file.
        for (int i = 0; i < 100 && LogUtils.getLogFiles().isEmpty(); i++) Thread.sleep(20);
        LogFileActivity logs = launch(LogFileActivity.class);
        assertEquals("Dir：" + JL_Log.getSaveLogPath(logs), text(logs, R.id.tv_path));
        RecyclerView list = logs.findViewById(R.id.recycler_view);
        int count = list.getAdapter().getItemCount();
        List<File> utilFiles = LogUtils.getLogFiles();
        // Row 0 shows the last file LogUtils lists. The final row shows the other logger's file,
        // named jl_log_ followed by eight digits and .txt.
        assertEquals(utilFiles.get(utilFiles.size() - 1).getName(), text(row(list, 0), R.id.tv_file_name));
        String jlName = text(row(list, count - 1), R.id.tv_file_name);
        assertTrue(jlName, jlName.matches("jl_log_\\d{8}\\.txt"));
        // Clicking a file starts a chooser wrapping ACTION_SEND of text/plain, whose stream URI
        // ends with that file's name.
        row(list, count - 1).performClick();
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).toString().endsWith(jlName));
    }

    @Test
    public void languageFrenchAppliesToTheApp() {
        LanguageActivity language = launch(LanguageActivity.class);
        View save = language.findViewById(R.id.btn_save);
        // English starts selected and Save starts disabled. Choosing French enables Save, and
        // choosing English again disables it. Both the row and its icon select a language.
        assertTrue(language.findViewById(R.id.iv_english).isSelected());
        assertFalse(save.isEnabled());
        language.findViewById(R.id.layout_francais).performClick();
        assertTrue(save.isEnabled());
        language.findViewById(R.id.iv_english).performClick();
        assertFalse(save.isEnabled());
        language.findViewById(R.id.iv_francais).performClick();
        // Saving French takes effect at once: app strings resolve in French, the screen finishes
        // and a new home screen shows the French title.
        save.performClick();
        assertEquals("fr", MultiLanguages.getAppLanguage().getLanguage());
        assertEquals("Réglages", app.getString(R.string.title_setting));
        assertTrue(language.isFinishing());
        MainActivity home = next(MainActivity.class);
        assertEquals("Réglages", text(home, R.id.title_bar_left));
    }

    @Test
    public void languageArabicAsksFirst() {
        LanguageActivity language = launch(LanguageActivity.class);
        // Arabic asks for confirmation first. Cancelling keeps English and leaves the screen open.
        language.findViewById(R.id.layout_arab).performClick();
        language.findViewById(R.id.btn_save).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.switch_language_hint), text(confirm, R.id.tv_ui_title));
        confirm.findViewById(R.id.tv_ui_cancel).performClick();
        assertEquals("en", MultiLanguages.getAppLanguage().getLanguage());
        assertFalse(language.isFinishing());
        language.findViewById(R.id.btn_save).performClick();
        // Confirming sets Arabic and finishes the screen without starting any other screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_confirm).performClick();
        // the exit step 300 ms later ends the process (System.exit)
        HandlerAction.HANDLER.removeCallbacksAndMessages(null);
        assertEquals("ar", MultiLanguages.getAppLanguage().getLanguage());
        assertTrue(language.isFinishing());
        assertNull(started());
    }

    @Test
    public void mapListsPlacesAndNavigates() {
        DeviceInfo placed = save("AA:00:00:00:00:01", "Buds", 2);
        placed.setLocation("Rue X");
        // Stored in BD-09, as LocationUtils records it: the phone's fix 48.8584, 2.2945.
        placed.setLatitude("48.8644214");
        placed.setLongitude("2.3008944");
        DBUtils.saveDevice(placed);
        save("AA:00:00:00:00:02", "Other", 1);
        // Grants location permission and a GPS fix of 48.8634, 2.2945, so distances are measured
        // from the phone.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(LocationManager.class);
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(48.8634);
        phone.setLongitude(2.2945);
        phone.setTime(1000);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, phone);

        MapActivity.start(launch(MainActivity.class), true);
        MapActivity map = next(MapActivity.class);
        RecyclerView list = map.findViewById(R.id.recycler_view);
        assertEquals("Buds", text(row(list, 0), R.id.tv_name));
        assertEquals("Rue X", text(row(list, 0), R.id.tv_location));
        // The stored point converts back to 48.8584, 2.2945. That is 0.005 degrees of latitude
        // south of the phone, about 556 m, shown as whole metres.
        assertEquals("556" + map.getString(R.string.distance_m), text(row(list, 0), R.id.tv_distance));
        assertEquals(map.getString(R.string.screens_no_place), text(row(list, 1), R.id.tv_location));
        // The second device has no coordinates, so its row shows the no-place text and hides the
        // distance.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_distance).getVisibility());

        int dialogs = ShadowDialog.getShownDialogs().size();
        // Clicking a device with no place shows no toast and opens no dialog.
        row(list, 1).performClick();
        assertNull(ShadowToast.getLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        row(list, 0).performClick();
        // With no map app installed, the click only shows a toast. Once a package named
        // MyUtils.GAODEMAP_PACKAGENAME is installed, the click opens a chooser naming the address.
        assertEquals(map.getString(R.string.no_map_app), ShadowToast.getTextOfLatestToast());

        PackageInfo amap = new PackageInfo();
        amap.packageName = MyUtils.GAODEMAP_PACKAGENAME;
        amap.applicationInfo = new ApplicationInfo();
        amap.applicationInfo.packageName = amap.packageName;
        shadowOf(app.getPackageManager()).installPackage(amap);
        row(list, 0).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertEquals(map.getString(R.string.map_nav_address, "Rue X"), text(chooser, R.id.tv_menu_msg));
        View option = row(chooser.findViewById(R.id.rv_menu_list), 0);
        assertEquals("高德地图", ((TextView) option.findViewById(R.id.tv_menu_text)).getText().toString());
        option.performClick();
        // Choosing the option starts ACTION_VIEW aimed at that package, with a viewReGeo URI.
        Intent nav = started();
        assertEquals(Intent.ACTION_VIEW, nav.getAction());
        assertEquals(MyUtils.GAODEMAP_PACKAGENAME, nav.getPackage());
        assertTrue(nav.getDataString(), nav.getDataString().startsWith("androidamap://viewReGeo?"));
        // Outside China, Gaode gets the phone's own fix back.
        assertEquals(48.8584, Double.parseDouble(nav.getData().getQueryParameter("lat")), 3e-5);
        // The 3e-5 degree tolerance allows for rounding in the coordinate conversion.
        assertEquals(2.2945, Double.parseDouble(nav.getData().getQueryParameter("lon")), 3e-5);
    }

    @Test
    public void pdfScreenShowsNameAndHandsFileToView() throws Exception {
        File file = new File(app.getFilesDir(), "manual.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A header line alone is enough, since the test only follows the file into the view
            // and the failed decode.
            out.write("%PDF-1.4\n".getBytes());
        }
        PausedExecutorService decoder = new PausedExecutorService();
        // With the AsyncTask executor paused, the decoding task is created but doesn't run, so its
        // source can be read from the view first.
        ShadowPausedAsyncTask.overrideExecutor(decoder);
        PDFActivity.start(launch(HelpActivity.class), "Manual", file.getPath());
        PDFActivity pdf = next(PDFActivity.class);
        assertEquals("Manual", text(pdf, R.id.title_bar_title));
        PDFView view = pdf.findViewById(R.id.pdfView);
        // Reflection reaches through PDFView's decoding task to its document source's file, which
        // shows the path arrived unchanged.
        assertEquals(file, field(field(field(view, "decodingAsyncTask"), "docSource"), "file"));
        // no pdfium here: decoding fails and the view reports the error
        decoder.runAll();
        TestSupport.idle();
        // After the failed decode the view is recycled and logs an UnsatisfiedLinkError under the
        // PDFView tag. The title stays as it was.
        assertTrue(view.isRecycled());
        assertTrue(ShadowLog.getLogsForTag("PDFView").get(0).throwable instanceof UnsatisfiedLinkError);
        assertEquals("Manual", text(pdf, R.id.title_bar_title));
        decoder.shutdown();
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, so a field inherited from a
        // superclass isn't found.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
