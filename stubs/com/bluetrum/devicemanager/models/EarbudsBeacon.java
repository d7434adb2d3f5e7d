// Stands in for the Bluetrum ABMate SDK's EarbudsBeacon (not served).
package com.bluetrum.devicemanager.models;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * The earbuds part of the beacon (layout in DeviceBeacon): classic address, link state, name.
 */
public class EarbudsBeacon extends DeviceBeacon {

    EarbudsBeacon(byte[] data) {
        super(data);
    }

    public String getBtAddress() {
        return String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X",
                mData[10], mData[11], mData[12], mData[13], mData[14], mData[15]);
    }

    public boolean isConnected() {
        return (mData[16] & 0x01) != 0;
    }

    public String getName() {
        return new String(mData, LENGTH, mData.length - LENGTH, StandardCharsets.UTF_8);
    }
}
