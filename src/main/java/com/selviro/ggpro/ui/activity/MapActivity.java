/*
 * Lists saved devices with the place last recorded for each, as location text or as coordinates,
 * and their distance from the phone's last known position. initData converts the phone's fix to
 * BD-09 so it matches the stored coordinates, then loads either every saved record or only the
 * current device's record. The adapter formats each row from these, and tapping a row that has
 * coordinates opens the map-app choice.
 */
package com.selviro.ggpro.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selviro.ggpro.R;
import com.selviro.ggpro.app.AppActivity;
import com.selviro.ggpro.other.LocationUtils;
import com.selviro.ggpro.other.MyUtils;
import com.selviro.ggpro.other.bean.DeviceInfo;
import com.selviro.ggpro.other.db.DBUtils;
import com.selviro.ggpro.other.sdk.SDKUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Find device: each saved device with the last place LocationUtils recorded for it and its
 * distance from the phone.
 */
public final class MapActivity extends AppActivity {

    /**
     * all: every saved device (home); otherwise only the current one (device menu).
     */
    public static void start(Context context, boolean all) {
        // The all extra chooses the list in initData, where a missing extra counts as true.
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("all", all);
        context.startActivity(intent);
    }

    /** The phone's last known position in BD-09, like the stored places; null without one */
    private double[] mPhoneLocation;
    private BaseQuickAdapter<DeviceInfo, BaseViewHolder> mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.map_activity;
    }

    @Override
    protected void initView() {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        mAdapter = new BaseQuickAdapter<DeviceInfo, BaseViewHolder>(R.layout.map_item) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, DeviceInfo item) {
                // Location text wins; otherwise the coordinates are shown, for example 22.5,
                // 114.0; otherwise the no-place string.
                double[] latLng = getLatLng(item);
                String place = !TextUtils.isEmpty(item.getLocation()) ? item.getLocation()
                        : latLng != null ? latLng[0] + ", " + latLng[1] : getString(R.string.screens_no_place);
                // The distance line is shown only when both the device and the phone have
                // coordinates.
                holder.setText(R.id.tv_name, item.getBleName())
                        .setText(R.id.tv_location, place)
                        .setText(R.id.tv_distance, latLng != null && mPhoneLocation != null ? getDistance(latLng) : "")
                        .setGone(R.id.tv_distance, latLng == null || mPhoneLocation == null);
            }
        };
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            DeviceInfo item = mAdapter.getItem(position);
            // Tapping a row without parseable coordinates does nothing.
            if (getLatLng(item) != null) {
                String address = TextUtils.isEmpty(item.getLocation()) ? item.getBleName() : item.getLocation();
                // The stored strings are passed on as they are, not the parsed numbers.
                MyUtils.showMapAppDialog(this, address, item.getLatitude(), item.getLongitude());
            }
        });
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        Location phone = LocationUtils.getLastKnownLocation(this);
        // With no last known fix, mPhoneLocation stays null and no row shows a distance.
        mPhoneLocation = phone == null ? null : LocationUtils.toBd09(phone.getLatitude(), phone.getLongitude());
        List<DeviceInfo> list;
        if (getIntent().getBooleanExtra("all", true)) {
            list = DBUtils.getDeviceList();
        } else {
            // The saved record holds the place, the live device may not.
            list = new ArrayList<>();
            // getCurrentDevice must not be null here; a device without a saved record gives an
            // empty list.
            DeviceInfo record = DBUtils.getDevice(SDKUtils.getInstance().getCurrentDevice().getClassicsAddress());
            if (record != null) list.add(record);
        }
        mAdapter.setNewInstance(list);
    }

    private String getDistance(double[] latLng) {
        float[] results = new float[1];
        // Location.distanceBetween writes the distance in metres to results[0], and MyUtils turns
        // it into display text.
        Location.distanceBetween(mPhoneLocation[0], mPhoneLocation[1], latLng[0], latLng[1], results);
        return MyUtils.formatDistance(results[0]);
    }

    /**
     * The stored latitude and longitude are text; null when none was recorded.
     */
    private static double[] getLatLng(DeviceInfo device) {
        try {
            // A null string makes parseDouble throw NullPointerException and text such as abc
            // throws NumberFormatException; both give null, so a device needs both values
            // parseable to count as placed.
            return new double[]{Double.parseDouble(device.getLatitude()), Double.parseDouble(device.getLongitude())};
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }
}
