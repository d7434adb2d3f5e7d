// Stands in for the JieLi RCSP SDK's status cache: the last settings info of each device.
package com.jieli.bluetooth.tool;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.response.ADVInfoResponse;

import java.util.HashMap;
import java.util.Map;

public class DeviceStatusManager {
    private static DeviceStatusManager instance;
    private final Map<String, ADVInfoResponse> mAdvInfos = new HashMap<>();

    public static synchronized DeviceStatusManager getInstance() {
        if (instance == null) instance = new DeviceStatusManager();
        return instance;
    }

    public ADVInfoResponse getAdvInfo(BluetoothDevice device) {
        return device == null ? null : mAdvInfos.get(device.getAddress());
    }

    public void setAdvInfo(BluetoothDevice device, ADVInfoResponse info) {
        mAdvInfos.put(device.getAddress(), info);
    }
}
