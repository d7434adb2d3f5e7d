/*
 * Manages earbud discovery, connection and status for the app as a singleton over two stacks:
 * RCSPController for JieLi devices and ABEarbuds with DefaultDeviceCommManager for LanXun devices,
 * chosen by the beacon product id. A BLE scan callback filters advertising beacons into DeviceInfo
 * objects and passes them to onScanDevice. In auto-scan mode that shows a single connect popup;
 * otherwise it feeds a ScanListener and can connect to a wanted address. connectDevice stores the
 * target in mDeviceInfo, the shared current-device record that both stacks' callbacks update with
 * battery, noise mode and connection state and announce through EventUtils. onConnected,
 * onConnectFailed and onDisconnect are the shared exits: they reset mIsConnecting, notify the
 * ConnectListener, save the device and restart automatic scanning after a failure.
 */
package com.selviro.ggpro.other.sdk;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bluetrum.devicemanager.DeviceManagerApi;
import com.bluetrum.devicemanager.cmd.payloadhandler.MtuPayloadHandler;
import com.bluetrum.devicemanager.cmd.request.DeviceInfoRequest;
import com.bluetrum.devicemanager.models.ABDevice;
import com.bluetrum.devicemanager.models.DeviceBeacon;
import com.bluetrum.devicemanager.models.DevicePower;
import com.bluetrum.devicemanager.models.EarbudsBeacon;
import com.bluetrum.utils.HexUtils;
import com.bluetrum.utils.ThreadUtils;
import com.hjq.base.BasePopupWindow;
import com.hjq.base.action.HandlerAction;
import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.VoiceMode;
import com.jieli.bluetooth.bean.command.custom.CustomCmd;
import com.jieli.bluetooth.bean.command.tws.NotifyAdvInfoCmd;
import com.jieli.bluetooth.bean.device.DevBroadcastMsg;
import com.jieli.bluetooth.bean.device.eq.EqInfo;
import com.jieli.bluetooth.bean.device.eq.EqPresetInfo;
import com.jieli.bluetooth.bean.device.status.BatteryInfo;
import com.jieli.bluetooth.bean.parameter.CustomParam;
import com.jieli.bluetooth.bean.parameter.NotifyAdvInfoParam;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.bluetooth.interfaces.bluetooth.RcspCommandCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.BTRcspEventCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.tool.DeviceAddrManager;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.bluetooth.utils.JL_Log;
import com.selviro.ggpro.R;
import com.selviro.ggpro.aop.Permissions;
import com.selviro.ggpro.aop.PermissionsAspect;
import com.selviro.ggpro.app.AppActivity;
import com.selviro.ggpro.app.AppApplication;
import com.selviro.ggpro.manager.AccountManager;
import com.selviro.ggpro.manager.ActivityManager;
import com.selviro.ggpro.other.DialogUtils;
import com.selviro.ggpro.other.LocationUtils;
import com.selviro.ggpro.other.MyUtils;
import com.selviro.ggpro.other.bean.DeviceInfo;
import com.selviro.ggpro.other.db.DBUtils;
import com.selviro.ggpro.other.event.EventUtils;
import com.selviro.ggpro.other.sdk.abmate.ABEarbuds;
import com.selviro.ggpro.other.sdk.abmate.BleScanManager;
import com.selviro.ggpro.other.sdk.abmate.DefaultDeviceCommManager;
import com.selviro.ggpro.ui.activity.MainActivity;
import com.selviro.ggpro.ui.activity.SearchActivity;
import com.selviro.ggpro.ui.popup.DevicePopup;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

import timber.log.Timber;

public class SDKUtils implements HandlerAction {

    /**
     * Created on first getInstance call; the object whose constructor registered btEventCallback
     * with the RCSP controller.
     */
    public static SDKUtils instance;

    private static final String TAG = "SDKUtils";

    /**
     * When non-empty, a non-auto scan result whose classic address equals this value is connected
     * at once with mConnectListener; the short startScan overload sets it to empty, which turns
     * auto-connect off.
     */
    String mScanAndConnectDeviceAddress;
    /**
     * True from onConnected until the next onDisconnect; onDisconnect starts a location update
     * only when this shows a full connection was reached.
     */
    private boolean isConnected;


    /**
     * 获取单例
     */
    public static synchronized SDKUtils getInstance() {
        // getInstance is synchronized, so concurrent first calls create one instance and register
        // btEventCallback once.
        if (instance == null) {
            instance = new SDKUtils();
        }
        return instance;
    }


    ////////           自动扫描

    //已绑定的设备
    List<String> bindDeviceList = new ArrayList<>();

    // 准备进行设备自动弹窗的间隔时间
    private static final int PREPARE_DEVICE_BEACON_INTERVAL = 1000;

    private static final int PREPARE_DEVICE_DELAY_TIME = 2000;

    // 设备信标更新超时时间
    private static final int PREPARE_DEVICE_TIMEOUT = 2000;

    /** 
     * 暂时屏蔽设备弹窗的时长
     */ 
    private static final int PREPARE_DEVICE_BLOCK_TIMEOUT = 15000;
    

    /**
     * Selects the branch in onScanDevice: true sends results to the connect popup logic, false
     * sends them to mScanListener and the auto-connect address.
     */
    private boolean isAutoScan;
    /**
     * Set by connectDevice and cleared by onConnected or onConnectFailed; while true,
     * autoStartScanBody returns without scanning.
     */
    private boolean mIsConnecting;
    /**
     * True while mABMateScanCallback is registered with BleScanManager; every start checks it and
     * stops the running scan first, and stopScan and onScanFailed clear it.
     */
    private boolean mIsScanning;
    /**
     * Set from outside; while true, autoStartScanBody returns without starting a scan.
     */
    public boolean isShowOTADialog;

    /**
     * Receives results only in non-auto mode; stopScan calls its onEndScan and then drops it.
     */
    private ScanListener mScanListener;
    /**
     * onConnected calls it and clears it, onConnectFailed calls it but keeps it, and onDisconnect
     * of the current device clears it without a call.
     */
    private ConnectListener mConnectListener;
    /**
     * The pid 0x08 power observer of the latest connection.
     */
    private Observer<DevicePower> mPowerObserver;

    /**
     * Classic addresses kept out of the popup: connectDevice and a closed popup add them, and
     * updateTimestamp removes them.
     */
    private final Set<String> mTempBlocklist = new HashSet<>();

    /**
     * The popup last shown; showDevicePopup dismisses it before building a new one, so at most one
     * is on screen.
     */
    DevicePopup.Builder devicePopup;
    public boolean isIsConnecting() {
        return mIsConnecting;
    }
    /**
     * Marking a connection as in progress also holds off autoStartScanBody.
     */
    public void setIsConnecting(boolean mIsConnecting) {
        this.mIsConnecting = mIsConnecting;
    }
    /**
     * Last LanXun packet size: set with setValue on the main thread when the size reply arrives,
     * and reset with postValue(null) in disconnect.
     */
    private final MutableLiveData<Short> mMaxPacketSize = new MutableLiveData<>(null);
    // 当前需要弹出的设备
    private DeviceInfo currentPopupDevice;
    /**
     * Receives RCSP events for JieLi devices. The battery and noise-mode handlers change
     * mDeviceInfo only when isConnect(address) matches the event's device, so other devices'
     * events are just logged.
     */
    private final BTRcspEventCallback btEventCallback = new BTRcspEventCallback() {
        @Override
        public void onEqPresetChange(BluetoothDevice device, EqPresetInfo info) {
            super.onEqPresetChange(device, info);
            LogUtils.d("eq_log", "onEqPresetChange", info);
        }

        @Override
        public void onEqChange(BluetoothDevice device, EqInfo info) {
            LogUtils.d("eq_log", "onEqChange", info);
            // Posted as event 1003 with no address check, unlike the battery and voice-mode
            // handlers.
            EventUtils.post(1003, info);
        }

        @Override
        public void onBatteryChange(BluetoothDevice device, BatteryInfo batteryInfo) {
            LogUtils.d(TAG, "电量变化", device.getName(), batteryInfo.getBattery());
        }

        @Override
        public void onVoiceModeList(BluetoothDevice device, List<VoiceMode> modes) {
            super.onVoiceModeList(device, modes);
            LogUtils.d(TAG, "降噪模式列表", modes);
        }

        @Override
        public void onCurrentVoiceMode(BluetoothDevice device, VoiceMode currentVoiceMode) {
            super.onCurrentVoiceMode(device, currentVoiceMode);
            LogUtils.d(TAG, "当前降噪模式", currentVoiceMode);
            // Only the connected device's mode is stored and posted as event 1002.
            if (isConnect(device.getAddress())) {
                mDeviceInfo.setNoiseMode(currentVoiceMode.getMode());
                EventUtils.post(1002, currentVoiceMode.getMode());
            }

        }

        @Override
        public void onDeviceSettingsInfo(BluetoothDevice device, int settingsMask, ADVInfoResponse settingsInfo) {
            super.onDeviceSettingsInfo(device, settingsMask, settingsInfo);
            LogUtils.d(TAG, "设备设置信息", device.getName(), settingsMask, settingsInfo.toString());
            // The six battery and charging fields are copied from the response, then the whole
            // DeviceInfo is posted as event 1001.
            if (isConnect(device.getAddress())) {
                // 更新电量
                mDeviceInfo.setLeftBattery(settingsInfo.getLeftDeviceQuantity());
                mDeviceInfo.setIsLeftCharging(settingsInfo.isLeftCharging());
                mDeviceInfo.setRightBattery(settingsInfo.getRightDeviceQuantity());
                mDeviceInfo.setIsRightCharging(settingsInfo.isRightCharging());
                mDeviceInfo.setCaseBattery(settingsInfo.getChargingBinQuantity());
                mDeviceInfo.setIsCaseCharging(settingsInfo.isDeviceCharging());
                EventUtils.post(1001, mDeviceInfo);
            }
        }

        @Override
        public void onDeviceCommand(@NonNull BluetoothDevice device, @NonNull CommandBase command) {
            super.onDeviceCommand(device, command);
            //更新设备电量
            LogUtils.d(TAG, "收到设备指令", device.getName(), device.getAddress(), command.toString());
            // Only command ids 194 and 255 are acted on; any other id is only logged.
            switch (command.getId()) {
                case 194: {
                    // An id of 194 is read as NotifyAdvInfoCmd; a null param skips the update.
                    NotifyAdvInfoCmd cmd = (NotifyAdvInfoCmd) command;
                    NotifyAdvInfoParam notifyAdvInfoParam = cmd.getParam();
                    if (notifyAdvInfoParam != null) {
                        LogUtils.d(TAG, "收到设备通知", device.getAddress(), mDeviceInfo, isConnect(device.getAddress()), notifyAdvInfoParam);
                        // Same update as onDeviceSettingsInfo: left, right and case levels and
                        // charging flags go into mDeviceInfo, then event 1001.
                        if (isConnect(device.getAddress())) {
                            // 更新电量
                            mDeviceInfo.setLeftBattery(notifyAdvInfoParam.getLeftDeviceQuantity());
                            mDeviceInfo.setIsLeftCharging(notifyAdvInfoParam.isLeftCharging());
                            mDeviceInfo.setRightBattery(notifyAdvInfoParam.getRightDeviceQuantity());
                            mDeviceInfo.setIsRightCharging(notifyAdvInfoParam.isRightCharging());
                            mDeviceInfo.setCaseBattery(notifyAdvInfoParam.getChargingBinQuantity());
                            mDeviceInfo.setIsCaseCharging(notifyAdvInfoParam.isDeviceCharging());
                            EventUtils.post(1001, mDeviceInfo);

                        }

                    }

                    break;
                }
                case 255: {
                    CustomCmd customCmd = (CustomCmd) command;
                    CustomParam param = customCmd.getParam();
                    if (param != null) {
                        byte[] data = param.getData();
                        LogUtils.d(TAG, "CustomCmd_Receive", data, ConvertUtils.bytes2HexString(data));
                        // data[0] is read only when at least two bytes arrived; a first byte of 1
                        // also posts event 1006.
                        if (data != null && data.length >= 2) {
                            byte cmdCode = data[0];
                            if (cmdCode == 1) {
                                EventUtils.post(1006);
                            }
                        }

                        // Event 1007 carries the raw payload for every custom command that has a
                        // param, including a null or one-byte payload.
                        EventUtils.post(1007, data);
                    }
                    break;
                }


            }

        }

        @Override
        public void onTwsStatusChange(BluetoothDevice device, boolean enable) {
            super.onTwsStatusChange(device, enable);
            LogUtils.d(TAG, "TWS状态变化", enable);
        }

        @Override
        public void onAdapterStatus(boolean bEnabled, boolean bHasConnectedDevice) {
            LogUtils.d(TAG, "蓝牙适配器状态", bEnabled, bHasConnectedDevice);
            // Turning the adapter off ends a connected session through onDisconnect(""), where the
            // empty address counts as the current device. Otherwise any pending connect attempt is
            // reported as failed.
            if (!bEnabled) {
                if (isConnect()) {
                    onDisconnect("");
                } else {
                    onConnectFailed();
                    // Runs after onConnectFailed, whose autoStartScan call may have started a
                    // scan, so that scan is stopped while the adapter is off.
                    stopScan();
                }
            }

        }

        @Override
        public void onDiscoveryStatus(boolean bEnabled, boolean bHasDevice) {
            super.onDiscoveryStatus(bEnabled, bHasDevice);
            LogUtils.d(TAG, "发现状态", bEnabled, bHasDevice);

        }

        @Override
        public void onDiscovery(BluetoothDevice device, BleScanMessage bleScanMessage) {
            super.onDiscovery(device, bleScanMessage);
            LogUtils.d("scan_log", "onDiscovery", device.getName(), device.getAddress(), bleScanMessage, ConvertUtils.bytes2HexString(bleScanMessage.getRawData()), ConvertUtils.bytes2HexString(new byte[]{bleScanMessage.getRawData()[21]}));
        }

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            LogUtils.d(TAG, "设备连接状态", device, status);
            // Status 1 or 4 is treated as connected, 2 as a drop or failed attempt, 0 as a drop,
            // and 3 is ignored.
            switch (status) {
                case 3:
                    break;

                case 1:
                case 4:
                    try {
                        // With a current device, the settings, current voice mode and mode list
                        // are requested with null callbacks, so nothing here uses the replies
                        // directly.
                        if (mDeviceInfo != null) {
                            mRCSPController.getDeviceSettingsInfo(device, -1, null);
                            mRCSPController.getCurrentVoiceMode(device, null);
                            mRCSPController.getAllVoiceModes(device, null);
                        } else {
                            // A link without a current device is dropped; isDisconnectExitHome is
                            // cleared first so a later onDisconnect does not finish activities.
                            if (mRCSPController != null) {
                                isDisconnectExitHome = false;

                                if (mRCSPController.isDeviceConnected() && mRCSPController.getUsingDevice() != null) {
                                    mRCSPController.disconnectDevice(mRCSPController.getUsingDevice());
                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // onConnected runs even if the requests throw, so statuses 1 and 4 always
                        // clear mIsConnecting. Without a current device it is skipped, so the
                        // cleared isDisconnectExitHome holds for the drop.
                        if (mDeviceInfo != null) {
                            onConnected();
                        } else {
                            mIsConnecting = false;
                        }
                    }

                    break;

                case 2:
                    // A drop of the current connected device is a disconnect; status 2 for any
                    // other device, such as one still being connected, counts as a failed attempt.
                    if (isConnect(device.getAddress())) {
                        onDisconnect(device.getAddress());
                    } else {
                        onConnectFailed();
                    }
                    break;

                case 0:
                    // Status 0 always goes to onDisconnect, which ignores addresses that are not
                    // the current device but still posts event 1004.
                    onDisconnect(device.getAddress());
                    break;
            }
        }

        @Override
        public void onShowDialog(BluetoothDevice device, BleScanMessage message) {
            super.onShowDialog(device, message);
        }

        @Override
        public void onBondStatus(BluetoothDevice device, int bond) {
            super.onBondStatus(device, bond);
            LogUtils.d(TAG, "onBondStatus", device.getName(), bond);
            // Acts only while a not-yet-connected current device and a connect listener exist and
            // the bonded device is the target's classic address.
            if (mDeviceInfo == null || mDeviceInfo.isConnect() || mConnectListener == null || !device.getAddress().equals(mDeviceInfo.getClassicsAddress())) {
                return;
            }
            if (isLanXun()) {
                // Once bonded, connectDevice runs again; isBondedDevice now finds the address, so
                // the bonded branch opens the data link.
                if (bond == BluetoothDevice.BOND_BONDED) {
                    connectDevice(mDeviceInfo, mConnectListener);
                } else if (bond == BluetoothDevice.BOND_NONE) {
                    // A failed bond fails the attempt without finishing activities on a later
                    // disconnect.
                    isDisconnectExitHome = false;

                    onConnectFailed();
                }
            }

        }

        @Override
        public void onSwitchConnectedDevice(BluetoothDevice connectedDevice) {
            super.onSwitchConnectedDevice(connectedDevice);
        }

        @Override
        public void onError(BaseError error) {
            super.onError(error);
            LogUtils.e(TAG, "onError", error);
            JL_Log.i("sdk_app", error.toString());
        }

        @Override
        public void onDeviceBroadcast(BluetoothDevice device, DevBroadcastMsg broadcastMsg) {
            super.onDeviceBroadcast(device, broadcastMsg);
            //杰理设备广播通知
        }

        @Override
        public void onDeviceData(BluetoothDevice device, byte[] data) {
            super.onDeviceData(device, data);
            LogUtils.d("onDeviceData", data, HexUtils.bytesToHex(data));
        }
    };
    /**
     * The library-wide RCSP controller; the JL_ methods act on its using device.
     */
    private final RCSPController mRCSPController = RCSPController.getInstance();
    private DeviceManagerApi mDeviceManagerApi;

    /**
     * Decodes LanXun traffic: it is fed by the data delegate in connectDevice and answers requests
     * through registered callbacks and its DevicePower data.
     */
    DefaultDeviceCommManager mDeviceCommManager;
    public DefaultDeviceCommManager getDeviceCommManager() {
        return mDeviceCommManager;
    }

    //当前设备
    DeviceInfo mDeviceInfo;
    public RCSPController getRCSPController() {
        return mRCSPController;
    }
    /**
     * The popup handler runs on the UI thread, so popup close timers posted to it run there.
     */
    public SDKUtils() {
        mRCSPController.addBTRcspEventCallback(btEventCallback);
        mDeviceManagerApi = new DeviceManagerApi(AppApplication.getInstance());
        mDeviceCommManager = new DefaultDeviceCommManager();
        mPopupDeviceHandler = ThreadUtils.getUiThreadHandler();
    }

    public boolean isJieLi() {
        return isJieLi(mDeviceInfo);
    }
    /**
     * Product ids 0x01, 0x02, 0x03, 0x04 and 0x06 use the RCSP stack; a null device is neither
     * type.
     */
    public boolean isJieLi(DeviceInfo deviceInfo) {
        if (deviceInfo == null) return false;
        return (deviceInfo.getPid() == 0x01 || deviceInfo.getPid() == 0x03 || deviceInfo.getPid() == 0x02 || deviceInfo.getPid() == 0x04 || deviceInfo.getPid() == 0x06);
    }

    public boolean isLanXun() {
        return isLanXun(mDeviceInfo);
    }

    /**
     * Together with isJieLi this covers every product id the scan callback accepts; 0x08 is the
     * only LanXun id.
     */
    public boolean isLanXun(DeviceInfo deviceInfo) {
        if (deviceInfo == null) return false;
        return (deviceInfo.getPid() == 0x08);
    }

    /**
     * Reflects the current device's flag, which onConnected sets and onDisconnect and disconnect
     * clear.
     */
    public boolean isConnect() {
        return mDeviceInfo != null && mDeviceInfo.isConnect();
    }

    /**
     * True only for a connected current device whose BLE or classic address equals address; a null
     * or empty address never matches.
     */
    public boolean isConnect(String address) {
        return isConnect() && !TextUtils.isEmpty(address) && (address.equals(mDeviceInfo.getBleAddress()) || address.equals(mDeviceInfo.getClassicsAddress()));
    }

    /**
     * Never returns null: with no current device it finishes every activity except MainActivity
     * and returns a new empty DeviceInfo, which later calls then share.
     */
    public DeviceInfo getCurrentDevice() {
        if (mDeviceInfo == null) {
            ActivityUtils.finishOtherActivities(MainActivity.class);
            mDeviceInfo = new DeviceInfo();
        }
        return mDeviceInfo;
    }

    /**
     * Receives each accepted beacon; isAutoScan chooses between the popup logic and the listener
     * and auto-connect path.
     */
    private void onScanDevice(DeviceInfo deviceInfo) {
        LogUtils.d("scan_log", "onScanDevice", mScanListener, deviceInfo, "mScanAndConnectDeviceAddress=" + mScanAndConnectDeviceAddress);
        if (isAutoScan) {
            if (bindDeviceList != null && bindDeviceList.contains(deviceInfo.getClassicsAddress())) {
                LogUtils.d("POPUP_WINDOW", "已添加的设备忽略");
            }

            // The device already connected is never offered in a popup.
            if (mDeviceInfo != null && mDeviceInfo.isConnect() && mDeviceInfo.getClassicsAddress().equals(deviceInfo.getClassicsAddress())) {
                return;
            }

            Date tNow = Calendar.getInstance().getTime();

            // The timestamp is updated before the blocklist check, so a blocked device's sightings
            // still advance its last-seen time, which updateTimestamp needs to lift the block.
            updateTimestamp(deviceInfo.getClassicsAddress(), tNow);
            //判断刚刚被移除的设备，短时间不弹出设备连接框
            if (mTempBlocklist.contains(deviceInfo.getClassicsAddress())) {
                LogUtils.d("POPUP_WINDOW", "暂时屏蔽的设备不弹窗", deviceInfo.getBleName());
                return;
            }

            // Each new sighting of the device on screen pushes its close back to
            // PREPARE_DEVICE_TIMEOUT from now, so the popup closes 2000 ms after the device was
            // last seen.
            if (isPopupDevice(deviceInfo)) {//设备正在弹窗
                LogUtils.d("POPUP_WINDOW", "正在弹窗的设备，超时就移除", deviceInfo.getBleName());
                mPopupDeviceHandler.removeCallbacks(mClearPopupDeviceRunnable);
                mPopupDeviceHandler.postDelayed(mClearPopupDeviceRunnable, PREPARE_DEVICE_TIMEOUT);

            } else if (currentPopupDevice == null) {
                // Reached only when no popup is shown; another device seen while a popup is up is
                // not queued and must be seen again later.
                if (iSeeYouBefore(deviceInfo.getClassicsAddress())) {
                    LogUtils.d("POPUP_WINDOW", "之前有扫描到，判断下时间");
                    if (iKnowYou(deviceInfo.getClassicsAddress())) {
                        LogUtils.d("POPUP_WINDOW", "判断时间通过");
                        // After the popup is shown, first-seen times are cleared and a close is
                        // scheduled; without a further sighting within 2000 ms the popup closes.
                        showDevicePopup(deviceInfo);
                        mTimeFirstFound.clear();
                        mPopupDeviceHandler.postDelayed(mClearPopupDeviceRunnable, PREPARE_DEVICE_TIMEOUT);

                    } else {
                        LogUtils.d("POPUP_WINDOW", "判断时间不通过");
                    }
                } else {
                    LogUtils.d("POPUP_WINDOW", "第一次扫描到");
                    mTimeFirstFound.put(deviceInfo.getClassicsAddress(), tNow);
                }
            }
        } else {
            LogUtils.d("POPUP_WINDOW", "onScanDevice 不需要弹窗");
            // In non-auto mode each accepted result goes to the listener, with no blocklist or
            // timestamp handling.
            if (mScanListener != null) {
                mScanListener.onScan(deviceInfo);
            }

            // A result matching the wanted classic address is connected right away with the stored
            // connect listener; connectDevice then stops the scan.
            if (!TextUtils.isEmpty(mScanAndConnectDeviceAddress) && deviceInfo.getClassicsAddress().equals(mScanAndConnectDeviceAddress)) {
                connectDevice(deviceInfo, mConnectListener);
            }

        }

    }

    @Permissions({Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION})
    public void autoStartScan() {
        try {
            JoinPoint point = Factory.makeJP(autoStartScanJoinPoint, this, this);
            PermissionsAspect aspectOf = PermissionsAspect.aspectOf();

            // The closure state holds this instance and the join point, which
            // AutoStartScanClosure.run passes back to autoStartScanBody.
            ProceedingJoinPoint joinPoint = new AutoStartScanClosure(new Object[]{this, point}).linkClosureAndJoinPoint(69648);


            Annotation annotation = autoStartScanAnnotation;
            // The annotation is read by reflection on the first call only and then reused from the
            // static field.
            if (annotation == null) {
                annotation = SDKUtils.class.getDeclaredMethod("autoStartScan").getAnnotation(Permissions.class);
                autoStartScanAnnotation = annotation;

            }

            aspectOf.aroundJoinPoint(joinPoint, (Permissions) annotation);
        } catch (Throwable throwable) {
            // Any Throwable from the aspect or the body is rethrown unchanged through sneakyThrow.
            throw sneakyThrow(throwable);
        }
    }

    // 原样抛出任意异常，不包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original Throwable is thrown, while the
        // RuntimeException return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

    /**
     * Filled by the first autoStartScan call and shared by all instances.
     */
    private static Annotation autoStartScanAnnotation;
    /**
     * Built once by initJoinPoints from the static initializer, before any autoStartScan call.
     */
    private static JoinPoint.StaticPart autoStartScanJoinPoint;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        // Describes autoStartScan as a public void method of SDKUtils for the join point's static
        // part.
        Factory factory = new Factory("SDKUtils.java", SDKUtils.class);

        autoStartScanJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "autoStartScan", "com.selviro.ggpro.other.sdk.SDKUtils", "", "", "", "void"), 648);
    }

    /**
     * The actual auto-scan start, reached only through the closure after the permission aspect.
     */
    final static void autoStartScanBody(SDKUtils sdkUtils, JoinPoint joinPoint) {
        // Auto mode is switched off first, so every early return below leaves results on the
        // non-auto path.
        sdkUtils.isAutoScan = false;
        // A scan starts only when device popups are enabled, the app is in the foreground, no
        // connection is in progress, SearchActivity is not on top and no OTA dialog is shown.
        if (!MyUtils.isDevicePopupWindow()) {
            return;
        }
        if (!AppUtils.isAppForeground()) {
            LogUtils.d("POPUP_WINDOW", "autoStartScan", "APP处于后台，请稍后");
            return;
        }
        if (sdkUtils.mIsConnecting) {
            LogUtils.d("POPUP_WINDOW", "autoStartScan", "正在连接中，请稍后");
            return;
        }
        if (ActivityManager.getInstance()
                .getTopActivity() instanceof SearchActivity) {
            LogUtils.d("POPUP_WINDOW", "autoStartScan", "正在扫描页面，请稍后");
            return;
        }
        if (sdkUtils.isShowOTADialog) {
            LogUtils.d("POPUP_WINDOW", "autoStartScan", "正在OTA弹窗，请稍后");
            return;
        }
        // A running scan is stopped before restarting, so the callback is not registered twice.
        if (sdkUtils.mIsScanning) {
            BleScanManager.stopScan(sdkUtils.mABMateScanCallback);
        }

        // The paired-device list is rebuilt on every auto start, so onScanDevice compares against
        // current bonds.
        List<BluetoothDevice> pairedDevices = BluetoothUtil.getPairedDevices();
        sdkUtils.bindDeviceList.clear();
        for (BluetoothDevice pairedDevice : pairedDevices) {
            sdkUtils.bindDeviceList.add(pairedDevice.getAddress());
        }

        //重新开启扫描
        LogUtils.e("POPUP_WINDOW", "autoStartScan", "开始自动扫描");
        BleScanManager.startScan(null, sdkUtils.mABMateScanCallback);
        // Both flags are set after the start call, so results begin in auto mode.
        sdkUtils.mIsScanning = true;
        sdkUtils.isAutoScan = true;


    }

    /**
     * Runs a 15-second scan with no target address and no connect listener, so results only go to
     * scanListener.
     */
    public void startScan(AppActivity activity, ScanListener scanListener) {
        startScan(activity, 15, scanListener, "", null);
    }

    /**
     * Replaces both listeners and the target address, restarts the BLE scan in non-auto mode, and
     * schedules waitScanRun to end the scan.
     */
    public void startScan(AppActivity activity, int scanTimeOutSecs, ScanListener scanListener, String address, ConnectListener connectListener) {

        mScanListener = scanListener;
        mConnectListener = connectListener;
        mScanAndConnectDeviceAddress = address;
        isAutoScan = false;


        // Restarts a running scan rather than adding a second registration.
        if (mIsScanning) {
            BleScanManager.stopScan(mABMateScanCallback);
        }
        BleScanManager.startScan(null, mABMateScanCallback);

        mIsScanning = true;

        LogUtils.d("scan_log", "startScan", address);
        if (mScanListener != null) {
            mScanListener.onStartScan();
        }

        // Only one timeout is pending at a time; for scanTimeOutSecs 15 the scan ends after 15 *
        // 1000 = 15000 ms unless connectDevice cancels it.
        removeCallbacks(waitScanRun);
        postDelayed(waitScanRun, scanTimeOutSecs * 1000);
    }


    // 延迟取消扫描设备
    Runnable waitScanRun = () -> {
        // Fires when a timed scan ends without connectDevice cancelling it; onConnectFailed then
        // notifies the listener and calls autoStartScan.
        JL_Log.d("ys_log", "10-15s auto stop scan!");
        getInstance().stopScan();
        onConnectFailed();
    };


    /**
     * Ends both scan modes: the listener gets onEndScan and is dropped, and auto mode is turned
     * off.
     */
    public void stopScan() {
        LogUtils.d("scan_log", "stopScan", mIsScanning);

        if (mIsScanning) {
            BleScanManager.stopScan(mABMateScanCallback);
        }

        // onEndScan is called even when no scan was running.
        if (mScanListener != null) {
            mScanListener.onEndScan();
        }

        mScanListener = null;
        mIsScanning = false;
        isAutoScan = false;


    }

    /**
     * Turns advertising packets into DeviceInfo. A result is accepted only with a parsable beacon
     * under the manufacturer id, agent id 0, a beacon or system name, brand 0x000B and product id
     * 0x01, 0x02, 0x03, 0x04, 0x06 or 0x08.
     */
    ScanCallback mABMateScanCallback = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // A result without a scan record or raw bytes is skipped.
            try {
                // 检查扫描记录是否为空
                if (result.getScanRecord() == null || result.getScanRecord().getBytes() == null) {
                    return;
                }
                // Only the advertising data stored under this manufacturer id is examined.
                int manufacturerId = 47138;
                // 获取厂商特定数据
                byte[] manufacturerSpecificData = result.getScanRecord().getManufacturerSpecificData(manufacturerId);

                boolean deviceBeacon = DeviceBeacon.isDeviceBeacon(manufacturerSpecificData);
                if (deviceBeacon) {
                    LogUtils.d("scan_log", "isDeviceBeacon=true", result.getDevice().getName());

                    DeviceBeacon beacon = DeviceBeacon.getDeviceBeacon(manufacturerSpecificData);
                    // A beacon that fails to parse, or whose agent id is not 0, is dropped.
                    if (beacon == null) return;
                    // 检查 AgentId
                    if (beacon.getAgentId() != 0) {
                        return;
                    }
                    LogUtils.d("scan_log", "getAgentId", beacon.getProductId());
                    // 处理符合条件的设备信标
                    ABDevice abDevice = new ABEarbuds(result, (EarbudsBeacon) beacon);
                    // The beacon's own name is preferred and the system name is the fallback; a
                    // device with neither is dropped.
                    boolean isEmptyBeaconName = TextUtils.isEmpty(abDevice.getName());
                    boolean isEmptySystemName = TextUtils.isEmpty(result.getDevice().getName());

                    // 如果设备名称和广播设备名称同时为空，则不处理
                    if (isEmptyBeaconName && isEmptySystemName) {
                        JL_Log.d("ys_log", "device name empty! " + abDevice.getBleAddress());
                        return;
                    }

                    if (beacon.getBrandId() != 0x000B) {
                        LogUtils.e("ys_log", "BID no 0x000B!");
                        return;
                    }

                    // Every id accepted here is handled by isJieLi or isLanXun, so connectDevice
                    // always has a stack for it.
                    if (beacon.getProductId() != 0x01 && beacon.getProductId() != 0x02 &&
                            beacon.getProductId() != 0x03 && beacon.getProductId() != 0x06 &&
                            beacon.getProductId() != 0x08 && beacon.getProductId() != 0x04) {
                        LogUtils.e("ys_log", "PID no !");
                        return;
                    }

                    // The BLE address is the advertiser's, but the classic address comes from the
                    // beacon; the popup, blocklist and auto-connect all compare classic addresses.
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.setBluetoothDevice(result.getDevice());
                    deviceInfo.setBleName(TextUtils.isEmpty(abDevice.getName()) ? result.getDevice().getName() : abDevice.getName());
                    deviceInfo.setBleAddress(result.getDevice().getAddress());
                    deviceInfo.setClassicsAddress(((EarbudsBeacon) beacon).getBtAddress());
                    deviceInfo.setEmail(AccountManager.getEmail());
                    deviceInfo.setRssi(result.getRssi());
                    deviceInfo.setBid(beacon.getBrandId());
                    deviceInfo.setPid(beacon.getProductId());
                    deviceInfo.setLicense(beacon.getLicense());
                    deviceInfo.setIcType(beacon.getIcType());
                    deviceInfo.abDevice = abDevice;
                    // Records the beacon's own connected flag, separate from this class's
                    // connection state.
                    deviceInfo.setBtConnect(((EarbudsBeacon) beacon).isConnected());
                    deviceInfo.setDeviceType(MyUtils.getDeviceTypeByPid(deviceInfo.getPid()));
                    deviceInfo.setFirstDenoiseBool(true);

                    onScanDevice(deviceInfo);
                }
            } catch (Exception e) {
                // Any failure while parsing, including the EarbudsBeacon cast, is logged and that
                // result is dropped.
                LogUtils.e("scan_log", "Error: %s", e.getMessage());
            }

        }

        @Override
        public void onScanFailed(int errorCode) {
            // Clearing the flag keeps the next start from trying to stop a scan that failed.
            mIsScanning = false;
            LogUtils.e("scan_log", "onScanFailed=" + errorCode);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
        }
    };


    /**
     * Starts a connection to deviceInfo on the stack its product id selects. It stops scanning,
     * makes the target the current device and then opens the link after a short delay.
     */
    public void connectDevice(DeviceInfo deviceInfo, ConnectListener connectListener) {
        LogUtils.d("connectDevice " + deviceInfo.toString());
        mIsConnecting = true;
        // Blocks this address from the popup until updateTimestamp lifts the block.
        mTempBlocklist.add(deviceInfo.getClassicsAddress());
        int delay = 1;
        // Switching from a connected device to another disconnects the old one and waits 500 ms
        // instead of 1 ms before opening the new link.
        if (isConnect() && !isConnect(deviceInfo.getClassicsAddress())) {
            LogUtils.d("connectDevice", "不是连接的当前设备，先断开");
            delay = 500;
            disconnect(false);
        }
        // Cancels the scan timeout so waitScanRun cannot report failure after the attempt starts;
        // stopScan also drops mScanListener.
        removeCallbacks(waitScanRun);
        stopScan();
        // If the device is already the connected one and an earlier connect listener is still
        // held, that listener gets onConnected and no new link is opened.
        if (mDeviceInfo != null && isConnect(deviceInfo.getClassicsAddress()) && mConnectListener != null) {//当前设备已经在连接，不需要再连接
            LogUtils.e("connectDevice", "当前设备已连接，不要重复连接");
            mIsConnecting = false;
            mConnectListener.onConnected();
            mConnectListener = null;
            return;
        }
        // The target becomes the current device before the link exists, so bond and connection
        // callbacks can match it by address.
        mConnectListener = connectListener;
        this.mDeviceInfo = deviceInfo;
        postDelayed(() -> {
            // JieLi devices connect over RCSP to the classic address; progress arrives in
            // btEventCallback.onConnection.
            if (isJieLi(deviceInfo)) {
                BluetoothDevice bluetoothDevice = BluetoothUtil.getRemoteDevice(deviceInfo.getClassicsAddress());
                // 重新保存连接类型
                DeviceAddrManager addrManager = DeviceAddrManager.getInstance();
                addrManager.saveDeviceConnectWay(bluetoothDevice, 1);

                RCSPController.getInstance().connectDevice(bluetoothDevice);

            } else if (isLanXun(deviceInfo)) {
                String address = deviceInfo.getClassicsAddress();
                // An unbonded LanXun device is bonded first; onBondStatus calls connectDevice
                // again once bonding completes.
                if (!isBondedDevice(deviceInfo.getClassicsAddress())) {
                    
                    // 与设备建立蓝牙配对 (Bond)
                    ThreadUtils.postOnBackgroundThread(deviceInfo.abDevice::createBond);
                } else {
                    // 已配对，调用 abDevice.connect()来建立连接
                    final BluetoothDevice bluetoothDevice = BluetoothUtil.getRemoteDevice(deviceInfo.getBleAddress());
                    
                    // abDevice is set by the scan callback; a DeviceInfo built elsewhere gets an
                    // ABEarbuds made from the BLE device, the classic link state and the classic
                    // address.
                    if (deviceInfo.abDevice == null) {
                        boolean isConnected = BluetoothUtil.isBTConnected(BluetoothUtil.getRemoteDevice(address));
                        deviceInfo.abDevice = new ABEarbuds(bluetoothDevice, isConnected, address);
                    }

                    // 1、自定义传输数据设置连接状态回调,data收发
                    deviceInfo.abDevice.setConnectionStateCallback(new ABDevice.ConnectionStateCallback() {
                        @Override
                        public void onConnected(BluetoothDevice bluetoothDevice) {
                            // Link-up starts a chain: the comm delegate is set, then the packet
                            // size request, whose reply starts authentication, whose result is
                            // handled in onReceiveAuthResult.
                            LogUtils.d("scan_log", "onConnected", bluetoothDevice.getAddress());

                            // 添加设备通信委托回调
                            mDeviceCommManager.setCommDelegate(deviceInfo.abDevice);

                            // 添加错误监听
                            mDeviceCommManager.setResponseErrorHandler(bleErrors -> {
                            });

                            // Shared connected handling and the LiveData observer run on the main
                            // thread, which observe requires.
                            ThreadUtils.postOnMainThread(() -> {
                                SDKUtils.this.onConnected();
                                // 优先使用MainActivity作为生命周期宿主，没有则使用顶层Activity
                                AppActivity topActivity = null;
                                // The power observer is tied to an activity lifecycle;
                                // MainActivity is chosen first because it stays open longest.
                                for (Activity activity : ActivityUtils.getActivityList()) {
                                    if (activity instanceof MainActivity) {
                                        topActivity = (MainActivity) activity;
                                        break;
                                    }
                                }
                                if (topActivity == null) {
                                    topActivity = (AppActivity) ActivityUtils.getTopActivity();
                                }

                                //获取设备电量变化
                                // The previous connection's observer is removed first, so one
                                // observer handles each update.
                                if (mPowerObserver != null) {
                                    mDeviceCommManager.getDevicePower().removeObserver(mPowerObserver);
                                }
                                mDeviceCommManager.getDevicePower().observe(topActivity, mPowerObserver = new Observer<DevicePower>() {
                                    @Override
                                    public void onChanged(DevicePower devicePower) {
                                        // Null power data, or a cleared current device, is
                                        // ignored.
                                        if (devicePower != null && mDeviceInfo != null) {
                                            // 设备电量变化
                                            LogUtils.d("SDKUtils", "devicePower", "left=" + devicePower.getLeftSidePower().getPowerLevel() + " right=" + devicePower.getRightSidePower().getPowerLevel() + " case=" + devicePower.getCasePower().getPowerLevel());
                                            // 更新电量
                                            mDeviceInfo.setLeftBattery(devicePower.getLeftSidePower().getPowerLevel());
                                            mDeviceInfo.setIsLeftCharging(devicePower.getLeftSidePower().isCharging());
                                            mDeviceInfo.setRightBattery(devicePower.getRightSidePower().getPowerLevel());
                                            mDeviceInfo.setIsRightCharging(devicePower.getRightSidePower().isCharging());
                                            mDeviceInfo.setCaseBattery(devicePower.getCasePower().getPowerLevel());
                                            mDeviceInfo.setIsCaseCharging(devicePower.getCasePower().isCharging());
                                            EventUtils.post(1001, mDeviceInfo);
                                        }

                                    }
                                });

                            });

                            // 注册设备信息回调
                            registerMaxPacketSizeCallable();
                            // The size callback is registered before the request is sent, so the
                            // reply finds its handler in place.
                            mDeviceCommManager.sendRequest(new DeviceInfoRequest((byte) -1));

                        }

                        @Override
                        public void onReceiveAuthResult(ABDevice abDevice, boolean result) {
                            LogUtils.d("scan_log", "onReceiveAuthResult", result);
                            // A successful authentication sends the default info request on the
                            // main thread; a failed one releases the device and fails the attempt.
                            if (result) {
                                ThreadUtils.postOnMainThread(() -> {
                                    mDeviceCommManager.sendRequest(DeviceInfoRequest.defaultInfoRequest());
                                });
                            } else {
                                abDevice.release();
                                ThreadUtils.postOnMainThread(() -> onConnectFailed());
                            }
                        }

                        @Override
                        public void onDisconnected() {
                            LogUtils.e("蓝讯设备断开");
                            // Drops are matched by classic address, so onDisconnect treats them as
                            // the current device's.
                            onDisconnect(address);

                        }
                    });
                    // 2、设置通讯数据收发
                    deviceInfo.abDevice.setDataDelegate(new ABDevice.DataDelegate() {
                        @Override
                        public void onReceiveData(byte[] data) {
                            // Incoming bytes go to the comm manager, which decodes them for the
                            // callbacks and power data registered on it.
                            mDeviceCommManager.handleData(data);
                            LogUtils.d("ABMate", "onReceiveData", data);
                        }

                        @Override
                        public void onWriteData(byte[] data) {
                            LogUtils.d("ABMate", "onWriteData", data);
                        }
                    });
                    // 3、连接自定义总线
                    ThreadUtils.postOnBackgroundThread(deviceInfo.abDevice::connect);


                }
            }

        }, delay);
    }

    // 注册最大数据包大小回调
    void registerMaxPacketSizeCallable() {
        //获取最大通信字节数
        mDeviceCommManager.registerDeviceInfoCallback((byte) -1, MtuPayloadHandler.class, packetSize -> {
            // The callback handles one reply: a non-null size unregisters it, stores the size,
            // applies it to the comm manager and starts authentication on the current device.
            Timber.d("Max Packet Size: %s", packetSize);

            // A null size leaves the callback registered, so a later reply can still complete the
            // setup.
            if (packetSize != null) {
                // 取消注册DeviceInfo回调,一次性回调使用完后应该取消注册
                mDeviceCommManager.unregisterDeviceInfoCallback((byte) -1);

                mMaxPacketSize.setValue(packetSize.shortValue()); // 更新最大数据包大小

                // 设置通信的最大数据包大小
                mDeviceCommManager.setMaxPacketSize(packetSize); // 设置最大数据包大小

                // 开始设备的认证/校验
                if (mDeviceInfo != null && mDeviceInfo.abDevice != null)
                    mDeviceInfo.abDevice.startAuth(); // 开始认证

            }
        });
    }

    /**
     * Checks the system bonded set for an exact, case-sensitive match with address.
     */
    private boolean isBondedDevice(String address) {
        BluetoothManager bluetoothManager = (BluetoothManager) AppApplication.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        for (BluetoothDevice bondedDevice : bondedDevices) {
            if (bondedDevice.getAddress().equals(address)) {
                return true;
            }
        }
        return false;
    }

    // 蓝讯
    public List<String> getBondedDeviceList() {
        // Returns the bonded addresses; an empty set or any exception yields the list as collected
        // so far, usually empty.
        List<String> bondedDeviceList = new ArrayList<>();
        try {
            BluetoothManager bluetoothManager = (BluetoothManager) AppApplication.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();

            if (bondedDevices == null || bondedDevices.isEmpty()) {
                return bondedDeviceList;
            }
            for (BluetoothDevice bondedDevice : bondedDevices) {
                String deviceAddress = bondedDevice.getAddress();
                bondedDeviceList.add(deviceAddress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bondedDeviceList;
    }


    /**
     * Returns false and shows a not-connected error on the top activity when no device is
     * connected.
     */
    private boolean checkConnect() {
        if (isConnect()) {
            return true;
        }
        DialogUtils.showError(ActivityUtils.getTopActivity(), R.string.device_no_connect);
        return false;
    }

    /**
     * Writes one setting to the RCSP using device; the listener gets onSuccess only for a reply of
     * 0, and every other outcome goes to onError.
     */
    public void JL_modifyDeviceSettingsInfo(final int type, final byte[] params, final SettingListener listener) {

        mRCSPController.modifyDeviceSettingsInfo(mRCSPController.getUsingDevice(), type, params, new OnRcspActionCallback<Integer>() {
            @Override
            public void onSuccess(BluetoothDevice device, Integer message) {
                JL_Log.d("ys_log", "JL_modifyDeviceSettingsInfo  onSuccess type=" + type + " params=" + ConvertUtils.bytes2HexString(params) + " message=" + message);

                if (message != null && message.equals(0)) {
                    if (listener != null) listener.onSuccess();
                } else {
                    // A non-zero or null reply becomes a BaseError: for a reply of 3 the code is
                    // 3, for null it is -1. The message is the settings-failed string, so the
                    // listener receives that text.
                    int error = message == null ? -1 : message;
                    String msg = StringUtils.getString(R.string.settings_failed);
                    BaseError baseError = new BaseError(error, msg);
                    baseError.setOpCode(192);
                    onError(device, baseError);
                }
            }

            @Override
            public void onError(BluetoothDevice device, BaseError baseError) {
                JL_Log.d("ys_log", "JL_modifyDeviceSettingsInfo onError=" + baseError.toString());
                if (listener != null) listener.onError(baseError.getMessage());
            }

        });

    }


    /**
     * Adds one more RCSP callback on each call; it acknowledges incoming custom commands of type 2
     * with an empty payload and status 0.
     */
    public void JL_ReadDevice() {
        mRCSPController.addBTRcspEventCallback(new BTRcspEventCallback() {
            @Override
            public void onDeviceCommand(@NonNull BluetoothDevice device, @NonNull CommandBase command) {
                switch (command.getId()) {
                    case 255: {
                        CustomCmd customCmd = (CustomCmd) command;
                        CustomParam param = customCmd.getParam();
                        if (param == null) {
                            // The acknowledgement is the same whether or not the command carried a
                            // param.
                            if (command.getType() == 2) {
                                customCmd.setParam(new CustomParam(new byte[0]));
                                customCmd.setStatus(0);
                                mRCSPController.sendRcspResponse(device, customCmd);
                            }
                            return;
                        }
                        if (command.getType() == 2) {
                            customCmd.setParam(new CustomParam(new byte[0]));
                            customCmd.setStatus(0);
                            mRCSPController.sendRcspResponse(device, customCmd);
                        }
                    }
                    break;
                }
            }
        });
    }

    /**
     * Returns the controller's cached device info if present, otherwise requests it from the using
     * device.
     */
    public void JL_getDeviceInfo(DataListener<com.jieli.bluetooth.bean.device.DeviceInfo> listener) {
        com.jieli.bluetooth.bean.device.DeviceInfo deviceInfo = mRCSPController.getDeviceInfo();
        if (deviceInfo == null) {
            mRCSPController.requestDeviceInfo(mRCSPController.getUsingDevice(), -1, new OnRcspActionCallback<com.jieli.bluetooth.bean.device.DeviceInfo>() {
                @Override
                public void onSuccess(BluetoothDevice device, com.jieli.bluetooth.bean.device.DeviceInfo message) {
                    listener.onSuccess(message);
                }

                @Override
                public void onError(BluetoothDevice device, BaseError error) {
                    // Errors reach the listener as onSuccess(null), never onError, so callers must
                    // treat null as a failure.
                    listener.onSuccess(null);
                }
            });
        } else {
            listener.onSuccess(deviceInfo);
        }

    }

    /**
     * Requests all settings from the using device and passes the response or the error message to
     * the listener.
     */
    public void JL_updateDeviceSettingInfo(DataListener<ADVInfoResponse> listener) {
        mRCSPController.getDeviceSettingsInfo(mRCSPController.getUsingDevice(), -1, new OnRcspActionCallback<ADVInfoResponse>() {
            @Override
            public void onSuccess(BluetoothDevice bluetoothDevice, ADVInfoResponse message) {

                JL_Log.d("ys_log", "JL_updateDeviceSettingInfo onSuccess=" + message.toString());
                listener.onSuccess(message);

            }

            @Override
            public void onError(BluetoothDevice bluetoothDevice, BaseError e) {
                JL_Log.d("ys_log", "JL_updateDeviceSettingInfo onError=" + e.toString());
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * Sends data as a custom RCSP command. Success needs a response status of 0; any other status
     * becomes an error with code 12296 and op code 255, reported through onErrCode.
     */
    public void JL_sendCommand(byte[] data, final DataListener<Boolean> listener) {
        CommandBase base = CommandBuilder.buildCustomCmd(data);
        SDKUtils.getInstance().getRCSPController().sendRcspCommand(SDKUtils.getInstance().getRCSPController().getUsingDevice(), base, new RcspCommandCallback() {
            @Override
            public void onCommandResponse(@NonNull BluetoothDevice device, @NonNull CommandBase responseCmd) {
                // A failed status goes to onErrCode, so the listener gets onError and no
                // acknowledgement is sent.
                if (responseCmd.getStatus() != 0) {
                    BaseError error = new BaseError(12296, "Device response an bad status : " + responseCmd.getStatus());
                    error.setOpCode(255);
                    onErrCode(device, error);
                    return;
                }
                LogUtils.d(TAG, "CustomCmd_Send", data, ConvertUtils.bytes2HexString(data));
                if (listener != null) listener.onSuccess(true);
                // After reporting success, the response command is sent back with an empty payload
                // and status 0 as an acknowledgement.
                CustomCmd customCmd = (CustomCmd) responseCmd;
                customCmd.setParam(new CustomParam(new byte[0]));
                customCmd.setStatus(0);
                mRCSPController.sendRcspResponse(device, customCmd);
            }

            @Override
            public void onErrCode(@NonNull BluetoothDevice device, @NonNull BaseError error) {
                if (listener != null) listener.onError(error.getMessage());
            }
        });

    }


    /**
     * Per scan: onStartScan from startScan, onScan for each non-auto result, and onEndScan from
     * stopScan.
     */
    public interface ScanListener {
        void onStartScan();

        void onScan(DeviceInfo deviceInfo);

        void onEndScan();
    }

    /**
     * Gets at most one onConnected per connectDevice call; onConnectFailed can come from a
     * timeout, a failed bond or authentication, or a failed link.
     */
    public interface ConnectListener {

        void onConnected();

        void onConnectFailed();

    }


    /**
     * Result of JL_modifyDeviceSettingsInfo: onSuccess for a reply of 0, onError with a message
     * otherwise.
     */
    public interface SettingListener {
        void onSuccess();

        void onError(String message);
    }

    /**
     * Result carrier for the JL_ queries; JL_getDeviceInfo reports failure as onSuccess(null).
     */
    public interface DataListener<T> {
        void onSuccess(T data);

        void onError(String message);
    }

    /**
     * Clears the connecting flag, notifies the listener and then restarts automatic scanning,
     * which applies its own checks.
     */
    void onConnectFailed() {
        mIsConnecting = false;
        if (mConnectListener != null) {
            mConnectListener.onConnectFailed();
        }
        autoStartScan();
    }

    /**
     * Shared success path for both stacks: it marks the device connected, saves it and notifies
     * the listener once.
     */
    void onConnected() {
        mIsConnecting = false;
        isConnected = true;
        try {
            // Re-arms finishing activities on a later drop, undoing any earlier false setting.
            isDisconnectExitHome = true;

            if (mDeviceInfo != null) {
                mDeviceInfo.setConnect(true);
                mDeviceInfo.setLastConnectTime(TimeUtils.getNowMills());

                // Stored EQ and location values are copied into the new record before saving, so
                // reconnecting does not overwrite them.
                DeviceInfo deviceInfo = DBUtils.getDevice(mDeviceInfo.getClassicsAddress());
                if (deviceInfo != null) {
                    mDeviceInfo.setLastEqMode(deviceInfo.getLastEqMode());
                    mDeviceInfo.setLastEqPosition(deviceInfo.getLastEqPosition());
                    mDeviceInfo.setLastEqValue(deviceInfo.getLastEqValue());
                    mDeviceInfo.setLocation(deviceInfo.getLocation());
                    mDeviceInfo.setLongitude(deviceInfo.getLongitude());
                    mDeviceInfo.setLatitude(deviceInfo.getLatitude());
                }
                // 保存当前设备信息
                DBUtils.saveDevice(mDeviceInfo);
                // 定位
                LocationUtils.getInstance().startLocation(mDeviceInfo.getClassicsAddress());

            }

            // The listener is called once and dropped, so a later onConnected does not repeat it.
            if (mConnectListener != null) {
                mConnectListener.onConnected();
                mConnectListener = null;
            }

            EventUtils.post(1005);


            // JieLi devices are told to stop their advertising broadcast once connected.
            if (isJieLi()) {
                // 关闭广播
                if (mRCSPController != null && mRCSPController.getUsingDevice() != null) {
                    mRCSPController.controlAdvBroadcast(mRCSPController.getUsingDevice(), false, null);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared drop path. It matches the current device by address, or by any empty address, then
     * always posts event 1004 and may return the UI to MainActivity.
     */
    void onDisconnect(String address) {
        LogUtils.e("ys_log", "onDisconnect!!! " + address, mDeviceInfo == null ? "mDeviceInfo=null" : mDeviceInfo.toString(), isDisconnectExitHome);
        // An empty address means the current device, whatever its address; a different address
        // leaves the device state untouched.
        if (mDeviceInfo != null && (isConnect(address) || TextUtils.isEmpty(address))) {
            mDeviceInfo.setConnect(false);
            // A location update starts only after a full connection, and only for a device already
            // saved in the database.
            if (isConnected) {
                DeviceInfo deviceInfo = DBUtils.getDevice(mDeviceInfo.getClassicsAddress());
                if (deviceInfo != null) {
                    // 定位
                    LocationUtils.getInstance().startLocation(mDeviceInfo.getClassicsAddress());
                }
            }
            if (mConnectListener != null) {
                mConnectListener = null;
            }
        }
        // Cleared even for a non-matching address, so the next drop skips the location update
        // until onConnected runs again.
        isConnected = false;
        EventUtils.post(1004);
        // Finishes every activity except MainActivity, unless disabled by the caller or
        // SearchActivity is on top.
        if (isDisconnectExitHome && !(ActivityUtils.getTopActivity() instanceof SearchActivity)) {
            ActivityUtils.finishOtherActivities(MainActivity.class);
        }
    }

    /**
     * Whether the next onDisconnect finishes activities down to MainActivity; onConnected sets it
     * to true and several failure paths clear it.
     */
    public boolean isDisconnectExitHome = true;

    /**
     * Tears down the current link on its own stack; the flag decides whether the resulting drop
     * returns to MainActivity.
     */
    public void disconnect(boolean isDisconnectExitHome) {
        this.isDisconnectExitHome = isDisconnectExitHome;

        if (mDeviceInfo != null) {
            mDeviceInfo.setConnect(false);

            // JieLi devices are disconnected through the controller only when it reports a
            // connected using device.
            if (isJieLi()) {
                if (mRCSPController != null && mRCSPController.isDeviceConnected()) {
                    if (mRCSPController.getUsingDevice() != null) {
                        mRCSPController.disconnectDevice(mRCSPController.getUsingDevice());
                    }
                }

            } else if (isLanXun()) {
                // LanXun callbacks and the data delegate are cleared before release, so this
                // connection's handlers stop receiving its events.
                if (mDeviceInfo.abDevice != null) {
                    // 解除设备回调和通信委托
                    mDeviceInfo.abDevice.setConnectionStateCallback(null);
                    mDeviceInfo.abDevice.setDataDelegate(null);
                    // 断开输入总线
                    mDeviceInfo.abDevice.release();
                }
                // The comm manager is detached and reset, so the next connection starts with fresh
                // device status.
                mDeviceCommManager.setCommDelegate(null);

                mDeviceCommManager.setResponseErrorHandler(null);

                // 重置设备通信相关组件
                mDeviceCommManager.reset();
                mDeviceCommManager.resetDeviceStatus();
                // postValue is used here because disconnect can be called off the main thread.
                mMaxPacketSize.postValue(null);
            }

        } else {
            // With no current device, the drop path runs at once with an empty address.
            onDisconnect("");
        }
    }

    // 更新时间戳的方法，记录扫描到的设备信息的时间
    private void updateTimestamp(String address, Date tNow) {
        // Keeps the popup timing for one classic address: a long gap between sightings resets its
        // first-seen time, and an even longer gap lifts its temporary block.
        Date old = mTimeLastSeen.get(address); //查询之前的扫描记录

        if (old != null) { //如果两次扫描间隔大于 PREPARE_DEVICE_BEACON_INTERVAL毫秒，就不会显示为准备显示的设备
            Date testDate = new Date(old.getTime() + PREPARE_DEVICE_BEACON_INTERVAL);
            // With a last sighting at 0 ms and this one at 1500 ms, 1500 is past 0 + 1000, so the
            // first-seen entry is removed; it is not past 0 + 15000, so a block stays.
            if (tNow.after(testDate)) {
                mTimeFirstFound.remove(address);
                Timber.v("updateTimestamp.remove(%s)", address);
            }
            //超过屏蔽时长则解除暂时屏蔽
            testDate = new Date(old.getTime() + PREPARE_DEVICE_BLOCK_TIMEOUT);
            // A block is lifted only when the device reappears more than 15000 ms after its last
            // sighting; continuous advertising keeps it blocked.
            if (tNow.after(testDate)) {
                mTempBlocklist.remove(address);
                Timber.v("updateTimestamp mTempBlocklist.remove(%s)", address);
            }
        }
        // Recorded for every sighting, blocked or not.
        mTimeLastSeen.put(address, tNow);
    }

    // 用于记录设备的首次查找时间和最后一次查找时间
    private final Map<String, Date> mTimeFirstFound = new HashMap<>();
    /**
     * Last sighting time per classic address, read by updateTimestamp; the first-seen map above is
     * cleared when a popup is shown or closed.
     */
    private final Map<String, Date> mTimeLastSeen = new HashMap<>();
    /**
     * The UI-thread handler created in the constructor; it runs the popup close timer.
     */
    private final Handler mPopupDeviceHandler;

    /**
     * Posted to mPopupDeviceHandler to close the popup once its device has not been seen for
     * PREPARE_DEVICE_TIMEOUT.
     */
    private final Runnable mClearPopupDeviceRunnable = this::closeDevicePopup;

    private boolean iKnowYou(String address) {
        return true;
    }

    // 检查是否曾经看到过某设备的方法
    private boolean iSeeYouBefore(String address) {
        return true;
    }

    // 检查设备是否当前正在弹出显示的方法
    private boolean isPopupDevice(DeviceInfo device) {
        // 返回当前弹出显示的设备是否等于参数设备指定的地址
        return currentPopupDevice != null && currentPopupDevice.getClassicsAddress().equals(device.getClassicsAddress());
    }

    /**
     * 显示设备弹窗
     */
    @UiThread
    public void showDevicePopup(DeviceInfo deviceInfo) {
        // 记录日志，表示设备即将显示在弹窗中
        LogUtils.d("POPUP_WINDOW", "显示弹窗", deviceInfo);
        // Setting the current popup device first makes later sightings reschedule its close
        // instead of opening another popup.
        currentPopupDevice = deviceInfo;
        Activity topActivity = ActivityManager.getInstance().getTopActivity();

        // The previous popup is dismissed before a new builder replaces the reference, so it is
        // not left on screen.
        if (devicePopup != null) {
            devicePopup.dismiss();
        }
        devicePopup = new DevicePopup.Builder(topActivity).setListener(new DevicePopup.OnListener() {
            @Override
            public void onConnect(BasePopupWindow popupWindow) {

            }

            @Override
            public void onClose(BasePopupWindow popupWindow) {
                // Closing by hand blocks the device, so it does not pop up again until
                // updateTimestamp lifts the block.
                mTempBlocklist.add(deviceInfo.getClassicsAddress());
                closeDevicePopup();
            }
        })
                .setData(deviceInfo);
        // Shown on the decor view of the activity on top at the time of the call.
        devicePopup.showAtLocation(topActivity.getWindow().getDecorView());
    }

    /**
     * 关闭设备弹窗
     */
    public void closeDevicePopup() {
        LogUtils.d("POPUP_WINDOW", "关闭弹窗");
        // Cancelling the pending close first keeps a timer from closing a later popup.
        mPopupDeviceHandler.removeCallbacks(mClearPopupDeviceRunnable);
        if (currentPopupDevice != null) {
            // Clears the first-seen time of the device that was shown.
            mTimeFirstFound.remove(currentPopupDevice.getClassicsAddress());
        }
        currentPopupDevice = null;
        if (devicePopup != null) {
            devicePopup.dismiss();
        }
    }
}
