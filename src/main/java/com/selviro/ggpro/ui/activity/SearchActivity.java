/*
 * Scans for Bluetooth devices once runtime permissions are granted and Bluetooth and location are
 * both on, then lists each device found; tapping a row checks its license and then connects.
 * startSearch goes through requestScanPermissions, which may open a system settings screen and
 * call startSearch again on return. Scan callbacks fill mScanDeviceMap, and searchSucceed pushes
 * its values to the adapter. connectDevice shows a progress dialog and arms a 15-second
 * autoHideDialog timeout that both connect callbacks cancel. The activity finishes after a
 * successful connection and stops scanning when destroyed.
 */
package com.selviro.ggpro.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.hjq.http.listener.HttpCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.selviro.ggpro.R;
import com.selviro.ggpro.aop.Log;
import com.selviro.ggpro.aop.SingleClick;
import com.selviro.ggpro.app.AppActivity;
import com.selviro.ggpro.other.DialogUtils;
import com.selviro.ggpro.other.MyUtils;
import com.selviro.ggpro.other.PermissionCallback;
import com.selviro.ggpro.other.bean.DeviceInfo;
import com.selviro.ggpro.other.sdk.SDKUtils;
import com.selviro.ggpro.ui.adapter.SearchAdapter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SearchActivity extends AppActivity {

    /**
     * Last device passed to connectDevice; autoHideDialog shows its timeout error only when this
     * is non-null, meaning a connection was attempted.
     */
    private DeviceInfo deviceBean;
    RecyclerView recycler_view;

    SearchAdapter mSearchDeviceAdapter;

    /**
     * Keyed by classic address, so a device reported twice appears once, and the LinkedHashMap
     * keeps rows in discovery order.
     */
    Map<String, DeviceInfo> mScanDeviceMap = new LinkedHashMap<>();

    /**
     * Posted 15000 ms after a connection attempt; if the SDK still reports no connection by then,
     * it closes the dialog and shows a failure. onConnected and onConnectFailed remove it, so it
     * only fires when neither callback has arrived.
     */
    Runnable autoHideDialog = new Runnable() {
        @Override
        public void run() {
            LogUtils.d("autoHideDialog");
            hideDialog();
            if (!SDKUtils.getInstance().isConnect()) {
                if (deviceBean != null) {
                    DialogUtils.showError(SearchActivity.this.getContext(), R.string.connect_failed);
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.search_activity;
    }

    @Override
    protected void initView() {
        recycler_view = findViewById(R.id.recycler_view);
        //扫描设备
        mSearchDeviceAdapter = new SearchAdapter();
        mSearchDeviceAdapter.setOnItemClickListener((adapter, view, position) -> {
            DeviceInfo deviceBean = mSearchDeviceAdapter.getItem(position);
            // The local check by classic address comes first; only when it fails is the
            // asynchronous check made, and connectDevice then runs from its callback only if it
            // returns true.
            if (MyUtils.checkLicense(deviceBean.getClassicsAddress())) {
                LogUtils.e("license已校验");
                connectDevice(deviceBean);
            } else {
                MyUtils.checkLicense(this, deviceBean, new HttpCallback<Boolean>(null) {
                    @Override
                    public void onSucceed(Boolean isLicensed) {
                        if (isLicensed) {
                            connectDevice(deviceBean);
                        } else {
                            DialogUtils.showError(SearchActivity.this.getContext(), R.string.license_check_error);
                        }
                    }
                });
            }
        });
        recycler_view.setAdapter(mSearchDeviceAdapter);
    }

    @Override
    protected void initData() {
        startSearch();
    }

    final void searchSucceed() {
        // Replaces the adapter's whole list with the current map values, so calling it repeatedly
        // just refreshes the same set.
        mSearchDeviceAdapter.setList(mScanDeviceMap.values());
    }

    final void searchFailed() {
        //TODO 搜索不到
    }

    @Override
    @SingleClick
    public void onClick(View view) {
        view.getId();
    }

    @Log
    final void startSearch() {
        requestScanPermissions();
    }

    private void requestScanPermissions() {
        XXPermissions.with(this).permission(
                Permission.BLUETOOTH_SCAN,
                Permission.BLUETOOTH_CONNECT,
                Permission.BLUETOOTH_ADVERTISE,
                Permission.READ_PHONE_STATE,
                Permission.ACCESS_FINE_LOCATION).request(new PermissionCallback() {

            @Override
            public void onGranted(List<String> permissions, boolean all) {
                // When all is false, at least one requested permission was not granted, so no scan
                // is attempted.
                if (!all) {
                    searchFailed();
                    return;
                }

                if (MyUtils.isBluetoothEnable()) {
                    // Once both checks pass, the scan starts 500 ms later.
                    if (MyUtils.isLocationEnabled()) {
                        // 扫描设备
                        postDelayed(() -> SDKUtils.getInstance().startScan(SearchActivity.this, new SDKUtils.ScanListener() {
                            @Override
                            public void onStartScan() {
                                mScanDeviceMap.clear();
                            }

                            @Override
                            public void onScan(DeviceInfo deviceBean) {
                                if (!mScanDeviceMap.containsKey(deviceBean.getClassicsAddress())) {
                                    mScanDeviceMap.put(deviceBean.getClassicsAddress(), deviceBean);
                                    // Each new device posts its own refresh: 1000 ms after the
                                    // first device, 200 ms after each later one. Every refresh
                                    // shows the whole map as it is when it runs.
                                    postDelayed(() -> searchSucceed(), mScanDeviceMap.size() == 1 ? 1000 : 200);
                                }
                            }

                            @Override
                            public void onEndScan() {
                                // If nothing was found the search fails; otherwise the list gets a
                                // final refresh with every device collected.
                                if (mScanDeviceMap.isEmpty()) {
                                    searchFailed();
                                } else {
                                    searchSucceed();
                                }
                            }
                        }), 500);
                    } else {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // The result code is ignored and location is checked again; if it is now
                        // on, startSearch repeats the permission request and every check.
                        startActivityForResult(intent, (resultCode, data) -> {
                            if (MyUtils.isLocationEnabled()) {
                                startSearch();
                            } else {
                                searchFailed();
                            }
                        });
                    }
                } else {
                    // Handled like location: Bluetooth is re-checked after returning, and the
                    // whole search restarts if it is now on.
                    startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), (resultCode, data) -> {
                        //重新搜索一次
                        if (MyUtils.isBluetoothEnable()) {
                            startSearch();
                        } else {
                            searchFailed();
                        }
                    });
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                super.onDenied(permissions, never);
                // A denied permission ends the search the same way as a partial grant.
                searchFailed();
            }
        });
    }

    @SingleClick
    final void connectDevice(DeviceInfo deviceBean){
        // Stored before connecting so the timeout can tell that an attempt is in progress.
        this.deviceBean = deviceBean;
        showDialogMsg(R.string.connect_ing);
        LogUtils.d("Search= connectDevice");
        SDKUtils.getInstance().connectDevice(deviceBean, new SDKUtils.ConnectListener() {
            @Override
            public void onConnected() {
                removeCallbacks(autoHideDialog);
                LogUtils.d("Search= onConnected");
                hideDialog();
                finish();
            }

            @Override
            public void onConnectFailed() {
                removeCallbacks(autoHideDialog);
                LogUtils.d("Search= onConnectFailed");
                hideDialog();
                DialogUtils.showError(SearchActivity.this.getContext(), R.string.connect_failed);
            }
        });
        // The timeout is armed after the connect call; whichever comes first, a connect callback
        // or this timer, closes the dialog.
        postDelayed(autoHideDialog, 15000);//超时关闭弹框
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the scan started through startSearch when the activity goes away.
        SDKUtils.getInstance().stopScan();
    }
}
