package com.selviro.ggpro.other.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Schema upgrade that keeps the rows: each table is copied aside, all tables are dropped and
 * created again through the listener, then the columns both versions have are copied back.
 */
public class MigrationHelper {

    public interface ReCreateAllTableListener {
        void onCreateAllTables(Database db, boolean ifNotExists);

        void onDropAllTables(Database db, boolean ifExists);
    }

    @SafeVarargs
    public static void migrate(Database db, ReCreateAllTableListener listener,
            Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<String> kept = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String table = new DaoConfig(db, daoClass).tablename;
            if (tableExists(db, table)) {
                db.execSQL("CREATE TEMPORARY TABLE \"" + table + "_TEMP\" AS SELECT * FROM \"" + table + "\";");
                kept.add(table);
            }
        }

        listener.onDropAllTables(db, true);
        listener.onCreateAllTables(db, false);

        for (String table : kept) {
            String temp = table + "_TEMP";
            List<String> oldColumns = new ArrayList<>();
            Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + temp + "\")", null);
            while (cursor.moveToNext()) {
                oldColumns.add(cursor.getString(1));
            }
            cursor.close();

            // A new NOT NULL column without a default is filled with 0, or '' for text.
            List<String> into = new ArrayList<>();
            List<String> select = new ArrayList<>();
            cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
            while (cursor.moveToNext()) {
                String name = cursor.getString(1);
                String type = cursor.getString(2).toUpperCase();
                if (oldColumns.contains(name)) {
                    into.add("\"" + name + "\"");
                    select.add("\"" + name + "\"");
                } else if (cursor.getInt(3) != 0 && cursor.isNull(4) && cursor.getInt(5) == 0) {
                    into.add("\"" + name + "\"");
                    select.add(type.contains("INT") || type.contains("REAL") ? "0" : "''");
                }
            }
            cursor.close();

            // OR REPLACE: old rows that now break a unique index keep only the last one.
            db.execSQL("INSERT OR REPLACE INTO \"" + table + "\" (" + String.join(",", into) + ") SELECT "
                    + String.join(",", select) + " FROM \"" + temp + "\";");
            db.execSQL("DROP TABLE \"" + temp + "\"");
        }
    }

    private static boolean tableExists(Database db, String table) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
        boolean exists = cursor.moveToFirst() && cursor.getInt(0) > 0;
        cursor.close();
        return exists;
    }
}
