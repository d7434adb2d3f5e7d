package com.hjq.http.config;

/**
 * Stand-in for EasyHttp's IRequestApi: a request whose fields are sent as its JSON body.
 */
public interface IRequestApi {

    /** Path after the server address */
    String getApi();
}
