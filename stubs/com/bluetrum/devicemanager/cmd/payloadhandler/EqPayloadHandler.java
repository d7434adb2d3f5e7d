// Stands in for a payload handler of the Bluetrum ABMate SDK (not served).
package com.bluetrum.devicemanager.cmd.payloadhandler;

import com.bluetrum.devicemanager.models.RemoteEqSetting;

import java.util.Arrays;

/**
 * INFO_EQ: [mode][custom index][gain per band].
 */
public class EqPayloadHandler implements PayloadHandler<RemoteEqSetting> {

    @Override
    public RemoteEqSetting handle(byte[] value) {
        return new RemoteEqSetting(value[0], value[1], Arrays.copyOfRange(value, 2, value.length));
    }
}
