// Stands in for the Bluetrum ABMate SDK's com.bluetrum.utils.ThreadUtils (not served).
package com.bluetrum.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadUtils {

    // One background thread: work posted there runs in order, and a test can wait for it by
    // posting a latch.
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "bluetrum-background");
        thread.setDaemon(true);
        return thread;
    });

    private ThreadUtils() {
    }

    public static Handler getUiThreadHandler() {
        return new Handler(Looper.getMainLooper());
    }

    public static void postOnMainThread(Runnable runnable) {
        getUiThreadHandler().post(runnable);
    }

    public static void postOnBackgroundThread(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }
}
