// Stands in for the JieLi OTA SDK's upgrade options: the firmware file.
package com.jieli.jl_bt_ota.model;

public class OtaOption {
    private String firmwareFilePath;

    public String getFirmwareFilePath() {
        return firmwareFilePath;
    }

    public void setFirmwareFilePath(String firmwareFilePath) {
        this.firmwareFilePath = firmwareFilePath;
    }
}
