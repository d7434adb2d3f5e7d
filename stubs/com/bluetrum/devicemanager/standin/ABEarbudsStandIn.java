// Stands in for a pair of Bluetrum earbuds (pid 0x08) at the other end of the ABMate link; no
// radio exists under Robolectric.
package com.bluetrum.devicemanager.standin;

import com.bluetrum.devicemanager.cmd.Command;
import com.bluetrum.devicemanager.models.ABDevice;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * One pair of earbuds, reached by ABDevice.connect() at its BLE address. Tests and runs create it,
 * set the fields and call notifyInfo to report a change:
 * <pre>
 * ABEarbudsStandIn earbuds = ABEarbudsStandIn.create("C0:00:00:00:00:08");
 * earbuds.leftLevel = 50;
 * earbuds.notifyInfo(Command.INFO_POWER);
 * </pre>
 * It answers request frames (see Command), applies settings and then notifies the changed info.
 */
public class ABEarbudsStandIn {

    private static final Map<String, ABEarbudsStandIn> REGISTRY = new ConcurrentHashMap<>();

    public final String bleAddress;
    /** What startAuth gets. */
    public volatile boolean authResult = true;
    public volatile int maxPacketSize = 180;
    public volatile int leftLevel = 80;
    public volatile int rightLevel = 80;
    public volatile int caseLevel = 60;
    public volatile boolean leftCharging;
    public volatile boolean rightCharging;
    public volatile boolean caseCharging;
    public volatile byte eqMode;
    public volatile byte eqCustomIndex;
    public volatile byte[] eqGains = new byte[10];
    /** 0 normal, 1 game. */
    public volatile byte workMode;
    /** Key 1-8 (odd left, even right: single, double, triple tap, long press) to function. */
    public final Map<Integer, Integer> keySettings = new ConcurrentSkipListMap<>();

    private final Command.FrameBuffer mFrameBuffer = new Command.FrameBuffer();
    private volatile ABDevice mDevice;

    private ABEarbudsStandIn(String bleAddress) {
        this.bleAddress = bleAddress;
        int[] functions = {7, 7, 3, 4, 2, 2, 8, 8};
        for (int key = 1; key <= 8; key++) {
            keySettings.put(key, functions[key - 1]);
        }
    }

    /**
     * New earbuds at this BLE address, replacing any earlier ones.
     */
    public static ABEarbudsStandIn create(String bleAddress) {
        ABEarbudsStandIn earbuds = new ABEarbudsStandIn(bleAddress.toUpperCase(Locale.US));
        REGISTRY.put(earbuds.bleAddress, earbuds);
        return earbuds;
    }

    public static ABEarbudsStandIn get(String bleAddress) {
        return REGISTRY.get(bleAddress.toUpperCase(Locale.US));
    }

    public static void clear() {
        REGISTRY.clear();
    }

    public boolean isConnected() {
        return mDevice != null;
    }

    /**
     * The link from ABDevice.connect().
     */
    public void attach(ABDevice device) {
        mFrameBuffer.clear();
        mDevice = device;
    }

    public void detach(ABDevice device) {
        if (mDevice == device) {
            mDevice = null;
        }
    }

    public boolean authenticate() {
        return authResult;
    }

    /**
     * The earbuds drop the link (switched off, out of range).
     */
    public void disconnect() {
        ABDevice device = mDevice;
        mDevice = null;
        if (device != null) {
            device.linkLost();
        }
    }

    /**
     * Sends the current values of these info types (Command.INFO_*).
     */
    public void notifyInfo(byte... infoTypes) {
        send(Command.TYPE_NOTIFY, (byte) 0, Command.COMMAND_DEVICE_INFO, info(infoTypes));
    }

    /**
     * Bytes the app wrote.
     */
    public void receive(byte[] data) {
        for (byte[] frame : mFrameBuffer.feed(data)) {
            if (frame[0] == Command.TYPE_REQUEST) {
                handleRequest(frame[1], frame[2], Command.payloadOf(frame));
            }
        }
    }

    private void handleRequest(byte seq, byte command, byte[] payload) {
        byte status = Command.STATUS_OK;
        byte changed = 0;
        switch (command) {
            case Command.COMMAND_DEVICE_INFO:
                send(Command.TYPE_RESPONSE, seq, command, info(payload));
                return;
            case Command.COMMAND_EQ:
                eqMode = payload[0];
                eqGains = Arrays.copyOfRange(payload, 1, payload.length);
                changed = Command.INFO_EQ;
                break;
            case Command.COMMAND_KEY:
                if (payload[0] >= 1 && payload[0] <= 8) {
                    keySettings.put((int) payload[0], payload[1] & 0xFF);
                    changed = Command.INFO_KEY_SETTINGS;
                } else {
                    status = Command.STATUS_INVALID;
                }
                break;
            case Command.COMMAND_WORK_MODE:
                if (payload[0] == 0 || payload[0] == 1) {
                    workMode = payload[0];
                    changed = Command.INFO_WORK_MODE;
                } else {
                    status = Command.STATUS_INVALID;
                }
                break;
            default:
                status = Command.STATUS_UNSUPPORTED;
        }
        send(Command.TYPE_RESPONSE, seq, command, new byte[]{status});
        if (changed != 0) {
            notifyInfo(changed);
        }
    }

    private byte[] info(byte[] infoTypes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte infoType : infoTypes) {
            byte[] value = value(infoType);
            if (value != null) {
                out.write(infoType);
                out.write(value.length);
                out.write(value, 0, value.length);
            }
        }
        return out.toByteArray();
    }

    private byte[] value(byte infoType) {
        switch (infoType) {
            case Command.INFO_MTU:
                return new byte[]{(byte) (maxPacketSize >> 8), (byte) maxPacketSize};
            case Command.INFO_POWER:
                return new byte[]{power(leftLevel, leftCharging), power(rightLevel, rightCharging), power(caseLevel, caseCharging)};
            case Command.INFO_EQ:
                byte[] gains = eqGains;
                byte[] eq = new byte[2 + gains.length];
                eq[0] = eqMode;
                eq[1] = eqCustomIndex;
                System.arraycopy(gains, 0, eq, 2, gains.length);
                return eq;
            case Command.INFO_WORK_MODE:
                return new byte[]{workMode};
            case Command.INFO_KEY_SETTINGS:
                ByteArrayOutputStream keys = new ByteArrayOutputStream();
                for (Map.Entry<Integer, Integer> entry : keySettings.entrySet()) {
                    keys.write(entry.getKey());
                    keys.write(entry.getValue());
                }
                return keys.toByteArray();
            default:
                return null;
        }
    }

    private static byte power(int level, boolean charging) {
        return (byte) ((level & 0x7F) | (charging ? 0x80 : 0));
    }

    private void send(byte type, byte seq, byte command, byte[] payload) {
        ABDevice device = mDevice;
        if (device != null) {
            device.receiveData(Command.frame(type, seq, command, payload));
        }
    }
}
