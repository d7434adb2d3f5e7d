package com.selviro.ggpro.manager;

import com.blankj.utilcode.util.SPUtils;

/**
 * The signed-in account. The app has no sign-in, so the email is a stored value that stays ""
 * and devices are saved under "".
 */
public final class AccountManager {

    /** Never null: the device queries compare with it. */
    public static String getEmail() {
        return SPUtils.getInstance().getString("email", "");
    }
}
