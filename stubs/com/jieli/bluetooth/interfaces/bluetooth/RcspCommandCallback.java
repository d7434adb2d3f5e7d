// Stands in for the JieLi RCSP SDK's command callback: the reply to a sent command or an error.
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;

public interface RcspCommandCallback {
    void onCommandResponse(BluetoothDevice device, CommandBase responseCmd);

    void onErrCode(BluetoothDevice device, BaseError error);
}
