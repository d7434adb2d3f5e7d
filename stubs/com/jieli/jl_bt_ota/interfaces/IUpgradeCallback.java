// Stands in for the JieLi OTA SDK's upgrade listener.
package com.jieli.jl_bt_ota.interfaces;

import com.jieli.jl_bt_ota.model.base.BaseError;

public interface IUpgradeCallback {
    void onStartOTA();

    void onNeedReconnect(String btAddr, boolean needRemoveBond);

    // Type 1: percent of the firmware sent.
    void onProgress(int type, float progress);

    void onStopOTA();

    void onCancelOTA();

    void onError(BaseError error);
}
