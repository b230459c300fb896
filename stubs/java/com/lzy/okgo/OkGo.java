/*
 * Stand-in for the OkGo network library (com.lzy.okgo), which no registry serves. Written from the
 * calls in util/GetNet only; the requests themselves are made by OkHttp.
 *
 * Setting: the system property "okgo.base.url" (for example http://127.0.0.1:8765), when set,
 * replaces scheme, host and port of every request URL and keeps its path. Runs and tests use it to
 * point the app at this machine instead of the addresses written in the code.
 */
package com.lzy.okgo;

import com.lzy.okgo.request.PostRequest;

public class OkGo {

    public static final String BASE_URL_PROPERTY = "okgo.base.url";

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }
}
