// Stands in for the JieLi RCSP SDK's command factory.
package com.jieli.bluetooth.utils;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.custom.CustomCmd;
import com.jieli.bluetooth.bean.parameter.CustomParam;

public final class CommandBuilder {
    private CommandBuilder() {
    }

    // A custom command that wants a reply.
    public static CommandBase buildCustomCmd(byte[] data) {
        return new CustomCmd(CommandBase.TYPE_REQUEST, new CustomParam(data));
    }
}
