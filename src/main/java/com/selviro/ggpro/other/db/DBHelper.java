/*
 * Opens the app's greenDAO database under a fixed file name. On a version change, it passes the
 * device and equalizer DAO classes to MigrationHelper together with callbacks that create or drop
 * every table through DaoMaster.
 */
package com.selviro.ggpro.other.db;

import android.content.Context;
import android.database.Cursor;

import com.blankj.utilcode.util.LogUtils;
import com.selviro.ggpro.other.bean.DaoMaster;
import com.selviro.ggpro.other.bean.DeviceInfoDao;
import com.selviro.ggpro.other.bean.EqInfoDao;

import org.greenrobot.greendao.database.Database;

public class DBHelper extends DaoMaster.OpenHelper {
    /**
     * File name of the database on the device; changing it opens a separate, empty database.
     */
    public static final String DBNAME = "cyheadset-db";

    public DBHelper(Context context) {
        super(context, DBNAME, null);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        LogUtils.i("onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);  //oldVersion为数据库已有版本，newVersion为更新数据库的版本。
        //升级数据库操作
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, DeviceInfoDao.class, EqInfoDao.class);
    }


    /**
     * Tests by substring search of the table's stored CREATE TABLE text, so the name found
     * anywhere in it, even inside another column name, counts. A table that does not exist gives
     * false.
     */
    public static boolean isExistColumn(Database db, String tableName, String columnsName) {
        boolean isExist = false;
        String queryTableSql = "SELECT sql FROM sqlite_master WHERE type='table' AND name=?;";
        Cursor cursor = db.rawQuery(queryTableSql, new String[]{tableName});
        if (cursor.moveToFirst()) {
            String createTableSql = cursor.getString(0);
            if (createTableSql.indexOf(columnsName) >= 0) {
                isExist = true;
            }
        }
        cursor.close();
        return isExist;
    }

}
