// Stands in for the Bluetrum ABMate SDK's DeviceInfoRequest (not served).
package com.bluetrum.devicemanager.cmd.request;

import com.bluetrum.devicemanager.cmd.Command;
import com.bluetrum.devicemanager.cmd.Request;

/**
 * Asks for device info by type (Command.INFO_*); the earbuds answer with the values.
 */
public class DeviceInfoRequest extends Request {

    public DeviceInfoRequest(byte infoType) {
        this(new byte[]{infoType});
    }

    private DeviceInfoRequest(byte[] infoTypes) {
        super(Command.COMMAND_DEVICE_INFO, infoTypes);
    }

    /**
     * Power, EQ, work mode and key settings.
     */
    public static DeviceInfoRequest defaultInfoRequest() {
        return new DeviceInfoRequest(new byte[]{Command.INFO_POWER, Command.INFO_EQ,
                Command.INFO_WORK_MODE, Command.INFO_KEY_SETTINGS});
    }
}
