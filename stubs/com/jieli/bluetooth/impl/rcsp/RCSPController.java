// Stands in for the JieLi RCSP SDK's controller: one RCSP link at a time, to a JieLiEarbuds
// stand-in found by classic address. Answers and events are posted to the main thread.
package com.jieli.bluetooth.impl.rcsp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.VoiceMode;
import com.jieli.bluetooth.bean.command.custom.CustomCmd;
import com.jieli.bluetooth.bean.device.DeviceInfo;
import com.jieli.bluetooth.bean.device.eq.EqInfo;
import com.jieli.bluetooth.bean.parameter.CustomParam;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.interfaces.bluetooth.RcspCommandCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.BTRcspEventCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.standin.JieLiEarbuds;
import com.jieli.bluetooth.tool.DeviceStatusManager;
import com.jieli.bluetooth.utils.JL_Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class RCSPController {
    private static final String TAG = "RCSPController";
    private static final int ERR_NOT_CONNECTED = 4097;

    private static RCSPController instance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BTRcspEventCallback> mCallbacks = new ArrayList<>();
    private final LinkManager mLinkManager = new LinkManager();
    private final Map<String, DeviceInfo> mDeviceInfos = new HashMap<>();
    private BluetoothDevice mUsingDevice;

    public static synchronized RCSPController getInstance() {
        if (instance == null) instance = new RCSPController();
        return instance;
    }

    // Forwards the adapter and bond broadcasts to the event callbacks.
    private RCSPController() {
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        Utils.getApp().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                    if (state != BluetoothAdapter.STATE_ON && state != BluetoothAdapter.STATE_OFF) return;
                    // The link goes down with the adapter and is reported as a disconnection first.
                    if (state == BluetoothAdapter.STATE_OFF) disconnectDevice(mUsingDevice);
                    boolean connected = isDeviceConnected();
                    emit(cb -> cb.onAdapterStatus(state == BluetoothAdapter.STATE_ON, connected));
                } else {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int bond = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                    if (device != null) emit(cb -> cb.onBondStatus(device, bond));
                }
            }
        }, filter);
    }

    public void addBTRcspEventCallback(BTRcspEventCallback callback) {
        if (!mCallbacks.contains(callback)) mCallbacks.add(callback);
    }

    public void removeBTRcspEventCallback(BTRcspEventCallback callback) {
        mCallbacks.remove(callback);
    }

    public LinkManager getBluetoothManager() {
        return mLinkManager;
    }

    ////////  link

    // Status 3, then 1 with the target info read; 2 when no earbuds answer at that address.
    public void connectDevice(BluetoothDevice device) {
        // Unlike the SDK, which connects to the device over Bluetooth, this only looks the address
        // up among JieLiEarbuds objects and posts status 3 and then 1 at once, with no Bluetooth
        // traffic.
        JieLiEarbuds earbuds = JieLiEarbuds.get(device.getAddress());
        if (earbuds == null) {
            JL_Log.e(TAG, "connect failed, nothing at " + device.getAddress());
            emit(cb -> cb.onConnection(device, 2));
            return;
        }
        BluetoothDevice old = mUsingDevice;
        if (old != null && !old.getAddress().equals(device.getAddress())) {
            emit(cb -> cb.onConnection(old, 0));
        }
        emit(cb -> cb.onConnection(device, 3));
        mUsingDevice = device;
        mDeviceInfos.put(device.getAddress(), earbuds.deviceInfo());
        JL_Log.i(TAG, "connected " + earbuds.name + " " + device.getAddress());
        emit(cb -> cb.onConnection(device, 1));
    }

    public void disconnectDevice(BluetoothDevice device) {
        // No Bluetooth link is closed here, unlike in the SDK: this only clears the stored device
        // and posts status 0.
        if (!isUsing(device)) return;
        mUsingDevice = null;
        JL_Log.i(TAG, "disconnected " + device.getAddress());
        emit(cb -> cb.onConnection(device, 0));
    }

    public boolean isDeviceConnected() {
        return mUsingDevice != null;
    }

    public BluetoothDevice getUsingDevice() {
        return mUsingDevice;
    }

    public DeviceInfo getDeviceInfo() {
        return getDeviceInfo(mUsingDevice);
    }

    public DeviceInfo getDeviceInfo(BluetoothDevice device) {
        return device == null ? null : mDeviceInfos.get(device.getAddress());
    }

    ////////  requests

    public void requestDeviceInfo(BluetoothDevice device, int mask, OnRcspActionCallback<DeviceInfo> callback) {
        // Unlike the SDK, which sends a command to the device over Bluetooth, this takes the
        // answer from the JieLiEarbuds object's fields. The requests below work the same way.
        JieLiEarbuds earbuds = earbuds(device, callback);
        if (earbuds == null) return;
        DeviceInfo info = earbuds.deviceInfo();
        mDeviceInfos.put(device.getAddress(), info);
        reply(callback, device, info);
    }

    // The answer also goes to onDeviceSettingsInfo.
    public void getDeviceSettingsInfo(BluetoothDevice device, int mask, OnRcspActionCallback<ADVInfoResponse> callback) {
        JieLiEarbuds earbuds = earbuds(device, callback);
        if (earbuds == null) return;
        ADVInfoResponse info = earbuds.settingsInfo();
        reply(callback, device, info);
        settingsChanged(device, mask, info);
    }

    // Replies the earbuds' status: 0 success.
    public void modifyDeviceSettingsInfo(BluetoothDevice device, int type, byte[] params, OnRcspActionCallback<Integer> callback) {
        JieLiEarbuds earbuds = earbuds(device, callback);
        if (earbuds == null) return;
        reply(callback, device, earbuds.modifySettings(type, params));
    }

    public void getCurrentVoiceMode(BluetoothDevice device, OnRcspActionCallback<VoiceMode> callback) {
        JieLiEarbuds earbuds = earbuds(device, callback);
        if (earbuds == null) return;
        VoiceMode mode = new VoiceMode(earbuds.voiceMode);
        reply(callback, device, mode);
        emit(cb -> cb.onCurrentVoiceMode(device, mode));
    }

    public void getAllVoiceModes(BluetoothDevice device, OnRcspActionCallback<List<VoiceMode>> callback) {
        JieLiEarbuds earbuds = earbuds(device, callback);
        if (earbuds == null) return;
        List<VoiceMode> modes = new ArrayList<>();
        for (int mode : earbuds.voiceModes) modes.add(new VoiceMode(mode));
        reply(callback, device, modes);
        emit(cb -> cb.onVoiceModeList(device, modes));
    }

    // The EQ the earbuds then hold goes to onEqChange.
    public void configEqInfo(BluetoothDevice device, EqInfo eqInfo, OnRcspActionCallback<Boolean> callback) {
        JieLiEarbuds earbuds = earbuds(device, callback);
        if (earbuds == null) return;
        earbuds.configEq(eqInfo);
        reply(callback, device, true);
        EqInfo now = earbuds.eqInfo();
        emit(cb -> cb.onEqChange(device, now));
    }

    // The EQ itself arrives through onEqChange.
    public void getEqInfo(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        JieLiEarbuds earbuds = earbuds(device, callback);
        if (earbuds == null) return;
        EqInfo now = earbuds.eqInfo();
        reply(callback, device, true);
        emit(cb -> cb.onEqChange(device, now));
    }

    public void configKeySettings(BluetoothDevice device, List<ADVInfoResponse.KeySettings> list, OnRcspActionCallback<Integer> callback) {
        JieLiEarbuds earbuds = earbuds(device, callback);
        if (earbuds == null) return;
        reply(callback, device, earbuds.configKeys(list));
    }

    public void controlAdvBroadcast(BluetoothDevice device, boolean enable, OnRcspActionCallback<Boolean> callback) {
        JieLiEarbuds earbuds = earbuds(device, callback);
        if (earbuds == null) return;
        earbuds.advertising = enable;
        reply(callback, device, true);
    }

    // Custom commands get a CustomCmd reply with the earbuds' status.
    public void sendRcspCommand(BluetoothDevice device, CommandBase command, RcspCommandCallback callback) {
        // No command bytes cross a Bluetooth link here, unlike in the SDK. A CustomCmd's payload
        // goes straight to JieLiEarbuds.onCustomCommand. Any other command is passed on as a null
        // payload and still gets a CustomCmd reply.
        JieLiEarbuds earbuds = isUsing(device) ? JieLiEarbuds.get(device.getAddress()) : null;
        if (earbuds == null) {
            if (callback != null) mHandler.post(() -> callback.onErrCode(device, notConnected()));
            return;
        }
        byte[] data = command instanceof CustomCmd && ((CustomCmd) command).getParam() != null
                ? ((CustomCmd) command).getParam().getData() : null;
        CustomCmd response = new CustomCmd(CommandBase.TYPE_RESPONSE, new CustomParam(new byte[0]));
        response.setStatus(earbuds.onCustomCommand(data));
        if (callback != null) mHandler.post(() -> callback.onCommandResponse(device, response));
    }

    // The app's reply to a command the earbuds sent.
    public void sendRcspResponse(BluetoothDevice device, CommandBase response) {
        JieLiEarbuds earbuds = isUsing(device) ? JieLiEarbuds.get(device.getAddress()) : null;
        if (earbuds != null) earbuds.lastResponse = response;
    }

    // One firmware block at offset of a total-byte image; replies the earbuds' status (0 taken).
    public void sendOtaBlock(BluetoothDevice device, int offset, byte[] block, int total, OnRcspActionCallback<Integer> callback) {
        JieLiEarbuds earbuds = earbuds(device, callback);
        if (earbuds == null) return;
        reply(callback, device, earbuds.otaWrite(offset, block, total));
    }

    ////////  from the earbuds stand-in (ignored unless it is the connected one)

    public void onEarbudsCommand(JieLiEarbuds earbuds, CommandBase command) {
        BluetoothDevice device = deviceOf(earbuds);
        if (device != null) emit(cb -> cb.onDeviceCommand(device, command));
    }

    public void onEarbudsSettings(JieLiEarbuds earbuds, ADVInfoResponse info) {
        BluetoothDevice device = deviceOf(earbuds);
        if (device != null) settingsChanged(device, -1, info);
    }

    public void onEarbudsEq(JieLiEarbuds earbuds, EqInfo info) {
        BluetoothDevice device = deviceOf(earbuds);
        if (device != null) emit(cb -> cb.onEqChange(device, info));
    }

    public void onEarbudsVoiceMode(JieLiEarbuds earbuds, VoiceMode mode) {
        BluetoothDevice device = deviceOf(earbuds);
        if (device != null) emit(cb -> cb.onCurrentVoiceMode(device, mode));
    }

    // The link dropped: status 2.
    public void onEarbudsDropped(JieLiEarbuds earbuds) {
        BluetoothDevice device = deviceOf(earbuds);
        if (device == null) return;
        mUsingDevice = null;
        JL_Log.i(TAG, "link dropped " + device.getAddress());
        emit(cb -> cb.onConnection(device, 2));
    }

    ////////  helpers

    private boolean isUsing(BluetoothDevice device) {
        return device != null && mUsingDevice != null && mUsingDevice.getAddress().equals(device.getAddress());
    }

    private BluetoothDevice deviceOf(JieLiEarbuds earbuds) {
        return mUsingDevice != null && mUsingDevice.getAddress().equals(earbuds.address) ? mUsingDevice : null;
    }

    // The connected stand-in at device, else null after posting an error to the callback.
    private JieLiEarbuds earbuds(BluetoothDevice device, OnRcspActionCallback<?> callback) {
        JieLiEarbuds earbuds = isUsing(device) ? JieLiEarbuds.get(device.getAddress()) : null;
        if (earbuds == null && callback != null) mHandler.post(() -> callback.onError(device, notConnected()));
        return earbuds;
    }

    private static BaseError notConnected() {
        return new BaseError(ERR_NOT_CONNECTED, "Device is not connected");
    }

    private <T> void reply(OnRcspActionCallback<T> callback, BluetoothDevice device, T message) {
        if (callback != null) mHandler.post(() -> callback.onSuccess(device, message));
    }

    private void settingsChanged(BluetoothDevice device, int mask, ADVInfoResponse info) {
        DeviceStatusManager.getInstance().setAdvInfo(device, info);
        emit(cb -> cb.onDeviceSettingsInfo(device, mask, info));
    }

    private void emit(Consumer<BTRcspEventCallback> event) {
        mHandler.post(() -> {
            for (BTRcspEventCallback callback : new ArrayList<>(mCallbacks)) event.accept(callback);
        });
    }
}
