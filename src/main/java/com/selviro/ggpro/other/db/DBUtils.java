/*
 * Static helpers over the shared greenDAO session for saved devices and equalizer entries. Device
 * queries are limited to the signed-in account's email, and equalizer queries to a device tag.
 * Each database call sits in a try block that prints the exception and returns a fallback value
 * such as false, null or an empty list instead of throwing.
 */
package com.selviro.ggpro.other.db;

import com.selviro.ggpro.app.AppApplication;
import com.selviro.ggpro.manager.AccountManager;
import com.selviro.ggpro.other.AppConstant;
import com.selviro.ggpro.other.MyUtils;
import com.selviro.ggpro.other.bean.DaoSession;
import com.selviro.ggpro.other.bean.DeviceInfo;
import com.selviro.ggpro.other.bean.DeviceInfoDao;
import com.selviro.ggpro.other.bean.EqInfo;
import com.selviro.ggpro.other.bean.EqInfoDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DBUtils {

    /**
     * Reads the session from the application object on every call, so it must be set before any
     * method here runs. If it is null, the resulting exception is caught like any other.
     */
    private static DaoSession getDaoSession() {
        return AppApplication.getInstance().mDaoSession;
    }

    public static boolean saveDevice(DeviceInfo device) {
        try {
            getDaoSession().getDeviceInfoDao().insertOrReplace(device);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static DeviceInfo getDevice(String classicsAddress) {
        try {

            // unique() fails when more than one row matches both email and address; that error is
            // caught here, so duplicates also yield null.
            return getDaoSession().getDeviceInfoDao().queryBuilder().where(DeviceInfoDao.Properties.Email.eq(AccountManager.getEmail())).where(DeviceInfoDao.Properties.ClassicsAddress.eq(classicsAddress)).build().unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean deleteDevice(String classicsAddress) {
        try {
            DeviceInfo deviceInfo = getDevice(classicsAddress);
            if (deviceInfo == null) {
                // A missing device counts as success, so deleting an unknown address returns true.
                return true;
            }
            return deleteDevice(deviceInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean deleteDevice(DeviceInfo device) {
        try {
            getDaoSession().getDeviceInfoDao().delete(device);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static List<DeviceInfo> getDeviceList() {
        try {
            // Most recently connected device comes first.
            return getDaoSession().getDeviceInfoDao().queryBuilder()
                    .where(DeviceInfoDao.Properties.Email.eq(AccountManager.getEmail()))
                    .orderDesc(DeviceInfoDao.Properties.LastConnectTime)
                    .build().list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public static void deleteDeviceList(String email) {
        try {
            List<DeviceInfo> deviceInfos = getDaoSession().getDeviceInfoDao().queryBuilder()
                    .where(DeviceInfoDao.Properties.Email.eq(email))
                    .build().list();

            if (deviceInfos == null || deviceInfos.isEmpty()) {
                return;
            }
            getDaoSession().getDeviceInfoDao().deleteInTx(deviceInfos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //预设+自定义(包括预设+自定义列表排序)
    public static List<EqInfo> getAllEqList(int currentLanguageIndex, String deviceTag) {
        List<EqInfo> allEqList = new ArrayList<>();
        // Presets come first and are added outside the try, so a database failure still returns
        // them. Rows for the tag follow in ascending CUSTOM_INDEX order.
        allEqList.addAll(AppConstant.PresetEQ.getList(currentLanguageIndex));
        try {
            List<EqInfo> customEqList = getDaoSession().getEqInfoDao().queryBuilder().where(EqInfoDao.Properties.DeviceTag.eq(deviceTag)).orderAsc(EqInfoDao.Properties.CustomIndex).build().list();
            if (customEqList != null && !customEqList.isEmpty()) {
                allEqList.addAll(customEqList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allEqList;
    }

    /** 用户自定义数据库，从无到有(初始化) */
    public static List<EqInfo> getCustomEqList(String deviceTag) {
        try {
            // On first use for a tag, when no custom rows exist, seeds two entries built from the
            // preset list with indices 0 and 1, stores them and returns them.
            List<EqInfo> eqList = getDaoSession().getEqInfoDao().queryBuilder().where(EqInfoDao.Properties.IsCustom.eq(true), EqInfoDao.Properties.DeviceTag.eq(deviceTag)).list();
            if (eqList != null && !eqList.isEmpty()) {
                return eqList;
            } else {
                EqInfo custom1 = MyUtils.generateCustomEqBean(AppConstant.PresetEQ.get(), 0);
                saveEq(custom1);
                EqInfo custom2 = MyUtils.generateCustomEqBean(AppConstant.PresetEQ.get(), 1);
                saveEq(custom2);
                // Arrays.asList is fixed-size, so callers cannot add to or remove from this
                // first-time result, unlike a list returned by the query.
                return Arrays.asList(custom1, custom2);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public static boolean saveEq(EqInfo eq) {
        try {
            // An entity with a null id is inserted and receives a new id; one with an id replaces
            // the row that has that id.
            getDaoSession().getEqInfoDao().insertOrReplace(eq);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean deleteEq(EqInfo eq) {
        try {
            getDaoSession().getEqInfoDao().delete(eq);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void initPresetData() {
    }
}
