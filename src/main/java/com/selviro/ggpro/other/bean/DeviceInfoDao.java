/*
 * Converts between DeviceInfo objects and DEVICE_INFO rows for greenDAO. DaoMaster calls
 * createTable and dropTable. greenDAO calls bindValues to fill insert and update statements from
 * an entity, readKey and the two readEntity forms to turn cursor rows back into objects, and
 * updateKeyAfterInsert to write the new row id into the entity. The EQ value list is the one field
 * that is converted, to text on the way in and back to a list on the way out.
 */
package com.selviro.ggpro.other.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selviro.ggpro.other.db.EqValueConverter;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO mapping for DeviceInfo. As in EqInfoDao, the Property ordinals, the column order in
 * createTable, the cursor offsets and the bind indexes (ordinal + 1) must stay in step.
 */
public class DeviceInfoDao extends AbstractDao<DeviceInfo, Long> {

    /**
     * DaoConfig reads this field and the Properties class by reflection, which is how
     * MigrationHelper gets the table name, so both names must stay as they are.
     */
    public static final String TABLENAME = "DEVICE_INFO";

    public static class Properties {
        /**
         * The only key property; it is a Long so that null can mean not yet inserted.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Email = new Property(1, String.class, "email", false, "EMAIL");
        public final static Property ClassicsAddress = new Property(2, String.class, "classicsAddress", false, "CLASSICS_ADDRESS");
        public final static Property BleAddress = new Property(3, String.class, "bleAddress", false, "BLE_ADDRESS");
        public final static Property BleName = new Property(4, String.class, "bleName", false, "BLE_NAME");
        /**
         * Primitive int and long properties map to NOT NULL INTEGER columns; the String ones map
         * to nullable TEXT columns.
         */
        public final static Property Bid = new Property(5, int.class, "bid", false, "BID");
        public final static Property Pid = new Property(6, int.class, "pid", false, "PID");
        public final static Property License = new Property(7, int.class, "license", false, "LICENSE");
        public final static Property IcType = new Property(8, int.class, "icType", false, "IC_TYPE");
        public final static Property DeviceType = new Property(9, int.class, "deviceType", false, "DEVICE_TYPE");
        public final static Property LastConnectTime = new Property(10, long.class, "lastConnectTime", false, "LAST_CONNECT_TIME");
        public final static Property LastEqMode = new Property(11, int.class, "lastEqMode", false, "LAST_EQ_MODE");
        public final static Property LastEqPosition = new Property(12, int.class, "lastEqPosition", false, "LAST_EQ_POSITION");
        /** JSON text made by EqValueConverter. */
        public final static Property LastEqValue = new Property(13, String.class, "lastEqValue", false, "LAST_EQ_VALUE");
        public final static Property Location = new Property(14, String.class, "location", false, "LOCATION");
        public final static Property Longitude = new Property(15, String.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(16, String.class, "latitude", false, "LATITUDE");
    }

    /**
     * One converter per DAO, used both when binding and when reading, so the text format written
     * is the one read back.
     */
    private final EqValueConverter lastEqValueConverter = new EqValueConverter();

    public DeviceInfoDao(DaoConfig config) {
        super(config);
    }

    public DeviceInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the table and its unique (EMAIL, CLASSICS_ADDRESS) index, so insertOrReplace of a
     * device already saved under that email replaces its row.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // DaoMaster.OpenHelper.onCreate and MigrationHelper pass false, so creating over an
        // existing table or index throws; true adds IF NOT EXISTS to both statements.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"EMAIL\" TEXT," + // 1: email
                "\"CLASSICS_ADDRESS\" TEXT," + // 2: classicsAddress
                "\"BLE_ADDRESS\" TEXT," + // 3: bleAddress
                "\"BLE_NAME\" TEXT," + // 4: bleName
                "\"BID\" INTEGER NOT NULL ," + // 5: bid
                "\"PID\" INTEGER NOT NULL ," + // 6: pid
                "\"LICENSE\" INTEGER NOT NULL ," + // 7: license
                "\"IC_TYPE\" INTEGER NOT NULL ," + // 8: icType
                "\"DEVICE_TYPE\" INTEGER NOT NULL ," + // 9: deviceType
                "\"LAST_CONNECT_TIME\" INTEGER NOT NULL ," + // 10: lastConnectTime
                "\"LAST_EQ_MODE\" INTEGER NOT NULL ," + // 11: lastEqMode
                "\"LAST_EQ_POSITION\" INTEGER NOT NULL ," + // 12: lastEqPosition
                "\"LAST_EQ_VALUE\" TEXT," + // 13: lastEqValue
                "\"LOCATION\" TEXT," + // 14: location
                "\"LONGITUDE\" TEXT," + // 15: longitude
                "\"LATITUDE\" TEXT);"); // 16: latitude
        // SQLite counts NULLs as distinct in a unique index, so insertOrReplace never merges rows
        // that have a null email or a null classic address.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_DEVICE_INFO_EMAIL_CLASSICS_ADDRESS ON \"DEVICE_INFO\"" +
                " (\"EMAIL\" ASC,\"CLASSICS_ADDRESS\" ASC);");
    }

    /** Drops the table; its index goes with it. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceInfo entity) {
        // greenDAO reuses its compiled statements, so without this a null field would keep the
        // previous entity's value instead of being bound as NULL.
        stmt.clearBindings();

        // A null id is left unbound, so the column gets NULL and AUTOINCREMENT picks the next id;
        // a set id inserts or replaces that row.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        bindString(stmt, 2, entity.getEmail());
        bindString(stmt, 3, entity.getClassicsAddress());
        bindString(stmt, 4, entity.getBleAddress());
        bindString(stmt, 5, entity.getBleName());
        stmt.bindLong(6, entity.getBid());
        stmt.bindLong(7, entity.getPid());
        stmt.bindLong(8, entity.getLicense());
        stmt.bindLong(9, entity.getIcType());
        stmt.bindLong(10, entity.getDeviceType());
        stmt.bindLong(11, entity.getLastConnectTime());
        stmt.bindLong(12, entity.getLastEqMode());
        stmt.bindLong(13, entity.getLastEqPosition());
        // A null list leaves the column NULL; any other list, including an empty one, is turned
        // into text by the converter.
        List<Float> lastEqValue = entity.getLastEqValue();
        if (lastEqValue != null) {
            stmt.bindString(14, lastEqValueConverter.convertToDatabaseValue(lastEqValue));
        }
        bindString(stmt, 15, entity.getLocation());
        bindString(stmt, 16, entity.getLongitude());
        bindString(stmt, 17, entity.getLatitude());
    }

    /** A null value leaves the column NULL. */
    private static void bindString(DatabaseStatement stmt, int index, String value) {
        // Android's bindString rejects null, so each String column goes through this check.
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceInfo entity) {
        // The same bindings as above, through greenDAO's wrapper.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor, 0 for a plain query; column
        // offset + 0 is _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DeviceInfo readEntity(Cursor cursor, int offset) {
        // Reads the columns in ordinal order straight into the constructor: text columns check for
        // NULL first, the NOT NULL integer columns 5 to 12 are read directly, and column 13 is
        // turned back into a list. Example: with offset 0 and LAST_EQ_VALUE holding converter
        // text, offset + 13 is column 13, and its text becomes lastEqValue.
        DeviceInfo entity = new DeviceInfo(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // email
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // classicsAddress
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // bleAddress
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // bleName
                cursor.getInt(offset + 5), // bid
                cursor.getInt(offset + 6), // pid
                cursor.getInt(offset + 7), // license
                cursor.getInt(offset + 8), // icType
                cursor.getInt(offset + 9), // deviceType
                cursor.getLong(offset + 10), // lastConnectTime
                cursor.getInt(offset + 11), // lastEqMode
                cursor.getInt(offset + 12), // lastEqPosition
                cursor.isNull(offset + 13) ? null : lastEqValueConverter.convertToEntityProperty(cursor.getString(offset + 13)), // lastEqValue
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // location
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // longitude
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // latitude
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DeviceInfo entity, int offset) {
        // Overwrites only the saved fields of an existing object; rssi, batteries, connection
        // flags and the link objects stay as they were.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEmail(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setClassicsAddress(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBleAddress(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBleName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBid(cursor.getInt(offset + 5));
        entity.setPid(cursor.getInt(offset + 6));
        entity.setLicense(cursor.getInt(offset + 7));
        entity.setIcType(cursor.getInt(offset + 8));
        entity.setDeviceType(cursor.getInt(offset + 9));
        entity.setLastConnectTime(cursor.getLong(offset + 10));
        entity.setLastEqMode(cursor.getInt(offset + 11));
        entity.setLastEqPosition(cursor.getInt(offset + 12));
        entity.setLastEqValue(cursor.isNull(offset + 13) ? null : lastEqValueConverter.convertToEntityProperty(cursor.getString(offset + 13)));
        entity.setLocation(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setLongitude(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setLatitude(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
    }

    @Override
    protected final Long updateKeyAfterInsert(DeviceInfo entity, long rowId) {
        // For an INTEGER PRIMARY KEY the SQLite rowid is the _id, so this copies the new key into
        // the entity; if ids up to 5 were handed out before, the entity's id becomes 6.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DeviceInfo entity) {
        // Null-safe, while hasKey needs a non-null entity.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DeviceInfo entity) {
        // True only once an id is set, either by insert or by hand.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
