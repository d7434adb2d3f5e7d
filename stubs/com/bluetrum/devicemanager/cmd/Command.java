// Stands in for the frame format of the Bluetrum ABMate SDK (not served); the format is this
// replacement's own.
package com.bluetrum.devicemanager.cmd;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Frame: [type][seq][command][length][payload: length bytes].
 * Type 1 request (app to earbuds), 2 response (the request's seq), 3 notification (seq 0).
 * A response to a setting carries [status] (0 = done). Device info (response to
 * COMMAND_DEVICE_INFO and notifications) is a list of [info type][length][value]:
 * INFO_MTU: max packet size, 2 bytes big-endian.
 * INFO_POWER: left, right, case; each bit 7 charging, bits 0-6 level 0-100.
 * INFO_EQ: [mode][custom index][gain per band, signed].
 * INFO_WORK_MODE: [mode] 0 normal, 1 game.
 * INFO_KEY_SETTINGS: [key][function] pairs; keys 1/2 left/right single tap, 3/4 double tap,
 * 5/6 triple tap, 7/8 long press.
 */
public final class Command {

    public static final byte TYPE_REQUEST = 1;
    public static final byte TYPE_RESPONSE = 2;
    public static final byte TYPE_NOTIFY = 3;

    public static final byte COMMAND_DEVICE_INFO = 0x01;
    public static final byte COMMAND_EQ = 0x20;
    public static final byte COMMAND_KEY = 0x21;
    public static final byte COMMAND_WORK_MODE = 0x22;

    public static final byte INFO_MTU = -1;
    public static final byte INFO_POWER = 1;
    public static final byte INFO_EQ = 2;
    public static final byte INFO_WORK_MODE = 3;
    public static final byte INFO_KEY_SETTINGS = 4;

    public static final byte STATUS_OK = 0;
    public static final byte STATUS_INVALID = 1;
    public static final byte STATUS_UNSUPPORTED = 2;

    public static final int HEADER_LENGTH = 4;

    private Command() {
    }

    public static byte[] frame(byte type, byte seq, byte command, byte[] payload) {
        byte[] frame = new byte[HEADER_LENGTH + payload.length];
        frame[0] = type;
        frame[1] = seq;
        frame[2] = command;
        frame[3] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, HEADER_LENGTH, payload.length);
        return frame;
    }

    public static byte[] payloadOf(byte[] frame) {
        return Arrays.copyOfRange(frame, HEADER_LENGTH, frame.length);
    }

    /**
     * Joins packets into whole frames.
     */
    public static final class FrameBuffer {

        private final ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();

        /**
         * Adds received bytes and returns the frames now complete; a partial frame is kept.
         */
        public synchronized List<byte[]> feed(byte[] data) {
            mBuffer.write(data, 0, data.length);
            byte[] bytes = mBuffer.toByteArray();
            List<byte[]> frames = new ArrayList<>();
            int offset = 0;
            while (bytes.length - offset >= HEADER_LENGTH) {
                int end = offset + HEADER_LENGTH + (bytes[offset + 3] & 0xFF);
                if (end > bytes.length) {
                    break;
                }
                frames.add(Arrays.copyOfRange(bytes, offset, end));
                offset = end;
            }
            mBuffer.reset();
            mBuffer.write(bytes, offset, bytes.length - offset);
            return frames;
        }

        public synchronized void clear() {
            mBuffer.reset();
        }
    }
}
