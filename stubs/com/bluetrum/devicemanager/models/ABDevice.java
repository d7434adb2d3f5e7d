// Stands in for the Bluetrum ABMate SDK's ABDevice (not served). The link goes to the earbuds
// stand-in registered under the device's BLE address (ABEarbudsStandIn).
package com.bluetrum.devicemanager.models;

import android.bluetooth.BluetoothDevice;

import com.bluetrum.devicemanager.DeviceCommManager;
import com.bluetrum.devicemanager.standin.ABEarbudsStandIn;

/**
 * A Bluetrum device reached over BLE. It is the comm delegate of DeviceCommManager: frames it is
 * given go to the earbuds, frames from the earbuds go to the DataDelegate.
 */
public abstract class ABDevice implements DeviceCommManager.CommDelegate {

    public interface ConnectionStateCallback {

        void onConnected(BluetoothDevice bluetoothDevice);

        void onReceiveAuthResult(ABDevice abDevice, boolean result);

        void onDisconnected();
    }

    public interface DataDelegate {

        void onReceiveData(byte[] data);

        void onWriteData(byte[] data);
    }

    private final BluetoothDevice mDevice;
    private final String mName;
    private volatile ConnectionStateCallback mConnectionStateCallback;
    private volatile DataDelegate mDataDelegate;
    private volatile ABEarbudsStandIn mLink;

    protected ABDevice(BluetoothDevice device, String name) {
        mDevice = device;
        mName = name;
    }

    /**
     * Name from the beacon; null when built without one.
     */
    public String getName() {
        return mName;
    }

    public String getBleAddress() {
        return mDevice.getAddress();
    }

    /**
     * Starts pairing; the result comes as the ACTION_BOND_STATE_CHANGED broadcast.
     */
    public abstract boolean createBond();

    public void setConnectionStateCallback(ConnectionStateCallback callback) {
        mConnectionStateCallback = callback;
    }

    public void setDataDelegate(DataDelegate delegate) {
        mDataDelegate = delegate;
    }

    /**
     * Opens the link; onConnected, or onDisconnected when no earbuds answer at the address.
     */
    public void connect() {
        ABEarbudsStandIn earbuds = ABEarbudsStandIn.get(getBleAddress());
        ConnectionStateCallback callback = mConnectionStateCallback;
        if (earbuds == null) {
            if (callback != null) {
                callback.onDisconnected();
            }
            return;
        }
        mLink = earbuds;
        earbuds.attach(this);
        if (callback != null) {
            callback.onConnected(mDevice);
        }
    }

    /**
     * Closes the link; a callback still set hears onDisconnected (SDKUtils.disconnect detaches
     * its callbacks first).
     */
    public void release() {
        ABEarbudsStandIn link = mLink;
        if (link != null) {
            link.detach(this);
            linkLost();
        }
    }

    /**
     * The earbuds check the app; onReceiveAuthResult follows (false without a link).
     */
    public void startAuth() {
        ABEarbudsStandIn link = mLink;
        boolean result = link != null && link.authenticate();
        ConnectionStateCallback callback = mConnectionStateCallback;
        if (callback != null) {
            callback.onReceiveAuthResult(this, result);
        }
    }

    @Override
    public void sendData(byte[] data) {
        DataDelegate delegate = mDataDelegate;
        if (delegate != null) {
            delegate.onWriteData(data);
        }
        ABEarbudsStandIn link = mLink;
        if (link != null) {
            link.receive(data);
        }
    }

    /**
     * Bytes from the earbuds.
     */
    public void receiveData(byte[] data) {
        DataDelegate delegate = mDataDelegate;
        if (delegate != null) {
            delegate.onReceiveData(data);
        }
    }

    /**
     * The earbuds dropped the link.
     */
    public void linkLost() {
        mLink = null;
        ConnectionStateCallback callback = mConnectionStateCallback;
        if (callback != null) {
            callback.onDisconnected();
        }
    }
}
