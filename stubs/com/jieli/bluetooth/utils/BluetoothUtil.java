// Stands in for the JieLi RCSP SDK's Bluetooth helpers, over Android's Bluetooth API.
package com.jieli.bluetooth.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.bluetooth.tool.DeviceAddrManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class BluetoothUtil {
    private BluetoothUtil() {
    }

    private static BluetoothManager manager() {
        return (BluetoothManager) Utils.getApp().getSystemService(Context.BLUETOOTH_SERVICE);
    }

    private static BluetoothAdapter adapter() {
        return manager().getAdapter();
    }

    public static BluetoothDevice getRemoteDevice(String address) {
        return adapter().getRemoteDevice(address);
    }

    public static List<BluetoothDevice> getPairedDevices() {
        Set<BluetoothDevice> bonded = adapter().getBondedDevices();
        return bonded == null ? new ArrayList<>() : new ArrayList<>(bonded);
    }

    // What the system lists connected, plus the device the RCSP link holds.
    public static List<BluetoothDevice> getSystemConnectedBtDeviceList() {
        List<BluetoothDevice> list = new ArrayList<>(manager().getConnectedDevices(BluetoothProfile.GATT));
        BluetoothDevice using = RCSPController.getInstance().getUsingDevice();
        if (using != null && !list.contains(using)) list.add(using);
        return list;
    }

    public static boolean isBTConnected(BluetoothDevice device) {
        return device != null && getSystemConnectedBtDeviceList().contains(device);
    }

    // True when the device's saved connect way (else the option's default) is BLE.
    public static boolean isUseBle(BluetoothOption option, BluetoothDevice device) {
        return DeviceAddrManager.getInstance().getDeviceConnectWay(device.getAddress(), option.getPriority()) == BluetoothOption.WAY_BLE;
    }
}
