// Stands in for a payload handler of the Bluetrum ABMate SDK (not served).
package com.bluetrum.devicemanager.cmd.payloadhandler;

import com.bluetrum.devicemanager.models.DevicePower;

/**
 * INFO_POWER: left, right, case; each bit 7 charging, bits 0-6 level.
 */
public class DevicePowerPayloadHandler implements PayloadHandler<DevicePower> {

    @Override
    public DevicePower handle(byte[] value) {
        return new DevicePower(power(value[0]), power(value[1]), power(value[2]));
    }

    private static DevicePower.Power power(byte b) {
        return new DevicePower.Power(b & 0x7F, (b & 0x80) != 0);
    }
}
