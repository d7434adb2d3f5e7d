/*
 * Robolectric tests for how devices and EQ presets are stored, and for version-string comparison.
 * Tests save through DBUtils, then replace the application's DAO session with a fresh one over the
 * same file. Reads therefore come from stored rows rather than cached objects. The migration test
 * writes a version-1 database by hand and checks that opening it upgrades the schema and keeps the
 * rows. It also checks that the one-row-per-email-and-address rule comes back.
 */
package com.selviro.ggpro.other.db;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.selviro.ggpro.TestSupport;
import com.selviro.ggpro.app.AppApplication;
import com.selviro.ggpro.other.MyUtils;
import com.selviro.ggpro.other.bean.DaoMaster;
import com.selviro.ggpro.other.bean.DeviceInfo;
import com.selviro.ggpro.other.bean.EqInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** What the app sees after a restart: a new session reading the file, no cached objects. */
    private void reopen() {
        // Every later DBUtils call uses this new session. Opening through DBHelper also upgrades a
        // file with an older schema version.
        AppApplication.getInstance().mDaoSession = new DaoMaster(new DBHelper(app).getWritableDb()).newSession();
    }

    private static DeviceInfo device(String email, String address, String name, long time) {
        DeviceInfo d = new DeviceInfo();
        d.setEmail(email);
        d.setClassicsAddress(address);
        d.setBleName(name);
        d.setLastConnectTime(time);
        return d;
    }

    @Test
    public void checkVersionNameComparesEachPartAsNumber() {
        assertTrue(MyUtils.checkVersionName("V1.2.3", "V2.0.0"));
        assertTrue(MyUtils.checkVersionName("v1.2.3", "v1.3.0"));
        assertTrue(MyUtils.checkVersionName("V1.2.3", "v1.2.4"));
        // Parts are compared as numbers, so 1.2.9 is older than 1.2.10 even though it sorts later
        // as text. A leading V or v is ignored in either case.
        assertTrue(MyUtils.checkVersionName("1.2.9", "1.2.10"));
        // Equal or older versions give false.
        assertFalse(MyUtils.checkVersionName("V1.2.3", "V1.2.3"));
        assertFalse(MyUtils.checkVersionName("2.0.0", "1.9.9"));
        assertFalse(MyUtils.checkVersionName("1.3.0", "1.2.9"));
        // too short, no dots, not numbers, two parts
        assertFalse(MyUtils.checkVersionName("V1.2", "V1.3"));
        assertFalse(MyUtils.checkVersionName("12345", "12346"));
        assertFalse(MyUtils.checkVersionName("1.x.3", "1.2.4"));
        assertFalse(MyUtils.checkVersionName("10.10", "10.11"));
    }

    @Test
    public void eqInfoRoundTripKeepsListsAndNullColumns() {
        // Custom1 is saved before Custom0, yet the list ends with Custom0 then Custom1, so presets
        // follow custom index rather than save order. The OTHER tag's preset is left out.
        EqInfo second = new EqInfo(null, "TAG", "Custom1", true, 1, Arrays.asList(1.5f, -2f), Arrays.asList(31, 62));
        EqInfo first = new EqInfo(null, "TAG", "Custom0", true, 0, null, null);
        assertTrue(DBUtils.saveEq(second));
        assertTrue(DBUtils.saveEq(first));
        DBUtils.saveEq(new EqInfo(null, "OTHER", "CustomX", true, 0, null, null));
        reopen();
        List<EqInfo> all = DBUtils.getAllEqList(1, "TAG");
        EqInfo a = all.get(all.size() - 2), b = all.get(all.size() - 1);
        assertEquals("Custom0", a.getName());
        // Null value and frequency lists come back as null, not as empty lists.
        assertNull(a.getValue());
        assertNull(a.getFreq());
        assertEquals("Custom1", b.getName());
        assertTrue(b.getIsCustom());
        assertEquals(1, b.getCustomIndex());
        assertEquals(Arrays.asList(1.5f, -2f), b.getValue());
        assertEquals(Arrays.asList(31, 62), b.getFreq());
        // Saving fills in the generated id on the object passed in.
        assertEquals(second.getId(), b.getId());

        // Saving an object that has an id updates its row, so the tag still has two custom
        // presets. After Custom0 is deleted, the one left carries the new value.
        b.setValue(Arrays.asList(3f));
        DBUtils.saveEq(b);
        reopen();
        assertEquals(2, DBUtils.getCustomEqList("TAG").size());
        assertTrue(DBUtils.deleteEq(a));
        assertEquals(Arrays.asList(3f), DBUtils.getCustomEqList("TAG").get(0).getValue());
    }

    @Test
    public void deviceInfoRoundTripAndReplaceBySameEmailAndAddress() {
        DeviceInfo d = device("", "AA:00:00:00:00:01", "Buds", 5);
        d.setBleAddress("C0:00:00:00:00:01");
        d.setBid(11);
        d.setPid(8);
        d.setLicense(0x01020304);
        d.setIcType(2);
        d.setDeviceType(3);
        d.setLastEqMode(4);
        d.setLastEqPosition(6);
        d.setLastEqValue(Arrays.asList(1f, -1.5f));
        d.setLocation("Rue X");
        d.setLongitude("2.2945");
        d.setLatitude("48.8584");
        d.setConnect(true);
        d.setLeftBattery(50);
        assertTrue(DBUtils.saveDevice(d));
        // Adds a device with a null name under the same email, and a row for another email at the
        // first address that must not replace the first.
        DBUtils.saveDevice(device("", "AA:00:00:00:00:02", null, 9));
        DBUtils.saveDevice(device("other@x", "AA:00:00:00:00:01", "Theirs", 1));
        reopen();

        DeviceInfo r = DBUtils.getDevice("AA:00:00:00:00:01");
        assertEquals("Buds", r.getBleName());
        assertEquals("C0:00:00:00:00:01", r.getBleAddress());
        assertEquals(Arrays.asList(11, 8, 0x01020304, 2, 3, 4, 6),
                Arrays.asList(r.getBid(), r.getPid(), r.getLicense(), r.getIcType(), r.getDeviceType(), r.getLastEqMode(), r.getLastEqPosition()));
        assertEquals(5, r.getLastConnectTime());
        assertEquals(Arrays.asList(1f, -1.5f), r.getLastEqValue());
        assertEquals(Arrays.asList("Rue X", "2.2945", "48.8584"), Arrays.asList(r.getLocation(), r.getLongitude(), r.getLatitude()));
        // Connection state and battery aren't stored, so they read back as false and 0.
        assertFalse(r.isConnect());
        assertEquals(0, r.getLeftBattery());
        DeviceInfo empty = DBUtils.getDevice("AA:00:00:00:00:02");
        assertNull(empty.getBleName());
        assertNull(empty.getBleAddress());
        assertNull(empty.getLastEqValue());
        assertNull(empty.getLatitude());

        // the account's devices only, newest connection first
        List<DeviceInfo> list = DBUtils.getDeviceList();
        assertEquals(2, list.size());
        // Time 9 beats 5, so the second device heads the list, and the other email's row is left
        // out.
        assertEquals("AA:00:00:00:00:02", list.get(0).getClassicsAddress());

        // Saving the same email and address again replaces the whole row rather than merging. The
        // name changes, the location becomes null and the count stays 2.
        DBUtils.saveDevice(device("", "AA:00:00:00:00:01", "Renamed", 1));
        reopen();
        assertEquals(2, DBUtils.getDeviceList().size());
        assertEquals("Renamed", DBUtils.getDevice("AA:00:00:00:00:01").getBleName());
        assertNull(DBUtils.getDevice("AA:00:00:00:00:01").getLocation());
        assertTrue(DBUtils.deleteDevice("AA:00:00:00:00:01"));
        // Deleting an address that is already gone still returns true.
        assertTrue(DBUtils.deleteDevice("AA:00:00:00:00:01"));
        // Clearing the empty-email account leaves only the other email's row in the table.
        DBUtils.deleteDeviceList("");
        assertTrue(DBUtils.getDeviceList().isEmpty());
        SQLiteDatabase db = (SQLiteDatabase) AppApplication.getInstance().mDaoSession.getDatabase().getRawDatabase();
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, "DEVICE_INFO"));
    }

    @Test
    public void migrationKeepsRowsAcrossSchemaUpgrade() {
        // Closes the current database and deletes the file. This leaves room to write a version-1
        // schema with an extra GONE column and no unique index.
        AppApplication.getInstance().mDaoSession.getDatabase().close();
        app.deleteDatabase(DBHelper.DBNAME);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(DBHelper.DBNAME), null);
        old.execSQL("CREATE TABLE \"DEVICE_INFO\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"EMAIL\" TEXT,"
                + "\"CLASSICS_ADDRESS\" TEXT,\"BLE_NAME\" TEXT,\"PID\" INTEGER NOT NULL ,\"LAST_CONNECT_TIME\" INTEGER NOT NULL ,\"GONE\" TEXT);");
        old.execSQL("INSERT INTO DEVICE_INFO (EMAIL, CLASSICS_ADDRESS, BLE_NAME, PID, LAST_CONNECT_TIME, GONE) VALUES"
                + " ('', 'X', 'first', 1, 3, 'z'), ('', 'Y', 'other', 2, 2, 'z'), ('', 'X', 'later', 4, 1, 'z')");
        old.execSQL("CREATE TABLE \"EQ_INFO\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"DEVICE_TAG\" TEXT,\"NAME\" TEXT,"
                + "\"IS_CUSTOM\" INTEGER NOT NULL ,\"CUSTOM_INDEX\" INTEGER NOT NULL ,\"VALUE\" TEXT,\"FREQ\" TEXT);");
        // VALUE holds a bracketed list that reads back as floats 1.0 and 2.5, and FREQ is left
        // null.
        old.execSQL("INSERT INTO EQ_INFO (DEVICE_TAG, NAME, IS_CUSTOM, CUSTOM_INDEX, VALUE) VALUES ('X', 'Custom0', 1, 0, '[1.0,2.5]')");
        old.setVersion(1);
        old.close();

        reopen();
        assertEquals(DaoMaster.SCHEMA_VERSION, ((SQLiteDatabase) AppApplication.getInstance().mDaoSession.getDatabase().getRawDatabase()).getVersion());
        List<DeviceInfo> list = DBUtils.getDeviceList();
        assertEquals(2, list.size());
        DeviceInfo x = DBUtils.getDevice("X");
        assertEquals("later", x.getBleName());
        assertEquals(4, x.getPid());
        // Columns added after version 1 read back as 0 for the EQ mode and null for the location.
        assertEquals(0, x.getLastEqMode());
        assertNull(x.getLocation());
        assertEquals("other", DBUtils.getDevice("Y").getBleName());
        EqInfo eq = DBUtils.getCustomEqList("X").get(0);
        assertEquals("Custom0", eq.getName());
        assertEquals(Arrays.asList(1f, 2.5f), eq.getValue());
        assertNull(eq.getFreq());

        // the unique index is back: the same email and address replaces the row
        DBUtils.saveDevice(device("", "Y", "new", 7));
        // Y with time 7 replaces the old Y row, leaving two rows with Y first by its newer time.
        assertEquals(2, DBUtils.getDeviceList().size());
        assertEquals("Y", DBUtils.getDeviceList().get(0).getClassicsAddress());
    }
}
