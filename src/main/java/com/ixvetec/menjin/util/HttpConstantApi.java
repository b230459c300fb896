/*
 * Compile-time constants holding the API version string and the endpoint URLs the app's network
 * calls use. Test and online base URLs are kept apart; only MENJIN_PANDUAN_URL is built from a
 * base, and the other endpoints are full literal URLs.
 */
package com.ixvetec.menjin.util;

/**
 * 网络请求URL
 *
 */

public class HttpConstantApi {

    public static final String VERSION_API = "v1.0.0";
    public static final String NETWORK_REVIEW_DOWN_URL = "http://media.example:8081/tt_ktv/fsdjl.mp3";

    public static final String BASE_URL_TEST = "https://203.0.113.10";         //测试版接口
    public static final String BASE_URL_ONLINE = "https://203.0.113.10";         //线上版接口

    /**
     * 登录
     */
    public static final String LOGIN_URL = "https://203.0.113.20/putinetjson/apphu/app_hu_login.php";

    /**
     * 发送用户
     */
    public static final String SEND_USER_URL = "https://push.example/push/jpush_client.php";

    /**
     * 上传NFC
     */
    public static final String POST_NFC_URL = "https://203.0.113.10/appputinet/app_nfc.php";

    /**
     * Built from BASE_URL_TEST, so switching to the online base means changing this concatenation.
     */
    public static final String MENJIN_PANDUAN_URL = BASE_URL_TEST + "/appputinet/hu_panduan.php";

    /**
     * 访客记录
     */
    public static final String CUSTOMER_VISIT_URL = "https://203.0.113.20/putinetjson/apphu/hu_fangke.php";

    /**
     * 来访记录
     */
    public static final String MENJIN_VISIT_URL = " https://203.0.113.10/appputinet/hu_laifang.php";


    /**
     * 公屏循环
     */
    public static final String GET_BANNNER_URL = "https://203.0.113.20/putinetjson/apphu/app_hu_lunhuan.php";

    public static final String HUJIAO_URL = "https://203.0.113.20/putinetjson/apphu/hu_hujiao.php";


}
