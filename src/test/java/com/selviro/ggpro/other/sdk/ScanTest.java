/*
 * Robolectric tests drive the scan-based screens from start to finish. Advertisements are fed into
 * every BLE scan callback the shadow scanner holds, and the tests check four things: the search
 * list, the nearby-device popup, licence checks against a local LicenseServer, and connecting a
 * saved device once its beacon is seen. setUp resets shared state through TestSupport, grants
 * permissions and switches Bluetooth and location on. It then points the ggpro.license.server
 * system property at the server, and tearDown stops the server and restores the previous property.
 * The static helpers (allowScanning, advertise, bond, settle, message) are public so other test
 * classes can replay the same sightings and waits.
 */
package com.selviro.ggpro.other.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.selviro.ggpro.TestSupport.launch;
import static com.selviro.ggpro.TestSupport.next;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bluetrum.devicemanager.models.DeviceBeacon;
import com.bluetrum.devicemanager.standin.ABEarbudsStandIn;
import com.selviro.ggpro.R;
import com.selviro.ggpro.TestSupport;
import com.selviro.ggpro.manager.AccountManager;
import com.selviro.ggpro.other.MyUtils;
import com.selviro.ggpro.other.bean.DeviceInfo;
import com.selviro.ggpro.other.db.DBUtils;
import com.selviro.ggpro.ui.activity.DeviceActivity;
import com.selviro.ggpro.ui.activity.MainActivity;
import com.selviro.ggpro.ui.activity.SearchActivity;
import com.selviro.ggpro.ui.popup.DevicePopup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.LicenseServer;

/** J3 (pid 8), J4, J5 and the scan rules they rest on. Helpers are shared with ui.activity.LanXunTest. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * BLE and classic address of the main device: the three-argument advertise puts the classic
     * one inside the beacon, and save stores both on one DeviceInfo.
     */
    public static final String BLE = "C0:00:00:00:00:08";
    public static final String CLASSIC = "AA:BB:CC:DD:EE:08";

    private LicenseServer server;
    /**
     * Previous value of ggpro.license.server, or null when it was unset, so tearDown can put this
     * JVM-wide property back for later tests.
     */
    private String setting;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        allowScanning();
        // The licence-server setting points at the refusing stand-in on this machine.
        server = LicenseServer.start(0);
        // System.setProperty returns the value it replaces, which is kept in setting for tearDown.
        setting = System.setProperty("ggpro.license.server", server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        // An absent property must be cleared rather than set back, because System.setProperty
        // throws on a null value.
        if (setting == null) System.clearProperty("ggpro.license.server");
        else System.setProperty("ggpro.license.server", setting);
    }

    /** What the user grants and switches on (Bluetooth, location) before scanning; the permission notice already confirmed. */
    public static void allowScanning() {
        Application app = RuntimeEnvironment.getApplication();
        // Tests that need another state change one of these afterwards; for example,
        // searchListsBeaconsAndTheLicenceServerRefuses turns GPS off again before tapping add.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(adapter()).setEnabled(true);
        MyUtils.saveIsFirstStartApp(false);
    }

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    private static List<ScanCallback> scans() {
        // Copies the shadow scanner's callback list, so a callback that stops its scan while
        // handling a result cannot change the list advertise is iterating; an empty list means no
        // scan is running.
        return new ArrayList<>(shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks());
    }

    /** One sighting of a beacon by every running scan. */
    public static void advertise(BluetoothDevice device, byte[] adv) {
        // RSSI -50 and timestamp 0 are fixed; the record is parsed from the raw advertisement
        // bytes, the form the platform hands to a scan.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv), -50, 0);
        // Callback type 1 is ScanSettings.CALLBACK_TYPE_ALL_MATCHES; with no scan registered the
        // sighting reaches no one.
        for (ScanCallback callback : scans()) callback.onScanResult(1, result);
        // Idling the main looper runs whatever the callbacks posted before the caller asserts.
        TestSupport.idle();
    }

    public static void advertise(String ble, String classic, String name) {
        // First argument 8 matches the pid that save stores. The fourth argument, 42, is what
        // searchListsBeaconsAndTheLicenceServerRefuses later finds in the licence request body.
        advertise(adapter().getRemoteDevice(ble), DeviceBeacon.advertisement(8, 0x0B, 0, 42, 1, classic, false, name));
    }

    /** The classic address bonded; with broadcast, as the system reports a bond just completed. */
    public static void bond(String classic, boolean broadcast) throws InterruptedException {
        BluetoothDevice device = adapter().getRemoteDevice(classic);
        // Replaces the whole bonded set with this single device, so bonding another address drops
        // the one bonded before.
        shadowOf(adapter()).setBondedDevices(Collections.singleton(device));
        if (broadcast) {
            // The intent carries the device and BOND_BONDED; whatever the receivers start is then
            // run to the end by settle.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                    .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
            settle();
        }
    }

    /** Runs a started connect through its delay, the Bluetrum thread and the replies. */
    public static void settle() throws InterruptedException {
        // 10 ms of main-looper time runs the posted delay; drainBackground then finishes work
        // queued off the main thread.
        TestSupport.idleFor(10);
        TestSupport.drainBackground();
    }

    /** The message of the dialog in front, waiting briefly for OkHttp. */
    public static String message() throws InterruptedException {
        // Up to 250 rounds of idling plus a 20 ms sleep give about five seconds before returning
        // null.
        for (int i = 0; i < 250; i++) {
            TestSupport.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog that is gone, hidden or lacks the message view counts as no message yet, so
            // the loop keeps waiting.
            View view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tv_message_message);
            if (view != null) return ((TextView) view).getText().toString();
            Thread.sleep(20);
        }
        return null;
    }

    private static List<View> rows(RecyclerView list) {
        // Measuring and laying out with fixed 1000 by 2000 bounds makes the RecyclerView bind its
        // rows; only children laid out inside those bounds are returned.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children that hold tv_name count as device rows.
            if (list.getChildAt(i).findViewById(R.id.tv_name) != null) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
    }

    /**
     * Stored under the current account email with pid 8, so the home list shows it as a saved
     * device that can be tapped.
     */
    private static DeviceInfo save(String classic, String ble) {
        DeviceInfo device = new DeviceInfo();
        device.setEmail(AccountManager.getEmail());
        device.setClassicsAddress(classic);
        device.setBleAddress(ble);
        device.setBleName("Buds");
        device.setPid(8);
        DBUtils.saveDevice(device);
        return device;
    }

    private static DevicePopup.Builder popup() {
        // Returns the SDK's popup builder only while its window is showing; a builder left from a
        // closed popup reads as null.
        DevicePopup.Builder popup = SDKUtils.getInstance().devicePopup;
        return popup != null && popup.getPopupWindow().isShowing() ? popup : null;
    }

    @Test
    public void searchListsBeaconsAndTheLicenceServerRefuses() throws Exception {
        ABEarbudsStandIn earbuds = ABEarbudsStandIn.create(BLE);
        MainActivity home = launch(MainActivity.class);
        rows(home.findViewById(R.id.recycler_view));
        // GPS is switched off before tapping add, so the search screen first goes to location
        // settings.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        home.findViewById(R.id.btn_add_device).performClick();
        SearchActivity search = next(SearchActivity.class);
        // Back from the location settings with location on, the search starts.
        TestSupport.locationSettingsReturnOn(search);
        TestSupport.idleFor(500);
        // Two different devices are seen, and the list keeps them in the order they arrived.
        advertise(BLE, CLASSIC, "Buds");
        advertise("C0:00:00:00:00:09", "AA:BB:CC:DD:EE:09", "Pods");
        TestSupport.idleFor(1000);
        List<View> rows = rows(search.findViewById(R.id.recycler_view));
        assertEquals(2, rows.size());
        assertEquals("Buds", name(rows.get(0)));
        assertEquals("Pods", name(rows.get(1)));

        rows.get(0).performClick();
        // Tapping the row runs the licence check; the server refuses, the error dialog shows, and
        // the request body carried the beacon's 42.
        assertEquals(search.getString(R.string.license_check_error), message());
        assertTrue(server.getLastBody().contains("42"));
        // Fifteen seconds later the scan has stopped. Nothing is connected or saved, and no
        // licence is recorded for the classic address.
        TestSupport.idleFor(15000);
        assertTrue(scans().isEmpty());
        assertFalse(earbuds.isConnected());
        assertTrue(DBUtils.getDeviceList().isEmpty());
        assertFalse(MyUtils.checkLicense(CLASSIC));
    }

    @Test
    public void scanKeepsOnlyOwnBrandKnownPidAgentZeroNamedBeacons() {
        SearchActivity search = launch(SearchActivity.class);
        TestSupport.idleFor(500);
        // Each of the first four beacons differs from the accepted Buds beacon in a single
        // argument, hinted by its label (0x0C, pid 5, third argument 1, empty name), and each is
        // dropped.
        advertise(adapter().getRemoteDevice("C0:00:00:00:00:01"), DeviceBeacon.advertisement(8, 0x0C, 0, 1, 1, "AA:00:00:00:00:01", false, "Brand"));
        advertise(adapter().getRemoteDevice("C0:00:00:00:00:02"), DeviceBeacon.advertisement(5, 0x0B, 0, 1, 1, "AA:00:00:00:00:02", false, "Pid"));
        advertise(adapter().getRemoteDevice("C0:00:00:00:00:03"), DeviceBeacon.advertisement(8, 0x0B, 1, 1, 1, "AA:00:00:00:00:03", false, "Agent"));
        advertise(adapter().getRemoteDevice("C0:00:00:00:00:04"), DeviceBeacon.advertisement(8, 0x0B, 0, 1, 1, "AA:00:00:00:00:04", false, ""));
        BluetoothDevice named = adapter().getRemoteDevice("C0:00:00:00:00:05");
        // An empty beacon name with pid 4 is still kept when the system reports a device name, and
        // the row shows that name.
        shadowOf(named).setName("System");
        advertise(named, DeviceBeacon.advertisement(4, 0x0B, 0, 1, 1, "AA:00:00:00:00:05", false, ""));
        advertise(BLE, CLASSIC, "Buds");
        TestSupport.idleFor(1000);
        List<View> rows = rows(search.findViewById(R.id.recycler_view));
        // Only the System and Buds rows remain, in the order they were seen.
        assertEquals(2, rows.size());
        assertEquals("System", name(rows.get(0)));
        assertEquals("Buds", name(rows.get(1)));
    }

    @Test
    public void nearbyPopupShowsClosesForFifteenSecondsAndConnects() throws Exception {
        ABEarbudsStandIn.create("C0:00:00:00:00:09");
        bond("AA:BB:CC:DD:EE:09", false);
        launch(MainActivity.class);
        advertise(BLE, CLASSIC, "Buds");
        // Two sightings in a row are sent before the popup is read, as in the other popup tests.
        advertise(BLE, CLASSIC, "Buds");
        DevicePopup.Builder popup = popup();
        assertEquals("Buds", ((TextView) popup.findViewById(R.id.tv_name)).getText().toString());

        // A close by the user blocks the popup: sixteen one-second rounds with the same beacon
        // keep it hidden.
        popup.findViewById(R.id.iv_close).performClick();
        for (int i = 0; i < 16; i++) {
            TestSupport.idleFor(1000);
            advertise(BLE, CLASSIC, "Buds");
            assertNull(popup());
        }

        // After the block, a different device raises the popup again.
        advertise("C0:00:00:00:00:09", "AA:BB:CC:DD:EE:09", "Pods");
        advertise("C0:00:00:00:00:09", "AA:BB:CC:DD:EE:09", "Pods");
        popup = popup();
        assertEquals("Pods", ((TextView) popup.findViewById(R.id.tv_name)).getText().toString());
        popup.findViewById(R.id.tv_connect).performClick();
        // The popup's connect button goes through the licence check, which the server refuses, so
        // nothing connects.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.license_check_error), message());
        assertFalse(SDKUtils.getInstance().isConnect());
        // Calling the private connectDevice by reflection runs the connect directly. It then opens
        // DeviceActivity, closes the popup and links the ...09 classic address.
        Method connect = DevicePopup.Builder.class.getDeclaredMethod("connectDevice");
        connect.setAccessible(true);
        connect.invoke(popup);
        settle();
        next(DeviceActivity.class);
        assertNull(popup());
        assertTrue(SDKUtils.getInstance().isConnect("AA:BB:CC:DD:EE:09"));
    }

    @Test
    public void popupClosesAfterTwoQuietSecondsAndOnlyAUserCloseBlocks() {
        launch(MainActivity.class);
        // Timeline: sightings at 0 and 1500 ms. The popup is still up at 3400 ms and gone at 3600
        // ms, that is, two seconds after the last sighting, without a user close.
        advertise(BLE, CLASSIC, "Buds");
        advertise(BLE, CLASSIC, "Buds");
        assertNotNull(popup());
        TestSupport.idleFor(1500);
        advertise(BLE, CLASSIC, "Buds");
        TestSupport.idleFor(1900);
        assertNotNull(popup());
        TestSupport.idleFor(200);
        assertNull(popup());
        // An automatic close sets no block, so two new sightings show the popup at once.
        advertise(BLE, CLASSIC, "Buds");
        advertise(BLE, CLASSIC, "Buds");
        assertNotNull(popup());
    }

    @Test
    public void savedPid8DeviceConnectsFromHomeAfterScanByAddressAndShowsBattery() throws Exception {
        ABEarbudsStandIn earbuds = ABEarbudsStandIn.create(BLE);
        earbuds.leftLevel = 42;
        earbuds.rightLevel = 57;
        save(CLASSIC, BLE);
        bond(CLASSIC, false);
        BluetoothManager manager = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class);
        // The shadow BluetoothManager reports the classic device as connected on GATT before home
        // opens.
        shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, adapter().getRemoteDevice(CLASSIC));
        MainActivity home = launch(MainActivity.class);
        rows(home.findViewById(R.id.recycler_view)).get(0).performClick();
        // The tap on the saved row only starts a scan by address; the earbuds stay unconnected
        // until the matching beacon is seen.
        settle();
        assertFalse(earbuds.isConnected());

        // The beacon with the saved BLE address completes the connect, and DeviceActivity shows
        // the levels set on the earbuds, 42 and 57.
        advertise(BLE, CLASSIC, "Buds");
        settle();
        DeviceActivity device = next(DeviceActivity.class);
        assertEquals("42%", ((TextView) device.findViewById(R.id.tv_left_battery)).getText().toString());
        assertEquals("57%", ((TextView) device.findViewById(R.id.tv_right_battery)).getText().toString());
    }

    @Test
    public void scanByAddressWithoutTheBeaconFailsAfterTheScanTime() throws Exception {
        ABEarbudsStandIn earbuds = ABEarbudsStandIn.create(BLE);
        save(CLASSIC, BLE);
        MainActivity home = launch(MainActivity.class);
        rows(home.findViewById(R.id.recycler_view)).get(0).performClick();
        // Only another device's beacon is seen, so the scan by address never matches.
        advertise("C0:00:00:00:00:09", "AA:BB:CC:DD:EE:09", "Pods");
        // At 9900 ms the connecting dialog is still up; 100 ms more reaches the scan time, and it
        // gives way to connect_failed.
        TestSupport.idleFor(9900);
        assertTrue(home.isShowDialog());
        TestSupport.idleFor(100);
        assertEquals(home.getString(R.string.connect_failed), message());
        assertFalse(home.isShowDialog());
        assertFalse(earbuds.isConnected());
        assertFalse(SDKUtils.getInstance().isConnect());
    }
}
