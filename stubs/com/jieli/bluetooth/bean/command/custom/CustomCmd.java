// Stands in for the JieLi RCSP SDK's custom command (id 255): a free payload both ways.
package com.jieli.bluetooth.bean.command.custom;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.parameter.CustomParam;

public class CustomCmd extends CommandBase {
    public static final int ID = 255;
    private CustomParam param;

    public CustomCmd(int type, CustomParam param) {
        super(ID, type);
        this.param = param;
    }

    public CustomParam getParam() {
        return param;
    }

    public void setParam(CustomParam param) {
        this.param = param;
    }
}
