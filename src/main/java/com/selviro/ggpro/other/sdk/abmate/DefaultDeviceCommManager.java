/*
 * Turns the info the earbuds report into observable LiveData values for the UI. The constructor
 * registers one callback per info command with the base manager, each pairing a command with a
 * payload handler class and the setter of one field. The getters expose those same objects
 * read-only. resetDeviceStatus empties all four from whichever thread calls it.
 */
package com.selviro.ggpro.other.sdk.abmate;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bluetrum.devicemanager.DeviceCommManager;
import com.bluetrum.devicemanager.cmd.Command;
import com.bluetrum.devicemanager.cmd.payloadhandler.DevicePowerPayloadHandler;
import com.bluetrum.devicemanager.cmd.payloadhandler.EqPayloadHandler;
import com.bluetrum.devicemanager.cmd.payloadhandler.KeySettingsPayloadHandler;
import com.bluetrum.devicemanager.cmd.payloadhandler.WorkModePayloadHandler;
import com.bluetrum.devicemanager.models.DevicePower;
import com.bluetrum.devicemanager.models.RemoteEqSetting;

import java.util.Map;

/**
 * Keeps the state the earbuds report (replies and notifications) as LiveData; info callbacks
 * arrive on the main thread.
 */
public class DefaultDeviceCommManager extends DeviceCommManager {

    /**
     * Each holder stays null until the first matching report arrives, and is null again after
     * resetDeviceStatus, so observers see null as not yet known.
     */
    private final MutableLiveData<DevicePower> mDevicePower = new MutableLiveData<>();
    private final MutableLiveData<RemoteEqSetting> mDeviceEqSetting = new MutableLiveData<>();
    /** 0 normal, 1 game. */
    private final MutableLiveData<Byte> mDeviceWorkMode = new MutableLiveData<>();
    /** Key 1-8 (odd left, even right: single, double, triple tap, long press) to function. */
    private final MutableLiveData<Map<Integer, Integer>> mDeviceKeySettings = new MutableLiveData<>();

    public DefaultDeviceCommManager() {
        // setValue must run on the main thread; it is passed straight in as the callback, which
        // relies on info callbacks arriving there as the class comment states.
        registerDeviceInfoCallback(Command.INFO_POWER, DevicePowerPayloadHandler.class, mDevicePower::setValue);
        registerDeviceInfoCallback(Command.INFO_EQ, EqPayloadHandler.class, mDeviceEqSetting::setValue);
        registerDeviceInfoCallback(Command.INFO_WORK_MODE, WorkModePayloadHandler.class, mDeviceWorkMode::setValue);
        registerDeviceInfoCallback(Command.INFO_KEY_SETTINGS, KeySettingsPayloadHandler.class, mDeviceKeySettings::setValue);
    }

    public LiveData<DevicePower> getDevicePower() {
        return mDevicePower;
    }

    public LiveData<RemoteEqSetting> getDeviceEqSetting() {
        return mDeviceEqSetting;
    }

    public LiveData<Byte> getDeviceWorkMode() {
        return mDeviceWorkMode;
    }

    public LiveData<Map<Integer, Integer>> getDeviceKeySettings() {
        return mDeviceKeySettings;
    }

    /**
     * Forgets what the earbuds reported; callable from any thread.
     */
    public void resetDeviceStatus() {
        clear(mDevicePower);
        clear(mDeviceEqSetting);
        clear(mDeviceWorkMode);
        clear(mDeviceKeySettings);
    }

    /**
     * LiveData.setValue works only on the main thread, so from another thread the clear goes
     * through postValue and the null lands later on the main thread, after this call has returned.
     */
    private static void clear(MutableLiveData<?> data) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            data.setValue(null);
        } else {
            data.postValue(null);
        }
    }
}
