/*
 * Equalizer screen where the user picks a preset from a list, or one of two custom slots whose
 * gains are edited on a seekbar view. Choices go through switchPresetEQ or switchCustomEQ, which
 * update selection and then call setEQ to store the setting and send it through whichever of two
 * Bluetooth SDKs is active. EQ reports from the device call the same switch methods with updateEQ
 * false, so the UI follows the device without echoing back. customEqList must be loaded in
 * initData before any custom handler runs.
 */
package com.selviro.ggpro.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.bluetrum.devicemanager.DeviceCommManager;
import com.bluetrum.devicemanager.cmd.Request;
import com.bluetrum.devicemanager.cmd.request.EqRequest;
import com.bluetrum.devicemanager.models.RemoteEqSetting;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.device.eq.EqPresetInfo;
import com.jieli.bluetooth.interfaces.rcsp.callback.BTRcspEventCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.selviro.ggpro.R;
import com.selviro.ggpro.aop.SingleClick;
import com.selviro.ggpro.app.AppActivity;
import com.selviro.ggpro.other.AppConstant;
import com.selviro.ggpro.other.MyUtils;
import com.selviro.ggpro.other.bean.DeviceInfo;
import com.selviro.ggpro.other.bean.EqInfo;
import com.selviro.ggpro.other.db.DBUtils;
import com.selviro.ggpro.other.event.MessageEvent;
import com.selviro.ggpro.other.sdk.SDKUtils;
import com.selviro.ggpro.ui.adapter.EqualizerAdapter;
import com.selviro.ggpro.widget.EqSeekBarView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class EqualizerActivity extends AppActivity {

    /**
     * Mode sent for either custom slot; the slot itself travels separately as the custom index.
     */
    private static final int CUSTOM_EQ_MODE = 6;

    TextView tv_menu_preset;
    TextView tv_menu_custom;
    RecyclerView mRecyclerView;
    View layout_custom;
    EqSeekBarView eq_view;
    TextView tv_custom_1;
    TextView tv_custom_2;

    EqualizerAdapter mEqualizerAdapter;
    /**
     * Custom slots for the current device, where entry 0 belongs to tv_custom_1 and entry 1 to
     * tv_custom_2. The handlers change these entries in place and save them back.
     */
    List<EqInfo> customEqList;
    /** The pid 1 EQ callback registered by the latest preset tap. */
    BTRcspEventCallback mEqCallback;

    int currentSelectIndex;
    List<Float> currentValue;

    @Override
    protected int getLayoutId() {
        return R.layout.equalizer_activity;
    }

    @Override
    protected boolean isUseEventBus() {
        return true;
    }

    @Override
    protected void initView() {
        tv_menu_preset = findViewById(R.id.tv_menu_preset);
        tv_menu_custom = findViewById(R.id.tv_menu_custom);
        mRecyclerView = findViewById(R.id.recycler_view_preset);
        layout_custom = findViewById(R.id.layout_custom);
        eq_view = findViewById(R.id.eq_view);
        tv_custom_1 = findViewById(R.id.tv_custom_1);
        tv_custom_2 = findViewById(R.id.tv_custom_2);

        mEqualizerAdapter = new EqualizerAdapter(getContext());
        // A tapped row is both selected and sent, unlike device reports, which only select.
        mEqualizerAdapter.setOnItemClickListener((recyclerView, itemView, position) -> {
            switchPresetEQ(position, true);
        });
        mRecyclerView.setAdapter(mEqualizerAdapter);
        // Only the end of a drag sends anything, so a single drag produces one device write and
        // one save.
        eq_view.setOnListener(new EqSeekBarView.OnListener() {
            @Override
            public void onChange(List<Float> values) {
            }

            @Override
            public void onStop(List<Float> values) {
                // The selection state of the second custom button decides the slot: if it is
                // selected the gains go to slot 1, otherwise to slot 0. The list therefore needs
                // at least two entries.
                EqInfo eqInfo = customEqList.get(tv_custom_2.isSelected() ? 1 : 0);
                eqInfo.setValue(values);
                // The slot index comes from the stored entry, not from the button, so setEQ
                // records the entry's own index as the last custom position.
                setEQ(CUSTOM_EQ_MODE, values, eqInfo.getCustomIndex());
                DBUtils.saveEq(eqInfo);
            }
        });

        setOnClickListener(tv_menu_preset, tv_menu_custom, tv_custom_1, tv_custom_2);
    }

    @Override
    protected void initData() {
        // The device type chooses which preset list the adapter shows, and the device tag chooses
        // which custom slots are loaded.
        DeviceInfo deviceInfo = SDKUtils.getInstance().getCurrentDevice();
        // The device query starts before the adapter is filled.
        getEQSetting();
        mEqualizerAdapter.setData(AppConstant.PresetEQ.getList(deviceInfo.getDeviceType()));
        customEqList = DBUtils.getCustomEqList(deviceInfo.getTag());
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        // The menu buttons only switch panels, while the custom buttons also send the chosen slot.
        switch (v.getId()) {
            case R.id.tv_menu_preset:
                switchEqType(true);
                break;
            case R.id.tv_menu_custom:
                switchEqType(false);
                break;
            case R.id.tv_custom_1:
                switchCustomEQ(0, true);
                break;
            case R.id.tv_custom_2:
                switchCustomEQ(1, true);
                break;
        }
    }

    /**
     * Switching panels sends nothing; it only decides which panel is visible and whether the
     * seekbar can be dragged, enabled only for custom.
     */
    private void switchEqType(boolean isPreset) {
        tv_menu_preset.setSelected(isPreset);
        tv_menu_custom.setSelected(!isPreset);
        mRecyclerView.setVisibility(isPreset ? View.VISIBLE : View.GONE);
        layout_custom.setVisibility(isPreset ? View.GONE : View.VISIBLE);
        eq_view.setEnabled(!isPreset);
    }

    private void switchPresetEQ(int position, boolean updateEQ) {
        // Selecting a preset clears both custom buttons, which also makes a later seekbar stop
        // resolve to slot 0.
        mEqualizerAdapter.selectItem(position);
        tv_custom_1.setSelected(false);
        tv_custom_2.setSelected(false);
        eq_view.setEnabled(false);
        // With updateEQ false, as for a device report, only the selection changes.
        if (!updateEQ) {
            return;
        }

        // For pid 1 the row position alone is sent as the mode with no gains. For other devices
        // the row's stored gains go with it; tapping row 2 sends mode 2 plus that item's values.
        // The custom index passed here is ignored by setEQ because the mode is not the custom
        // mode.
        if (SDKUtils.getInstance().getCurrentDevice().getPid() == 1) {
            // The previous tap's callback is replaced, and the last one goes in onDestroy.
            SDKUtils.getInstance().getRCSPController().removeBTRcspEventCallback(mEqCallback);
            SDKUtils.getInstance().getRCSPController().addBTRcspEventCallback(mEqCallback = new BTRcspEventCallback() {
                @Override
                public void onEqPresetChange(BluetoothDevice device, EqPresetInfo presetInfo) {
                    // Both callbacks only log what the device reports back.
                    LogUtils.d("eq_callback", presetInfo.getEqInfos());
                }

                @Override
                public void onEqChange(BluetoothDevice device, com.jieli.bluetooth.bean.device.eq.EqInfo eqInfo) {
                    super.onEqChange(device, eqInfo);
                    LogUtils.d("eq_callback", eqInfo.getValue(), eqInfo.getMode(), position);
                }
            });
            setEQ(position, null, position);
        } else {
            EqInfo eqInfo = mEqualizerAdapter.getItem(position);
            setEQ(position, eqInfo.getValue(), position);
        }
    }

    private void switchCustomEQ(int position, boolean updateEQ) {
        // Passing -1 to the adapter clears the preset selection so that only the custom button
        // shows as active.
        mEqualizerAdapter.selectItem(-1);
        tv_custom_1.setSelected(position == 0);
        tv_custom_2.setSelected(position == 1);
        eq_view.setEnabled(true);
        if (!updateEQ) {
            return;
        }
        EqInfo eqInfo = customEqList.get(position);
        // The button position becomes the custom index, so setEQ stores 0 or 1 as the last custom
        // position.
        setEQ(CUSTOM_EQ_MODE, eqInfo.getValue(), position);
    }

    private void updateEQUI(int mode, int position, List<Float> value) {
    }

    /**
     * The mode, gains and, in custom mode, the slot are stored on the device record before
     * sending, so that a later custom-mode report can restore the same slot. If no record matches
     * the classic address, nothing is stored. Results from either SDK are only logged. If neither
     * SDK applies, the setting is only stored.
     */
    private void setEQ(int mode, List<Float> value, int customIndex) {
        LogUtils.d("eq_log", "setEQ", mode, value, customIndex);
        // The device record is looked up again by classic address rather than reusing the cached
        // current device, so the saved record is the one read back by the EQ report handler.
        DeviceInfo deviceInfo = DBUtils.getDevice(SDKUtils.getInstance().getCurrentDevice().getClassicsAddress());
        if (deviceInfo != null) {
            deviceInfo.setLastEqMode(mode);
            deviceInfo.setLastEqValue(value);
            if (mode == CUSTOM_EQ_MODE) {
                deviceInfo.setLastEqPosition(customIndex);
            }
            DBUtils.saveDevice(deviceInfo);
        }

        if (SDKUtils.getInstance().isJieLi()) {
            //JieLi
            com.jieli.bluetooth.bean.device.eq.EqInfo eqInfo = new com.jieli.bluetooth.bean.device.eq.EqInfo(mode, MyUtils.float2ByteArray(value));
            SDKUtils.getInstance().getRCSPController().configEqInfo(SDKUtils.getInstance().getRCSPController().getUsingDevice(), eqInfo, new OnRcspActionCallback<Boolean>() {
                @Override
                public void onSuccess(BluetoothDevice device, Boolean message) {
                    LogUtils.d("eq_log", "setEQ onSuccess", message);
                }

                @Override
                public void onError(BluetoothDevice device, BaseError error) {
                    LogUtils.e("eq_log", "setEQ onError", error);
                }
            });
        } else if (SDKUtils.getInstance().isLanXun()) {
            //LanXun
            EqRequest eqRequest = EqRequest.PresetEqRequest((byte) mode, MyUtils.float2ByteArray(value));
            SDKUtils.getInstance().getDeviceCommManager().sendRequest(eqRequest, new DeviceCommManager.RequestCallback() {
                @Override
                public void onComplete(Request request, Object data) {
                    LogUtils.d("eq_log", "setEQ onComplete", request.getPayload());
                }

                @Override
                public void onTimeout(Request request) {
                    LogUtils.d("eq_log", "setEQ onTimeout", request.getPayload());
                }
            });
        }
    }

    private void getEQSetting() {
        if (SDKUtils.getInstance().isJieLi()) {
            // The query's callback carries only a success flag, which is logged.
            SDKUtils.getInstance().getRCSPController().getEqInfo(SDKUtils.getInstance().getRCSPController().getUsingDevice(), new OnRcspActionCallback<Boolean>() {
                @Override
                public void onSuccess(BluetoothDevice device, Boolean message) {
                    LogUtils.d("eq_log", "getEQSetting", message);
                }

                @Override
                public void onError(BluetoothDevice device, BaseError error) {
                    LogUtils.d("eq_log", "getEQSetting", error);
                }
            });
        } else if (SDKUtils.getInstance().isLanXun()) {
            // The observer is bound to this activity's lifecycle, so LiveData stops delivering to
            // it when the screen is destroyed; null settings are skipped and the rest are only
            // logged.
            SDKUtils.getInstance().getDeviceCommManager().getDeviceEqSetting().observe(this, new Observer<RemoteEqSetting>() {
                @Override
                public void onChanged(RemoteEqSetting eqSetting) {
                    if (eqSetting != null) {
                        LogUtils.d("eq_log", "getDeviceEqSetting", "getMode=" + eqSetting.getMode(), "getCustomIndex=" + eqSetting.getCustomIndex(), eqSetting.getGains());
                    }
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // 1003: EQ info reported by the device
        if (event.type == 1003) {
            // A 1003 event must carry the JieLi EqInfo type, or this cast throws.
            com.jieli.bluetooth.bean.device.eq.EqInfo eqInfo = (com.jieli.bluetooth.bean.device.eq.EqInfo) event.data;
            if (eqInfo != null) {
                int mode = eqInfo.getMode();
                // Modes below the preset count select a preset row; anything else is treated as
                // custom. With five presets, modes 0–4 select a row and mode 6 opens the custom
                // panel.
                if (mode < mEqualizerAdapter.getCount()) {
                    switchEqType(true);
                    switchPresetEQ(mode, false);
                } else {
                    switchEqType(false);
                    DeviceInfo deviceInfo = DBUtils.getDevice(SDKUtils.getInstance().getCurrentDevice().getClassicsAddress());
                    // The slot comes from the last custom position saved by setEQ, or 0 if the
                    // device has no stored record.
                    switchCustomEQ(deviceInfo != null ? deviceInfo.getLastEqPosition() : 0, false);
                }
                // The reported gains are shown in both branches, so a preset report still fills
                // the disabled seekbar.
                eq_view.showData(MyUtils.byte2FloatList(eqInfo.getValue()));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The callback exists only after a pid-1 preset tap, hence the null check before removing
        // it.
        if (mEqCallback != null) {
            SDKUtils.getInstance().getRCSPController().removeBTRcspEventCallback(mEqCallback);
        }
        super.onDestroy();
    }
}
