// Stands in for the Bluetrum ABMate SDK's DeviceCommManager (not served).
package com.bluetrum.devicemanager;

import android.os.Handler;
import android.os.Looper;

import com.bluetrum.devicemanager.cmd.Command;
import com.bluetrum.devicemanager.cmd.Request;
import com.bluetrum.devicemanager.cmd.payloadhandler.PayloadHandler;
import com.bluetrum.utils.ThreadUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends requests as frames (see Command) through the comm delegate, split to the max packet size;
 * joins incoming data into frames, matches responses to requests and hands device info to the
 * registered callbacks. Callbacks run on the main thread.
 */
public class DeviceCommManager {

    /**
     * Writes bytes to the device.
     */
    public interface CommDelegate {

        void sendData(byte[] data);
    }

    /**
     * A response with a non-zero status.
     */
    public interface ResponseErrorHandler {

        void onError(byte status);
    }

    public interface RequestCallback {

        /**
         * data: Boolean, true when the earbuds reported success.
         */
        void onComplete(Request request, Object data);

        void onTimeout(Request request);
    }

    public interface DeviceInfoCallback<T> {

        void onReceive(T value);
    }

    private static final long REQUEST_TIMEOUT = 3000;
    private static final int DEFAULT_PACKET_SIZE = 20;

    private final Handler mHandler = ThreadUtils.getUiThreadHandler();
    private final Command.FrameBuffer mFrameBuffer = new Command.FrameBuffer();
    private final Map<Byte, Pending> mPending = new HashMap<>();
    private final Map<Byte, InfoCallback<?>> mInfoCallbacks = new HashMap<>();
    private CommDelegate mCommDelegate;
    private volatile ResponseErrorHandler mResponseErrorHandler;
    private int mMaxPacketSize = DEFAULT_PACKET_SIZE;
    private byte mSeq;

    public synchronized void setCommDelegate(CommDelegate delegate) {
        mCommDelegate = delegate;
    }

    public synchronized void setResponseErrorHandler(ResponseErrorHandler handler) {
        mResponseErrorHandler = handler;
    }

    public synchronized void setMaxPacketSize(int maxPacketSize) {
        mMaxPacketSize = maxPacketSize;
    }

    public void sendRequest(Request request) {
        sendRequest(request, null);
    }

    /**
     * Without a response within REQUEST_TIMEOUT the callback gets onTimeout.
     */
    public void sendRequest(Request request, RequestCallback callback) {
        byte seq;
        CommDelegate delegate;
        int packetSize;
        synchronized (this) {
            mSeq = (byte) (mSeq == -1 ? 1 : mSeq + 1); // seq 0 is for notifications
            seq = mSeq;
            if (callback != null) {
                Pending pending = new Pending(seq, request, callback);
                mPending.put(seq, pending);
                mHandler.postDelayed(pending, REQUEST_TIMEOUT);
            }
            delegate = mCommDelegate;
            packetSize = mMaxPacketSize;
        }
        if (delegate == null) {
            return;
        }
        byte[] frame = Command.frame(Command.TYPE_REQUEST, seq, request.getCommand(), request.getPayload());
        for (int i = 0; i < frame.length; i += packetSize) {
            delegate.sendData(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + packetSize)));
        }
    }

    /**
     * Data received from the device.
     */
    public void handleData(byte[] data) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(() -> handleData(data));
            return;
        }
        List<byte[]> frames = mFrameBuffer.feed(data);
        for (byte[] frame : frames) {
            handleFrame(frame[0], frame[1], frame[2], Command.payloadOf(frame));
        }
    }

    /**
     * The callback replaces an earlier one for the same info type; handlerClass parses the value.
     */
    public synchronized <T> void registerDeviceInfoCallback(byte infoType, Class<? extends PayloadHandler<T>> handlerClass,
                                                            DeviceInfoCallback<T> callback) {
        try {
            mInfoCallbacks.put(infoType, new InfoCallback<>(handlerClass.getDeclaredConstructor().newInstance(), callback));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized void unregisterDeviceInfoCallback(byte infoType) {
        mInfoCallbacks.remove(infoType);
    }

    /**
     * Drops pending requests and partial data, and goes back to the default packet size.
     */
    public synchronized void reset() {
        for (Pending pending : mPending.values()) {
            mHandler.removeCallbacks(pending);
        }
        mPending.clear();
        mFrameBuffer.clear();
        mMaxPacketSize = DEFAULT_PACKET_SIZE;
        mSeq = 0;
    }

    private void handleFrame(byte type, byte seq, byte command, byte[] payload) {
        boolean success = true;
        if (command == Command.COMMAND_DEVICE_INFO) {
            handleDeviceInfo(payload);
        } else if (type == Command.TYPE_RESPONSE) {
            success = payload.length > 0 && payload[0] == Command.STATUS_OK;
            ResponseErrorHandler errorHandler = mResponseErrorHandler;
            if (!success && errorHandler != null) {
                errorHandler.onError(payload.length > 0 ? payload[0] : Command.STATUS_INVALID);
            }
        }
        if (type != Command.TYPE_RESPONSE) {
            return;
        }
        Pending pending;
        synchronized (this) {
            pending = mPending.remove(seq);
        }
        if (pending != null) {
            mHandler.removeCallbacks(pending);
            pending.callback.onComplete(pending.request, success);
        }
    }

    private void handleDeviceInfo(byte[] payload) {
        for (int i = 0; i + 2 <= payload.length; ) {
            byte infoType = payload[i];
            int end = Math.min(payload.length, i + 2 + (payload[i + 1] & 0xFF));
            byte[] value = Arrays.copyOfRange(payload, i + 2, end);
            i = end;
            InfoCallback<?> callback;
            synchronized (this) {
                callback = mInfoCallbacks.get(infoType);
            }
            if (callback != null) {
                callback.deliver(value);
            }
        }
    }

    private static final class InfoCallback<T> {

        final PayloadHandler<T> handler;
        final DeviceInfoCallback<T> callback;

        InfoCallback(PayloadHandler<T> handler, DeviceInfoCallback<T> callback) {
            this.handler = handler;
            this.callback = callback;
        }

        void deliver(byte[] value) {
            callback.onReceive(handler.handle(value));
        }
    }

    /**
     * A request waiting for its response; run, it times out.
     */
    private final class Pending implements Runnable {

        final byte seq;
        final Request request;
        final RequestCallback callback;

        Pending(byte seq, Request request, RequestCallback callback) {
            this.seq = seq;
            this.request = request;
            this.callback = callback;
        }

        @Override
        public void run() {
            synchronized (DeviceCommManager.this) {
                if (mPending.get(seq) != this) {
                    return;
                }
                mPending.remove(seq);
            }
            callback.onTimeout(request);
        }
    }
}
