package com.hjq.http.listener;

/**
 * Stand-in for EasyHttp's OnHttpListener: the result of a request, on the main thread.
 */
public interface OnHttpListener<T> {

    void onSucceed(T result);

    void onFail(Exception e);
}
