/*
 * Robolectric tests drive the app's screens for a pid 8 device and check what reaches the
 * ABEarbudsStandIn object that each test creates. The earbuds' fields are set before connecting,
 * so the values are in place when the app connects and reads them. The connectFromSearch helper
 * connects through the search screen and an advertised device. The connected helper instead saves
 * a DeviceInfo to the database, connects through SDKUtils and opens DeviceActivity. The later
 * tests open a settings screen from there, act on its views, and assert both the earbuds' fields
 * and what the app shows or stores.
 */
package com.selviro.ggpro.ui.activity;

import static com.selviro.ggpro.TestSupport.launch;
import static com.selviro.ggpro.TestSupport.next;
import static com.selviro.ggpro.other.sdk.ScanTest.BLE;
import static com.selviro.ggpro.other.sdk.ScanTest.CLASSIC;
import static com.selviro.ggpro.other.sdk.ScanTest.bond;
import static com.selviro.ggpro.other.sdk.ScanTest.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bluetrum.devicemanager.standin.ABEarbudsStandIn;
import com.hjq.widget.view.SwitchButton;
import com.selviro.ggpro.R;
import com.selviro.ggpro.TestSupport;
import com.selviro.ggpro.manager.AccountManager;
import com.selviro.ggpro.other.bean.DeviceInfo;
import com.selviro.ggpro.other.db.DBUtils;
import com.selviro.ggpro.other.sdk.ScanTest;
import com.selviro.ggpro.other.sdk.SDKUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Pid 8 behind the licence check (J4) and its settings (J7, J8, J9) reaching the earbuds stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LanXunTest {

    private ABEarbudsStandIn earbuds;

    /**
     * Runs before each test, so every test starts from reset TestSupport state with its own
     * earbuds object bound to the BLE address.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        ScanTest.allowScanning();
        earbuds = ABEarbudsStandIn.create(BLE);
    }

    /** Home, then search with the earbuds listed; connecting the row as a passed licence check does. */
    private SearchActivity connectFromSearch() throws InterruptedException {
        launch(MainActivity.class);
        SearchActivity search = launch(SearchActivity.class);
        // The two waits give the search screen time to start and to list the advertisement;
        // getItem(0) assumes the advertised earbuds are the first row.
        TestSupport.idleFor(500);
        ScanTest.advertise(BLE, CLASSIC, "Buds");
        TestSupport.idleFor(1000);
        search.connectDevice(search.mSearchDeviceAdapter.getItem(0));
        // Lets pending work finish before the caller checks the result.
        settle();
        return search;
    }

    /** Home, the saved earbuds connected (as on the headset connecting), then the device screen. */
    private DeviceActivity connected() throws InterruptedException {
        // bond is called with false here and in the refused test; only the search test calls it
        // with true, and there that call is what makes the earbuds connect.
        bond(CLASSIC, false);
        // The record carries the current account's email, both addresses, the name and pid 8, and
        // is saved before MainActivity starts.
        DeviceInfo device = new DeviceInfo();
        device.setEmail(AccountManager.getEmail());
        device.setClassicsAddress(CLASSIC);
        device.setBleAddress(BLE);
        device.setBleName("Buds");
        device.setPid(8);
        DBUtils.saveDevice(device);
        launch(MainActivity.class);
        SDKUtils.getInstance().connectDevice(device, null);
        settle();
        return launch(DeviceActivity.class);
    }

    @Test
    public void refusedAuthReleasesTheEarbudsAndLeavesNothingConnected() throws Exception {
        // Set before connecting so the app's check of the earbuds fails.
        earbuds.authResult = false;
        bond(CLASSIC, false);
        connectFromSearch();
        // The classic address stays as the current device even though neither the earbuds nor
        // SDKUtils report a connection.
        assertEquals(CLASSIC, SDKUtils.getInstance().getCurrentDevice().getClassicsAddress());
        assertFalse(earbuds.isConnected());
        assertFalse(SDKUtils.getInstance().isConnect());
    }

    @Test
    public void searchConnectsThroughBondHandshakeAndAuthAndSaves() throws Exception {
        // Traced through the connection: 33 set here comes back as getLeftBattery() of the current
        // device.
        earbuds.leftLevel = 33;
        SearchActivity search = connectFromSearch();
        // The order matters: searching alone leaves the earbuds unconnected, and only the
        // bond(CLASSIC, true) call that follows connects them.
        assertFalse(earbuds.isConnected());
        bond(CLASSIC, true);
        assertTrue(earbuds.isConnected());
        assertTrue(search.isFinishing());
        assertTrue(SDKUtils.getInstance().isConnect(CLASSIC));
        assertEquals(33, SDKUtils.getInstance().getCurrentDevice().getLeftBattery());
        DeviceInfo saved = DBUtils.getDevice(CLASSIC);
        assertEquals(8, saved.getPid());
        assertEquals("Buds", saved.getBleName());
        assertEquals(BLE, saved.getBleAddress());
    }

    @Test
    public void eqPresetReachesTheEarbuds() throws Exception {
        // The RecyclerView has no rows until it is measured and laid out by hand, so without these
        // two calls getChildAt(2) would find no preset to click.
        connected().findViewById(R.id.layout_equalizer).performClick();
        EqualizerActivity eq = next(EqualizerActivity.class);
        RecyclerView presets = eq.findViewById(R.id.recycler_view_preset);
        presets.measure(0, 0);
        presets.layout(0, 0, 1000, 2000);
        presets.getChildAt(2).performClick();
        // Clicking the third preset gives mode 2 on the earbuds, its ten gains, and lastEqMode 2
        // in the saved device.
        assertEquals(2, earbuds.eqMode);
        assertArrayEquals(new byte[]{5, 4, 2, 0, -1, -1, 1, 3, 4, 5}, earbuds.eqGains);
        assertEquals(2, DBUtils.getDevice(CLASSIC).getLastEqMode());
    }

    @Test
    public void keyFunctionShowsAndReachesTheEarbuds() throws Exception {
        connected().findViewById(R.id.layout_key_setting).performClick();
        KeySettingActivity keys = next(KeySettingActivity.class);
        TextView doubleTap = keys.findViewById(R.id.tv_ear_tap_2_function);
        // Before any change, the double-tap label shows function_previous.
        assertEquals(keys.getString(R.string.function_previous), doubleTap.getText().toString());

        keys.findViewById(R.id.layout_click_2).performClick();
        // Lets the picker dialog show before it is looked up.
        TestSupport.idle();
        RecyclerView picker = ShadowDialog.getLatestDialog().findViewById(R.id.rv_key_function);
        // Scrolling to position 8 before the manual layout decides the choice: on confirm the
        // earbuds get 8 under key 3, and the label becomes function_game_mode.
        picker.scrollToPosition(8);
        picker.measure(0, 0);
        picker.layout(0, 0, 600, 600);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_confirm).performClick();
        TestSupport.idle();
        // The cast unboxes the map value, so assertEquals compares two ints.
        assertEquals(8, (int) earbuds.keySettings.get(3));
        assertEquals(keys.getString(R.string.function_game_mode), doubleTap.getText().toString());
    }

    @Test
    public void gameModeSwitchShowsAndDrivesTheEarbuds() throws Exception {
        // Worked example: workMode 1 shows the switch as checked, and one click sends 0 to the
        // earbuds and unchecks it.
        earbuds.workMode = 1;
        connected().findViewById(R.id.layout_function_setting).performClick();
        SwitchButton gameMode = next(FunctionSettingActivity.class).findViewById(R.id.switch_game_mode);
        assertTrue(gameMode.isChecked());
        gameMode.performClick();
        assertEquals(0, earbuds.workMode);
        assertFalse(gameMode.isChecked());
    }
}
