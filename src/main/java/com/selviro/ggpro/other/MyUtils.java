/*
 * Static helpers shared across the app for a Bluetooth headset companion. They keep flags and
 * per-device records in SPUtils preferences, run the license check over HTTP with a fallback to
 * the stored result, and convert EQ values between floats, strings and bytes. They also build
 * share, browser, map and settings intents and show one-time guide overlays. Some helpers map
 * device codes, battery, signal and key functions to resource ids. Preference keys set by the
 * save/set methods must match the ones their read/check partners use, so device-keyed pairs must
 * get the MAC in the same format.
 */
package com.selviro.ggpro.other;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.TextUtilsCompat;

import com.baidu.mapapi.model.LatLng;
import com.binioter.guideview.Component;
import com.binioter.guideview.Guide;
import com.binioter.guideview.GuideBuilder;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.Utils;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnDownloadListener;
import com.hjq.http.model.HttpMethod;
import com.hjq.http.request.PostRequest;
import com.hjq.language.MultiLanguages;
import com.hjq.toast.ToastUtils;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.selviro.ggpro.R;
import com.selviro.ggpro.app.AppActivity;
import com.selviro.ggpro.app.AppApplication;
import com.selviro.ggpro.http.api.LicenseApi;
import com.selviro.ggpro.other.bean.DeviceInfo;
import com.selviro.ggpro.other.bean.EqInfo;
import com.selviro.ggpro.other.sdk.SDKUtils;
import com.selviro.ggpro.ui.dialog.MenuDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MyUtils {

    /**
     * The three package names are used both to test whether a map app is installed and to target
     * the launch intent at that app.
     */
    public static final String BAIDUMAP_PACKAGENAME = "com.baidu.BaiduMap";  //百度地图
    public static final String GAODEMAP_PACKAGENAME = "com.autonavi.minimap"; //高德地图
    public static final String QQMAP_PACKAGENAME = "com.tencent.map";  //腾讯地图

    /**
     * Defaults to true when nothing is stored, so a fresh install counts as a first start until
     * saveIsFirstStartApp(false) is called.
     */
    public static boolean readIsFirstStartApp() {
        return SPUtils.getInstance().getBoolean("IsFirstStartApp", true);
    }

    public static void saveIsFirstStartApp(boolean isFirstStart) {
        SPUtils.getInstance().put("IsFirstStartApp", isFirstStart);
    }

    //检测蓝牙是否打开
    public static boolean isBluetoothEnable() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * The key doubles as the preference name; with no stored value the guide counts as not yet
     * shown, so this returns true.
     */
    public static boolean isShowGuideView(String key) {
        return SPUtils.getInstance().getBoolean(key, true);
    }

    /**
     * The MAC is put into the key unchanged, so a device is only recognised again when the same
     * MAC string format is passed to isFirstDeviceConnect.
     */
    public static void setFirstDeviceConnect(String mac, boolean isFirstConnect) {
        SPUtils.getInstance().put("FirstDeviceConnect_" + mac, isFirstConnect);
    }

    /**
     * Defaults to true, so a MAC never recorded counts as a first connection.
     */
    public static boolean isFirstDeviceConnect(String mac) {
        return SPUtils.getInstance().getBoolean("FirstDeviceConnect_" + mac, true);
    }

    /**
     * Storing false makes later isShowGuideView(key) calls return false, so the guide for that key
     * is shown once.
     */
    public static void saveIsShowGuideView(String key) {
        SPUtils.getInstance().put(key, false);
    }

    public static void saveDeviceBgPath(String path) {
        SPUtils.getInstance().put("deviceBg", path);
    }

    public static String getDeviceBgPath() {
        return SPUtils.getInstance().getString("deviceBg");
    }

    public static void saveWindowBgPath(String path) {
        SPUtils.getInstance().put("windowBg", path);
    }

    public static String getWindowBgPath() {
        return SPUtils.getInstance().getString("windowBg");
    }

    /**
     * 保存产品授权信息
     *
     * @param mac
     * @param isSucc
     */
    public static void saveLicense(String mac, boolean isSucc) {
        // Keyed by "license_" plus the classic MAC; checkLicense(String) reads the same key.
        SPUtils.getInstance().put("license_" + mac, isSucc);
    }

    /**
     * 本地查询获取授权状态
     *
     * @param mac
     * @return true 表示本地有授权记录
     */
    public static boolean checkLicense(String mac) {
        // SPUtils getBoolean without a default yields false, so a device with no stored record
        // counts as unlicensed.
        return SPUtils.getInstance().getBoolean("license_" + mac);
    }

    public static void checkLicense(AppActivity activity, DeviceInfo deviceInfo, HttpCallback<Boolean> callback) {

        // Sends the device's bid, pid and license string to the license server given by AppConfig.
        PostRequest postRequest = EasyHttp.post(activity)
                .server(AppConfig.getLicenseServer())
                .api(new LicenseApi(deviceInfo.getBid(), deviceInfo.getPid(), deviceInfo.getLicense()));

        postRequest.request(new HttpCallback<LicenseApi.Bean>(null) {
            @Override
            public void onSucceed(LicenseApi.Bean beanResult) {

                // Any response code other than 200 overwrites the stored record with false, and
                // 200 stores true.
                saveLicense(deviceInfo.getClassicsAddress(), beanResult.getCode() == 200);

                // The caller gets the same boolean that was just stored.
                callback.onSucceed(beanResult.getCode() == 200);
            }

            @Override
            public void onFail(Exception e) {
                //请求失败时不修改本地授权信息，按本地授权记录处理
                callback.onSucceed(checkLicense(deviceInfo.getClassicsAddress()));
            }
        });

    }


    /**
     * 是否显示设备状态的弹窗
     *
     * @param isShow
     */
    public static void setDevicePopupWindow(boolean isShow) {
        SPUtils.getInstance().put("PopupWindow", isShow);
    }

    /**
     * 查询是否需要弹出设备状态的弹窗
     *
     * @return
     */
    public static boolean isDevicePopupWindow() {
        // Defaults to true, so the device status popup shows until setDevicePopupWindow(false) is
        // stored.
        return SPUtils.getInstance().getBoolean("PopupWindow", true);
    }

    /**
     * 获取保存的设备图标
     *
     * @param classicMac
     * @return
     */
    public static int readDeviceImageIndex(String classicMac) {
        // Colons are stripped before building the key, so "AA:BB:CC:DD:EE:FF" and "AABBCCDDEEFF"
        // share one record; with nothing stored the index is 0.
        String macWithoutColons = classicMac.replace(":", "");
        return SPUtils.getInstance().getInt("device_image_index_" + macWithoutColons, 0);
    }

    /**
     * 保存设备图标
     *
     * @param classicMac
     * @param index
     */
    public static void saveDeviceImageIndex(String classicMac, int index) {
        // Strips colons the same way as readDeviceImageIndex so both read and write the same key.
        String macWithoutColons = classicMac.replace(":", "");
        SPUtils.getInstance().put("device_image_index_" + macWithoutColons, index);
    }

    /**
     * 检测当前的密码格式
     *
     * @param password
     * @return true 表示符合要求
     */
    public static boolean checkPassword(String password) {
        // Rules are checked in order and the first failure returns false: null or empty, length
        // outside 8 to 16, no digit, no ASCII letter, no symbol.
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        // Length counts UTF-16 chars; e.g. "abc123" (6) fails here while "abc12345!" (9) goes on.
        if (password.length() < 8 || password.length() > 16) {
            return false;
        }
        boolean hasDigit = Pattern.compile("[0-9]+").matcher(password).find();
        if (!hasDigit) {
            return false;
        }
        // Only A–Z or a–z count as letters; a password with only CJK characters, digits and
        // symbols fails here.
        boolean hasLetter = Pattern.compile("[A-Z]+").matcher(password).find() || Pattern.compile("[a-z]+").matcher(password).find();
        if (!hasLetter) {
            return false;
        }
        // The class accepts ASCII punctuation plus full-width Chinese punctuation; e.g. "abc12345"
        // fails for lack of a symbol while "abc1234!" passes every rule.
        boolean hasSymbol = Pattern.compile("[`~!@#$%^&*()_\\-+=<>?:\"{}|,.\\/;'\\[\\]·~！@#%……&*¥￥（）——\\-+={}|《》？：“”【】\"、；‘'，。\\\\]").matcher(password).find();
        if (!hasSymbol) {
            return false;
        }
        return true;
    }


    /**
     * Both null and "" fall back to defaultText.
     */
    public static String checkNullStr(String text, String defaultText) {
        return TextUtils.isEmpty(text) ? defaultText : text;
    }

    /**
     * 1 and 2 select the two gender strings; any other value, including 0 or negatives, gives the
     * third string.
     */
    public static String getGenderStr(int gender) {
        if (gender == 1) {
            return StringUtils.getString(R.string.male);

        } else if (gender == 2) {
            return StringUtils.getString(R.string.female);

        } else {
            return StringUtils.getString(R.string.secret);
        }
    }

    public static void openSystemBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // NEW_TASK is added because ActivityUtils may start the intent from the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When the stock browser package is present the intent is pinned to its activity;
        // otherwise the system resolves ACTION_VIEW to whatever handles the URL.
        if (AppUtils.isAppInstalled("com.android.browser")) {
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        }
        ActivityUtils.startActivity(intent);
    }

    /**
     * 生成临时的验证码
     *
     * @return
     */
    public static String generateCode() {
        // The value is "ap_" followed by the current time in milliseconds, so two calls in the
        // same millisecond give equal codes.
        return "ap_" + TimeUtils.getNowMills();
    }

    //分享文件
    public static void shareFile(Context context, String filePath, String type) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // UriUtils.file2Uri turns the path into a content URI that other apps can read once access
        // is granted.
        Uri uri = UriUtils.file2Uri(new File(filePath));
        shareIntent.setType(type);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

        // The test is SDK_INT greater than M, so it covers API 24 and up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {   //7.0以上要添加如下代码 才可以进行访问
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The final chooser target is not known in advance, so read and write access is granted to
        // every package that could handle the share.
        List<ResolveInfo> resInfoList = context.getPackageManager()
                .queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // The chooser is shown with an empty title.
        context.startActivity(Intent.createChooser(shareIntent, ""));
    }

    //检测版本号 如果新版本号比本地 的版本号（localVersion）大  return true   否则 return false
    //version eg:V1.0.0   注意版本号长度  标准 需要最少 V0.0.0 这个长度
    public static boolean checkVersionName(String localVersion, String remoteVersion) {
        // Stays false if parsing throws, so malformed input is reported as "no update".
        boolean isNeedChange = false;
        try {
            //V2.5.6
            //1.先把v或者V去掉
            localVersion = localVersion.replace("v", "");
            localVersion = localVersion.replace("V", "");
            remoteVersion = remoteVersion.replace("v", "");
            remoteVersion = remoteVersion.replace("V", "");
            // After removing v/V each string must be non-empty, at least 5 chars and contain a
            // dot; otherwise false is returned straight away.
            if (!TextUtils.isEmpty(localVersion) && !TextUtils.isEmpty(remoteVersion)
                    && localVersion.length() >= 5 && remoteVersion.length() >= 5 &&
                    localVersion.contains(".") && remoteVersion.contains(".")) {
                //2.5.6
                String[] localVersionSplit = localVersion.split("\\.");
                String[] remoteVersionSplit = remoteVersion.split("\\.");
                // Integer.valueOf throws on parts like "0-beta" or "1a", which is also caught and
                // yields false.
                int local1 = Integer.valueOf(localVersionSplit[0]);  //第1位
                int local2 = Integer.valueOf(localVersionSplit[1]);  //第2位
                int local3 = Integer.valueOf(localVersionSplit[2]);  //第3位

                int remote1 = Integer.valueOf(remoteVersionSplit[0]);//第1位
                int remote2 = Integer.valueOf(remoteVersionSplit[1]);//第2位
                int remote3 = Integer.valueOf(remoteVersionSplit[2]);//第3位

                LogUtils.d("localVersion=" + localVersion + ";local1=" + local1 + ";local2=" + local2 + ";local3=" + local3
                        + "\nremoteVersion=" + remoteVersion + ";remote1=" + remote1 + ";remote2=" + remote2 + ";remote3=" + remote3);
                // Compares major, then minor, then patch; e.g. local "V1.2.9" and remote "v1.3.0"
                // give 1==1 and 3>2, so true, while equal versions give false.
                if (remote1 > local1) {
                    isNeedChange = true;
                } else {
                    if (remote1 == local1 && remote2 > local2) {
                        isNeedChange = true;
                    } else {
                        if (remote1 == local1 && remote2 == local2 && remote3 > local3) {
                            isNeedChange = true;
                        } else {
                            isNeedChange = false;
                        }
                    }
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNeedChange;
    }


    /**
     * Needs a current device from SDKUtils, whose tag ties the custom EQ to that device; the name
     * is "Custom" plus the index, e.g. "Custom3".
     */
    public static EqInfo generateCustomEqBean(List<Float> listEq, int index) {
        return generateEqBean(true, index, SDKUtils.getInstance().getCurrentDevice().getTag(), "Custom" + index, listEq);
    }

    /**
     * Presets use index 0 and an empty device tag, so they are not tied to any device.
     */
    public static EqInfo generatePresetEqBean(String name, List<Float> listEq) {
        return generateEqBean(false, 0, "", name, listEq);
    }

    private static EqInfo generateEqBean(boolean isCustom, int customIndex, String deviceTag, String name, List<Float> listEq) {
        EqInfo eqInfo = new EqInfo();
        eqInfo.setCustom(isCustom);
        eqInfo.setCustomIndex(customIndex);
        eqInfo.setDeviceTag(deviceTag);
        eqInfo.setValue(listEq);
        eqInfo.setName(name);
        return eqInfo;
    }

    /**
     * Custom entries are named from their index through R.string.create_d and their stored name is
     * ignored.
     */
    public static String getEqName(EqInfo eqInfo) {
        if (eqInfo.getIsCustom()) {
            return StringUtils.getString(R.string.create_d, eqInfo.getCustomIndex());
        } else {
            if (!TextUtils.isEmpty(eqInfo.getName())) {
                // Preset keys are zero-based while the string ids are one-based: "preset_eq_0"
                // shows eq_preset_1, up to "preset_eq_5" showing eq_preset_6.
                switch (eqInfo.getName()) {
                    case "preset_eq_0":
                        return StringUtils.getString(R.string.eq_preset_1);
                    case "preset_eq_1":
                        return StringUtils.getString(R.string.eq_preset_2);
                    case "preset_eq_2":
                        return StringUtils.getString(R.string.eq_preset_3);
                    case "preset_eq_3":
                        return StringUtils.getString(R.string.eq_preset_4);
                    case "preset_eq_4":
                        return StringUtils.getString(R.string.eq_preset_5);
                    case "preset_eq_5":
                        return StringUtils.getString(R.string.eq_preset_6);
                }
            }
            // Non-custom entries with an empty or unknown name get the generic create label.
            return StringUtils.getString(R.string.create);
        }
    }

    /**
     * Each Float goes through String.valueOf, so 3.0f becomes "3.0"; string2FloatList parses it
     * back to the same value.
     */
    public static ArrayList<String> float2StringList(List<Float> listFloat) {
        ArrayList<String> listString = new ArrayList<>();
        for (Float value : listFloat) {
            listString.add(String.valueOf(value));
        }
        return listString;
    }

    public static ArrayList<Float> string2FloatList(List<String> listString) {
        ArrayList<Float> listFloat = new ArrayList<>();
        for (String value : listString) {
            // Float.valueOf throws NumberFormatException on any string that is not a number, and
            // on a null element.
            listFloat.add(Float.valueOf(value));
        }
        return listFloat;
    }

    /**
     * Always returns 10 bytes: a shorter list leaves the rest as 0 and entries past index 9 are
     * dropped.
     */
    public static byte[] float2ByteArray(List<Float> listFloat) {
        if (listFloat == null) listFloat = new ArrayList<>();
        byte[] bufferEq = new byte[10];
        for (int i = 0; i < listFloat.size(); i++) {
            if (i < bufferEq.length) {
                // byteValue truncates toward zero and then keeps the low 8 bits, e.g. 3.7f becomes
                // 3, -2.5f becomes -2 and 200f becomes -56.
                bufferEq[i] = listFloat.get(i).byteValue();
            }
        }
        return bufferEq;
    }

    /**
     * Keeps at most the first 10 bytes, matching float2ByteArray; bytes are signed, so 0xF6
     * becomes -10.0f.
     */
    public static List<Float> byte2FloatList(byte[] data) {
        List<Float> list = new ArrayList<>(data.length);
        for (int i = 0; i < data.length; i++) {
            if (i < 10) {
                float value = data[i];
                list.add(value);
            }
        }
        return list;
    }

    /**
     * 下载文件去分享
     *
     * @param mimeRawType
     * @param url
     */
    public static void downloadShareFile(AppActivity appActivity, String url, String mimeRawType) {

        // The file is saved in the app data directory, preferring external storage, and named
        // after the last path segment of the URL.
        EasyHttp.download(appActivity).method(HttpMethod.GET)
                .file(new File(PathUtils.getAppDataPathExternalFirst(), FileUtils.getFileName(url)))
                .url(url)
                .listener(new OnDownloadListener() {
                    @Override
                    public void onStart(File file) {
                        // The loading dialog shown here is hidden in onEnd, which runs after both
                        // success and error.
                        appActivity.showDialog();
                    }

                    @Override
                    public void onProgress(File file, int progress) {

                    }

                    @Override
                    public void onComplete(File file) {
                        // On success the downloaded file is passed to shareFile with the caller's
                        // MIME type.
                        MyUtils.shareFile(appActivity, file.getAbsolutePath(), mimeRawType);
                    }

                    @Override
                    public void onError(File file, Exception e) {
                        DialogUtils.showError(appActivity, R.string.network_error_request_failed);
                    }

                    @Override
                    public void onEnd(File file) {
                        appActivity.hideDialog();
                    }
                }).start();
    }

    public static boolean isLocationEnabled() {
        // Below Android 6.0 the check is skipped and true is returned; from 6.0 either the network
        // or the GPS provider counts as on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //6.0及以上
            //检测定位服务是否开启
            LocationManager locationManager = (LocationManager) Utils.getApp().getSystemService(Context.LOCATION_SERVICE);
            boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            return network || gps;

        } else {
            //6.0以下不检测
            return true;
        }
    }

    public static int getDeviceImage(DeviceInfo deviceInfo) {
        // Pids 1, 2, 4, 6 and 8 have their own image; every other pid, 3 included, falls back to
        // ic_headset_3.
        switch (deviceInfo.getPid()) {
            case 1:
                return R.mipmap.ic_headset_1;
            case 2:
                return R.mipmap.ic_headset_2;
            case 4:
                return R.mipmap.ic_headset_4;
            case 6:
                return R.mipmap.ic_headset_6;
            case 8:
                return R.drawable.ic_headset_gt12;
            default:
                return R.mipmap.ic_headset_3;
        }
    }

    /**
     * Returns true for null, empty or all-zero lists.
     */
    public static boolean checkEqValue0(List<Float> listEq) {
        if (listEq != null) {
            for (Float f : listEq) {
                // Comparing both ways means NaN and -0.0 count as zero; a null element throws when
                // it is unboxed.
                if (f > 0 || f < 0) {      //有任一值不为零
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isBluetoothScanAndConnectPermissionsGranted(Context context) {
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime permissions only from Android 12, so
        // earlier versions report granted.
        if (!MyUtils.isAndroid12OrAbove()) {
            return true;
        }

        // Both permissions must be granted; one alone gives false.
        return
                ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN)
                        == PackageManager.PERMISSION_GRANTED
                        &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isAndroid12OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /**
     * 判断文件是否大于 5M
     *
     * @return true(大于 5M)
     */
    public static boolean checkFileSize5(String path) {
        // Uses >=, so a file of exactly 5,242,880 bytes (5 × 1024 × 1024) already returns true.
        long fileLength = FileUtils.getFileLength(path);
        return fileLength >= 5 * 1024 * 1024;
    }

    /**
     * 判断文件是否大于 30M
     *
     * @return true(大于 30M)
     */
    public static boolean checkFileSize30(String path) {
        // Same rule with 31,457,280 bytes (30 × 1024 × 1024).
        long fileLength = FileUtils.getFileLength(path);
        return fileLength >= 30 * 1024 * 1024;
    }

    public static void removeBond(DeviceInfo deviceInfo) {
        try {
            // removeBond is not part of the public BluetoothDevice API, so it is found and called
            // through reflection.
            BluetoothDevice remoteDevice = BluetoothUtil.getRemoteDevice(deviceInfo.getClassicsAddress());
            Method m = remoteDevice.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(remoteDevice, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示自定义引导图
     *
     * @param activity
     * @param key           用于显示后的判断
     * @param anchorView    目标View
     * @param layoutId      界面资源id
     * @param isTop         自定义View是否在目标View上
     * @param isAutoDismiss 是否点击后自动消失
     * @param fitPosition   Guide相对anchorView的对齐方式
     * @param yOffset
     * @param dismissListener
     */
    public static void showGuideViewLayout(Activity activity, String key, View anchorView, int layoutId, boolean isTop,
                                           boolean isAutoDismiss,int fitPosition, int yOffset, PopupWindow.OnDismissListener dismissListener) {

        // If the guide is not to be shown, the dismiss listener is still called at once so callers
        // can chain the next step the same way in both cases. This method never marks the key as
        // shown; callers need saveIsShowGuideView for that.
        if (TextUtils.isEmpty(key) || !MyUtils.isShowGuideView(key)) {
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
            return;
        }
        // The reference lets the click handler made inside getView reach the guide, which only
        // exists after createGuide returns.
        AtomicReference<Guide> guide = new AtomicReference<>();
        // Posted to the anchor's message queue so the guide is built after the current layout pass
        // and can read the target's position and size.
        anchorView.post(() -> {
            GuideBuilder builder = new GuideBuilder();
            builder.setTargetView(anchorView)
                    .setAutoDismiss(isAutoDismiss)
                    .setHighTargetCorner(SizeUtils.dp2px(25))
                    .setAlpha(200);
            builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                @Override
                public void onShown() {

                }

                @Override
                public void onDismiss() {
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                }
            });

            builder.addComponent(new Component() {

                @Override
                public View getView(LayoutInflater inflater) {
                    View view = inflater.inflate(layoutId, null);
                    // Only layouts containing R.id.tv_ok get a dismiss button; others close only
                    // through auto dismiss.
                    View tipsBt = view.findViewById(R.id.tv_ok);
                    if (tipsBt != null) {
                        tipsBt.setOnClickListener(v -> guide.get().dismiss());
                    }
                    return view;
                }

                @Override
                public int getAnchor() {
                    // 2: 在目标View上方, 4: 在目标View下方
                    return isTop ? 2 : 4;
                }

                @Override
                public int getFitPosition() {
                    return fitPosition;
                }

                @Override
                public int getXOffset() {
                    return 0;
                }

                @Override
                public int getYOffset() {
                    return yOffset;
                }
            });
            // The guide is stored before show(), so a tap on tv_ok after it appears finds a
            // non-null reference.
            guide.set(builder.createGuide());
            guide.get().show(activity);
        });
    }

    //是否支持从右向左布局
    public static boolean isRtl(){
        // Reads the locale from the application's current configuration, so it follows language
        // changes applied to that configuration.
        final int directionality = TextUtilsCompat.getLayoutDirectionFromLocale(Utils.getApp().getResources().getConfiguration().locale);
        return directionality == View.LAYOUT_DIRECTION_RTL;
    }

    //设置镜像布局
    public static void setMirrorView(View view){
        if (view != null && isRtl()){
            // A scaleX of -1 mirrors the view horizontally in RTL locales; scaleY stays 1 so it is
            // not flipped vertically.
            view.setScaleY(1);
            view.setScaleX(-1);
        }
    }

    public static boolean checkMusicPlay(Context context){
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // True while any app is playing music through AudioManager, not only this app.
        return audioManager.isMusicActive();
    }

    /**
     * Checks TelephonyManager first and, only if that reports idle, TelecomManager as well; any
     * exception in either step is printed and treated as not in a call.
     */
    public static boolean checkIsCall(Context context) {
        boolean isInCall = false;
        try {
            // 获取电话管理器
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // 获取当前通话状态
            int callState = telephonyManager.getCallState();
            // 根据通话状态判断是否正在进行通话
            isInCall  = callState != TelephonyManager.CALL_STATE_IDLE;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!isInCall){
            try {
                TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                if (telecomManager != null) {
                    // Without READ_PHONE_STATE the second check is skipped and the false from the
                    // first check is returned.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return isInCall;
                    }
                    // 使用 isInCall() 检查通话状态
                    isInCall = telecomManager.isInCall();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return isInCall;
    }

    public static String getLang(){
        Locale lang = MultiLanguages.getAppLanguage();
        // French maps to "fr", Arabic ("ar" or "ara") to "ara", and everything else, a null locale
        // included, to "en".
        if (lang != null && lang.getLanguage().equals(Locale.FRENCH.getLanguage()))
            return "fr";
        else if (lang != null && (lang.getLanguage().equals("ar") || lang.getLanguage().equals("ara")))
            return "ara";
        return "en";
    }

    public static int getCodeTime(long time){
        // Division binds before subtraction, so time must be in seconds: now in milliseconds is
        // turned into seconds and then subtracted.
        int expiresInTime = (int) (time - TimeUtils.getNowMills() / 1000);
        // Result is clamped to 0..120: with now at 1,000,000 s, time 1,000,090 gives 90, time
        // 1,000,119 gives 119 which is set to 120, time 1,000,500 gives 120, and any past time
        // gives 0.
        if (expiresInTime < 0) {
            expiresInTime = 0;
        } else if (expiresInTime > 120 || expiresInTime == 119) {
            expiresInTime = 120;
        }
        return expiresInTime;
    }

    public static boolean isBondedDevice(String address){
        BluetoothManager bluetoothManager = (BluetoothManager) AppApplication.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        // Returns false when no bonded device matches; equals is case-sensitive, so the address
        // must use the same letter case as the system reports.
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : bondedDevices) {
            if (device.getAddress().equals(address))
                return true;
        }
        return false;
    }

    /**
     * Maps key function codes from this protocol to string ids; code 1 and any unlisted code give
     * function_none.
     */
    public static int getKeyFunctionStr(int function){
        LogUtils.d("getKeyFunctionStr", function);
        switch (function){
            case 0:
                return R.string.function_none;
            case 2:
                return R.string.function_assistant;
            case 3:
                return R.string.function_previous;
            case 4:
                return R.string.function_next;
            case 6:
                return R.string.function_answer;
            case 7:
                return R.string.function_hang_up;
            case 8:
                return R.string.function_recall;
            case 9:
                return R.string.function_volume_up;
            case 10:
                return R.string.function_volume_down;
            case 5:
                return R.string.function_play_pause;
            case 11:
                return R.string.function_game_mode;
            case 12:
                return R.string.function_anc_mode;

        }
        return R.string.function_none;
    }

    /**
     * Uses a different numbering than getKeyFunctionStr, e.g. 1 is recall here and 5 is volume up;
     * codes not listed give function_none.
     */
    public static int getKeyLxFunctionStr(int function){
        switch (function){
            case 2:
                return R.string.function_assistant;
            case 3:
                return R.string.function_previous;
            case 4:
                return R.string.function_next;
            case 1:
                return R.string.function_recall;
            case 5:
                return R.string.function_volume_up;
            case 6:
                return R.string.function_volume_down;
            case 7:
                return R.string.function_play_pause;
            case 8:
                return R.string.function_game_mode;
            case 9:
                return R.string.function_anc_mode;

        }
        return R.string.function_none;
    }

    /**
     * 检测设备是否支持（true 表示支持）
     * @param function 功能编号
     * @return
     */
    public static boolean checkFunctionSupport(Context context, int function){
        // Needs a current device from SDKUtils; only device type 1 rejects anything, and only for
        // functions 1 to 7.
        int deviceType = SDKUtils.getInstance().getCurrentDevice().getDeviceType();
        switch (function){
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                // 设备类型为1时不支持功能1~7
                return deviceType != 1;
            default: break;
        }
        return true;
    }

    public static void showMapAppDialog(Activity activity, String address, String lat, String lon){
        List<String> list = new ArrayList<>();
        // Labels are added in a fixed order (Gaode, Baidu, Tencent), and only for installed apps;
        // openMapApp later tells them apart by substring, so the labels must keep those words.
        if (AppUtils.isAppInstalled(GAODEMAP_PACKAGENAME)){
            list.add("高德地图");
        }
        if (AppUtils.isAppInstalled(BAIDUMAP_PACKAGENAME)){
            list.add("百度地图");
        }
        if (AppUtils.isAppInstalled(QQMAP_PACKAGENAME)){
            list.add("腾讯地图");
        }
        // With no supported map app installed a toast is shown and no dialog opens.
        if (list.isEmpty()){
            ToastUtils.show(R.string.no_map_app);
            return;
        }
        new MenuDialog.Builder(activity)
                .setList(list)
                .setMsg(StringUtils.getString(R.string.map_nav_address, address))
                .setListener(new MenuDialog.OnListener<String>() {
            @Override
            public void onSelected(BaseDialog dialog, int position, String spec) {
                openMapApp(activity, spec, address, lat, lon);
            }

            @Override
            public void onCancel(BaseDialog dialog) {
            }
        }).show();
    }

    private static void openMapApp(Activity activity, String app, String address, String lat, String lon){
        LogUtils.d("openMapApp", address, lat, lon);
        StringBuffer stringBuffer = new StringBuffer();
        String packageName = "";
        // lat and lon are parsed with Double.valueOf, which throws on non-numeric text; Gaode and
        // Tencent get coordinates converted from BD-09, Baidu gets the raw values with coord_type
        // bd09ll.
        if (app.contains("高德")){
            LatLng latLng = bd09ToGcj02(Double.valueOf(lat), Double.valueOf(lon));
            packageName = GAODEMAP_PACKAGENAME;
            stringBuffer.append("androidamap://viewReGeo?");
            stringBuffer.append("sourceApplication=").append(AppUtils.getAppPackageName());
            stringBuffer.append("&lat=").append(latLng.latitude);
            stringBuffer.append("&lon=").append(latLng.longitude);
            stringBuffer.append("&dev=").append("0");
        }else if (app.contains("百度")){
            packageName = BAIDUMAP_PACKAGENAME;
            stringBuffer.append("baidumap://map/geocoder?");
            stringBuffer.append("location=").append(lat + "," + lon);
            stringBuffer.append("&coord_type=").append("bd09ll");
            stringBuffer.append("&src=").append(AppUtils.getAppPackageName());
        }else if (app.contains("腾讯")){
            LatLng latLng = bd09ToGcj02(Double.valueOf(lat), Double.valueOf(lon));
            packageName = QQMAP_PACKAGENAME;
            stringBuffer.append("qqmap://map/routeplan?");
            stringBuffer.append("type=").append("drive");
            stringBuffer.append("&fromcoord=").append("CurrentLocation");
            stringBuffer.append("&to=").append(address);
            stringBuffer.append("&tocoord=").append(latLng.latitude + "," + latLng.longitude);
            stringBuffer.append("&referer=").append("YOUR_TENCENT_MAP_KEY");
        }
        // The intent is pinned to the chosen app's package, so only that app handles the
        // custom-scheme URI.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(packageName);
        Uri uri = Uri.parse(stringBuffer.toString());
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * 将百度坐标转化为火星坐标
     *
     * @param lat  百度坐标纬值
     * @param lon 百度坐标经值
     * @return 返回火星坐标系坐标
     */
    private static LatLng bd09ToGcj02(double lat, double lon) {
        // Removes the BD-09 offset, turns the point into polar form with small sine and cosine
        // corrections to radius and angle, then converts back.
        double x = lon - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * (Math.PI * 3000.0 / 180.0));
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * (Math.PI * 3000.0 / 180.0));
        double latitude = z * Math.cos(theta);
        double longitude = z * Math.sin(theta);
        // z·sin(theta) comes from the y (latitude) axis and z·cos(theta) from the x (longitude)
        // axis, so with the local names as they stand LatLng gets the latitude-derived value first
        // and the longitude-derived value second.
        return new LatLng(longitude, latitude);
    }

    public static String formatDistance(double meters){
        // Math.round rounds half up, so -1.4 becomes -1 and gives an empty string, while -0.4 or
        // -5 give "0" plus the metre unit.
        long distance = Math.round(meters);
        if (distance == -1){
            return "";
        }else if (distance <= 0){
            return 0 + StringUtils.getString(R.string.distance_m);
        }else if (distance < 1000){
            return distance + StringUtils.getString(R.string.distance_m);
        }else {
            // Integer division drops the remainder: 1500 and 1999 both show as 1 km.
            return distance/1000 + StringUtils.getString(R.string.distance_km);
        }
    }

    /**
     * 判断gps定位是否打开
     *
     * @return
     */
    public static boolean isOpenLocationInfo() {
        // Same test as isLocationEnabled but without the Android version guard.
        LocationManager locationManager = (LocationManager) Utils.getApp().getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位，定位级别可以精确到街（通过24颗卫星定位，在室外和空旷的地方定位准确、速度快）
        boolean gps = locationManager.isProviderEnabled(
                LocationManager.GPS_PROVIDER);
        // 通过WLAN或移动网络(3G/2G)确定的位置（也称作AGPS，辅助GPS定位。
        // 主要用于在室内或遮盖物（建筑群或茂密的深林等）密集的地方定位)
        boolean network = locationManager.isProviderEnabled(
                LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }

    /**
     * Returns the HMAC-SHA1 of data as 40 lowercase hex characters, or null if the algorithm or
     * key is rejected.
     */
    public static String genHMAC(String data, String key) {
        String result;
        try {
            // 根据给定的字节数组构造一个密钥,第二参数指定一个密钥算法的名称
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(),
                    "HmacSHA1");
            // 生成一个指定 Mac 算法 的 Mac 对象
            Mac mac = Mac.getInstance("HmacSHA1");
            // 用给定密钥初始化 Mac 对象
            mac.init(signingKey);
            // 完成 Mac 操作
            byte[] rawHmac = mac.doFinal(data.getBytes());
            result = ConvertUtils.bytes2HexString(rawHmac).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            System.err.println(e.getMessage());
            return null;
        } catch (InvalidKeyException e) {
            System.err.println(e.getMessage());
            return null;
        }
        return result;
    }

    /**
     * The intent has no NEW_TASK flag, so the context passed in must be an Activity.
     */
    public static void startLocationSettings(Context context){
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }

    public static boolean isApi33(){
        // TIRAMISU is API level 33.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    public static int getBatteryImageId(boolean connected, boolean isCharging, int battery){
        // Thresholds are checked from the top, e.g. 75 gives level 4 and 19 gives level 1; values
        // above 100 or below 0 fall into the top or bottom level.
        if (battery >= 90) {
            return isCharging ? R.mipmap.ic_battery_charging_5 : R.mipmap.ic_battery_5;
        } else if (battery >= 70) {
            return isCharging ? R.mipmap.ic_battery_charging_4 : R.mipmap.ic_battery_4;
        } else if (battery >= 50) {
            return isCharging ? R.mipmap.ic_battery_charging_3 : R.mipmap.ic_battery_3;
        } else if (battery >= 20) {
            return isCharging ? R.mipmap.ic_battery_charging_2 : R.mipmap.ic_battery_2;
        } else {
            return isCharging ? R.mipmap.ic_battery_charging_1 : R.mipmap.ic_battery_1;
        }
    }

    public static String getDeviceNumberType(int pid){
       return "";
    }

    public static int getDeviceTypeByPid(int pid){
        // Only pid 1 maps to device type 1; every other pid gives 0.
        switch (pid){
            case 1:
                return 1;
            default:
                return 0;
        }
    }

    public static int getRssiImageResId(int rssi) {
        // dBm values are bucketed from strongest: -55 gives 4 bars, -65 gives 3, -75 gives 2, and
        // anything below -80 gives 1.
        if (rssi >= -60) {
            return R.mipmap.ic_rssi_4;
        } else if (rssi >= -70) {
            return R.mipmap.ic_rssi_3;
        } else if (rssi >= -80) {
            return R.mipmap.ic_rssi_2;
        } else {
            return R.mipmap.ic_rssi_1;
        }
    }

}
