package com.selviro.ggpro.other.sdk.abmate;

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
     * filters: null scans for every device.
     */
    public static void startScan(List<ScanFilter> filters, ScanCallback callback) {
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(0)
                .build();
        BluetoothLeScannerCompat.getScanner().startScan(filters, settings, callback);
    }

    public static void stopScan(ScanCallback callback) {
        BluetoothLeScannerCompat.getScanner().stopScan(callback);
    }
}
