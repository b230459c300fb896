/*
 * Wraps one private SharedPreferences file chosen by name and built only through get; getString
 * returns the default for absent keys, and putString and remove commit synchronously before
 * returning.
 */
package com.ixvetec.menjin.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按文件名取得的 SharedPreferences
 */
public class SharedPreferencesUtils {

    private final SharedPreferences preferences;

    private SharedPreferencesUtils(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static SharedPreferencesUtils get(Context context, String fileName) {
        return new SharedPreferencesUtils(context.getSharedPreferences(fileName, Context.MODE_PRIVATE));
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }
}
