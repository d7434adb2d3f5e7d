// Stands in for the JieLi RCSP SDK's link options.
package com.jieli.bluetooth.bean;

public class BluetoothOption {
    // Connect ways: 0 BLE, 1 SPP over the classic link.
    public static final int WAY_BLE = 0;
    public static final int WAY_SPP = 1;

    // The way used when none is saved for a device.
    private final int priority = WAY_SPP;

    public int getPriority() {
        return priority;
    }
}
