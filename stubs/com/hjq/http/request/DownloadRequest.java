// Stand-in for EasyHttp's DownloadRequest: saves a URL to a file over OkHttp, reporting on the main thread.
package com.hjq.http.request;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnDownloadListener;
import com.hjq.http.model.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for EasyHttp's DownloadRequest: saves a URL to a file over OkHttp, reporting on the main thread.
 */
public final class DownloadRequest {

    private final LifecycleOwner mOwner;
    private HttpMethod mMethod = HttpMethod.GET;
    private File mFile;
    private String mUrl;
    private OnDownloadListener mListener;

    public DownloadRequest(LifecycleOwner owner) {
        mOwner = owner;
    }

    public DownloadRequest method(HttpMethod method) {
        mMethod = method;
        return this;
    }

    public DownloadRequest file(File file) {
        mFile = file;
        return this;
    }

    public DownloadRequest file(String path) {
        return file(new File(path));
    }

    public DownloadRequest url(String url) {
        mUrl = url;
        return this;
    }

    public DownloadRequest listener(OnDownloadListener listener) {
        mListener = listener;
        return this;
    }

    public void start() {
        Request request = new Request.Builder().url(mUrl).method(mMethod.name(), null).build();
        EasyHttp.runOnMain(mOwner, () -> mListener.onStart(mFile));
        EasyHttp.CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                end(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    save(body);
                    end(null);
                } catch (IOException e) {
                    end(e);
                }
            }
        });
    }

    private void save(ResponseBody body) throws IOException {
        mFile.getParentFile().mkdirs();
        long total = body.contentLength();
        long done = 0;
        int last = -1;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(mFile)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                int progress = total > 0 ? (int) (done * 100 / total) : 0;
                if (progress != last) {
                    last = progress;
                    EasyHttp.runOnMain(mOwner, () -> mListener.onProgress(mFile, progress));
                }
            }
        }
    }

    private void end(Exception e) {
        EasyHttp.runOnMain(mOwner, () -> {
            if (e == null) mListener.onComplete(mFile);
            else mListener.onError(mFile, e);
            mListener.onEnd(mFile);
        });
    }
}
