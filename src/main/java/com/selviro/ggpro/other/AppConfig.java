package com.selviro.ggpro.other;

import com.blankj.utilcode.util.AppUtils;

/** Build and run settings. */
public final class AppConfig {

    /** Whether the installed app is debuggable. */
    public static boolean isDebug() {
        return AppUtils.isAppDebug();
    }

    /** The licence server: the system property "ggpro.license.server" when set. */
    public static String getLicenseServer() {
        return System.getProperty("ggpro.license.server", "http://203.0.113.10:9001/");
    }
}
