/*
 * Robolectric tests cover the saved-device screens, with JieLiEarbuds answering at one classic
 * address. They exercise connecting from the home list and from headset broadcasts, drops, the
 * device screen, equalizer, key and function settings, and OTA both from the dialog and from a
 * download. setUp resets TestSupport state, grants permissions, turns Bluetooth and GPS on, sets
 * battery levels on the earbuds and saves a pid-1 DeviceInfo for that address. Every activity goes
 * through launch, which records its controller so tearDown can pause, stop and destroy it.
 * stored() re-reads the database after detaching cached DAO entities, and most steps idle the
 * looper after a click or notify so that posted work lands before the asserts.
 */
package com.selviro.ggpro.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.widget.view.SwitchButton;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.bluetooth.standin.JieLiEarbuds;
import com.selviro.ggpro.R;
import com.selviro.ggpro.TestSupport;
import com.selviro.ggpro.app.AppApplication;
import com.selviro.ggpro.http.api.OtaInfoApi;
import com.selviro.ggpro.other.MyUtils;
import com.selviro.ggpro.other.bean.DeviceInfo;
import com.selviro.ggpro.other.bean.EqInfo;
import com.selviro.ggpro.other.db.DBUtils;
import com.selviro.ggpro.other.sdk.ScanTest;
import com.selviro.ggpro.other.sdk.SDKUtils;
import com.selviro.ggpro.widget.EqSeekBarView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JieLiTest {

    /**
     * The single classic address the earbuds answer at and the saved record uses; headset
     * broadcasts and the RCSP using-device check are both matched against it.
     */
    private static final String ADDR = "11:22:33:44:55:66";

    /**
     * Controllers of the activities started through launch, in launch order; tearDown takes each
     * through destroy.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private Application app;
    private JieLiEarbuds buds;
    /**
     * Record saved in setUp; equalizer() changes its pid and saves it again before connecting.
     */
    private DeviceInfo saved;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        MyUtils.saveIsFirstStartApp(false);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        buds = JieLiEarbuds.create(ADDR);
        // These levels and the charging case are what deviceScreen expects: 80%, 60%, 40% and the
        // charging icon.
        buds.leftBattery = 80;
        buds.rightBattery = 60;
        buds.caseBattery = 40;
        buds.caseCharging = true;
        saved = new DeviceInfo();
        saved.setEmail("");
        saved.setClassicsAddress(ADDR);
        saved.setBleName("My Buds");
        saved.setPid(1);
        saved.setBid(11);
        saved.setDeviceType(MyUtils.getDeviceTypeByPid(1));
        DBUtils.saveDevice(saved);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            // Each controller goes through pause, stop and destroy so lifecycle cleanup runs;
            // equalizerReportMapsToPresetOrStoredSlot counts RCSP callbacks around this step.
            c.pause().stop().destroy();
        }
        // Cleared so that calling tearDown in the middle of a test, as
        // bluetoothOffWithDeviceScreenOpenReturnsHome does each round, never destroys a controller
        // twice.
        controllers.clear();
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        // Robolectric's setup() runs create, start, postCreate, resume and visible; a null intent
        // becomes a plain explicit intent for the type.
        ActivityController<T> c = Robolectric.buildActivity(type, intent == null ? new Intent(app, type) : intent).setup();
        controllers.add(c);
        // 50 ms of looper time lets posted start-up work run before the caller reads the screen.
        TestSupport.idleFor(50);
        return c.get();
    }

    private void connect() {
        // Connects the saved record straight through SDKUtils, without the home list or any scan.
        SDKUtils.getInstance().connectDevice(saved, null);
        TestSupport.idleFor(50);
    }

    private static DeviceInfo stored() {
        // detachAll empties the DAO session's identity caches, so getDevice reads the row as
        // stored rather than an object held in memory.
        AppApplication.getInstance().mDaoSession.getDeviceInfoDao().detachAll();
        AppApplication.getInstance().mDaoSession.getEqInfoDao().detachAll();
        return DBUtils.getDevice(ADDR);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private void clickRow(RecyclerView list, int position) {
        // Clicks the bound item view at that adapter position; a position not yet laid out gives a
        // null holder and the test fails here.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestSupport.idleFor(50);
    }

    private Class<?> nextStarted(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity consumes one started intent per call, so repeated calls walk
        // through the starts in order; null means nothing was started.
        return next == null ? null : Class.forName(next.getComponent().getClassName());
    }

    private void headset(int prev, int state) {
        // Broadcasts a headset state change for ADDR with both previous and new state, then idles
        // so receivers act.
        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothHeadset.EXTRA_PREVIOUS_STATE, prev)
                .putExtra(BluetoothHeadset.EXTRA_STATE, state).putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDR)));
        TestSupport.idleFor(50);
    }

    private boolean rcspConnected() {
        // Connected means RCSPController has a using device and its address is ADDR.
        return RCSPController.getInstance().getUsingDevice() != null && ADDR.equals(RCSPController.getInstance().getUsingDevice().getAddress());
    }

    // J3: tap a saved row with location off: back from its settings, the stand-in is connected
    // and the device screen opens.
    @Test
    public void tapSavedRowConnectsAndOpensDevice() throws Exception {
        // A known phone position; the device place recorded on connect is derived from it.
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(39.9087);
        phone.setLongitude(116.3975);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLastKnownLocation(LocationManager.GPS_PROVIDER, phone);
        // Location is off, so the tap on the row first goes to location settings.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity home = launch(MainActivity.class, null);
        RecyclerView list = home.findViewById(R.id.recycler_view);
        clickRow(list, 0);
        // Back from the location settings with location on, the connect goes on.
        TestSupport.locationSettingsReturnOn(home);
        TestSupport.idleFor(50);
        // Once back: RCSP is linked, the earbuds stop advertising, DeviceActivity is started, no
        // dialog is left and a connect time is stored.
        assertTrue(rcspConnected());
        assertFalse(buds.advertising);
        assertEquals(DeviceActivity.class, nextStarted(home));
        assertFalse(home.isShowDialog());
        assertTrue(stored().getLastConnectTime() > 0);
        View row = list.getLayoutManager().findViewByPosition(0);
        // The home row now shows connected and the left earbud's 80%.
        assertEquals(app.getString(R.string.screens_connected), ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("80%", ((TextView) row.findViewById(R.id.tv_left_battery)).getText().toString());
        // The place is recorded on connect, on LocationUtils' own thread, in Baidu (BD-09) coordinates.
        for (int i = 0; i < 100 && stored().getLatitude() == null; i++) Thread.sleep(20);
        // The loop above waits up to 100 rounds of 20 ms. Coordinates are stored as strings and
        // compared here to within 1e-5.
        assertEquals(39.91644, Double.parseDouble(stored().getLatitude()), 1e-5);
        assertEquals(116.41012, Double.parseDouble(stored().getLongitude()), 1e-5);

        // Find device: 0 m from the phone; Gaode is handed GCJ-02, Baidu BD-09.
        for (String name : new String[]{MyUtils.GAODEMAP_PACKAGENAME, MyUtils.BAIDUMAP_PACKAGENAME}) {
            // Both map apps are installed as packages; the menu clicks below take Gaode at
            // position 0 and Baidu at 1.
            PackageInfo map = new PackageInfo();
            map.packageName = name;
            map.applicationInfo = new ApplicationInfo();
            map.applicationInfo.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(map);
        }
        // Starts the map screen with true, then launches the intent it queued; the device screen's
        // find action passes false as the "all" extra.
        MapActivity.start(home, true);
        MapActivity map = launch(MapActivity.class, shadowOf(home).getNextStartedActivity());
        RecyclerView places = map.findViewById(R.id.recycler_view);
        // The device place and the phone are the same point, so the distance reads 0 m.
        assertEquals("0" + app.getString(R.string.distance_m),
                ((TextView) places.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_distance)).getText().toString());
        clickRow(places, 0);
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.rv_menu_list), 0);
        Uri gaode = shadowOf(map).getNextStartedActivity().getData();
        // Gaode gets lat and lon in its own coordinates, allowed 3e-5 of error.
        assertEquals(39.91010, Double.parseDouble(gaode.getQueryParameter("lat")), 3e-5);
        assertEquals(116.40374, Double.parseDouble(gaode.getQueryParameter("lon")), 3e-5);
        clickRow(places, 0);
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.rv_menu_list), 1);
        Uri baidu = shadowOf(map).getNextStartedActivity().getData();
        // Baidu's location parameter is the stored latitude and longitude joined by a comma,
        // passed through unchanged.
        assertEquals(stored().getLatitude() + "," + stored().getLongitude(), baidu.getQueryParameter("location"));
    }

    // J3 error path: nothing answers at the address.
    @Test
    public void connectWithoutEarbudsShowsConnectFailed() throws Exception {
        // With no earbuds registered, nothing answers at ADDR.
        JieLiEarbuds.clear();
        MainActivity home = launch(MainActivity.class, null);
        clickRow(home.findViewById(R.id.recycler_view), 0);
        assertFalse(SDKUtils.getInstance().isConnect());
        // The failure shows connect_failed in a message dialog, and no screen is started.
        assertEquals(app.getString(R.string.connect_failed), text(ShadowDialog.getLatestDialog(), R.id.tv_message_message));
        assertNull(nextStarted(home));
    }

    // J3: the system headset connecting a saved device connects it; headset off and Bluetooth off drop it.
    @Test
    public void headsetConnectAutoConnectsAndDropsFollowSystem() {
        MainActivity home = launch(MainActivity.class, null);
        // CONNECTING to CONNECTED for a saved address connects both RCSP and the SDK without a
        // tap; CONNECTED to DISCONNECTED drops both.
        headset(BluetoothHeadset.STATE_CONNECTING, BluetoothHeadset.STATE_CONNECTED);
        assertTrue(rcspConnected());
        assertTrue(SDKUtils.getInstance().isConnect(ADDR));
        headset(BluetoothHeadset.STATE_CONNECTED, BluetoothHeadset.STATE_DISCONNECTED);
        assertFalse(rcspConnected());
        assertFalse(SDKUtils.getInstance().isConnect());

        headset(BluetoothHeadset.STATE_CONNECTING, BluetoothHeadset.STATE_CONNECTED);
        assertTrue(rcspConnected());
        // The shadow adapter is disabled before the STATE_OFF broadcast, so any isEnabled check
        // agrees with the broadcast.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_TURNING_OFF)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        TestSupport.idleFor(50);
        assertFalse(rcspConnected());
        assertFalse(SDKUtils.getInstance().isConnect());
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // The home row goes back to disconnected.
        assertEquals(app.getString(R.string.screens_disconnected),
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_status)).getText().toString());
    }

    // Rule: a link dropped by the earbuds closes the device screens back to home.
    @Test
    public void earbudsDropReturnsToHome() {
        MainActivity home = launch(MainActivity.class, null);
        connect();
        DeviceActivity device = launch(DeviceActivity.class, null);
        KeySettingActivity keys = launch(KeySettingActivity.class, null);
        // The earbuds end the link themselves; both device screens finish, home stays, and the SDK
        // reports no connection.
        buds.drop();
        TestSupport.idle();
        assertTrue(device.isFinishing());
        assertTrue(keys.isFinishing());
        assertFalse(home.isFinishing());
        assertFalse(SDKUtils.getInstance().isConnect());
    }

    // J3: Bluetooth off with the device screen open returns home, whether home or the SDK hears it first.
    @Test
    public void bluetoothOffWithDeviceScreenOpenReturnsHome() {
        // First round: home registers its receiver before the SDK exists; second: a new home after it.
        for (int round = 0; round < 2; round++) {
            MainActivity home = launch(MainActivity.class, null);
            connect();
            DeviceActivity device = launch(DeviceActivity.class, null);
            // Disable first, then broadcast, in the same order as the headset test.
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_TURNING_OFF)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
            TestSupport.idleFor(50);
            assertTrue(device.isFinishing());
            assertFalse(home.isFinishing());
            RecyclerView list = home.findViewById(R.id.recycler_view);
            assertEquals(app.getString(R.string.screens_disconnected),
                    ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_status)).getText().toString());
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            // Ends this round's activities without TestSupport.reset, so the SDK state carries
            // into the second round.
            tearDown();
        }
    }

    // J6: name, batteries, live update, custom background, rename, find device, rows.
    @Test
    public void deviceScreen() throws Exception {
        // A 7 by 5 PNG saved as the device background; a root bitmap width of 7 shows this file
        // was loaded.
        File bg = new File(app.getFilesDir(), "bg.png");
        try (FileOutputStream out = new FileOutputStream(bg)) {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MyUtils.saveDeviceBgPath(bg.getPath());
        connect();
        DeviceActivity a = launch(DeviceActivity.class, null);
        assertEquals("My Buds", text(a, R.id.tv_name));
        // With pid 1 the device image is ic_headset_1, and a charging case at 40 shows
        // ic_battery_charging_2.
        assertEquals(R.mipmap.ic_headset_1, shadowOf(((ImageView) a.findViewById(R.id.iv_device)).getDrawable()).getCreatedFromResId());
        assertEquals("80%", text(a, R.id.tv_left_battery));
        assertEquals("60%", text(a, R.id.tv_right_battery));
        assertEquals("40%", text(a, R.id.tv_case_battery));
        assertEquals(R.mipmap.ic_battery_charging_2, shadowOf(((ImageView) a.findViewById(R.id.iv_case_battery)).getDrawable()).getCreatedFromResId());
        assertEquals(7, ((BitmapDrawable) a.findViewById(R.id.root_view).getBackground()).getBitmap().getWidth());

        // Left at 0 shows "--" with its icon hidden; right at 15 shows 15%.
        buds.leftBattery = 0;
        buds.rightBattery = 15;
        buds.notifyBattery();
        TestSupport.idle();
        assertEquals("--", text(a, R.id.tv_left_battery));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.iv_left_battery).getVisibility());
        assertEquals("15%", text(a, R.id.tv_right_battery));

        // The title bar's right button opens a popup window holding the rename and find-device
        // entries.
        a.findViewById(R.id.title_bar_right).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_edit_name).performClick();
        TestSupport.idle();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_name)).setText("Renamed");
        rename.findViewById(R.id.tv_ui_confirm).performClick();
        TestSupport.idle();
        // The new name is both stored and shown.
        assertEquals("Renamed", stored().getBleName());
        assertEquals("Renamed", text(a, R.id.tv_name));

        a.findViewById(R.id.title_bar_right).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_find_device).performClick();
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // Find device from this screen passes all=false, unlike the true used from home in
        // tapSavedRowConnectsAndOpensDevice.
        assertFalse(map.getBooleanExtra("all", true));

        // Rows and screens are paired by index; each click must start its matching activity.
        int[] rows = {R.id.layout_equalizer, R.id.layout_key_setting, R.id.layout_function_setting};
        Class<?>[] screens = {EqualizerActivity.class, KeySettingActivity.class, FunctionSettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            assertEquals(screens[i], nextStarted(a));
        }
    }

    /**
     * Saves a new pid before connecting, so the equalizer opens on that pid's path; pids 3 and 1
     * are tested.
     */
    private EqualizerActivity equalizer(int pid) {
        saved.setPid(pid);
        DBUtils.saveDevice(saved);
        connect();
        return launch(EqualizerActivity.class, null);
    }

    // J7: a preset and a custom slot reach the earbuds and are stored.
    @Test
    public void equalizerSendsPresetAndCustom() {
        EqualizerActivity a = equalizer(3);
        RecyclerView presets = a.findViewById(R.id.recycler_view_preset);
        // Preset row 2 sends mode 2 and that preset's ten gains to the earbuds, and stores mode 2.
        clickRow(presets, 2);
        assertEquals(2, buds.eqMode);
        assertArrayEquals(new byte[]{5, 4, 2, 0, -1, -1, 1, 3, 4, 5}, buds.eqGains);
        assertEquals(2, stored().getLastEqMode());

        a.findViewById(R.id.tv_menu_custom).performClick();
        a.findViewById(R.id.tv_custom_2).performClick();
        TestSupport.idle();
        EqSeekBarView eq = a.findViewById(R.id.eq_view);
        SeekBar band = (SeekBar) eq.getChildAt(3);
        // Bars sit at an offset of 12, so progress 19 is gain 7 on band 3; stopping the touch
        // sends it.
        band.setProgress(12 + 7);
        eq.onStopTrackingTouch(band);
        TestSupport.idle();
        // A custom curve goes as mode 6; the second custom slot is stored as position 1 and at
        // index 1 of the custom EQ list.
        assertEquals(6, buds.eqMode);
        assertEquals(7, buds.eqGains[3]);
        assertEquals(1, stored().getLastEqPosition());
        EqInfo slot = DBUtils.getCustomEqList(ADDR).get(1);
        assertEquals(1, slot.getCustomIndex());
        assertEquals(7f, slot.getValue().get(3), 0);
    }

    private static int rcspCallbacks() throws Exception {
        // Reads RCSPController's private mCallbacks list to count registered callbacks.
        Field callbacks = RCSPController.class.getDeclaredField("mCallbacks");
        callbacks.setAccessible(true);
        return ((List<?>) callbacks.get(RCSPController.getInstance())).size();
    }

    // J7 pid 1: a preset is sent as its index, with one preset callback registered until the screen
    // goes; a reported EQ maps to a preset or the stored custom slot.
    @Test
    public void equalizerReportMapsToPresetOrStoredSlot() throws Exception {
        EqualizerActivity a = equalizer(1);
        // Callback count before any preset is picked.
        int callbacks = rcspCallbacks();
        RecyclerView presets = a.findViewById(R.id.recycler_view_preset);
        clickRow(presets, 3);
        // Gains set between the two clicks are cleared by the second: for pid 1, preset 4 is sent
        // as index 4 with all-zero gains.
        buds.eqGains = new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        clickRow(presets, 4);
        assertEquals(4, buds.eqMode);
        assertArrayEquals(new byte[10], buds.eqGains);
        // Two preset clicks register exactly one more callback.
        assertEquals(callbacks + 1, rcspCallbacks());

        // Reported mode 5 with a first gain of -3 selects preset row 5 and puts the first bar at
        // 12 - 3 = 9.
        buds.eqMode = 5;
        buds.eqGains = new byte[]{-3, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        buds.notifyEq();
        TestSupport.idle();
        assertTrue(a.findViewById(R.id.tv_menu_preset).isSelected());
        assertEquals(View.VISIBLE, presets.getVisibility());
        assertEquals(a.getColor(R.color.common_accent_color), ((TextView) presets.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.tv_eq_name)).getCurrentTextColor());
        assertEquals(12 - 3, ((SeekBar) ((EqSeekBarView) a.findViewById(R.id.eq_view)).getChildAt(0)).getProgress());

        // With stored custom position 1, a reported mode 6 selects the custom tab and the second
        // custom slot.
        DeviceInfo record = DBUtils.getDevice(ADDR);
        record.setLastEqPosition(1);
        DBUtils.saveDevice(record);
        buds.eqMode = 6;
        buds.notifyEq();
        TestSupport.idle();
        assertTrue(a.findViewById(R.id.tv_menu_custom).isSelected());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_custom).getVisibility());
        assertTrue(a.findViewById(R.id.tv_custom_2).isSelected());
        assertFalse(a.findViewById(R.id.tv_custom_1).isSelected());
        // Destroying the equalizer, the last launched screen, removes its callback, and the count
        // returns to the one taken first.
        controllers.remove(controllers.size() - 1).pause().stop().destroy();
        assertEquals(callbacks, rcspCallbacks());
    }

    /**
     * Opens the key row's picker dialog, scrolls it to pickerRow and confirms; the function
     * written comes from the scrolled position.
     */
    private Dialog pickKey(KeySettingActivity a, int row, int pickerRow) {
        a.findViewById(row).performClick();
        TestSupport.idle();
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView picker = d.findViewById(R.id.rv_key_function);
        picker.scrollToPosition(pickerRow);
        TestSupport.idle();
        d.findViewById(R.id.tv_ui_confirm).performClick();
        TestSupport.idle();
        return d;
    }

    /**
     * Function for one keyNum and action pair, or -1 if none; the inner assert fails if the pair
     * appears twice.
     */
    private static int function(JieLiEarbuds b, int keyNum, int action) {
        int found = -1;
        for (ADVInfoResponse.KeySettings k : b.keySettings) {
            if (k.getKeyNum() == keyNum && k.getAction() == action) {
                assertEquals(-1, found);
                found = k.getFunction();
            }
        }
        return found;
    }

    // J8: a function picked for the left double tap reaches the earbuds; the rest of the list is kept.
    @Test
    public void keySettingSendsPickedFunction() {
        connect();
        KeySettingActivity a = launch(KeySettingActivity.class, null);
        // Left double tap starts as function_previous.
        assertEquals(app.getString(R.string.function_previous), text(a, R.id.tv_ear_tap_2_function));
        // Picker row 2 writes function 5 for keyNum 1, action 2. The other entries of the 8 keep
        // their values, such as 5 for action 1 and 4 for keyNum 2.
        pickKey(a, R.id.layout_click_2, 2);
        assertEquals(5, function(buds, 1, 2));
        assertEquals(8, buds.keySettings.size());
        assertEquals(5, function(buds, 1, 1));
        assertEquals(4, function(buds, 2, 2));
        // The row then reads function_play_pause.
        assertEquals(app.getString(R.string.function_play_pause), text(a, R.id.tv_ear_tap_2_function));
    }

    // Rule: the right tab shows and writes keyNum 2; a side with no battery hides the rows.
    @Test
    public void keySettingRightSideAndMissingEarbud() {
        // With the left battery at 0, the default left tab hides its rows and shows the
        // disconnected view.
        buds.leftBattery = 0;
        connect();
        KeySettingActivity a = launch(KeySettingActivity.class, null);
        assertEquals(View.GONE, a.findViewById(R.id.layout_content).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_disconnected).getVisibility());
        // The right tab shows content; its long-press row with picker row 3 writes 9 for keyNum 2,
        // action 4, while keyNum 1 keeps 12.
        a.findViewById(R.id.tv_right).performClick();
        TestSupport.idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_content).getVisibility());
        assertEquals(app.getString(R.string.function_next), text(a, R.id.tv_ear_tap_2_function));
        pickKey(a, R.id.layout_click_long, 3);
        assertEquals(9, function(buds, 2, 4));
        assertEquals(12, function(buds, 1, 4));
        assertEquals(8, buds.keySettings.size());
    }

    /**
     * States 4 to 6 and work mode 2 are set before connecting, so the screen opens with the switch
     * values the function tests assert.
     */
    private FunctionSettingActivity functions() {
        buds.states[4] = 0;
        buds.states[5] = 1;
        buds.states[6] = 1;
        buds.workMode = 2;
        connect();
        return launch(FunctionSettingActivity.class, null);
    }

    private static boolean on(Activity a, int id) {
        return ((SwitchButton) a.findViewById(id)).isChecked();
    }

    // J9: switches show the earbuds' states and writes reach them; popup stored; firmware version shown.
    @Test
    public void functionSettingsShowAndWrite() {
        // Device popup setting starts off.
        MyUtils.setDevicePopupWindow(false);
        FunctionSettingActivity a = functions();
        assertFalse(on(a, R.id.switch_voice_wake));
        assertTrue(on(a, R.id.switch_case_wake));
        assertTrue(on(a, R.id.switch_enter_ear));
        assertTrue(on(a, R.id.switch_game_mode));
        assertFalse(on(a, R.id.switch_device_window));
        assertEquals("v1.0.0", text(a, R.id.tv_ota_version));

        // Each switch is clicked once: the states array and work mode on the earbuds change, and
        // the popup setting is saved through MyUtils.
        for (int id : new int[]{R.id.switch_voice_wake, R.id.switch_case_wake, R.id.switch_enter_ear, R.id.switch_game_mode, R.id.switch_device_window}) {
            a.findViewById(id).performClick();
        }
        TestSupport.idle();
        assertArrayEquals(new byte[]{0, 0, 0, 0, 1, 0, 0}, buds.states);
        assertEquals(1, buds.workMode);
        assertTrue(MyUtils.isDevicePopupWindow());

        // A pushed work mode of 2 turns the game-mode switch back on.
        buds.workMode = 2;
        buds.notifyWorkMode();
        TestSupport.idle();
        assertTrue(on(a, R.id.switch_game_mode));
    }

    // Rule: only a states frame starting with 0 and at least 8 bytes long moves the switches.
    @Test
    public void functionSettingsIgnoreBadStatesFrames() {
        FunctionSettingActivity a = functions();
        // Three bad frames: one starting with 2, one only 7 bytes long, and one empty; none of
        // them moves a switch.
        buds.notifyCustom((byte) 2, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 0, (byte) 0);
        buds.notifyCustom((byte) 0, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 0);
        buds.notifyCustom();
        TestSupport.idle();
        assertFalse(on(a, R.id.switch_voice_wake));
        assertTrue(on(a, R.id.switch_case_wake));
        assertTrue(on(a, R.id.switch_enter_ear));

        // An 8-byte frame starting with 0 updates the switches.
        buds.notifyCustom((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 0, (byte) 1);
        TestSupport.idle();
        assertTrue(on(a, R.id.switch_voice_wake));
        assertFalse(on(a, R.id.switch_case_wake));
        assertTrue(on(a, R.id.switch_enter_ear));
    }

    private byte[] asset() throws Exception {
        // Firmware bundled in the app assets, read whole for comparison.
        try (InputStream in = app.getAssets().open("ota/update.ufw")) {
            return in.readAllBytes();
        }
    }

    // J10: the bundled firmware goes to the earbuds from the OTA dialog; then Back closes the
    // screens and home's nearby popup (J5) comes again.
    @Test
    public void otaDialogSendsBundledFirmwareAndBackReturnsHome() throws Exception {
        // Home is created, then paused and stopped as if it sat under the settings screen; it is
        // kept apart from controllers.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        FunctionSettingActivity a = functions();
        a.findViewById(R.id.layout_ota_update).performClick();
        TestSupport.idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // Confirm sends the bundled firmware; after success a second confirm closes the screen.
        d.findViewById(R.id.tv_confirm).performClick();
        TestSupport.idleFor(1000);
        assertArrayEquals(asset(), buds.firmware);
        assertEquals(app.getString(R.string.update_success), text(d, R.id.tv_ota_hint));

        d.findViewById(R.id.tv_confirm).performClick();
        assertTrue(a.isFinishing());
        // As Android does: the finished screen pauses, home resumes, then the finished screen is destroyed.
        ActivityController<?> finished = controllers.remove(0).pause();
        TestSupport.idle();
        controllers.add(home.restart().resume());
        finished.stop().destroy();
        // Two sightings of a beacon under the name Pods show the popup again on the resumed home.
        ScanTest.advertise(ScanTest.BLE, ScanTest.CLASSIC, "Pods");
        ScanTest.advertise(ScanTest.BLE, ScanTest.CLASSIC, "Pods");
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("Pods", ((TextView) popup.getContentView().findViewById(R.id.tv_name)).getText().toString());
    }

    // Rule: the OTA dialog refuses with one earbud missing or a low battery, and nothing is sent.
    @Test
    public void otaDialogRefusesMissingEarbudOrLowBattery() {
        // With the right earbud missing, confirm gives ota_tws_no_connect.
        buds.rightBattery = 0;
        FunctionSettingActivity a = functions();
        a.findViewById(R.id.layout_ota_update).performClick();
        TestSupport.idle();
        Dialog ota = ShadowDialog.getLatestDialog();
        ota.findViewById(R.id.tv_confirm).performClick();
        TestSupport.idleFor(1000);
        assertEquals(app.getString(R.string.ota_tws_no_connect), text(ShadowDialog.getLatestDialog(), R.id.tv_message_message));

        // Right at 29 is pushed as a settings update; confirm now gives low_battery_hint, and no
        // firmware was ever sent.
        buds.rightBattery = 29;
        buds.notifySettings();
        TestSupport.idle();
        ota.findViewById(R.id.tv_confirm).performClick();
        TestSupport.idleFor(1000);
        assertEquals(app.getString(R.string.low_battery_hint), text(ShadowDialog.getLatestDialog(), R.id.tv_message_message));
        assertNull(buds.firmware);
    }

    private HttpServer serve(int status, byte[] body) throws Exception {
        // Loopback on port 0 takes a free port; every request to /fw.ufw gets the given status and
        // body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/fw.ufw", ex -> {
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return server;
    }

    private OtaJieLiActivity upgradeFrom(HttpServer server) throws Exception {
        connect();
        DeviceActivity device = launch(DeviceActivity.class, null);
        // The link uses the port the server actually bound.
        String link = "http://127.0.0.1:" + server.getAddress().getPort() + "/fw.ufw";
        // Current v1.0.0 against offered v1.1.0, so the update layout is shown.
        OtaJieLiActivity.start(device, "v1.0.0", new OtaInfoApi.Bean("v1.1.0", "notes", link));
        OtaJieLiActivity a = launch(OtaJieLiActivity.class, shadowOf(device).getNextStartedActivity());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_yes_update).getVisibility());
        a.findViewById(R.id.btn_upgrade).performClick();
        TestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_confirm).performClick();
        // Polls up to 200 rounds of a 20 ms sleep plus 100 ms of idling until the result layout
        // shows, because the download runs off the main thread.
        for (int i = 0; i < 200 && a.findViewById(R.id.layout_update_result).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            TestSupport.idleFor(100);
        }
        // The server is stopped before the asserts, whether the result appeared or the rounds ran
        // out.
        server.stop(0);
        return a;
    }

    // J11: the firmware is downloaded from the given link and sent to the earbuds.
    @Test
    public void otaActivityDownloadsAndSendsFirmware() throws Exception {
        // 2500 bytes of 0x5A; the earbuds must receive exactly these bytes.
        byte[] image = new byte[2500];
        Arrays.fill(image, (byte) 0x5A);
        OtaJieLiActivity a = upgradeFrom(serve(200, image));
        assertArrayEquals(image, buds.firmware);
        assertEquals(app.getString(R.string.update_success), text(a, R.id.tv_update_result));
    }

    // J11 error path: a failed download shows the failure and the retry button, and sends nothing.
    @Test
    public void otaActivityDownloadFailureOffersRetry() throws Exception {
        // A 404 download; after 300 ms more idle the retry state and a network error dialog show,
        // and no firmware reaches the earbuds.
        OtaJieLiActivity a = upgradeFrom(serve(404, new byte[]{1}));
        TestSupport.idleFor(300);
        assertEquals(app.getString(R.string.update_failed_try_again), text(a, R.id.tv_update_result));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_retry).getVisibility());
        assertEquals(app.getString(R.string.network_error_request_failed), text(ShadowDialog.getLatestDialog(), R.id.tv_message_message));
        assertNull(buds.firmware);
    }
}
