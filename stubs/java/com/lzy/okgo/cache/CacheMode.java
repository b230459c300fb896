/*
 * Stand-in for OkGo's cache modes (see com.lzy.okgo.OkGo).
 */
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE,
    FIRST_CACHE_THEN_REQUEST
}
