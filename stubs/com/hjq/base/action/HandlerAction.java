// Stand-in for the com.hjq.base HandlerAction: runs tasks on the main thread.
package com.hjq.base.action;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the com.hjq.base HandlerAction: runs tasks on the main thread.
 */
public interface HandlerAction {

    Handler HANDLER = new Handler(Looper.getMainLooper());

    default boolean post(Runnable r) {
        return postDelayed(r, 0);
    }

    default boolean postDelayed(Runnable r, long delayMillis) {
        return HANDLER.postDelayed(r, delayMillis);
    }

    default void removeCallbacks(Runnable r) {
        HANDLER.removeCallbacks(r);
    }
}
