/*
 * Shares one Gson instance for parsing JSON into a given class and writing objects back as JSON
 * strings.
 */
package com.ixvetec.menjin.util;

import com.google.gson.Gson;

/**
 * JSON 与对象互转 (Gson)
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    public static <T> T jsonToObject(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static String objectToStr(Object object) {
        return GSON.toJson(object);
    }
}
