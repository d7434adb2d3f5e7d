package com.selviro.ggpro.other.sdk.abmate;

import android.bluetooth.BluetoothAdapter;

import java.util.List;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * BLE scanning through Nordic's scanner; each result goes to the callback as it arrives.
 */
public final class BleScanManager {

    private BleScanManager() {
    }

    /**
     * filters: null scans for every device. With Bluetooth off there is no scanner: nothing starts.
     */
    public static void startScan(List<ScanFilter> filters, ScanCallback callback) {
        if (!isEnabled()) return;
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(0)
                .build();
        BluetoothLeScannerCompat.getScanner().startScan(filters, settings, callback);
    }

    public static void stopScan(ScanCallback callback) {
        if (!isEnabled()) return;
        BluetoothLeScannerCompat.getScanner().stopScan(callback);
    }

    private static boolean isEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
