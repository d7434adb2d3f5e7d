// Stands in for the Bluetrum ABMate SDK's RemoteEqSetting (not served).
package com.bluetrum.devicemanager.models;

/**
 * The EQ the earbuds report: mode, custom slot and gains.
 */
public class RemoteEqSetting {

    private final byte mMode;
    private final byte mCustomIndex;
    private final byte[] mGains;

    public RemoteEqSetting(byte mode, byte customIndex, byte[] gains) {
        mMode = mode;
        mCustomIndex = customIndex;
        mGains = gains;
    }

    public byte getMode() {
        return mMode;
    }

    public byte getCustomIndex() {
        return mCustomIndex;
    }

    public byte[] getGains() {
        return mGains;
    }
}
