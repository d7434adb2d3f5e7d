/*
 * Wraps a Bluetrum BLE device together with the classic Bluetooth address and the link flag from
 * its scan beacon. The SDK talks to the BLE device passed to the superclass, while createBond
 * pairs the classic address instead.
 */
package com.selviro.ggpro.other.sdk.abmate;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.bluetrum.devicemanager.models.ABDevice;
import com.bluetrum.devicemanager.models.EarbudsBeacon;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * Bluetrum earbuds: the ABMate link runs over BLE, pairing goes to the classic address.
 */
public class ABEarbuds extends ABDevice {

    private final String mBtAddress;
    private final boolean mBtConnected;

    public ABEarbuds(ScanResult result, EarbudsBeacon beacon) {
        // The scan path takes the name, link flag and classic address from the beacon; the other
        // public constructor passes a null name.
        this(result.getDevice(), beacon.getName(), beacon.isConnected(), beacon.getBtAddress());
    }

    public ABEarbuds(BluetoothDevice bleDevice, boolean isConnected, String btAddress) {
        this(bleDevice, null, isConnected, btAddress);
    }

    private ABEarbuds(BluetoothDevice bleDevice, String name, boolean isConnected, String btAddress) {
        super(bleDevice, name);
        mBtAddress = btAddress;
        mBtConnected = isConnected;
    }

    /**
     * Whether the classic link was up when this was built.
     */
    public boolean isBtConnected() {
        return mBtConnected;
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean createBond() {
        BluetoothManager manager = (BluetoothManager) Utils.getApp().getSystemService(Context.BLUETOOTH_SERVICE);
        // getRemoteDevice throws IllegalArgumentException for a null or malformed address;
        // createBond returns false when bonding cannot start.
        return manager.getAdapter().getRemoteDevice(mBtAddress).createBond();
    }
}
