package com.hjq.http.listener;

/**
 * Stand-in for EasyHttp's HttpCallback: hands results on to the wrapped listener, if any.
 * The reply is parsed into the type argument of a subclass, e.g. new HttpCallback<Bean>(null) {...}.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class HttpCallback<T> implements OnHttpListener<T> {

    private final OnHttpListener mListener;

    public HttpCallback(OnHttpListener listener) {
        mListener = listener;
    }

    @Override
    public void onSucceed(T result) {
        if (mListener != null) mListener.onSucceed(result);
    }

    @Override
    public void onFail(Exception e) {
        if (mListener != null) mListener.onFail(e);
    }
}
