// Stand-in for EasyHttp's PostRequest: POSTs the api object's fields as JSON to server + api.getApi()
package com.hjq.http.request;

import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.hjq.http.EasyHttp;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.listener.OnHttpListener;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for EasyHttp's PostRequest: POSTs the api object's fields as JSON to server + api.getApi()
 * and parses the JSON reply into the listener's type argument.
 */
public final class PostRequest {

    private static final Gson GSON = new Gson();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final LifecycleOwner mOwner;
    /**
     * Without a server() call the URL is api.getApi() alone, because this stub has no global
     * server setting, unlike EasyHttp, which falls back to the server set in its EasyConfig.
     */
    private String mServer = "";
    private IRequestApi mApi;

    public PostRequest(LifecycleOwner owner) {
        mOwner = owner;
    }

    public PostRequest server(String url) {
        mServer = url;
        return this;
    }

    public PostRequest api(IRequestApi api) {
        mApi = api;
        return this;
    }

    @SuppressWarnings("unchecked")
    public void request(OnHttpListener<?> listener) {
        OnHttpListener<Object> callback = (OnHttpListener<Object>) listener;
        Type type = resultType(listener);
        Request request = new Request.Builder()
                .url(mServer + mApi.getApi())
                .post(RequestBody.create(GSON.toJson(mApi), JSON))
                .build();
        EasyHttp.CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                EasyHttp.runOnMain(mOwner, () -> callback.onFail(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    Object result = GSON.fromJson(body.string(), type);
                    EasyHttp.runOnMain(mOwner, () -> callback.onSucceed(result));
                } catch (IOException | JsonParseException e) {
                    EasyHttp.runOnMain(mOwner, () -> callback.onFail(e));
                }
            }
        });
    }

    /** T of the listener's HttpCallback<T> superclass, or of its OnHttpListener<T> interface */
    private static Type resultType(Object listener) {
        Type type = listener.getClass().getGenericSuperclass();
        if (!(type instanceof ParameterizedType)) type = listener.getClass().getGenericInterfaces()[0];
        return ((ParameterizedType) type).getActualTypeArguments()[0];
    }
}
