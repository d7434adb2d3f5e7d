// Stands in for the JieLi RCSP SDK's link manager; it holds the link options.
package com.jieli.bluetooth.impl.rcsp;

import com.jieli.bluetooth.bean.BluetoothOption;

public class LinkManager {
    private final BluetoothOption mOption = new BluetoothOption();

    public BluetoothOption getBluetoothOption() {
        return mOption;
    }
}
