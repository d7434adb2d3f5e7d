// Stands in for the Bluetrum ABMate SDK's DeviceBeacon (not served). The layout is this
// replacement's own.
package com.bluetrum.devicemanager.models;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The beacon is the manufacturer data under id 47138 (0xB822) of the scan record:
 *   [0]      0xAB marker
 *   [1]      agent id
 *   [2..3]   brand id, big-endian
 *   [4]      product id (pid)
 *   [5]      ic type
 *   [6..9]   license, big-endian
 *   [10..15] classic address, first byte as written first ("12:34:..." -> 0x12 0x34 ...)
 *   [16]     flags: bit 0 classic link connected
 *   [17..]   device name, UTF-8, may be empty
 */
public class DeviceBeacon {

    public static final int MANUFACTURER_ID = 47138;
    static final byte MARKER = (byte) 0xAB;
    static final int LENGTH = 17;

    protected final byte[] mData;

    DeviceBeacon(byte[] data) {
        mData = data;
    }

    public static boolean isDeviceBeacon(byte[] data) {
        return data != null && data.length >= LENGTH && data[0] == MARKER;
    }

    /**
     * Earbuds are the only kind of device; null when the data is no beacon.
     */
    public static DeviceBeacon getDeviceBeacon(byte[] data) {
        return isDeviceBeacon(data) ? new EarbudsBeacon(data) : null;
    }

    public int getAgentId() {
        return mData[1] & 0xFF;
    }

    public int getBrandId() {
        return ((mData[2] & 0xFF) << 8) | (mData[3] & 0xFF);
    }

    public int getProductId() {
        return mData[4] & 0xFF;
    }

    public int getIcType() {
        return mData[5] & 0xFF;
    }

    public int getLicense() {
        return ((mData[6] & 0xFF) << 24) | ((mData[7] & 0xFF) << 16) | ((mData[8] & 0xFF) << 8) | (mData[9] & 0xFF);
    }

    /**
     * Scan record bytes (flags, then the beacon as manufacturer data) that advertise such earbuds;
     * for tests and runs, e.g. ScanRecord.parseFromBytes(advertisement(8, 0x0B, 0, ...)).
     */
    public static byte[] advertisement(int pid, int brandId, int agentId, int license, int icType,
                                       String btAddress, boolean connected, String name) {
        ByteArrayOutputStream beacon = new ByteArrayOutputStream();
        beacon.write(MARKER);
        beacon.write(agentId);
        beacon.write(brandId >> 8);
        beacon.write(brandId);
        beacon.write(pid);
        beacon.write(icType);
        beacon.write(license >> 24);
        beacon.write(license >> 16);
        beacon.write(license >> 8);
        beacon.write(license);
        for (String part : btAddress.split(":")) {
            beacon.write(Integer.parseInt(part, 16));
        }
        beacon.write(connected ? 1 : 0);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        beacon.write(nameBytes, 0, nameBytes.length);

        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        record.write(beacon.size() + 3);
        record.write(0xFF);
        record.write(MANUFACTURER_ID);
        record.write(MANUFACTURER_ID >> 8);
        record.write(beacon.toByteArray(), 0, beacon.size());
        return record.toByteArray();
    }
}
