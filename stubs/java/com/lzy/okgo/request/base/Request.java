/*
 * Stand-in for OkGo's request base (see com.lzy.okgo.OkGo). execute() calls onStart at once, then
 * for FIRST_CACHE_THEN_REQUEST delivers the body last kept under the cache key through
 * onCacheSuccess, then posts the params form-encoded with OkHttp and delivers the answer through
 * onSuccess (HTTP 2xx) or onError, all on the main thread.
 */
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public abstract class Request<T, R extends Request> {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Map<String, String> CACHE = new HashMap<>();

    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private Object tag;
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private String cacheKey;

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(Map<String, String> params) {
        this.params.putAll(params);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public void execute(final StringCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        callback.onStart((Request<String, ? extends Request>) (Request) this);
        final String key = cacheKey != null ? cacheKey : url;
        final String cached;
        synchronized (CACHE) {
            cached = CACHE.get(key);
        }
        if (cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST && cached != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCacheSuccess(new Response<>(cached));
                }
            });
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getKey() != null && param.getValue() != null) {
                form.add(param.getKey(), param.getValue());
            }
        }
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(target(url.trim()))
                .tag(tag)
                .post(form.build())
                .build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(main, callback, false, null);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String body = response.body() != null ? response.body().string() : null;
                boolean ok = response.isSuccessful();
                response.close();
                if (ok && cacheMode != CacheMode.NO_CACHE) {
                    synchronized (CACHE) {
                        CACHE.put(key, body);
                    }
                }
                deliver(main, callback, ok, body);
            }
        });
    }

    private static void deliver(Handler main, final StringCallback callback, final boolean ok, final String body) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onSuccess(new Response<>(body));
                } else {
                    callback.onError(new Response<>(body));
                }
            }
        });
    }

    /** The URL with scheme, host and port taken from the okgo.base.url setting when it is set. */
    private static HttpUrl target(String url) {
        HttpUrl written = HttpUrl.get(url);
        String base = System.getProperty(OkGo.BASE_URL_PROPERTY);
        if (base == null || base.isEmpty()) {
            return written;
        }
        HttpUrl local = HttpUrl.get(base);
        return written.newBuilder().scheme(local.scheme()).host(local.host()).port(local.port()).build();
    }
}
