/*
 * Maps EqInfo objects to rows of the EQ_INFO table for greenDAO. Writes go through bindValues,
 * which puts each field into a numbered statement parameter and turns both lists into JSON text
 * with the converters. Reads go through readEntity, which takes columns from a cursor at an offset
 * and turns the text back into lists. After an insert, the generated row id is written back into
 * the entity, so the entity keeps its key for later updates and deletes.
 */
package com.selviro.ggpro.other.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.selviro.ggpro.other.db.EqFreqConverter;
import com.selviro.ggpro.other.db.EqValueConverter;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class EqInfoDao extends AbstractDao<EqInfo, Long> {

    public static final String TABLENAME = "EQ_INFO";

    /**
     * Each Property's ordinal is its column position in a cursor row and is one less than its
     * statement parameter index. Value and Freq are typed String because they hold converted text.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DeviceTag = new Property(1, String.class, "deviceTag", false, "DEVICE_TAG");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property IsCustom = new Property(3, boolean.class, "isCustom", false, "IS_CUSTOM");
        public final static Property CustomIndex = new Property(4, int.class, "customIndex", false, "CUSTOM_INDEX");
        public final static Property Value = new Property(5, String.class, "value", false, "VALUE");
        public final static Property Freq = new Property(6, String.class, "freq", false, "FREQ");
    }

    /**
     * The converters keep no fields, so one instance each serves every read and write.
     */
    private final EqValueConverter valueConverter = new EqValueConverter();
    private final EqFreqConverter freqConverter = new EqFreqConverter();

    public EqInfoDao(DaoConfig config) {
        super(config);
    }

    public EqInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating the table on a database that already has EQ_INFO does
        // nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"EQ_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEVICE_TAG\" TEXT," + // 1: deviceTag
                "\"NAME\" TEXT," + // 2: name
                "\"IS_CUSTOM\" INTEGER NOT NULL ," + // 3: isCustom
                "\"CUSTOM_INDEX\" INTEGER NOT NULL ," + // 4: customIndex
                "\"VALUE\" TEXT," + // 5: value
                "\"FREQ\" TEXT);"); // 6: freq
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EQ_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EqInfo entity) {
        // Clears parameters left from the previous entity, so a field skipped below because it is
        // null is written as NULL rather than as a stale value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String deviceTag = entity.getDeviceTag();
        if (deviceTag != null) {
            stmt.bindString(2, deviceTag);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        // SQLite has no boolean type, so the flag is stored as 1 or 0; readEntity maps any
        // non-zero value back to true.
        stmt.bindLong(4, entity.getIsCustom() ? 1L : 0L);
        stmt.bindLong(5, entity.getCustomIndex());

        List<Float> value = entity.getValue();
        if (value != null) {
            // A null list leaves the column NULL, while an empty list is stored as an empty
            // string. For example, [1.5, -2.0] is stored as "[1.5,-2.0]".
            stmt.bindString(6, valueConverter.convertToDatabaseValue(value));
        }

        List<Integer> freq = entity.getFreq();
        if (freq != null) {
            stmt.bindString(7, freqConverter.convertToDatabaseValue(freq));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EqInfo entity) {
        // Same binding as the DatabaseStatement overload, for Android's own SQLiteStatement; the
        // two must change together when a column changes.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String deviceTag = entity.getDeviceTag();
        if (deviceTag != null) {
            stmt.bindString(2, deviceTag);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, entity.getIsCustom() ? 1L : 0L);
        stmt.bindLong(5, entity.getCustomIndex());

        List<Float> value = entity.getValue();
        if (value != null) {
            stmt.bindString(6, valueConverter.convertToDatabaseValue(value));
        }

        List<Integer> freq = entity.getFreq();
        if (freq != null) {
            stmt.bindString(7, freqConverter.convertToDatabaseValue(freq));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row, so the row need not
        // start with EQ_INFO's columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public EqInfo readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first, while the NOT NULL IS_CUSTOM and
        // CUSTOM_INDEX are read directly. A NULL VALUE or FREQ gives a null list and an empty
        // string gives an empty list, so the round trip keeps null and empty apart.
        EqInfo entity = new EqInfo(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // deviceTag
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
                cursor.getShort(offset + 3) != 0, // isCustom
                cursor.getInt(offset + 4), // customIndex
                cursor.isNull(offset + 5) ? null : valueConverter.convertToEntityProperty(cursor.getString(offset + 5)), // value
                cursor.isNull(offset + 6) ? null : freqConverter.convertToEntityProperty(cursor.getString(offset + 6)) // freq
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, EqInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceTag(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsCustom(cursor.getShort(offset + 3) != 0);
        entity.setCustomIndex(cursor.getInt(offset + 4));
        entity.setValue(cursor.isNull(offset + 5) ? null : valueConverter.convertToEntityProperty(cursor.getString(offset + 5)));
        entity.setFreq(cursor.isNull(offset + 6) ? null : freqConverter.convertToEntityProperty(cursor.getString(offset + 6)));
    }

    @Override
    protected final Long updateKeyAfterInsert(EqInfo entity, long rowId) {
        // Stores the assigned row id in the entity, so a later insertOrReplace or delete of the
        // same object targets this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(EqInfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EqInfo entity) {
        // Expects a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
