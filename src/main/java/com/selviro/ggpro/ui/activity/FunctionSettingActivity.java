/*
 * Shows a settings screen for connected earbuds, with switches for in-ear detection, game mode, a
 * device popup window, voice wake and charging-case wake, plus a firmware version row. Each switch
 * change goes out as a device command through SDKUtils, branching on whether the device is JieLi
 * or LanXun. The popup switch is the exception and only stores a local flag through MyUtils.
 * initData fills the switches, reads game mode and the firmware version, and for JieLi asks for a
 * status packet that updateUI parses from an EventBus event. The firmware version is cached in
 * currentVersionName and reused by the update dialog.
 */
package com.selviro.ggpro.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.bluetrum.devicemanager.cmd.request.WorkModeRequest;
import com.hjq.widget.view.SwitchButton;
import com.jieli.bluetooth.bean.device.DeviceInfo;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.selviro.ggpro.R;
import com.selviro.ggpro.aop.SingleClick;
import com.selviro.ggpro.app.AppActivity;
import com.selviro.ggpro.http.api.OtaInfoApi;
import com.selviro.ggpro.other.AppConstant;
import com.selviro.ggpro.other.DialogUtils;
import com.selviro.ggpro.other.MyUtils;
import com.selviro.ggpro.other.event.MessageEvent;
import com.selviro.ggpro.other.sdk.SDKUtils;
import com.selviro.ggpro.ui.dialog.OTADialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class FunctionSettingActivity extends AppActivity {

    TextView tv_ota_version;
    /**
     * Default target version. getOtaVersion overwrites it only for product ids it lists, so any
     * other id keeps this value.
     */
    String newVersionName = "v0.0.2";
    /**
     * Stays null until JL_getDeviceInfo succeeds. showUpdateDialog checks whether it is empty to
     * decide between fetching the version first and opening the dialog.
     */
    String currentVersionName;

    SwitchButton switch_enter_ear;
    SwitchButton switch_game_mode;
    SwitchButton switch_device_window;
    SwitchButton switch_voice_wake;
    SwitchButton switch_case_wake;

    @Override
    protected int getLayoutId() {
        return R.layout.function_setting_activity;
    }

    @Override
    protected boolean isUseEventBus() {
        return true;
    }

    @Override
    protected void initView() {
        tv_ota_version = findViewById(R.id.tv_ota_version);
        switch_enter_ear = findViewById(R.id.switch_enter_ear);
        switch_game_mode = findViewById(R.id.switch_game_mode);
        switch_device_window = findViewById(R.id.switch_device_window);
        switch_voice_wake = findViewById(R.id.switch_voice_wake);
        switch_case_wake = findViewById(R.id.switch_case_wake);

        setOnClickListener(R.id.layout_ota_update);

        // Command 6: in-ear detection
        switch_enter_ear.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (SDKUtils.getInstance().isJieLi()) {
                // The payload is one byte: 1 when checked, 0 when unchecked. LanXun devices are
                // sent nothing, but the listener still returns true.
                SDKUtils.getInstance().JL_sendCommand(AppConstant.BleProtocol.getCmd((byte) 6, (byte) 1, isChecked ? new Byte[]{(byte) 1} : new Byte[]{(byte) 0}), null);
            } else if (SDKUtils.getInstance().isLanXun()) {

            }

            return true;
        });

        switch_game_mode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (SDKUtils.getInstance().isJieLi()) {
                // JieLi encodes game mode as 2 for on and 1 for off under setting 5. getData reads
                // it back the same way, treating workModel 2 as game mode.
                SDKUtils.getInstance().JL_modifyDeviceSettingsInfo(5, new byte[]{(byte) (isChecked ? 2 : 1)}, null);
            } else if (SDKUtils.getInstance().isLanXun()) {
                // LanXun uses 1 for game mode and 0 otherwise, which matches the workMode == 1
                // check in getData.
                WorkModeRequest request = new WorkModeRequest(isChecked ? (byte) 1 : (byte) 0);
                SDKUtils.getInstance().getDeviceCommManager().sendRequest(request);
            }
            return true;
        });

        switch_device_window.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // No device command is sent here. The flag is read back by initData through
            // isDevicePopupWindow.
            MyUtils.setDevicePopupWindow(isChecked);
            return true;
        });

        // Command 4: voice wake
        switch_voice_wake.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (SDKUtils.getInstance().isJieLi()) {
                SDKUtils.getInstance().JL_sendCommand(AppConstant.BleProtocol.getCmd((byte) 4, (byte) 1, isChecked ? new Byte[]{(byte) 1} : new Byte[]{(byte) 0}), null);
            } else if (SDKUtils.getInstance().isLanXun()) {

            }

            return true;

        });

        // Command 5: charging case wake
        switch_case_wake.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (SDKUtils.getInstance().isJieLi()) {
                SDKUtils.getInstance().JL_sendCommand(AppConstant.BleProtocol.getCmd((byte) 5, (byte) 1, isChecked ? new Byte[]{(byte) 1} : new Byte[]{(byte) 0}), null);
            } else if (SDKUtils.getInstance().isLanXun()) {

            }
            return true;

        });

    }

    @SingleClick
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.layout_ota_update) {
            showUpdateDialog();
        }
    }

    @Override
    protected void initData() {
        // Fills the popup switch from the stored flag before any device query runs.
        switch_device_window.setChecked(MyUtils.isDevicePopupWindow(), false);
        getData();
        // Passing false fills the version row without opening the update dialog.
        getOtaVersion(false);

        if (SDKUtils.getInstance().isJieLi()) {
            // Sends command 0 with a second byte of 0 and no payload. updateUI reads event 1007
            // packets whose first byte is 0.
            SDKUtils.getInstance().JL_sendCommand(AppConstant.BleProtocol.getCmd((byte) 0, (byte) 0), null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

        // Event 1006 re-reads game mode, and event 1007 carries a raw byte array for updateUI. Any
        // other type is ignored.
        switch (event.type) {
            case 1006:
                getData();
                break;
            case 1007:
                updateUI((byte[]) event.data);
                break;
        }
    }

    private void updateUI(byte[] data) {
        // At least 8 bytes are needed because index 7 is read, so shorter packets are dropped.
        // Only packets whose first byte is 0 are applied.
        if (data.length > 7) {
            if (data[0] == 0) {
                // Byte 7 maps to in-ear (command 6), byte 6 to case wake (command 5) and byte 5 to
                // voice wake (command 4). For example, bytes 5 to 7 of 1, 0, 1 turn voice wake on,
                // case wake off and in-ear on.
                switch_enter_ear.setChecked(data[7] == 1, false);
                switch_case_wake.setChecked(data[6] == 1, false);
                switch_voice_wake.setChecked(data[5] == 1, false);
            }

        }
    }

    private void getData() {

        if (SDKUtils.instance.isLanXun()) {
            // The observer is bound to this activity's lifecycle, and null work modes are skipped.
            // Every call, including each 1006 event, registers another observer.
            SDKUtils.getInstance().getDeviceCommManager().getDeviceWorkMode().observe(this, workMode -> {
                if (workMode!=null){
                    LogUtils.d("function_log", " isGameMode", workMode == 1, workMode);
                    switch_game_mode.setChecked(workMode == 1, false);
                }
            });
        } else if (SDKUtils.getInstance().isJieLi()) {
            SDKUtils.getInstance().JL_updateDeviceSettingInfo(new SDKUtils.DataListener<ADVInfoResponse>() {
                @Override
                public void onSuccess(ADVInfoResponse data) {
                    // onError is empty, so on failure the switch keeps its current state.
                    switch_game_mode.setChecked(data.getWorkModel() == 2, false);
                }

                @Override
                public void onError(String msg) {
                }
            });
        }


    }

    private void getOtaVersion(boolean isShowDialog) {
        // Target firmware version per product id
        switch (SDKUtils.getInstance().getCurrentDevice().getPid()) {
            case 1:
                newVersionName = "v1.1.0";
                break;
            case 2:
                newVersionName = "v0.0.8";
                break;
            case 3:
                newVersionName = "v1.0.1";
                break;
            case 4:
                newVersionName = "v0.0.0";
                break;
            case 6:
                newVersionName = "v1.0.3";
                break;
        }

        // Only JieLi devices report a version. For LanXun, currentVersionName stays null, so
        // showUpdateDialog keeps calling this method and the dialog never opens.
        if (SDKUtils.getInstance().isJieLi()) {
            SDKUtils.getInstance().JL_getDeviceInfo(new SDKUtils.DataListener<DeviceInfo>() {
                @Override
                public void onSuccess(DeviceInfo data) {

                    currentVersionName = data.getVersionName();

                    LogUtils.d("currentVersionName", currentVersionName);
                    if (!TextUtils.isEmpty(currentVersionName)) {
                        currentVersionName = currentVersionName.replace("V_0.", "v");
                    }

                    tv_ota_version.setText(currentVersionName);

                    // The flag is true only when this is called from showUpdateDialog, so the
                    // dialog opens once the version is known.
                    if (isShowDialog)
                        showUpdateDialog();
                }

                @Override
                public void onError(String msg) {
                    DialogUtils.showError(getContext(), R.string.get_ota_version_error);
                }
            });
        }
    }

    private void showUpdateDialog() {

        // If the version is unknown, this fetches it and comes back through the isShowDialog flag.
        // Otherwise it passes the current and target versions to OTADialog, leaving the other two
        // Bean fields empty.
        if (TextUtils.isEmpty(currentVersionName))
            getOtaVersion(true);
        else
            new OTADialog.Builder(getContext())

                    .initOtaData(currentVersionName, new OtaInfoApi.Bean(newVersionName, "", ""))
                    .show();

    }
}
