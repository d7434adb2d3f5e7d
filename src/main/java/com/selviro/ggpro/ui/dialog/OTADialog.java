/*
 * Runs a firmware update dialog for a connected pair of earbuds. initOtaData compares the device
 * version with the server version and either prepares the firmware file and shows yes/no buttons,
 * or shows only a back button; the buttons have no click listeners until it runs. The yes button
 * runs a chain of checks and then starts the update, whose IUpgradeCallback drives the start,
 * progress and result views. State is shared through SDKUtils flags: isShowOTADialog is true while
 * the dialog is shown, and isDisconnectExitHome is cleared when the update starts and set back to
 * true on dismiss.
 */
package com.selviro.ggpro.ui.dialog;

import android.content.Context;
import android.view.Gravity;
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
import com.hjq.base.BaseDialog;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.tool.DeviceAddrManager;
import com.jieli.bluetooth.tool.DeviceStatusManager;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.selviro.ggpro.R;
import com.selviro.ggpro.aop.SingleClick;
import com.selviro.ggpro.app.AppApplication;
import com.selviro.ggpro.http.api.OtaInfoApi;
import com.selviro.ggpro.other.AppConstant;
import com.selviro.ggpro.other.DialogUtils;
import com.selviro.ggpro.other.MyUtils;
import com.selviro.ggpro.other.sdk.SDKUtils;
import com.selviro.ggpro.other.sdk.jieli.OTAManager;
import com.selviro.ggpro.ui.activity.MainActivity;

/**
 * @Description: 升级dialog
 */
public final class OTADialog {

    public static final class Builder extends BaseDialog.Builder<OTADialog.Builder>

    {

        ImageView iv_ota_image;

        TextView tv_ota_progress;
        TextView tv_ota_hint;

        TextView tv_ota_title;
        Button tv_confirm;

        TextView tv_cancel;
        private OTAManager mOTAManager;
        private DeviceAddrManager mDeviceAddrManager;
        String currentVersionName;
        OtaInfoApi.Bean otaInfo;

        /**
         * otaInfo must be non-null, because checkVersion reads its version right away.
         */
        public OTADialog.Builder initOtaData(String currentVersionName, OtaInfoApi.Bean otaInfo) {

            this.currentVersionName = currentVersionName;
            this.otaInfo = otaInfo;
            checkVersion();
            return this;
        }

        /**
         * Holds the outcome of the last finished update, written only by showOtaResult.
         */
        boolean mOtaResult;

        /**
         * The checks run in order and each failure shows an error dialog and returns: device
         * connection, presence of both earbuds, battery on each side, then music playback or an
         * active call.
         */
        @SingleClick
        private void clickStartUpdate() {
            //检查连接状态
            if (!SDKUtils.getInstance().getRCSPController().isDeviceConnected()) {

                DialogUtils.showError(getContext(), R.string.device_no_connect);
                return;
            }
            ADVInfoResponse advInfo = DeviceStatusManager.getInstance().getAdvInfo(SDKUtils.getInstance().getRCSPController().getUsingDevice());

            // A null advertising response is rejected too, so both left and right quantities must
            // be above zero.
            if (advInfo==null||advInfo.getLeftDeviceQuantity() <= 0 || advInfo.getRightDeviceQuantity() <= 0) {
                DialogUtils.showError(getContext(), R.string.ota_tws_no_connect);
                return;
            }

            // Either side below the minimum battery limit blocks the update; both must be at or
            // above it.
            if ((SDKUtils.getInstance().getCurrentDevice().getLeftBattery() < AppConstant.Config.OTA_MIN_BATTERY_LIMIT) || (SDKUtils.getInstance().getCurrentDevice().getRightBattery() < AppConstant.Config.OTA_MIN_BATTERY_LIMIT)) {
                DialogUtils.showError(getContext(), R.string.low_battery_hint);
                return;
            }

            if (MyUtils.checkMusicPlay(getContext()) || MyUtils.checkIsCall(getContext())) {
                DialogUtils.showError(getContext(), R.string.ota_music_call_stop_action_hint);
                return;
            }
            // The update starts 500 ms later through postDelayed, reporting to mIUpgradeCallback.
            postDelayed(() -> mOTAManager.startOTA(mIUpgradeCallback), 500);
        }

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.ota_dialog);
            setAnimStyle(BaseDialog.ANIM_IOS);
            setGravity(Gravity.CENTER);
            setCancelable(false);


            iv_ota_image = findViewById(R.id.iv_ota_image);
            tv_ota_progress = findViewById(R.id.tv_ota_progress);
            tv_ota_hint = findViewById(R.id.tv_ota_hint);
            tv_ota_title = findViewById(R.id.tv_ota_title);
            tv_confirm = findViewById(R.id.tv_confirm);
            tv_cancel = findViewById(R.id.tv_cancel);



            mDeviceAddrManager = DeviceAddrManager.getInstance();
            // Built on the application context.
            mOTAManager = new OTAManager(AppApplication.getInstance());

            // The dismiss listener resets both flags, so isDisconnectExitHome is true again after
            // the dialog closes, whether or not an update ran.
            addOnShowListener(dialog -> SDKUtils.getInstance().isShowOTADialog = true);
            addOnDismissListener(dialog -> {
                SDKUtils.getInstance().isDisconnectExitHome = true;
                SDKUtils.getInstance().isShowOTADialog = false;
            });

        }

        private void checkVersion() {
            LogUtils.d("checkVersion", currentVersionName, otaInfo.getOta_version());
            // When checkVersionName returns true, the firmware file is copied and its path set
            // before the yes/no buttons are offered; otherwise the only button is a back button
            // that dismisses.
            if (MyUtils.checkVersionName(currentVersionName, otaInfo.getOta_version())) {
                initOtaFile();
                tv_ota_hint.setText(StringUtils.getString(R.string.found_new_version, otaInfo.getOta_version()));
                tv_confirm.setText(R.string.yes);
                tv_confirm.setVisibility(View.VISIBLE);
                tv_cancel.setText(R.string.no);
                tv_cancel.setVisibility(View.VISIBLE);
                tv_confirm.setOnClickListener(view -> {
                    clickStartUpdate();
                });
                tv_cancel.setOnClickListener(view -> {
                    dismiss();//不升级
                });
            } else {
                tv_ota_hint.setText(R.string.no_new_version);//固件已是最新版本
                tv_confirm.setText(R.string.common_back);//返回
                tv_confirm.setVisibility(View.VISIBLE);
                tv_cancel.setVisibility(View.GONE);
                tv_confirm.setOnClickListener(view -> {
                    dismiss();//不升级
                });
            }
        }

        /**
         * 初始化OTA文件路径
         */
        private void initOtaFile() {
            // Assets under "ota" are copied into an "ota" folder in the app data path, external
            // storage first; the firmware path then points at the configured file name inside that
            // folder.
            String tempFilePath = PathUtils.join(PathUtils.getAppDataPathExternalFirst(), "ota");
            //从assets拷贝出来
            ResourceUtils.copyFileFromAssets("ota", tempFilePath);
            LogUtils.d("ota_log", "otaFilePath", FileUtils.listFilesInDir(tempFilePath));
            String otaFilePath = tempFilePath + "/" + AppConstant.Config.getOtaFileName();
            mOTAManager.getBluetoothOption().setFirmwareFilePath(otaFilePath);
        }

        private void onOtaStart() {
            iv_ota_image.setImageResource(R.mipmap.ic_ota_progress);
            // Resets the progress text to 0% and hides both buttons, leaving the dialog with no
            // button to close it while the update runs.
            onOtaProgress(0);
            tv_ota_progress.setVisibility(View.VISIBLE);
            tv_confirm.setVisibility(View.GONE);
            tv_cancel.setVisibility(View.GONE);
            tv_ota_hint.setText(R.string.update_ing_hint_1);
            SDKUtils.getInstance().isDisconnectExitHome = false;
        }

        private void onOtaProgress(int progress) {
            tv_ota_progress.setText(progress + "%");
        }

        private void showOtaResult(boolean result) {
            iv_ota_image.setImageResource(result ? R.mipmap.ic_ota_ok : R.mipmap.ic_ota_no);
            tv_ota_hint.setText(result ? R.string.update_success : R.string.update_failed_try_again);
            tv_confirm.setText(R.string.common_back);
            tv_confirm.setVisibility(View.VISIBLE);
            tv_confirm.setOnClickListener(view -> {
                // After success, or after a failure with the device disconnected, all activities
                // except MainActivity are finished; a failure while still connected only dismisses
                // the dialog.
                if (result || !SDKUtils.getInstance().isConnect()) {
                    ActivityUtils.finishOtherActivities(MainActivity.class);
                } else {
                    dismiss();
                }
            });
            tv_ota_progress.setVisibility(View.GONE);
            mOtaResult = result;
        }

        private final IUpgradeCallback mIUpgradeCallback = new IUpgradeCallback() {
            @Override
            public void onStartOTA() {
                LogUtils.e("ota_log", "onStartOTA");
                onOtaStart();
            }

            @Override
            public void onNeedReconnect(String btAddr, boolean needRemoveBond) {
                LogUtils.d("ota_log", "需要重连", btAddr, needRemoveBond);
            }

            @Override
            public void onProgress(int type, float progress) {
                LogUtils.e("ota_log", "onProgress", type, progress);
                // Progress events of type 0 are skipped; the others are floored and capped at 100,
                // so 99.7 shows 99% and 100.4 shows 100%.
                if (type != 0) {
                    int progressInt = (int) Math.floor(progress);
                    if (progressInt > 100) {
                        progressInt = 100;
                    }
                    onOtaProgress(progressInt);
                }
            }

            @Override
            public void onStopOTA() {
                LogUtils.e("ota_log", "onStopOTA：complete");
                // onStopOTA is treated as success, while cancel and error both show the failure
                // state.
                showOtaResult(true);
            }

            @Override
            public void onCancelOTA() {
                LogUtils.e("ota_log", "onCancelOTA");
                showOtaResult(false);
            }

            @Override
            public void onError(BaseError error) {
                LogUtils.e("ota_log", "onError," + error.toString());
                showOtaResult(false);
            }
        };

    }


}
