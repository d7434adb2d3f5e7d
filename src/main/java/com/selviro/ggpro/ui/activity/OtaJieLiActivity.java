/*
 * Runs the firmware update screen for a two-sided device. It compares the installed version from
 * the intent with the offered one, then shows either an update prompt or a no-update notice.
 * Upgrading passes a chain of checks and a confirmation, then downloads the firmware through
 * OtaDownloadListener. That listener sets the file path on the shared OTAManager and starts the
 * upgrade, whose callback switches between the progress, result and prompt layouts. A success
 * returns to the main screen after 2 s; a failure offers a retry that reruns every check. The
 * manager is created in initData and released on cancel and in onDestroy.
 */
package com.selviro.ggpro.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.StringUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.model.HttpMethod;
import com.jieli.bluetooth.bean.device.DeviceInfo;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.tool.DeviceAddrManager;
import com.jieli.bluetooth.tool.DeviceStatusManager;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.selviro.ggpro.R;
import com.selviro.ggpro.aop.SingleClick;
import com.selviro.ggpro.app.AppActivity;
import com.selviro.ggpro.app.AppApplication;
import com.selviro.ggpro.http.api.OtaInfoApi;
import com.selviro.ggpro.other.AppConstant;
import com.selviro.ggpro.other.DialogUtils;
import com.selviro.ggpro.other.MyUtils;
import com.selviro.ggpro.other.sdk.SDKUtils;
import com.selviro.ggpro.other.sdk.jieli.OTAManager;

public final class OtaJieLiActivity extends AppActivity {

    /**
     * Writes the installed version under "name" and the offer under "data", the keys initData
     * reads back. otaInfo must not be null, since initData dereferences it at once.
     */
    public static void start(Context context, String currentVersionName, OtaInfoApi.Bean otaInfo) {
        Intent intent = new Intent(context, OtaJieLiActivity.class);
        intent.putExtra("name", currentVersionName);
        intent.putExtra("data", otaInfo);
        context.startActivity(intent);
    }
    
    /**
     * Bound once in initView. The four layout_ views are toggled to show the current stage:
     * checking, update offered, updating or result.
     */
    ImageView iv_headset;
    View layout_check_update;
    ImageView iv_loading;
    TextView tv_current_version;
    TextView tv_no_update;
    View layout_yes_update;
    TextView tv_yes_update;
    TextView tv_update_content;
    View layout_update_ing;
    TextView tv_update_progress;
    View layout_update_result;
    ImageView iv_update_result;
    TextView tv_update_result;
    TextView tv_current_version_result;
    Button btn_retry;

    @Override
    protected void initView() {
        iv_headset = findViewById(R.id.iv_headset);
        layout_check_update = findViewById(R.id.layout_check_update);
        iv_loading = findViewById(R.id.iv_loading);
        tv_current_version = findViewById(R.id.tv_current_version);
        tv_no_update = findViewById(R.id.tv_no_update);
        layout_yes_update = findViewById(R.id.layout_yes_update);
        tv_yes_update = findViewById(R.id.tv_yes_update);
        tv_update_content = findViewById(R.id.tv_update_content);
        layout_update_ing = findViewById(R.id.layout_update_ing);
        tv_update_progress = findViewById(R.id.tv_update_progress);
        layout_update_result = findViewById(R.id.layout_update_result);
        iv_update_result = findViewById(R.id.iv_update_result);
        tv_update_result = findViewById(R.id.tv_update_result);
        tv_current_version_result = findViewById(R.id.tv_current_version_result);
        btn_retry = findViewById(R.id.btn_retry);
        // btn_upgrade and btn_cancel are handled only by id in onClick and need no field.
        setOnClickListener(R.id.btn_upgrade, R.id.btn_cancel, R.id.btn_retry);
    }

    String currentVersionName;
    String newVersionName;
    OtaInfoApi.Bean otaInfo;

    @Override
    protected void initData() {
        currentVersionName = getString("name");
        otaInfo = (OtaInfoApi.Bean) getSerializable("data");
        newVersionName = otaInfo.getOta_version();
        iv_headset.setImageResource(MyUtils.getDeviceImage(SDKUtils.getInstance().getCurrentDevice()));
        if (!TextUtils.isEmpty(otaInfo.getOta_content())) {
            tv_update_content.setText(Html.fromHtml(otaInfo.getOta_content()));
        }
        // The manager is built before checkVersion can reveal the upgrade button, so it exists
        // before any click or download callback uses it.
        mDeviceAddrManager = DeviceAddrManager.getInstance();
        mOTAManager = new OTAManager(AppApplication.getInstance());
        checkVersion();
    }


    @SingleClick
    @Override
    public void onClick(View view) {
        // Retry takes the same path as upgrade, so a retry is refused under the same conditions as
        // a first attempt.
        switch (view.getId()) {
            case R.id.btn_upgrade:
                clickStartUpdate();
                break;
            case R.id.btn_cancel:
                clickCancelOTA();
                break;
            case R.id.btn_retry:
                retryUpdate();
                break;
        }
    }

    private void clickCancelOTA() {
        mOTAManager.release();
        finish();
    }

    private void checkVersion() {
        tv_current_version.setText(StringUtils.getString(R.string.firmware_upgrade_current_version_s, currentVersionName));
        LogUtils.d("currentVersionName=" + currentVersionName);
        // When checkVersionName returns true, the prompt with the upgrade button appears;
        // otherwise only the no-update text shows. The loading image is hidden in both cases.
        if (MyUtils.checkVersionName(currentVersionName, newVersionName)) {
            tv_yes_update.setText(StringUtils.getString(R.string.discover_new_version_s, newVersionName));
            layout_yes_update.setVisibility(View.VISIBLE);
        } else {
            tv_no_update.setVisibility(View.VISIBLE);
        }
        iv_loading.setVisibility(View.GONE);
    }

    private void clickStartUpdate() {
        // Each guard shows its own error and returns, so the confirmation dialog appears only when
        // all four checks pass.
        if (!SDKUtils.getInstance().getRCSPController().isDeviceConnected()) {
            DialogUtils.showError(getContext(), R.string.device_no_connect);
            return;
        }

        ADVInfoResponse advInfo = DeviceStatusManager.getInstance().getAdvInfo(SDKUtils.getInstance().getRCSPController().getUsingDevice());
        // A missing record, or a zero or negative quantity on either side, counts as a side not
        // connected. For example, left 1 and right 0 stops here.
        if (advInfo == null || advInfo.getLeftDeviceQuantity() <= 0 || advInfo.getRightDeviceQuantity() <= 0) {
            DialogUtils.showError(getContext(), R.string.ota_tws_no_connect);
            return;
        }

        // Either side below OTA_MIN_BATTERY_LIMIT blocks the upgrade, while a level equal to the
        // limit passes.
        if (SDKUtils.getInstance().getCurrentDevice().getLeftBattery() < AppConstant.Config.OTA_MIN_BATTERY_LIMIT
                || SDKUtils.getInstance().getCurrentDevice().getRightBattery() < AppConstant.Config.OTA_MIN_BATTERY_LIMIT) {
            DialogUtils.showError(getContext(), R.string.low_battery_hint);
            return;
        }

        if (MyUtils.checkMusicPlay(this) || MyUtils.checkIsCall(this)) {
            DialogUtils.showError(getContext(), R.string.ota_music_call_stop_action_hint);
            return;
        }

        DialogUtils.showConfirm(getContext(), R.string.firmware_upgrade, R.string.continue_, dialog -> {
            // With an empty download link, confirming does nothing further and no download starts.
            if (!TextUtils.isEmpty(otaInfo.getOta_file_link())) {
                // Every download targets the same OTA.ufw path under the app's ota data folder.
                // OtaDownloadListener later hands this path to the manager.
                String path = PathUtils.join(PathUtils.getAppDataPathExternalFirst(), "ota") + "/OTA.ufw";
                EasyHttp.download(this).method(HttpMethod.GET).file(path)
                        .url(otaInfo.getOta_file_link())
                        .listener(new OtaDownloadListener(this)).start();
            }
        });
    }

    private void initOtaFile() {
        String otaFilePath = PathUtils.join(PathUtils.getAppDataPathExternalFirst(), "ota");
        // 拷贝文件
        copyFileFromAssets = ResourceUtils.copyFileFromAssets("ota", otaFilePath);
        // 打印文件列表
        LogUtils.d("ota_log", "otaFilePath", FileUtils.listFilesInDir(otaFilePath));
        String path = otaFilePath + "/" + AppConstant.Config.getOtaFileName();
        // 设置文件路径
        mOTAManager.getBluetoothOption().setFirmwareFilePath(path);
    }


    /**
     * Passed to startOTA by OtaDownloadListener; each event maps to one of the layout helpers
     * below.
     */
    final IUpgradeCallback mIUpgradeCallback = new IUpgradeCallback() {
        @Override
        public void onStartOTA() {
            layout_update_result.setVisibility(View.GONE);
            layout_update_ing.setVisibility(View.VISIBLE);
            // Records the device's other-transport address before the upgrade proceeds (see
            // changeDeviceStatus).
            changeDeviceStatus();
            LogUtils.e("ota_log", "onStartOTA");
            onOtaStart();
        }

        @Override
        public void onNeedReconnect(String s, boolean b) {
            LogUtils.d("ota_log", "需要重连", s, b);
        }

        @Override
        public void onProgress(int type, float progress) {
            LogUtils.e("ota_log", "onProgress", type, progress);
            // 类型 0 的进度不显示
            if (type != 0) {
                onOtaProgress(progress);
            }
        }

        @Override
        public void onStopOTA() {
            LogUtils.e("ota_log", "onStopOTA：complete");
            //升级完成。
            onOtaStop();
        }

        @Override
        public void onCancelOTA() {
            LogUtils.e("ota_log", "onCancelOTA");
            //升级取消。
            onOtaCancel();
        }

        @Override
        public void onError(BaseError error) {
            //升级回调错误。
            JL_Log.e("ota_log", "onError," + error.toString());
            onOtaError();
        }
    };


    private DeviceAddrManager mDeviceAddrManager;
    OTAManager mOTAManager;

    boolean copyFileFromAssets;

    private void onOtaStart() {
        layout_check_update.setVisibility(View.GONE);
        layout_yes_update.setVisibility(View.GONE);
        layout_update_ing.setVisibility(View.VISIBLE);
    }

    private void onOtaProgress(float progress) {
        // Floors and caps the reported value. For example, 57.9 shows as 57% and 100.4 as 100%.
        int percent = (int) Math.floor(progress);
        if (percent > 100) {
            percent = 100;
        }
        tv_update_progress.setText(percent + "%");
    }

    private void onOtaStop() {
        showUpdateResult(true);
    }

    private void onOtaCancel() {
        cancelUpdate();
    }

    private void onOtaError() {
        showUpdateResult(false);

    }

    /**
     * Acts only for a connected device whose info exists and lacks double backup. Over BLE with
     * way 2, a valid EDR address from the device info is stored in DeviceAddrManager history under
     * type 1. Over a classic link with way 1, a BLE address is stored under type 0, taken from the
     * manager's own record first and falling back to the device info. An address that fails
     * checkBluetoothAddress is never stored.
     */
    private void changeDeviceStatus() {
        if (SDKUtils.getInstance().getRCSPController().isDeviceConnected()) {
            BluetoothDevice usingDevice = SDKUtils.getInstance().getRCSPController().getUsingDevice();
            DeviceInfo deviceInfo = SDKUtils.getInstance().getRCSPController().getDeviceInfo(usingDevice);
            if (deviceInfo != null && !deviceInfo.isSupportDoubleBackup()) {

                int singleBackupOtaWay = deviceInfo.getSingleBackupOtaWay();
                if (BluetoothUtil.isUseBle(SDKUtils.getInstance().getRCSPController().getBluetoothManager().getBluetoothOption(), usingDevice)) {
                    if (singleBackupOtaWay == 2 && BluetoothAdapter.checkBluetoothAddress(deviceInfo.getEdrAddr())) {
                        mDeviceAddrManager.updateHistoryBtDeviceInfo(usingDevice, 1, deviceInfo.getEdrAddr());
                    }
                } else {
                    if (singleBackupOtaWay == 1) {
                        String bleAddr = mDeviceAddrManager.getDeviceAddr(usingDevice.getAddress());
                        if (!BluetoothAdapter.checkBluetoothAddress(bleAddr)) {
                            bleAddr = deviceInfo.getBleAddr();
                        }
                        if (BluetoothAdapter.checkBluetoothAddress(bleAddr)) {
                            mDeviceAddrManager.updateHistoryBtDeviceInfo(usingDevice, 0, bleAddr);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns to the prompt with progress reset to 0%, so a later attempt starts from a clean
     * display. The result layout is left as it is until the next onStartOTA hides it.
     */
    private void cancelUpdate() {
        layout_update_ing.setVisibility(View.GONE);
        layout_check_update.setVisibility(View.VISIBLE);
        layout_yes_update.setVisibility(View.VISIBLE);
        tv_update_progress.setText("0%");
    }

    private void retryUpdate() {
        clickStartUpdate();
    }

    /**
     * Set only on a successful result and never cleared. It makes onBackPressed leave for the main
     * screen instead of just closing this one.
     */
    boolean isUpdateSucceed;

    final void showUpdateResult(boolean result) {
        layout_update_ing.setVisibility(View.GONE);
        layout_update_result.setVisibility(View.VISIBLE);
        // The shown version switches to newVersionName only on success; a failure keeps the
        // installed version.
        tv_current_version_result.setText(StringUtils.getString(R.string.firmware_upgrade_current_version_s, result ? newVersionName : currentVersionName));
        if (result) {
            isUpdateSucceed = true;
            iv_update_result.setImageResource(R.mipmap.ic_green_ok_max);
            tv_update_result.setText(R.string.update_success);
            btn_retry.setVisibility(View.GONE);
            // Leaves 2 s later through onBackPressed, which, with isUpdateSucceed set, finishes
            // every activity except MainActivity.
            postDelayed(() -> onBackPressed(), 2_000);
        } else {
            iv_update_result.setImageResource(R.mipmap.ic_red_warning_max);
            tv_update_result.setText(R.string.update_failed_try_again);
            btn_retry.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        if (isUpdateSucceed) {
            ActivityUtils.finishOtherActivities(MainActivity.class);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the manager created in initData when the screen is torn down.
        mOTAManager.release();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ota_activity;
    }
}
