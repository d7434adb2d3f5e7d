// Stands in for the payload handlers of the Bluetrum ABMate SDK (not served).
package com.bluetrum.devicemanager.cmd.payloadhandler;

/**
 * Turns the value of one device info entry into an object. Needs a public no-argument
 * constructor: DeviceCommManager creates it from its class.
 */
public interface PayloadHandler<T> {

    T handle(byte[] value);
}
