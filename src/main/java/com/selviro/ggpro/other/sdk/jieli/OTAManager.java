/*
 * Runs a firmware update by reading the whole file named in the option into memory and sending it
 * to the connected device one block at a time through the RCSP controller. startOTA checks the
 * connection and the file, stores the data, device and callback, and sends the block at offset 0.
 * Each acknowledged block sends the next one from its success callback until the total is reached.
 * mCallback marks the running update: finish clears it and hands it back for the final call, and
 * replies for an update that is no longer current are ignored.
 */
package com.selviro.ggpro.other.sdk.jieli;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.blankj.utilcode.util.FileIOUtils;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.OtaOption;
import com.jieli.jl_bt_ota.model.base.BaseError;

import java.util.Arrays;

/**
 * Sends the firmware file to the connected JieLi earbuds in blocks over the RCSP link. One
 * update at a time; callbacks arrive on the main thread.
 */
public class OTAManager {

    private static final String TAG = "OTAManager";
    /**
     * Bytes per block; a 2500-byte file goes out as blocks at offsets 0, 1024 and 2048, the last
     * one 452 bytes long.
     */
    private static final int BLOCK_SIZE = 1024;
    /**
     * Codes for errors raised here; errors reported by the device keep their own code in onError.
     */
    private static final int ERR_NOT_CONNECTED = 1;
    private static final int ERR_FILE = 2;
    private static final int ERR_TRANSFER = 3;

    /**
     * Callers set the firmware path here before startOTA; it is read again each time an update
     * starts.
     */
    private final OtaOption mOption = new OtaOption();
    // Set while an update runs.
    private IUpgradeCallback mCallback;
    private BluetoothDevice mDevice;
    private byte[] mData;

    public OTAManager(Context context) {
    }

    public OtaOption getBluetoothOption() {
        return mOption;
    }

    public void startOTA(IUpgradeCallback callback) {
        RCSPController controller = RCSPController.getInstance();
        if (!controller.isDeviceConnected()) {
            callback.onError(new BaseError(ERR_NOT_CONNECTED, "No device connected"));
            return;
        }
        String path = mOption.getFirmwareFilePath();
        // A null path and an unreadable file both end in the file error before any field is
        // changed.
        byte[] data = path == null ? null : FileIOUtils.readFile2BytesByStream(path);
        if (data == null) {
            callback.onError(new BaseError(ERR_FILE, "Firmware file missing: " + path));
            return;
        }
        // These three must be set before sendBlock, which reads all of them, and before onStartOTA
        // so the update counts as running.
        mData = data;
        mDevice = controller.getUsingDevice();
        mCallback = callback;
        JL_Log.i(TAG, "start " + path + " (" + data.length + " bytes) to " + mDevice.getAddress());
        callback.onStartOTA();
        sendBlock(0);
    }

    private void sendBlock(int offset) {
        // The last block is cut to what remains, so the copy never reads past the end of the data.
        byte[] block = Arrays.copyOfRange(mData, offset, Math.min(offset + BLOCK_SIZE, mData.length));
        // Captures the update this block belongs to, so the replies below can tell whether release
        // or a new startOTA has replaced it.
        IUpgradeCallback callback = mCallback;
        RCSPController.getInstance().sendOtaBlock(mDevice, offset, block, mData.length, new OnRcspActionCallback<Integer>() {
            @Override
            public void onSuccess(BluetoothDevice device, Integer status) {
                // Released or restarted meanwhile.
                if (mCallback != callback) return;
                // Any non-zero status from the device stops the update as a transfer error.
                if (status != 0) {
                    finish().onError(new BaseError(ERR_TRANSFER, "Device refused block at " + offset + ", status " + status));
                    return;
                }
                int sent = offset + block.length;
                int total = mData.length;
                // Progress is the percent of bytes acknowledged: after the first block of a
                // 2500-byte file, 1024 * 100 / 2500 gives 40.96.
                callback.onProgress(1, sent * 100f / total);
                // Checked again because the progress callback may have released this update.
                if (mCallback != callback) return;
                if (sent < total) {
                    sendBlock(sent);
                } else {
                    JL_Log.i(TAG, "done");
                    finish().onStopOTA();
                }
            }

            @Override
            public void onError(BluetoothDevice device, com.jieli.bluetooth.bean.base.BaseError error) {
                if (mCallback != callback) return;
                finish().onError(new BaseError(error.getCode(), error.getMessage()));
            }
        });
    }

    // Ends the running update and gives its callback.
    private IUpgradeCallback finish() {
        // Clearing mCallback makes replies still in flight be ignored, and dropping mData frees
        // the firmware bytes.
        IUpgradeCallback callback = mCallback;
        mCallback = null;
        mData = null;
        return callback;
    }

    // Cancels a running update (onCancelOTA).
    public void release() {
        // Does nothing when no update is running.
        if (mCallback != null) {
            JL_Log.i(TAG, "cancelled");
            finish().onCancelOTA();
        }
    }
}
