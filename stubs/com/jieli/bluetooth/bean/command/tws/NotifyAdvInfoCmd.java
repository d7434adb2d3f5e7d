// Stands in for the JieLi RCSP SDK's battery notification (id 194).
package com.jieli.bluetooth.bean.command.tws;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.parameter.NotifyAdvInfoParam;

public class NotifyAdvInfoCmd extends CommandBase {
    public static final int ID = 194;
    private final NotifyAdvInfoParam param;

    public NotifyAdvInfoCmd(NotifyAdvInfoParam param) {
        super(ID, TYPE_NO_RESPONSE);
        this.param = param;
    }

    public NotifyAdvInfoParam getParam() {
        return param;
    }
}
