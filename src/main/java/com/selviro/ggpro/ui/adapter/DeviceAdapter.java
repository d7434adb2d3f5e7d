/*
 * Binds saved device records to home-screen rows. A row counts as connected when the SDK reports
 * its classic address as connected, and it then shows the batteries of the SDK's current device.
 * getDeviceByClassicsAddress lets callers find the saved record behind a row.
 */
package com.selviro.ggpro.ui.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selviro.ggpro.R;
import com.selviro.ggpro.other.MyUtils;
import com.selviro.ggpro.other.bean.DeviceInfo;
import com.selviro.ggpro.other.sdk.SDKUtils;

/**
 * Saved devices on the home screen.
 */
public final class DeviceAdapter extends BaseQuickAdapter<DeviceInfo, BaseViewHolder> {

    public DeviceAdapter() {
        super(R.layout.device_item);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, DeviceInfo item) {
        // The rows are saved records; the connection and batteries are the SDK's current device.
        boolean connected = SDKUtils.getInstance().isConnect(item.getClassicsAddress());
        holder.setImageResource(R.id.iv_device, MyUtils.getDeviceImage(item))
                .setText(R.id.tv_name, item.getBleName())
                .setText(R.id.tv_status, connected ? R.string.screens_connected : R.string.screens_disconnected)
                .setGone(R.id.layout_battery, !connected);
        if (connected) {
            DeviceInfo device = SDKUtils.getInstance().getCurrentDevice();
            // The present flag is always true here, so a level of 0 shows 0% with an icon, unlike
            // DeviceActivity, which shows -- for 0.
            holder.setImageResource(R.id.iv_left_battery, MyUtils.getBatteryImageId(true, device.getIsLeftCharging(), device.getLeftBattery()))
                    .setText(R.id.tv_left_battery, device.getLeftBattery() + "%")
                    .setImageResource(R.id.iv_right_battery, MyUtils.getBatteryImageId(true, device.getIsRightCharging(), device.getRightBattery()))
                    .setText(R.id.tv_right_battery, device.getRightBattery() + "%");
        }
    }

    /**
     * The saved device with that classic address, or null.
     */
    public DeviceInfo getDeviceByClassicsAddress(String address) {
        for (DeviceInfo device : getData()) {
            // address must not be null; if two records share an address, the first one in the list
            // is returned.
            if (address.equals(device.getClassicsAddress())) {
                return device;
            }
        }
        return null;
    }
}
