// Stands in for the JieLi RCSP SDK's device broadcast bean (only passed through callbacks).
package com.jieli.bluetooth.bean.device;

public class DevBroadcastMsg {
}
