package com.selviro.ggpro.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * Licence check of a device, posted to the licence server by MyUtils.checkLicense.
 */
public final class LicenseApi implements IRequestApi {

    private final int bid;
    private final int pid;
    private final int license;

    public LicenseApi(int bid, int pid, int license) {
        this.bid = bid;
        this.pid = pid;
        this.license = license;
    }

    @Override
    public String getApi() {
        return "license/check";
    }

    public static final class Bean {

        /** 200 when the licence is valid */
        private int code;

        public int getCode() {
            return code;
        }
    }
}
