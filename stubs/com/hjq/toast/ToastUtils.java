// Stand-in for the Toaster library's ToastUtils: a short Android Toast, from any thread.
package com.hjq.toast;

import android.widget.Toast;

import androidx.annotation.StringRes;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;

/**
 * Stand-in for the Toaster library's ToastUtils: a short Android Toast, from any thread.
 */
public final class ToastUtils {

    public static void show(@StringRes int id) {
        show(Utils.getApp().getString(id));
    }

    public static void show(CharSequence text) {
        ThreadUtils.runOnUiThread(() -> Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT).show());
    }
}
