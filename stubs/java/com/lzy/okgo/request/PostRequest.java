/*
 * Stand-in for OkGo's POST request (see com.lzy.okgo.OkGo): sends its params form-encoded.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

public class PostRequest<T> extends Request<T, PostRequest<T>> {

    public PostRequest(String url) {
        super(url);
    }
}
