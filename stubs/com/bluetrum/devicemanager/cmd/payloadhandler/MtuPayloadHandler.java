// Stands in for the Bluetrum ABMate SDK's MtuPayloadHandler (not served).
package com.bluetrum.devicemanager.cmd.payloadhandler;

/**
 * INFO_MTU: the max packet size, 2 bytes big-endian.
 */
public class MtuPayloadHandler implements PayloadHandler<Integer> {

    @Override
    public Integer handle(byte[] value) {
        return ((value[0] & 0xFF) << 8) | (value[1] & 0xFF);
    }
}
