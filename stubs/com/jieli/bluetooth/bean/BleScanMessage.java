// Stands in for the JieLi RCSP SDK's BLE advertisement bean.
package com.jieli.bluetooth.bean;

public class BleScanMessage {
    private final byte[] rawData;

    public BleScanMessage(byte[] rawData) {
        this.rawData = rawData;
    }

    public byte[] getRawData() {
        return rawData;
    }
}
