// Stands in for the JieLi RCSP SDK's event listener. Events arrive on the main thread.
package com.jieli.bluetooth.interfaces.rcsp.callback;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.VoiceMode;
import com.jieli.bluetooth.bean.device.DevBroadcastMsg;
import com.jieli.bluetooth.bean.device.eq.EqInfo;
import com.jieli.bluetooth.bean.device.eq.EqPresetInfo;
import com.jieli.bluetooth.bean.device.status.BatteryInfo;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;

import java.util.List;

public abstract class BTRcspEventCallback {
    public void onAdapterStatus(boolean bEnabled, boolean bHasConnectedDevice) {
    }

    public void onDiscoveryStatus(boolean bEnabled, boolean bHasDevice) {
    }

    public void onDiscovery(BluetoothDevice device, BleScanMessage bleScanMessage) {
    }

    public void onShowDialog(BluetoothDevice device, BleScanMessage message) {
    }

    public void onBondStatus(BluetoothDevice device, int bond) {
    }

    // Status 1 connected, 2 failed or dropped, 0 disconnected, 3 connecting.
    public void onConnection(BluetoothDevice device, int status) {
    }

    public void onSwitchConnectedDevice(BluetoothDevice connectedDevice) {
    }

    public void onDeviceCommand(BluetoothDevice device, CommandBase command) {
    }

    public void onDeviceData(BluetoothDevice device, byte[] data) {
    }

    public void onDeviceBroadcast(BluetoothDevice device, DevBroadcastMsg broadcastMsg) {
    }

    public void onDeviceSettingsInfo(BluetoothDevice device, int settingsMask, ADVInfoResponse settingsInfo) {
    }

    public void onBatteryChange(BluetoothDevice device, BatteryInfo batteryInfo) {
    }

    public void onEqChange(BluetoothDevice device, EqInfo info) {
    }

    public void onEqPresetChange(BluetoothDevice device, EqPresetInfo info) {
    }

    public void onVoiceModeList(BluetoothDevice device, List<VoiceMode> modes) {
    }

    public void onCurrentVoiceMode(BluetoothDevice device, VoiceMode currentVoiceMode) {
    }

    public void onTwsStatusChange(BluetoothDevice device, boolean enable) {
    }

    public void onError(BaseError error) {
    }
}
