// Stands in for the JieLi RCSP SDK's target info: firmware version, OTA way and addresses.
package com.jieli.bluetooth.bean.device;

public class DeviceInfo {
    private final String versionName;
    private final boolean supportDoubleBackup;
    private final int singleBackupOtaWay;
    private final String edrAddr;
    private final String bleAddr;

    public DeviceInfo(String versionName, boolean supportDoubleBackup, int singleBackupOtaWay, String edrAddr, String bleAddr) {
        this.versionName = versionName;
        this.supportDoubleBackup = supportDoubleBackup;
        this.singleBackupOtaWay = singleBackupOtaWay;
        this.edrAddr = edrAddr;
        this.bleAddr = bleAddr;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isSupportDoubleBackup() {
        return supportDoubleBackup;
    }

    // The way a single-backup update reconnects: 1 BLE, 2 classic (EDR).
    public int getSingleBackupOtaWay() {
        return singleBackupOtaWay;
    }

    public String getEdrAddr() {
        return edrAddr;
    }

    public String getBleAddr() {
        return bleAddr;
    }
}
