/*
 * Shows the current device's name, image and left, right and case batteries, and leads to its
 * equalizer, key and function settings. initData draws the optional custom background and fills
 * the views from the SDK's current device; after that, event-bus messages of type 1001 redraw them
 * from the device they carry. The title-bar menu offers renaming and finding the device, and a
 * rename is written to both the live device and its saved record.
 */
package com.selviro.ggpro.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.hjq.base.BasePopupWindow;
import com.selviro.ggpro.R;
import com.selviro.ggpro.aop.SingleClick;
import com.selviro.ggpro.app.AppActivity;
import com.selviro.ggpro.other.MyUtils;
import com.selviro.ggpro.other.bean.DeviceInfo;
import com.selviro.ggpro.other.db.DBUtils;
import com.selviro.ggpro.other.event.MessageEvent;
import com.selviro.ggpro.other.sdk.SDKUtils;
import com.selviro.ggpro.ui.dialog.CommonDialog;
import com.selviro.ggpro.ui.popup.DeviceMenuPopup;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The connected earbuds: name, image, batteries, and the entries to their settings.
 */
public final class DeviceActivity extends AppActivity {

    /**
     * Bound in initView; updateDeviceInfo writes to all of them, so they must be set before it
     * runs.
     */
    TextView tv_name;
    ImageView iv_device;
    ImageView iv_left_battery;
    ImageView iv_right_battery;
    ImageView iv_case_battery;
    TextView tv_left_battery;
    TextView tv_right_battery;
    TextView tv_case_battery;

    @Override
    protected int getLayoutId() {
        return R.layout.device_activity;
    }

    @Override
    protected boolean isUseEventBus() {
        return true;
    }

    @Override
    protected void initView() {
        tv_name = findViewById(R.id.tv_name);
        iv_device = findViewById(R.id.iv_device);
        iv_left_battery = findViewById(R.id.iv_left_battery);
        iv_right_battery = findViewById(R.id.iv_right_battery);
        iv_case_battery = findViewById(R.id.iv_case_battery);
        tv_left_battery = findViewById(R.id.tv_left_battery);
        tv_right_battery = findViewById(R.id.tv_right_battery);
        tv_case_battery = findViewById(R.id.tv_case_battery);
        ((TextView) findViewById(R.id.title_bar_right)).setText(R.string.screens_more);
        // The three settings rows are sent to onClick below, which opens the matching screen.
        setOnClickListener(R.id.layout_equalizer, R.id.layout_key_setting, R.id.layout_function_setting);
    }

    @Override
    protected void initData() {
        // Same rule as the device popup: the custom picture only while its file exists.
        String bgPath = MyUtils.getDeviceBgPath();
        // An empty path or a deleted file keeps the layout's own background.
        if (!TextUtils.isEmpty(bgPath) && FileUtils.isFileExists(bgPath)) {
            findViewById(R.id.root_view).setBackground(ImageUtils.bitmap2Drawable(ImageUtils.getBitmap(bgPath)));
        }
        // getCurrentDevice must return a device here, because updateDeviceInfo reads it without a
        // null check.
        updateDeviceInfo(SDKUtils.getInstance().getCurrentDevice());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Other event types are ignored; for 1001 the data is cast to DeviceInfo, so any sender of
        // that type must put one there.
        if (event.type == 1001) {
            updateDeviceInfo((DeviceInfo) event.data);
        }
    }

    private void updateDeviceInfo(DeviceInfo device) {
        tv_name.setText(device.getBleName());
        iv_device.setImageResource(MyUtils.getDeviceImage(device));
        showBattery(iv_left_battery, tv_left_battery, device.getLeftBattery(), device.getIsLeftCharging());
        showBattery(iv_right_battery, tv_right_battery, device.getRightBattery(), device.getIsRightCharging());
        showBattery(iv_case_battery, tv_case_battery, device.getCaseBattery(), device.getIsCaseCharging());
    }

    // A level of 0 means that part is not connected (as on the key screen): no icon, "--".
    private void showBattery(ImageView icon, TextView text, int battery, boolean charging) {
        // INVISIBLE rather than GONE keeps the row's spacing unchanged when a part drops out.
        icon.setVisibility(battery > 0 ? View.VISIBLE : View.INVISIBLE);
        icon.setImageResource(MyUtils.getBatteryImageId(battery > 0, charging, battery));
        // A level of 80 shows 80%, while 0 or any negative value shows --.
        text.setText(battery > 0 ? battery + "%" : "--");
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.layout_equalizer) {
            startActivity(EqualizerActivity.class);
        } else if (view.getId() == R.id.layout_key_setting) {
            startActivity(KeySettingActivity.class);
        } else if (view.getId() == R.id.layout_function_setting) {
            startActivity(FunctionSettingActivity.class);
        }
    }

    @SingleClick
    @Override
    public void onRightClick(View view) {
        new DeviceMenuPopup.Builder(this).setListener(new DeviceMenuPopup.OnListener() {
            @Override
            public void onEditName(BasePopupWindow window) {
                showRenameDialog();
            }

            @Override
            public void onFindDevice(BasePopupWindow window) {
                // false limits the map to this device's saved record.
                MapActivity.start(DeviceActivity.this, false);
            }
        }).showAtLocation(view);
    }

    private void showRenameDialog() {
        // The builder is subclassed so the confirm check can keep the dialog open; the cancel
        // button goes straight to dismiss.
        CommonDialog.Builder<?> builder = new CommonDialog.Builder<>(this) {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.tv_ui_confirm) {
                    String name = ((EditText) findViewById(R.id.et_name)).getText().toString().trim();
                    // An empty name is refused and the dialog stays open.
                    if (name.isEmpty()) {
                        DeviceActivity.this.toast(R.string.screens_name_empty);
                        return;
                    }
                    rename(name);
                }
                // Reached on cancel, and on confirm once the name is non-empty and saved.
                dismiss();
            }
        }.setCustomView(R.layout.rename_dialog).setTitle(R.string.screens_rename);
        ((EditText) builder.findViewById(R.id.et_name)).setText(tv_name.getText());
        builder.show();
    }

    // The saved record and the live device both take the new name.
    private void rename(String name) {
        // getCurrentDevice must not be null here; the live device is renamed in memory.
        DeviceInfo device = SDKUtils.getInstance().getCurrentDevice();
        device.setBleName(name);
        // The record is found by classic address; when none is saved, only the live device and the
        // screen change.
        DeviceInfo record = DBUtils.getDevice(device.getClassicsAddress());
        if (record != null) {
            record.setBleName(name);
            DBUtils.saveDevice(record);
        }
        tv_name.setText(name);
    }
}
