// Stands in for the Bluetrum ABMate SDK's WorkModeRequest (not served).
package com.bluetrum.devicemanager.cmd.request;

import com.bluetrum.devicemanager.cmd.Command;
import com.bluetrum.devicemanager.cmd.Request;

/**
 * Sets the work mode: 0 normal, 1 game.
 */
public class WorkModeRequest extends Request {

    public WorkModeRequest(byte workMode) {
        super(Command.COMMAND_WORK_MODE, new byte[]{workMode});
    }
}
