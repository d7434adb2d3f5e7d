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
 * when it answers, stored on that device's row in Baidu (BD-09) coordinates, as the map
 * navigation reads them.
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
            double[] bd09 = toBd09(best.getLatitude(), best.getLongitude());
            device.setLocation(place);
            device.setLatitude(String.valueOf(bd09[0]));
            device.setLongitude(String.valueOf(bd09[1]));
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

    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * An Android (WGS-84) fix as {latitude, longitude} in BD-09: WGS-84 to GCJ-02 (points outside
     * China stay as they are), then GCJ-02 to BD-09, the inverse of MyUtils.bd09ToGcj02.
     */
    public static double[] toBd09(double latitude, double longitude) {
        double lat = latitude;
        double lon = longitude;
        if (lon >= 72.004 && lon <= 137.8347 && lat >= 0.8293 && lat <= 55.8271) {
            double x = lon - 105.0;
            double y = lat - 35.0;
            double common = 20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI);
            double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                    + (common + 20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)
                    + 160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
            double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                    + (common + 20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)
                    + 150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
            double radLat = lat / 180.0 * Math.PI;
            double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
            lat += dLat * 180.0 / ((A * (1 - EE)) / (magic * Math.sqrt(magic)) * Math.PI);
            lon += dLon * 180.0 / (A / Math.sqrt(magic) * Math.cos(radLat) * Math.PI);
        }
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }
}
