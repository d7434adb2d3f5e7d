package com.selviro.ggpro.other;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;
import com.selviro.ggpro.other.bean.DeviceInfo;
import com.selviro.ggpro.other.db.DBUtils;

import java.io.IOException;
import java.util.List;

/**
 * Records where a saved device was last seen: the phone's last known position, named by Geocoder
 * when it answers, stored on that device's row.
 */
public class LocationUtils {

    private static final LocationUtils sInstance = new LocationUtils();

    public static LocationUtils getInstance() {
        return sInstance;
    }

    /** Works on its own thread, since Geocoder may go to the network. Without permission it does nothing. */
    public void startLocation(String classicAddress) {
        Context context = Utils.getApp();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        new Thread(() -> locate(context, classicAddress)).start();
    }

    @SuppressWarnings("MissingPermission")
    private void locate(Context context, String classicAddress) {
        try {
            Location best = getLastKnownLocation(context);
            if (best == null) {
                return;
            }

            // Without an answer from Geocoder the place is "" and the position is still kept.
            String place = "";
            if (Geocoder.isPresent()) {
                try {
                    List<Address> addresses = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                        place = addresses.get(0).getAddressLine(0);
                    }
                } catch (IOException e) {
                    LogUtils.e("location", e);
                }
            }

            DeviceInfo device = DBUtils.getDevice(classicAddress);
            if (device == null) {
                return;
            }
            device.setLocation(place);
            device.setLatitude(String.valueOf(best.getLatitude()));
            device.setLongitude(String.valueOf(best.getLongitude()));
            DBUtils.saveDevice(device);
        } catch (Exception e) {
            LogUtils.e("location", e);
        }
    }

    /**
     * The newest fix of any enabled provider; null without one or without the permission.
     */
    @SuppressWarnings("MissingPermission")
    public static Location getLastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            LogUtils.e("location", e);
        }
        return best;
    }
}
