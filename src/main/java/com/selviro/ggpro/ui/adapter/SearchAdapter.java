/*
 * Binds each device found by a scan to a row with its name, the image MyUtils picks for it, and a
 * signal icon chosen from its RSSI; the adapter keeps no state of its own.
 */
package com.selviro.ggpro.ui.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selviro.ggpro.R;
import com.selviro.ggpro.other.MyUtils;
import com.selviro.ggpro.other.bean.DeviceInfo;

/**
 * Devices found by the search scan.
 */
public final class SearchAdapter extends BaseQuickAdapter<DeviceInfo, BaseViewHolder> {

    public SearchAdapter() {
        super(R.layout.search_item);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, DeviceInfo item) {
        holder.setText(R.id.tv_name, item.getBleName())
                .setImageResource(R.id.iv_device, MyUtils.getDeviceImage(item))
                .setImageResource(R.id.iv_rssi, MyUtils.getRssiImageResId(item.getRssi()));
    }
}
