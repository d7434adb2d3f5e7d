// Stand-in for the maker's reporting library (ysappsystemlib): logs each device report instead of sending it.
package com.selviro.ysappsystemlib.app;

import android.util.Log;

/**
 * Stand-in for the maker's reporting library (ysappsystemlib): logs each device report instead of
 * sending it.
 */
public final class YSAppSDK {

    private static final YSAppSDK INSTANCE = new YSAppSDK();

    public static YSAppSDK getInstance() {
        return INSTANCE;
    }

    public void appDevice(String pid, String address, String name, String alias) {
        Log.i("YSAppSDK", "appDevice pid=" + pid + " address=" + address + " name=" + name + " alias=" + alias);
    }
}
