package com.selviro.ggpro.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileIOUtils;
import com.selviro.ggpro.R;
import com.selviro.ggpro.TestSupport;
import com.selviro.ggpro.manager.AccountManager;
import com.selviro.ggpro.other.AppConstant;
import com.selviro.ggpro.other.MyUtils;
import com.selviro.ggpro.other.bean.DeviceInfo;
import com.selviro.ggpro.other.db.DBUtils;
import com.selviro.ggpro.other.event.EventUtils;
import com.selviro.ggpro.other.sdk.SDKUtils;
import com.selviro.ggpro.ui.activity.AboutActivity;
import com.selviro.ggpro.ui.activity.BrowserActivity;
import com.selviro.ggpro.ui.activity.DeviceActivity;
import com.selviro.ggpro.ui.activity.EqualizerActivity;
import com.selviro.ggpro.ui.activity.ImageSelectActivity;
import com.selviro.ggpro.ui.activity.LanguageActivity;
import com.selviro.ggpro.ui.activity.MainActivity;
import com.selviro.ggpro.ui.activity.MapActivity;
import com.selviro.ggpro.ui.activity.PDFActivity;
import com.selviro.ggpro.ui.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;

/**
 * The screens of issue 7, opened the way the app opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** A connected current device, saved like SDKUtils saves it on connect. */
    private static DeviceInfo connected() {
        DeviceInfo device = SDKUtils.getInstance().getCurrentDevice();
        device.setEmail(AccountManager.getEmail());
        device.setClassicsAddress("AA:BB:CC:DD:EE:02");
        device.setBleName("Buds");
        device.setPid(2);
        device.setLeftBattery(80);
        device.setRightBattery(35);
        device.setIsRightCharging(true);
        device.setConnect(true);
        DBUtils.saveDevice(device);
        return device;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <A extends Activity> A next(Class<A> clazz) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(clazz.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(clazz, intent).setup().get();
    }

    @Test
    public void deviceScreenShowsBatteriesUpdatesAndRenames() {
        DeviceInfo device = connected();
        DeviceActivity activity = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        assertEquals("Buds", text(activity, R.id.tv_name));
        assertEquals("80%", text(activity, R.id.tv_left_battery));
        assertEquals("35%", text(activity, R.id.tv_right_battery));
        assertEquals("--", text(activity, R.id.tv_case_battery));

        device.setCaseBattery(60);
        EventUtils.post(1001, device);
        TestSupport.idle();
        assertEquals("60%", text(activity, R.id.tv_case_battery));

        activity.findViewById(R.id.layout_equalizer).performClick();
        EqualizerActivity eq = next(EqualizerActivity.class);
        RecyclerView presets = eq.findViewById(R.id.recycler_view_preset);
        presets.measure(0, 0);
        presets.layout(0, 0, 1000, 2000);
        TextView preset = (TextView) presets.getChildAt(2);
        assertEquals(eq.getString(R.string.eq_preset_3), preset.getText().toString());
        preset.performClick();
        presets.measure(0, 0);
        presets.layout(0, 0, 1000, 2000);
        preset = (TextView) presets.getChildAt(2);
        assertEquals(eq.getColor(R.color.common_accent_color), preset.getCurrentTextColor());

        // Menu → rename: an empty name is refused, a new one is saved and shown.
        activity.findViewById(R.id.title_bar_right).performClick();
        TestSupport.idle();
        popupView(R.id.layout_edit_name).performClick();
        TestSupport.idle();
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.et_name);
        assertEquals("Buds", name.getText().toString());
        name.setText(" ");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_confirm).performClick();
        TestSupport.idle();
        assertEquals(activity.getString(R.string.screens_name_empty), ShadowToast.getTextOfLatestToast());
        name.setText("My buds");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_confirm).performClick();
        assertEquals("My buds", text(activity, R.id.tv_name));
        assertEquals("My buds", DBUtils.getDevice("AA:BB:CC:DD:EE:02").getBleName());

        // Menu → find device: the map screen with this device only.
        activity.findViewById(R.id.title_bar_right).performClick();
        TestSupport.idle();
        popupView(R.id.layout_find_device).performClick();
        MapActivity map = next(MapActivity.class);
        assertEquals(1, ((RecyclerView) map.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    private static View popupView(int id) {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            View view = root.findViewById(id);
            if (view != null && view.isShown()) return view;
        }
        throw new AssertionError("no popup");
    }

    @Test
    public void homeRowShowsConnectionAndBattery() {
        DeviceInfo saved = new DeviceInfo();
        saved.setEmail(AccountManager.getEmail());
        saved.setClassicsAddress("AA:BB:CC:DD:EE:03");
        saved.setBleName("Other");
        DBUtils.saveDevice(saved);
        connected();
        RecyclerView list = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.recycler_view);
        View buds = row(list, "Buds");
        assertEquals(list.getContext().getString(R.string.screens_connected), text(buds, R.id.tv_status));
        assertEquals("35%", text(buds, R.id.tv_right_battery));
        View other = row(list, "Other");
        assertEquals(list.getContext().getString(R.string.screens_disconnected), text(other, R.id.tv_status));
        assertEquals(View.GONE, other.findViewById(R.id.layout_battery).getVisibility());
    }

    @Test
    public void mapListsPlacesWithDistance() {
        DeviceInfo device = connected();
        device.setLocation("Main Street 1");
        device.setLatitude("48.8566");
        device.setLongitude("2.3522");
        DBUtils.saveDevice(device);
        DeviceInfo other = new DeviceInfo();
        other.setEmail(AccountManager.getEmail());
        other.setClassicsAddress("AA:BB:CC:DD:EE:03");
        other.setBleName("Other");
        DBUtils.saveDevice(other);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(48.8666);
        phone.setLongitude(2.3522);
        phone.setTime(1);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, phone);

        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.title_bar_right).performClick();
        MapActivity activity = next(MapActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = row(list, "Buds");
        assertEquals("Main Street 1", text(row, R.id.tv_location));
        assertEquals("1" + activity.getString(R.string.distance_km), text(row, R.id.tv_distance));

        // No map app installed here.
        row.performClick();
        TestSupport.idle();
        assertEquals(activity.getString(R.string.no_map_app), ShadowToast.getTextOfLatestToast());
    }

    /** Lays the list out and returns the row whose tv_name is that name. */
    private static View row(RecyclerView list, String name) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.tv_name).equals(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsOpenLanguageAboutAndPickImage() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.layout_language).performClick();
        next(LanguageActivity.class);
        settings.findViewById(R.id.layout_about).performClick();
        AboutActivity about = next(AboutActivity.class);
        assertEquals("GG Pro", text(about, R.id.tv_app_name));
        assertEquals("V1.0.0", text(about, R.id.tv_version));

        // Cancel: nothing saved.
        settings.findViewById(R.id.layout_device_bg).performClick();
        ImageSelectActivity picker = next(ImageSelectActivity.class);
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(picker).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("", MyUtils.getDeviceBgPath());

        // A picked image is copied and its path saved.
        Uri uri = Uri.parse("content://media/images/1");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        settings.findViewById(R.id.layout_device_bg).performClick();
        picker = next(ImageSelectActivity.class);
        pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(3, FileIOUtils.readFile2BytesByStream(MyUtils.getDeviceBgPath()).length);
    }

    /** The title and file reach the screen; pdfium's native part does not run on the host. */
    @Test
    public void pdfScreenShowsItsFile() {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "manual.pdf");
        FileIOUtils.writeFileFromString(file, "%PDF-1.4\n%%EOF\n");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        PDFActivity.start(settings, "Manual", file.getPath());
        Activity pdf = next(PDFActivity.class);
        assertEquals("Manual", text(pdf, R.id.title_bar_title));
    }

    @Test
    public void privacyRowOpensTheBrowser() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.layout_privacy).performClick();
        BrowserActivity activity = next(BrowserActivity.class);
        WebView webView = activity.findViewById(R.id.web_view);
        assertEquals(AppConstant.Config.startPrivacy(activity), shadowOf(webView).getLastLoadedUrl());
    }
}
