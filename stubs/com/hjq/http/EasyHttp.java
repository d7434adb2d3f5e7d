// Stand-in for the EasyHttp library: JSON POST requests and downloads over OkHttp.
package com.hjq.http;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.request.DownloadRequest;
import com.hjq.http.request.PostRequest;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the EasyHttp library: JSON POST requests and downloads over OkHttp.
 */
public final class EasyHttp {

    public static final OkHttpClient CLIENT = new OkHttpClient();

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static PostRequest post(LifecycleOwner owner) {
        return new PostRequest(owner);
    }

    public static DownloadRequest download(LifecycleOwner owner) {
        return new DownloadRequest(owner);
    }

    /** Runs r on the main thread, unless the owner is destroyed by then */
    public static void runOnMain(LifecycleOwner owner, Runnable r) {
        HANDLER.post(() -> {
            if (owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) r.run();
        });
    }
}
