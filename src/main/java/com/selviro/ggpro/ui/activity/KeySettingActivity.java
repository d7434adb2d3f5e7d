/*
 * Shows and edits which function each earbud gesture runs (single, double and triple tap, long
 * press) for the left or right earbud, on devices reported by SDKUtils as isJieLi or isLanXun.
 * initData closes the screen at once if nothing is connected; otherwise it selects the left side
 * through switchEarbud, which reads the key settings and refreshes the connected or disconnected
 * view. Reads arrive asynchronously in updateKeyUIJieLi or updateKeyUILanXun, which fill the four
 * rows and the key_*_function fields. Tapping a row opens KeySettingDialog with that value and
 * writes the choice back to the device. Battery changes posted as event 1001 drive
 * updateDeviceInfo, which hides the content while the selected earbud is not connected.
 */
package com.selviro.ggpro.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.LogUtils;
import com.bluetrum.devicemanager.cmd.request.KeyRequest;
import com.bluetrum.devicemanager.models.DevicePower;
import com.hjq.base.BaseDialog;
import com.hjq.shape.view.ShapeTextView;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.selviro.ggpro.R;
import com.selviro.ggpro.aop.SingleClick;
import com.selviro.ggpro.app.AppActivity;
import com.selviro.ggpro.other.MyUtils;
import com.selviro.ggpro.other.bean.DeviceInfo;
import com.selviro.ggpro.other.event.EventUtils;
import com.selviro.ggpro.other.event.MessageEvent;
import com.selviro.ggpro.other.sdk.SDKUtils;
import com.selviro.ggpro.ui.dialog.KeySettingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class KeySettingActivity extends AppActivity {

    /**
     * Last JieLi key setting list that was read from or sent to the device. It holds entries for
     * both earbuds, so a write in showFunctionSelectDialog replaces one entry and then sends the
     * whole list.
     */
    List<ADVInfoResponse.KeySettings> mKeySettingsList;

    View layout_content;
    View view_disconnected;
    ShapeTextView tv_left;
    ShapeTextView tv_right;

    TextView tv_ear_tap_1_function;
    TextView tv_ear_tap_2_function;
    TextView tv_ear_tap_3_function;
    TextView tv_ear_tap_long_function;

    /**
     * Kept so updateDeviceInfo can dismiss an open selection dialog when the selected earbud goes
     * away; it is null until the first dialog is shown.
     */
    KeySettingDialog.Builder functionBuilder;

    /**
     * Function code now shown on each row for the selected earbud, passed to the dialog as its
     * preselected value. The codes come from the device, and JieLi and LanXun codes are turned
     * into text by different MyUtils helpers.
     */
    private int key_1_function = 0;
    private int key_2_function = 0;
    private int key_3_function = 0;
    private int key_long_function = 0;

    /**
     * Connection state of each side, inferred in updateDeviceInfo from its battery level.
     */
    boolean isLeftConnect;
    boolean isRightConnect;

    @Override
    protected int getLayoutId() {
        return R.layout.ear_control_activity;
    }

    @Override
    protected void initView() {
        layout_content = findViewById(R.id.layout_content);
        view_disconnected = findViewById(R.id.view_disconnected);
        tv_left = findViewById(R.id.tv_left);
        tv_right = findViewById(R.id.tv_right);

        tv_ear_tap_1_function = findViewById(R.id.tv_ear_tap_1_function);
        tv_ear_tap_2_function = findViewById(R.id.tv_ear_tap_2_function);
        tv_ear_tap_3_function = findViewById(R.id.tv_ear_tap_3_function);
        tv_ear_tap_long_function = findViewById(R.id.tv_ear_tap_long_function);

        setOnClickListener(R.id.tv_left, R.id.tv_right, R.id.layout_click_1, R.id.layout_click_2, R.id.layout_click_3, R.id.layout_click_long);
    }

    @Override
    protected boolean isUseEventBus() {
        // Must stay true so that onMessageEvent receives the battery events.
        return true;
    }

    @Override
    protected void initData() {
        // Without a connection nothing can be read or written, so the screen closes before any
        // view is filled.
        if (!SDKUtils.getInstance().isConnect()) {
            finish();
            return;
        }

        // The left earbud is the default side, and this call also starts the first key settings
        // read.
        switchEarbud(true);


        if (SDKUtils.getInstance().isLanXun()) {
            // LanXun battery updates are copied into the shared current DeviceInfo and reposted as
            // event 1001. That event comes back to onMessageEvent and re-evaluates each side's
            // connection. The observer is bound to this activity's lifecycle.
            SDKUtils.getInstance().getDeviceCommManager().getDevicePower().observe(this, new Observer<DevicePower>() {
                @Override
                public void onChanged(DevicePower devicePower) {
                    if (devicePower != null && SDKUtils.getInstance().getCurrentDevice() != null) {
                        LogUtils.d("330电量", devicePower.toString());
                        SDKUtils.getInstance().getCurrentDevice().setLeftBattery(devicePower.getLeftSidePower().getPowerLevel());
                        SDKUtils.getInstance().getCurrentDevice().setIsLeftCharging(devicePower.getLeftSidePower().isCharging());
                        SDKUtils.getInstance().getCurrentDevice().setRightBattery(devicePower.getRightSidePower().getPowerLevel());
                        SDKUtils.getInstance().getCurrentDevice().setIsRightCharging(devicePower.getRightSidePower().isCharging());
                        SDKUtils.getInstance().getCurrentDevice().setCaseBattery(devicePower.getCasePower().getPowerLevel());
                        SDKUtils.getInstance().getCurrentDevice().setIsCaseCharging(devicePower.getCasePower().isCharging());
                        EventUtils.post(1001, SDKUtils.getInstance().getCurrentDevice());
                    }
                }
            });
        }
    }


    private void getKeySettings() {
        if (SDKUtils.getInstance().isJieLi()) {
            // JieLi makes one asynchronous request. The response carries entries for both earbuds,
            // which are filtered by the side selected when it arrives.
            SDKUtils.getInstance().JL_updateDeviceSettingInfo(new SDKUtils.DataListener<ADVInfoResponse>() {
                @Override
                public void onSuccess(ADVInfoResponse response) {
                    updateKeyUIJieLi(response.getKeySettingsList());
                }

                @Override
                public void onError(String message) {

                }
            });
        } else if (SDKUtils.getInstance().isLanXun()) {
            // For LanXun the key map is observed LiveData, so updateKeyUILanXun runs again
            // whenever it changes, each time using the side selected at that moment.
            SDKUtils.getInstance().getDeviceCommManager().getDeviceKeySettings().observe(this, keyMap -> {
                updateKeyUILanXun(keyMap);
            });
        }
    }


    @SingleClick
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                switchEarbud(true);
                break;
            case R.id.tv_right:
                switchEarbud(false);
                break;
            case R.id.layout_click_1:
                // Actions 1 to 4 mean single, double and triple tap and long press, the same
                // numbering that updateKeyUIJieLi and the KeyRequest switch use.
                showFunctionSelectDialog(1, key_1_function);
                break;
            case R.id.layout_click_2:
                showFunctionSelectDialog(2, key_2_function);
                break;
            case R.id.layout_click_3:
                showFunctionSelectDialog(3, key_3_function);
                break;
            case R.id.layout_click_long:
                showFunctionSelectDialog(4, key_long_function);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only type 1001 is handled, and its data is cast to DeviceInfo.
        switch (event.type) {
            case 1001:
                LogUtils.d("DEVICE_INFO_UPDATE");
                updateDeviceInfo((DeviceInfo) event.data);
                break;
        }
    }


    private void updateDeviceInfo(DeviceInfo deviceInfo) {
        if (deviceInfo.isConnect()) {
            // A side counts as connected only while its reported battery level is above zero; a
            // disconnected device clears both sides.
            isLeftConnect = deviceInfo.getLeftBattery() > 0;
            isRightConnect = deviceInfo.getRightBattery() > 0;
        } else {
            isLeftConnect = false;
            isRightConnect = false;
        }
        // The content shows only when the selected side is connected. Example: left battery 0,
        // right 75, left selected gives content GONE and the disconnected view VISIBLE, and any
        // open dialog is dismissed; tapping right then shows the content.
        layout_content.setVisibility((isLeftConnect && tv_left.isSelected()) || (isRightConnect && tv_right.isSelected()) ? View.VISIBLE : View.GONE);
        view_disconnected.setVisibility(layout_content.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        if (view_disconnected.getVisibility() == View.VISIBLE && functionBuilder != null) {
            functionBuilder.dismiss();
        }
    }


    /**
     * The selection state of tv_left and tv_right decides which earbud every later read, display
     * and write targets, so it is set before the read and the visibility check.
     */
    private void switchEarbud(boolean isLeft) {
        tv_left.setSelected(isLeft);
        tv_right.setSelected(!isLeft);

        getKeySettings();

        updateDeviceInfo(SDKUtils.getInstance().getCurrentDevice());
    }

    final void updateKeyUIJieLi(List<ADVInfoResponse.KeySettings> settings) {
        mKeySettingsList = settings;
        LogUtils.d("mKeySettingsList", mKeySettingsList);
        // JieLi key numbers are 1 for left and 2 for right. Entries for the other side or with
        // other actions are skipped, and a row with no matching entry keeps its previous text and
        // value. Example: action 3 with keyNum 2, while right is selected, fills the triple tap
        // row.
        int keyNum = tv_left.isSelected() ? 1 : 2;
        for (ADVInfoResponse.KeySettings info : settings) {
            if (info.getAction() == 1 && info.getKeyNum() == keyNum) {
                tv_ear_tap_1_function.setText(MyUtils.getKeyFunctionStr(info.getFunction()));
                key_1_function = info.getFunction();
            } else if (info.getAction() == 2 && info.getKeyNum() == keyNum) {
                tv_ear_tap_2_function.setText(MyUtils.getKeyFunctionStr(info.getFunction()));
                key_2_function = info.getFunction();
            } else if (info.getAction() == 3 && info.getKeyNum() == keyNum) {
                tv_ear_tap_3_function.setText(MyUtils.getKeyFunctionStr(info.getFunction()));
                key_3_function = info.getFunction();
            } else if (info.getAction() == 4 && info.getKeyNum() == keyNum) {
                tv_ear_tap_long_function.setText(MyUtils.getKeyFunctionStr(info.getFunction()));
                key_long_function = info.getFunction();
            }
        }
    }

    private void updateKeyUILanXun(Map<Integer, Integer> map) {
        LogUtils.d("key_log", "updateKeyUILanXun", map);
        if (map == null) {
            return;
        }

        for (Integer key : map.keySet()) {
            Integer function = map.get(key);
            // Functions 1..9 are kept as they are, anything else maps to 0
            int lxKey = function == 3 ? 3 : function == 4 ? 4 :
                    function == 5 ? 5 : function == 6 ? 6 :
                            function == 7 ? 7 : function == 1 ? 1 :
                                    function == 2 ? 2 : function == 8 ? 8 :
                                            function == 9 ? 9 : 0;

            // Odd keys belong to the left earbud, even keys to the right one
            if (tv_left.isSelected()) {
                // Example: key 5 with value 4, while left is selected, sets the triple tap row to
                // function 4, and a value of 12 would show function 0. The same key is ignored
                // while right is selected.
                if (key == 1) {
                    tv_ear_tap_1_function.setText(MyUtils.getKeyLxFunctionStr(lxKey));
                    key_1_function = lxKey;
                } else if (key == 3) {
                    tv_ear_tap_2_function.setText(MyUtils.getKeyLxFunctionStr(lxKey));
                    key_2_function = lxKey;
                } else if (key == 5) {
                    tv_ear_tap_3_function.setText(MyUtils.getKeyLxFunctionStr(lxKey));
                    key_3_function = lxKey;
                } else if (key == 7) {
                    tv_ear_tap_long_function.setText(MyUtils.getKeyLxFunctionStr(lxKey));
                    key_long_function = lxKey;
                }
            } else {
                if (key == 2) {
                    tv_ear_tap_1_function.setText(MyUtils.getKeyLxFunctionStr(lxKey));
                    key_1_function = lxKey;
                } else if (key == 4) {
                    tv_ear_tap_2_function.setText(MyUtils.getKeyLxFunctionStr(lxKey));
                    key_2_function = lxKey;
                } else if (key == 6) {
                    tv_ear_tap_3_function.setText(MyUtils.getKeyLxFunctionStr(lxKey));
                    key_3_function = lxKey;
                } else if (key == 8) {
                    tv_ear_tap_long_function.setText(MyUtils.getKeyLxFunctionStr(lxKey));
                    key_long_function = lxKey;
                }
            }
        }

    }

    private void showFunctionSelectDialog(int action, int currentFunction) {
        // The side is captured when the dialog opens, so the choice goes to that earbud even if
        // the selection changes before the user picks.
        boolean isLeft = tv_left.isSelected();
        functionBuilder = new KeySettingDialog.Builder(getContext(), currentFunction).setListener(new KeySettingDialog.OnListener() {
            @Override
            public void onSelected(BaseDialog dialog, int function) {
                if (SDKUtils.getInstance().isJieLi()) {
                    // A null list means no read has succeeded yet, and the write then sends only
                    // the new entry.
                    if (mKeySettingsList == null) {
                        mKeySettingsList = new ArrayList<>();
                    }
                    int keyNum = isLeft ? 1 : 2;
                    // Matches are gathered first and removed afterwards, because removing from
                    // mKeySettingsList inside its own for-each loop would throw
                    // ConcurrentModificationException. Removing every match leaves at most one
                    // entry per action and side.
                    List<ADVInfoResponse.KeySettings> remove = new ArrayList<>();
                    for (ADVInfoResponse.KeySettings keySettings : mKeySettingsList) {
                        if (keySettings.getAction() == action && keySettings.getKeyNum() == keyNum) {
                            remove.add(keySettings);
                        }
                    }
                    for (ADVInfoResponse.KeySettings keySettings : remove) {
                        mKeySettingsList.remove(keySettings);
                    }
                    ADVInfoResponse.KeySettings keySetting = new ADVInfoResponse.KeySettings();
                    keySetting.setAction(action);
                    keySetting.setKeyNum(keyNum);
                    keySetting.setFunction(function);
                    mKeySettingsList.add(keySetting);
                    // The full list for both sides is sent. The rows are refreshed from the local
                    // list only after the device confirms; on error the rows keep their old values
                    // and the message is shown as a toast.
                    SDKUtils.getInstance().getRCSPController().configKeySettings(SDKUtils.getInstance().getRCSPController().getUsingDevice(), mKeySettingsList, new OnRcspActionCallback<Integer>() {
                        @Override
                        public void onSuccess(BluetoothDevice bluetoothDevice, Integer integer) {
                            updateKeyUIJieLi(mKeySettingsList);
                        }

                        @Override
                        public void onError(BluetoothDevice bluetoothDevice, BaseError baseError) {
                            toast(baseError.getMessage());
                        }
                    });

                } else {
                    KeyRequest request = null;
                    switch (action) {
                        case 1:
                            // The function code is narrowed to a byte, and only actions 1 to 4
                            // build a request. The rows are not updated in this branch.
                            request = isLeft ? KeyRequest.LeftSingleTapKeyRequest((byte) function) : KeyRequest.RightSingleTapKeyRequest((byte) function);
                            break;
                        case 2:
                            request = isLeft ? KeyRequest.LeftDoubleTapKeyRequest((byte) function) : KeyRequest.RightDoubleTapKeyRequest((byte) function);
                            break;
                        case 3:
                            request = isLeft ? KeyRequest.LeftTripleTapKeyRequest((byte) function) : KeyRequest.RightTripleTapKeyRequest((byte) function);
                            break;
                        case 4:
                            request = isLeft ? KeyRequest.LeftLongPressKeyRequest((byte) function) : KeyRequest.RightLongPressKeyRequest((byte) function);
                            break;
                    }
                    if (request != null) {
                        SDKUtils.getInstance().getDeviceCommManager().sendRequest(request);
                    }
                }
            }
        });
        // The builder is stored in functionBuilder before it is shown, so a later disconnect can
        // dismiss it.
        functionBuilder.show();
    }
}
