/*
 * Shows the saved device list from DBUtils and lets the user tap a row to connect through SDKUtils
 * or long-press it to delete. It also keeps the SDK link in step with the system Bluetooth and
 * headset state. initData loads the list, registers two broadcast receivers and requests the
 * headset profile proxy; once the proxy connects, checkAutoConnect tries to attach to a saved
 * device the system already has connected, and onRestart repeats this through recheckAutoConnect.
 * Scanning runs between onResume and onPause, EventBus messages redraw rows or open DeviceActivity
 * after a connect, and onDestroy undoes the registrations.
 */
package com.selviro.ggpro.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.hjq.base.BaseDialog;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.JL_Log;
import com.selviro.ggpro.R;
import com.selviro.ggpro.aop.Permissions;
import com.selviro.ggpro.aop.SingleClick;
import com.selviro.ggpro.app.AppActivity;
import com.selviro.ggpro.manager.ActivityManager;
import com.selviro.ggpro.other.AppConfig;
import com.selviro.ggpro.other.DialogUtils;
import com.selviro.ggpro.other.DoubleClickHelper;
import com.selviro.ggpro.other.MyUtils;
import com.selviro.ggpro.other.bean.DeviceInfo;
import com.selviro.ggpro.other.db.DBUtils;
import com.selviro.ggpro.other.event.MessageEvent;
import com.selviro.ggpro.other.sdk.SDKUtils;
import com.selviro.ggpro.ui.adapter.DeviceAdapter;
import com.selviro.ggpro.ui.dialog.MessageDialog;
import com.selviro.ysappsystemlib.app.YSAppSDK;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("MissingPermission")
public final class MainActivity extends AppActivity {

    RecyclerView mRecyclerView;
    /**
     * Its data list is what the headset receiver and both auto-connect methods search by classic
     * address, so it must be filled by refresh before those run.
     */
    DeviceAdapter mDeviceAdapter;

    BluetoothAdapter mBluetoothAdapter;
    /**
     * Stays null until the HEADSET proxy connects and becomes null again when that service
     * disconnects, which is why checkAutoConnect and headsetIsConnected test it first.
     */
    BluetoothHeadset mBluetoothHeadset;

    /**
     * Reacts only to the adapter turning fully off: it stops any scan and drops the SDK link;
     * turning on is only logged.
     */
    private final BroadcastReceiver mBluetoothStateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // A missing extra defaults to STATE_OFF, so it can never match the TURNING_ON or
                // TURNING_OFF checks below and the intent is ignored.
                int preState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF);
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                LogUtils.i("Bluetooth State: %s -> %s", preState, state);
                if (preState == BluetoothAdapter.STATE_TURNING_ON && state == BluetoothAdapter.STATE_ON) {
                    JL_Log.d("ys_log", "Bluetooth open!");
                } else if (preState == BluetoothAdapter.STATE_TURNING_OFF && state == BluetoothAdapter.STATE_OFF) {
                    JL_Log.d("ys_log", "Bluetooth close!");
                    // The catch keeps an exception from stopScan or disconnect from escaping
                    // onReceive.
                    try {
                        SDKUtils.getInstance().stopScan();
                        if (SDKUtils.getInstance().isConnect())
                            SDKUtils.getInstance().disconnect(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Follows headset connections so that the SDK link starts or ends together with the classic
     * Bluetooth link of a saved device.
     */
    private final BroadcastReceiver mBluetoothHeadsetStateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                BluetoothDevice headset = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Without a device there is no address to match against the saved list, so the
                // intent is dropped.
                if (headset == null) return;
                int preState = intent.getIntExtra(BluetoothHeadset.EXTRA_PREVIOUS_STATE, BluetoothHeadset.STATE_DISCONNECTED);
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
                LogUtils.e("Headset(%s) connection Status: %s -> %s", headset.getAddress(), preState, state);
                // Only CONNECTING to CONNECTED counts as a new connection, for example a headset
                // that is already connected and only sends DISCONNECTING to CONNECTED is ignored.
                if (preState == BluetoothHeadset.STATE_CONNECTING && state == BluetoothHeadset.STATE_CONNECTED) {
                    LogUtils.e("ys_log", "Headset connected!");
                    // The SDK connect is passed no listener, so no loading dialog is shown and
                    // DeviceActivity is not opened afterwards.
                    DeviceInfo device = mDeviceAdapter.getDeviceByClassicsAddress(headset.getAddress());
                    if (device != null && !device.isConnect()) {
                        if (!SDKUtils.getInstance().isConnect())
                            SDKUtils.getInstance().connectDevice(device, null);
                    }
                } else if ((preState == BluetoothHeadset.STATE_DISCONNECTING || preState == BluetoothHeadset.STATE_CONNECTED) && state == BluetoothHeadset.STATE_DISCONNECTED) {
                    LogUtils.e("ys_log", "Headset disconnected!");
                    // The SDK is disconnected only when the dropped headset is the SDK's current
                    // device; a different headset going away leaves the link alone.
                    if (SDKUtils.getInstance().getCurrentDevice() != null)
                        if (headset.getAddress().equals(SDKUtils.getInstance().getCurrentDevice().getClassicsAddress())) {
                            SDKUtils.getInstance().disconnect(true);
                        }
                }
            }
        }
    };

    private final BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = (BluetoothHeadset) proxy;
                LogUtils.d("mProfileListener", "onServiceConnected!");
                // checkAutoConnect is deferred through post instead of being called inside the
                // callback.
                post(() -> {
                    checkAutoConnect();
                });
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = null;
                LogUtils.d("mProfileListener", "onServiceDisconnected!");
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.main_activity;
    }

    @Override
    protected void initView() {

        mRecyclerView = findViewById(R.id.recycler_view);

        mDeviceAdapter = new DeviceAdapter();
        // The footer stays visible even over the empty view, so the add-device button shows when
        // no device is saved.
        mDeviceAdapter.setFooterWithEmptyEnable(true);
        mDeviceAdapter.addFooterView(getAddDeviceView());
        mDeviceAdapter.setOnItemClickListener((adapter, view, position) -> connectDevice(mDeviceAdapter.getItem(position)));
        // Returning true consumes the long press, so the normal click handler does not also start
        // a connect.
        mDeviceAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            deleteDevice(mDeviceAdapter.getItem(position));
            return true;
        });

        mRecyclerView.setAdapter(mDeviceAdapter);
        mDeviceAdapter.setEmptyView(R.layout.empty_view_add_device);
        // With no item animator, notifyItemChanged from updateDeviceInfo redraws the row without a
        // change animation.
        mRecyclerView.setItemAnimator(null);

    }

    /**
     * Nothing changes until the user confirms. The row and the database entry are then removed,
     * and the SDK is disconnected only if it is connected to this device's classic address.
     */
    private void deleteDevice(DeviceInfo device) {
        DialogUtils.showConfirm(
                getContext(),
                R.string.delete_device,
                StringUtils.getString(R.string.unbind_device_tip_title, device.getBleName()),
                dialog -> {
                    mDeviceAdapter.remove(device);
                    DBUtils.deleteDevice(device);
                    if (SDKUtils.getInstance().isConnect(device.getClassicsAddress()))
                        SDKUtils.getInstance().disconnect(false);
                });
    }

    @Override
    protected boolean isUseEventBus() {
        return true;
    }

    /**
     * Delivered on the main thread, so the adapter and the dialogs can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        switch (event.type) {
            // Type 1001 carries a DeviceInfo in event.data, while 1004 carries none and redraws
            // every row.
            case 1001:
                updateDeviceInfo((DeviceInfo) event.data);
                break;
            case 1004:
                updateDeviceInfo(null);
                break;
            case 1005: {//连接
                // Only a connect started with the loading dialog open moves on to DeviceActivity;
                // connects from the auto-connect paths show no dialog and only log here.
                if (isShowDialog()) {
                    hideDialog();
                    if (SDKUtils.getInstance().isConnect()) {
                        // The stack check keeps a second DeviceActivity from opening when one is
                        // already open.
                        if (!ActivityUtils.isActivityExistsInStack(DeviceActivity.class)) {
                            LogUtils.e("ys_log", "MAIN DEVICE_CONNECT");
                            startActivity(DeviceActivity.class);
                        }
                    }
                } else {
                    LogUtils.e("ys_log", "MAIN DEVICE_CONNECT NO LOADING");
                }
                break;
            }
        }
    }

    /**
     * With a device, the first saved row whose classic address matches is reported to YSAppSDK and
     * redrawn, and a device with no matching row changes nothing. With null, the whole list is
     * redrawn.
     */
    private void updateDeviceInfo(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            for (int i = 0; i < mDeviceAdapter.getData().size(); i++) {
                if (mDeviceAdapter.getData().get(i).getClassicsAddress().equals(deviceInfo.getClassicsAddress())) {
                    // The pid goes in as a string and the BLE name fills both name arguments.
                    YSAppSDK.getInstance().appDevice(
                            String.valueOf(deviceInfo.getPid()),
                            deviceInfo.getClassicsAddress(),
                            deviceInfo.getBleName(),
                            deviceInfo.getBleName());
                    mDeviceAdapter.notifyItemChanged(i);
                    break;
                }
            }
        } else {
            mDeviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initData() {
        // refresh runs before the proxy is requested, so the adapter already holds the saved list
        // when checkAutoConnect is called back.
        refresh();
        registerBroadcastReceivers();
    }

    /**
     * Replaces the adapter's list with the database copy; if nothing is saved, any SDK connection
     * is dropped because no saved device is left to own it.
     */
    private void refresh() {
        List<DeviceInfo> deviceList = DBUtils.getDeviceList();
        mDeviceAdapter.setNewInstance(deviceList);
        AppConfig.isDebug();
        if (mDeviceAdapter.getData().isEmpty()) {
            if (SDKUtils.getInstance().isConnect())
                SDKUtils.getInstance().disconnect(false);
        }
    }

    private void registerBroadcastReceivers() {
        BluetoothManager manager = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE));
        mBluetoothAdapter = manager.getAdapter();
        // The proxy arrives later through mProfileListener.onServiceConnected, not as a return
        // value.
        mBluetoothAdapter.getProfileProxy(this, mProfileListener, BluetoothProfile.HEADSET);
        registerReceiver(mBluetoothStateBroadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        registerReceiver(mBluetoothHeadsetStateBroadcastReceiver, new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d("IsFirstStartApp", MyUtils.readIsFirstStartApp());
        if (MyUtils.readIsFirstStartApp()) {
            DialogUtils.showConfirm(this,
                    R.string.permission_reminder_title,
                    R.string.permission_reminder_message,
                    new MessageDialog.OnListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            MyUtils.saveIsFirstStartApp(false);
                            SDKUtils.getInstance().autoStartScan();
                        }
                    });
        } else {
            SDKUtils.getInstance().autoStartScan();
        }
    }

    @Override
    protected void onPause() {
        // Pairs with onResume, so the scan runs only while this screen is in the foreground.
        super.onPause();
        SDKUtils.getInstance().stopScan();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        refresh();
        recheckAutoConnect();
    }

    /**
     * Uses BluetoothUtil's list of system-connected devices, so it works even when the headset
     * proxy is not ready. The labelled break stops at the first system device that matches a saved
     * entry, even when that entry is skipped because a dialog is open or it is already connected,
     * so at most one connect starts. Example: system devices [A, B] with both saved leads to A
     * being tried and B never being looked at.
     */
    private void recheckAutoConnect() {
        if (MyUtils.isBluetoothScanAndConnectPermissionsGranted(this)) {
            List<BluetoothDevice> devices = BluetoothUtil.getSystemConnectedBtDeviceList();
            if (devices != null)
                if (!SDKUtils.getInstance().isConnect())
                    search:
                            for (BluetoothDevice device : devices) {
                                for (DeviceInfo info : mDeviceAdapter.getData()) {
                                    if (device.getAddress().equals(info.getClassicsAddress())) {//已经连接了
                                        if (!isShowDialog())
                                            if (info != null) {
                                                if (!info.isConnect()) {
                                                    LogUtils.d("recheck AutoConnect", info);
                                                    SDKUtils.getInstance().connectDevice(info, null);
                                                }
                                            }
                                        break search;
                                    }
                                }
                            }
        }
    }

    /**
     * Same matching as recheckAutoConnect, but over the headset proxy's connected devices, and it
     * returns early while the proxy is unavailable.
     */
    private void checkAutoConnect() {
        if (mBluetoothHeadset == null) return;
        if (MyUtils.isBluetoothScanAndConnectPermissionsGranted(this)) {
            List<BluetoothDevice> devices = mBluetoothHeadset.getConnectedDevices();
            if (devices != null) {
                if (!SDKUtils.getInstance().isConnect())
                    search:
                            for (BluetoothDevice device : devices) {
                                for (DeviceInfo info : mDeviceAdapter.getData()) {
                                    if (device.getAddress().equals(info.getClassicsAddress())) {//已经连接了
                                        if (!isShowDialog())
                                            if (info != null) {
                                                if (!info.isConnect()) {
                                                    LogUtils.d("check AutoConnect", info);
                                                    SDKUtils.getInstance().connectDevice(info, null);
                                                }
                                            }
                                        break search;
                                    }
                                }
                            }
            }
        }
    }

    /**
     * Returns false without asking the proxy when permissions are missing or the proxy is null.
     */
    public boolean headsetIsConnected(BluetoothDevice device) {
        return MyUtils.isBluetoothScanAndConnectPermissionsGranted(this)
                &&
                mBluetoothHeadset != null &&
                mBluetoothHeadset.getConnectionState(device) == BluetoothHeadset.STATE_CONNECTED;
    }

    /**
     * 获取添加设备相关的View
     *
     * @return View结果们
     */
    private View getAddDeviceView() {
        // The footer is inflated with no parent; its button opens SearchActivity to add a device.
        View footView = View.inflate(getContext(), R.layout.view_foot_add_device, null);
        footView.findViewById(R.id.btn_add_device).setOnClickListener(v -> addDevice());
        return footView;
    }

    /**
     * 添加设备
     */
    private void addDevice() {
        startActivity(SearchActivity.class);
    }

    @Override
    public void onBackPressed() {
        // The first press only shows the exit hint, and a second press that DoubleClickHelper
        // counts as a double click exits.
        if (!DoubleClickHelper.isOnDoubleClick()) {
            toast(R.string.home_exit_hint);
            return;
        }
        // The task goes to the background first; after 300 ms every activity is finished, the SDK
        // link is dropped and the process ends.
        moveTaskToBack(false);
        postDelayed(() -> {
            // 销毁所有的活动页
            ActivityManager.getInstance().finishAllActivities();
            SDKUtils.getInstance().disconnect(false);
            System.exit(0);
        }, 300);
    }

    @SingleClick
    @Override
    public void onLeftClick(View v) {
        // The left title button opens the settings screen.
        startActivity(SettingActivity.class);
    }

    @SingleClick
    @Override
    public void onRightClick(View v) {
        // The right title button opens MapActivity.
        MapActivity.start(getContext(), true);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations and the headset proxy made in initData.
        unregisterReceiver(mBluetoothStateBroadcastReceiver);
        unregisterReceiver(mBluetoothHeadsetStateBroadcastReceiver);
        mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
        super.onDestroy();
    }

    @SingleClick
    @Override
    public void onClick(View v) {
    }

    /**
     * The permissions listed are the ones the Bluetooth, location and phone-state calls below
     * depend on.
     */
    @Permissions({
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
    })
    private void connectDevice(DeviceInfo item) {
        // Checks run in order: Bluetooth on, then location on, then an existing link to this
        // address, which goes straight to DeviceActivity; only then is a new connect started under
        // the loading dialog.
        if (MyUtils.isBluetoothEnable()) {
            if (MyUtils.isLocationEnabled()) {
                if (SDKUtils.getInstance().isConnect(item.getClassicsAddress())) {
                    startActivity(DeviceActivity.class);
                } else {
                    showDialogMsg(R.string.connect_ing);
                    // When isJieLi accepts the device, it connects directly; both callbacks close
                    // the dialog and either open DeviceActivity or show an error.
                    if (SDKUtils.getInstance().isJieLi(item)) {
                        SDKUtils.getInstance().connectDevice(item, new SDKUtils.ConnectListener() {
                            @Override
                            public void onConnected() {
                                hideDialog();
                                startActivity(DeviceActivity.class);
                            }

                            @Override
                            public void onConnectFailed() {
                                hideDialog();
                                DialogUtils.showError(getContext(), R.string.connect_failed);
                            }
                        });
                    } else {
                        LogUtils.d("scan_log", "startScan call");
                        // A bonded device whose classic link is down fails at once, without
                        // starting a scan.
                        if (MyUtils.isBondedDevice(item.getClassicsAddress())) {
                            if (!BluetoothUtil.isBTConnected(BluetoothUtil.getRemoteDevice(item.getClassicsAddress()))) {
                                LogUtils.e("connectDevice", "已绑定，但经典蓝牙未连接，直接提示失败");
                                hideDialog();
                                DialogUtils.showError(getContext(), R.string.connect_failed);
                                return;
                            }
                        }
                        // Any other device is found by scanning for its classic address; the
                        // callbacks end the same way as the direct connect.
                        SDKUtils.getInstance().startScan(this, 10, null, item.getClassicsAddress(), new SDKUtils.ConnectListener() {
                            @Override
                            public void onConnected() {
                                hideDialog();
                                startActivity(DeviceActivity.class);
                            }

                            @Override
                            public void onConnectFailed() {
                                hideDialog();
                                DialogUtils.showError(getContext(), R.string.connect_failed);
                            }
                        });
                    }
                }
            } else {
                // Opens location settings and retries on return whatever the result, so if
                // location is still off, settings open again.
                startActivityForResult(
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                        (resultCode, data) -> {
                            connectDevice(item);
                        });
            }
        } else {
            // Asks to turn Bluetooth on and retries only if it is now enabled, so declining ends
            // the attempt.
            startActivityForResult(
                    new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                    (resultCode, data) -> {
                        if (MyUtils.isBluetoothEnable()) {
                            connectDevice(item);
                        }
                    });
        }
    }
}
