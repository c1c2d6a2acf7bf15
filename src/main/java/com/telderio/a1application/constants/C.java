/*
 * Holds app-wide constants: an app id, a login result code, server address strings built from one
 * base address, and two groups of int codes, one for web view load states and one for city prompt
 * types.
 */
package com.telderio.a1application.constants;

public final class C {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * 登录请求返回码
     */
    public static final int LOGIN_RESULT_CODE = 101;

    private static final String BASE_URL = "https://api-hub.app.example";
    /**
     * Unlike BASE_URL, these three addresses are not final, so other code may reassign them. Each
     * starts as BASE_URL plus a fixed suffix.
     */
    public static String SERVER_URL = BASE_URL + "/api/";
    public static String COOKIE_SERVER_URL = BASE_URL;
    public static String HTML_URL =BASE_URL + "/v16/html/";


    public static final class WebViewLoadStatus{
        /**
         * The four load states are consecutive codes, 3000 to 3003.
         */
        public static final int INIT = 3000;// 初始化
        public static final int LOADING = 3001;// 加载中
        public static final int ERROR = 3002;// 加载错误
        public static final int SUCCESS = 3003;// 加载成功
    }

    public static final class CityDialogTIpsType{
        public static final int SHOW_CITY_LIST = 1;
        public static final int SHOW_CITY_DIALOG = 2;
        public static final int SHOW_ASK_DIALOG = 3;
        public static final int USE_THIS_CITY = 4;
    }


}
