// Stands in for the Bluetrum ABMate SDK's DeviceManagerApi (not served).
package com.bluetrum.devicemanager;

import android.content.Context;

/**
 * Entry point of the SDK; it keeps the app context.
 */
public class DeviceManagerApi {

    private final Context mContext;

    public DeviceManagerApi(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
