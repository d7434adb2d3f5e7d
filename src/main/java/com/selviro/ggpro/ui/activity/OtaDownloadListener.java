/*
 * Relays the firmware download's lifecycle to the OTA screen that created it. A progress dialog
 * shows at start. Once the file is written, its absolute path becomes the firmware path on the
 * screen's OTA manager. The dialog closes after 2 s and the upgrade starts at 2.3 s, so it begins
 * just after the dialog is gone. On error the partial file is deleted and a failed result is
 * shown.
 */
package com.selviro.ggpro.ui.activity;

import com.blankj.utilcode.util.LogUtils;
import com.hjq.http.listener.OnDownloadListener;
import com.selviro.ggpro.R;
import com.selviro.ggpro.other.DialogUtils;

import java.io.File;

class OtaDownloadListener implements OnDownloadListener {
    /**
     * Completion reads mOTAManager and mIUpgradeCallback straight from this activity, so both must
     * already be set when a download finishes.
     */
    final OtaJieLiActivity activity;
    OtaDownloadListener(OtaJieLiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart(File file) {
        activity.showDialog();
    }

    @Override
    public void onProgress(File file, int progress) {
        LogUtils.d("download otaFile...", progress);
    }

    @Override
    public void onComplete(File file) {
        activity.mOTAManager.getBluetoothOption().setFirmwareFilePath(file.getAbsolutePath());
        activity.postDelayed(() -> activity.hideDialog(), 2_000);

        activity.postDelayed(() -> {
            LogUtils.d("ota_log", "isReadyToUpdate", file.getAbsolutePath());
            activity.mOTAManager.startOTA(activity.mIUpgradeCallback);
        }, 2_300);
    }

    @Override
    public void onError(File file, Exception e) {
        activity.hideDialog();
        file.delete();

        activity.showUpdateResult(false);
        // The error dialog is posted 200 ms later, after the result layout has already switched to
        // its failed state.
        activity.postDelayed(() -> DialogUtils.showError(activity.getContext(), R.string.network_error_request_failed), 200);
    }

    @Override
    public void onEnd(File file) {
    }
}
