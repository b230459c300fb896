package com.ixvetec.menjin.util;

import android.os.Environment;

/**
 * 常量
 */
public class ConstantApi {

    /**
     * 是否已登录 (SPUtil)
     */
    public static final String IS_LOGIN = "is_login";

    /**
     * 应用文件根目录
     */
    public static final String BASE_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/menjin/";

    /**
     * 登录后创建的用户目录
     */
    public static final String NEW_BASE_FILE_URL = BASE_FILE_PATH + "user/";
}
