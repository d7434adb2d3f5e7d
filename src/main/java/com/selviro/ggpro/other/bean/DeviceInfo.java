/*
 * Holds one saved device plus its live state. DeviceInfoDao builds it through the
 * seventeen-argument constructor when it reads a row, and reads it back through the getters when
 * it binds an insert or update. The DAO never sets or reads the unsaved fields, so a freshly
 * loaded object has them at 0, false or null until the connection code fills them.
 */
package com.selviro.ggpro.other.bean;

import android.bluetooth.BluetoothDevice;

import com.bluetrum.devicemanager.models.ABDevice;

import java.util.List;

/**
 * A pair of earbuds. The fields read back by DeviceInfoDao's constructor call are saved; the
 * connection state, batteries, noise mode, rssi and the link objects live only in memory.
 */
public class DeviceInfo {

    /**
     * Null until the first insert; DeviceInfoDao.updateKeyAfterInsert then sets it to the new row
     * id, and hasKey tests it to tell saved objects from new ones.
     */
    private Long id;
    /** The account the device is saved under. Email and classicsAddress together are unique. */
    private String email;
    /**
     * Also returned by getTag, so it keys the device's EQ slots as well as its saved row.
     */
    private String classicsAddress;
    private String bleAddress;
    private String bleName;
    /**
     * This int and the seven fields after it are stored in NOT NULL INTEGER columns, so they
     * always read back as numbers, 0 when never set.
     */
    private int bid;
    private int pid;
    private int license;
    private int icType;
    private int deviceType;
    private long lastConnectTime;
    private int lastEqMode;
    private int lastEqPosition;
    /**
     * Saved as one text column through EqValueConverter; a null list leaves the column NULL and
     * reads back as null.
     */
    private List<Float> lastEqValue;
    /** The place and position recorded by LocationUtils, as text. */
    private String location;
    /**
     * Held as strings, not numbers, both here and in their TEXT columns.
     */
    private String longitude;
    private String latitude;

    // Not saved.
    private int rssi;
    /**
     * Set only by the connection code; reloading this same object through DeviceInfoDao.readEntity
     * leaves it and the other unsaved fields as they were.
     */
    private boolean connect;
    private boolean btConnect;
    private boolean firstDenoiseBool;
    private int noiseMode;
    private int leftBattery;
    private int rightBattery;
    private int caseBattery;
    private boolean isLeftCharging;
    private boolean isRightCharging;
    private boolean isCaseCharging;
    /**
     * The Android handle for the link, not saved; it is null after a load until it is set again.
     */
    private BluetoothDevice bluetoothDevice;
    /** The Bluetrum link for pid 0x08 devices. */
    public ABDevice abDevice;

    /**
     * All fields start at null, 0 or false; with id null, the first insert makes a new row.
     */
    public DeviceInfo() {
    }

    /**
     * The arguments follow the column order 0 to 16 that DeviceInfoDao.readEntity passes; the
     * unsaved fields keep their defaults.
     */
    public DeviceInfo(Long id, String email, String classicsAddress, String bleAddress, String bleName,
            int bid, int pid, int license, int icType, int deviceType, long lastConnectTime,
            int lastEqMode, int lastEqPosition, List<Float> lastEqValue, String location,
            String longitude, String latitude) {
        this.id = id;
        this.email = email;
        this.classicsAddress = classicsAddress;
        this.bleAddress = bleAddress;
        this.bleName = bleName;
        this.bid = bid;
        this.pid = pid;
        this.license = license;
        this.icType = icType;
        this.deviceType = deviceType;
        this.lastConnectTime = lastConnectTime;
        this.lastEqMode = lastEqMode;
        this.lastEqPosition = lastEqPosition;
        this.lastEqValue = lastEqValue;
        this.location = location;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /** The deviceTag of this device's custom EQ slots in EQ_INFO. */
    public String getTag() {
        // The same value as getClassicsAddress, so changing the classic address also changes which
        // EQ_INFO slots belong to this device; null when no address is set.
        return classicsAddress;
    }

    public Long getId() {
        return this.id;
    }

    /**
     * Setting an id before insertOrReplace targets that row, while a plain insert with an id
     * already in use fails on the primary key.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getClassicsAddress() {
        return this.classicsAddress;
    }

    public void setClassicsAddress(String classicsAddress) {
        this.classicsAddress = classicsAddress;
    }

    public String getBleAddress() {
        return this.bleAddress;
    }

    public void setBleAddress(String bleAddress) {
        this.bleAddress = bleAddress;
    }

    public String getBleName() {
        return this.bleName;
    }

    public void setBleName(String bleName) {
        this.bleName = bleName;
    }

    public int getBid() {
        return this.bid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public int getPid() {
        return this.pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getLicense() {
        return this.license;
    }

    public void setLicense(int license) {
        this.license = license;
    }

    public int getIcType() {
        return this.icType;
    }

    public void setIcType(int icType) {
        this.icType = icType;
    }

    public int getDeviceType() {
        return this.deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public long getLastConnectTime() {
        return this.lastConnectTime;
    }

    public void setLastConnectTime(long lastConnectTime) {
        this.lastConnectTime = lastConnectTime;
    }

    public int getLastEqMode() {
        return this.lastEqMode;
    }

    public void setLastEqMode(int lastEqMode) {
        this.lastEqMode = lastEqMode;
    }

    public int getLastEqPosition() {
        return this.lastEqPosition;
    }

    public void setLastEqPosition(int lastEqPosition) {
        this.lastEqPosition = lastEqPosition;
    }

    public List<Float> getLastEqValue() {
        return this.lastEqValue;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show here and are
     * written on the next save.
     */
    public void setLastEqValue(List<Float> lastEqValue) {
        this.lastEqValue = lastEqValue;
    }

    public String getLocation() {
        return this.location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLongitude() {
        return this.longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return this.latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }

    /** Whether the beacon said the classic link to the phone is up. */
    public boolean isBtConnect() {
        return btConnect;
    }

    public void setBtConnect(boolean btConnect) {
        this.btConnect = btConnect;
    }

    public boolean isFirstDenoiseBool() {
        return firstDenoiseBool;
    }

    public void setFirstDenoiseBool(boolean firstDenoiseBool) {
        this.firstDenoiseBool = firstDenoiseBool;
    }

    public int getNoiseMode() {
        return noiseMode;
    }

    public void setNoiseMode(int noiseMode) {
        this.noiseMode = noiseMode;
    }

    public int getLeftBattery() {
        return leftBattery;
    }

    public void setLeftBattery(int leftBattery) {
        this.leftBattery = leftBattery;
    }

    public int getRightBattery() {
        return rightBattery;
    }

    public void setRightBattery(int rightBattery) {
        this.rightBattery = rightBattery;
    }

    public int getCaseBattery() {
        return caseBattery;
    }

    public void setCaseBattery(int caseBattery) {
        this.caseBattery = caseBattery;
    }

    public boolean getIsLeftCharging() {
        return isLeftCharging;
    }

    public void setIsLeftCharging(boolean isLeftCharging) {
        this.isLeftCharging = isLeftCharging;
    }

    public boolean getIsRightCharging() {
        return isRightCharging;
    }

    public void setIsRightCharging(boolean isRightCharging) {
        this.isRightCharging = isRightCharging;
    }

    public boolean getIsCaseCharging() {
        return isCaseCharging;
    }

    public void setIsCaseCharging(boolean isCaseCharging) {
        this.isCaseCharging = isCaseCharging;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }
}
