/*
 * Wraps an OkGo POST with cache-first behaviour and passes each outcome to one RequestListener.
 * isReqing is set in onStart and cleared in each outcome callback, and getRequestJsonData returns
 * at once while it is set. setRequestListener must be called before a request starts, since the
 * callbacks call mRequestListener without a null check.
 */
package com.ixvetec.menjin.util;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.orhanobut.logger.Logger;

import java.util.Map;

/**
 * OK-go请求处理
 */
public class GetNet {
    private Context mContext;
    /**
     * Guard against overlapping requests from this instance; set in onStart, cleared by the
     * success, error and cache callbacks.
     */
    private boolean isReqing = false;
    private RequestListener mRequestListener;

    public interface RequestListener {
        void parseData(String dataResult);

        void parseCacheData(String dataResult);

        void parseErrorData(String dataResult);

        void startLoading();
    }



    public GetNet(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * requestData is sent as form parameters; the cache key joins the url with the map's string
     * form, so one URL with different parameters gets separate cache entries.
     */
    public void getRequestJsonData(String url, Map requestData) {
        if (isReqing) {
            return;
        }
        // FIRST_CACHE_THEN_REQUEST delivers any cached copy to onCacheSuccess first, then makes
        // the network call; tag(this) marks the request with this instance.
        OkGo.<String>post(url).tag(this)
                .params(requestData)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .cacheKey(url + requestData)
                .execute(new StringCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        super.onStart(request);
                        isReqing = true;
                        mRequestListener.startLoading();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        String dataResult = response.body();
                        isReqing = false;
                        // A body containing the token-expired text 令牌失效 is dropped with no
                        // listener call.
                        if (!dataResult.contains("令牌失效")) {
                            mRequestListener.parseData(dataResult);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Logger.e("没有网");
                        String rawData = response.body();
                        mRequestListener.parseErrorData(rawData);
                        isReqing = false;
                    }

                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        super.onCacheSuccess(response);
                        String dataResult = response.body();
                        mRequestListener.parseCacheData(dataResult);
                        // Clearing the flag here means that once a cached copy arrives, a new call
                        // is accepted while the network request is still running.
                        isReqing = false;
                    }
                });
    }

    public void setRequestListener(RequestListener requestListener) {
        mRequestListener = requestListener;
    }

}
