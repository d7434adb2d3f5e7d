// Stands in for a payload handler of the Bluetrum ABMate SDK (not served).
package com.bluetrum.devicemanager.cmd.payloadhandler;

/**
 * INFO_WORK_MODE: [mode] 0 normal, 1 game.
 */
public class WorkModePayloadHandler implements PayloadHandler<Byte> {

    @Override
    public Byte handle(byte[] value) {
        return value[0];
    }
}
