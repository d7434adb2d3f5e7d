// Stands in for the Bluetrum ABMate SDK's DeviceManagerApi (not served).
package com.bluetrum.devicemanager;

import android.content.Context;

/**
 * Entry point of the SDK. The replacement needs no setup: the link goes to the earbuds stand-in.
 */
public class DeviceManagerApi {

    public DeviceManagerApi(Context context) {
    }
}
