package com.selviro.ggpro.other;

import android.content.Context;

import androidx.annotation.StringRes;

import com.selviro.ggpro.ui.dialog.MessageDialog;

/**
 * The app's common message dialogs.
 */
public final class DialogUtils {

    /**
     * An error icon and the message, with one button
     */
    public static void showError(Context context, @StringRes int message) {
        new MessageDialog.Builder(context)
                .setStatus(false)
                .setMessage(message)
                .setCancel(null)
                .show();
    }

    public static void showConfirm(Context context, @StringRes int title, @StringRes int message, MessageDialog.OnListener listener) {
        showConfirm(context, title, context.getString(message), listener);
    }

    /**
     * A title, the message, and cancel / confirm buttons
     */
    public static void showConfirm(Context context, @StringRes int title, CharSequence message, MessageDialog.OnListener listener) {
        new MessageDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setListener(listener)
                .show();
    }
}
