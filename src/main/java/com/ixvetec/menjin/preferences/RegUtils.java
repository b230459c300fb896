/*
 * Null or empty fails before matching; matches needs the whole string, so 13800000000 passes but
 * 12000000000 and any twelve-digit string fail.
 */
package com.ixvetec.menjin.preferences;

import android.text.TextUtils;

/**
 * 正则校验
 */
public class RegUtils {

    /**
     * 11位手机号码: 1 开头, 第二位 3-9
     */
    public static boolean isMobileNO(String mobile) {
        return !TextUtils.isEmpty(mobile) && mobile.matches("1[3-9]\\d{9}");
    }
}
