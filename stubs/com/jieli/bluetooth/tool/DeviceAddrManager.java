// Stands in for the JieLi RCSP SDK's address history: per classic address, the connect way
// (BluetoothOption.WAY_*) and the device's address on the other way, kept in SharedPreferences.
package com.jieli.bluetooth.tool;

import android.bluetooth.BluetoothDevice;

import com.blankj.utilcode.util.SPUtils;

public class DeviceAddrManager {
    private static DeviceAddrManager instance;
    private final SPUtils mSp = SPUtils.getInstance("jl_device_addr");

    public static synchronized DeviceAddrManager getInstance() {
        if (instance == null) instance = new DeviceAddrManager();
        return instance;
    }

    public void saveDeviceConnectWay(BluetoothDevice device, int way) {
        mSp.put("way_" + device.getAddress(), way);
    }

    public int getDeviceConnectWay(String address, int defaultWay) {
        return mSp.getInt("way_" + address, defaultWay);
    }

    // The address the device had on its other connect way, or null.
    public String getDeviceAddr(String address) {
        return mSp.getString("addr_" + address, null);
    }

    // Records that the device is next reached by way at mappedAddr (e.g. after a single-backup OTA).
    public void updateHistoryBtDeviceInfo(BluetoothDevice device, int way, String mappedAddr) {
        mSp.put("way_" + device.getAddress(), way);
        mSp.put("addr_" + device.getAddress(), mappedAddr);
    }
}
