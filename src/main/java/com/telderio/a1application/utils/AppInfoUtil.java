/*
 * Static helpers that read device identifiers from the telephony service, write and clear WebView
 * cookies, read the app version from the package manager, check connectivity and throttle repeated
 * clicks. The IMSI, ICCID and IMEI readers keep their first result in static fields, and a null
 * from the telephony service is stored as an empty string, so later calls return "" without asking
 * again. generateUUID writes the shared uuid field that getUUID reads, so getUUID returns "" until
 * generateUUID has run once. syncCookie takes the client id from the DeviceInfo singleton, while
 * addOtherCookie reads it from AppTray under the clientId key.
 */
package com.telderio.a1application.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.telderio.a1application.application.HJApplication;
import com.telderio.a1application.constants.C;
import com.telderio.a1application.model.bean.LogoutParameter;
import com.telderio.a1application.user.UserManager;
import com.orhanobut.logger.Logger;

import java.util.UUID;

public class AppInfoUtil {

    /**
     * Cached per process: null means not read yet, "" means the telephony service returned null.
     */
    protected static String imsi;
    protected static String iccid;
    protected static String imei;
    /**
     * Starts as "" so getUUID never returns null, even before generateUUID.
     */
    protected static String uuid = "";
    /**
     * Time in milliseconds of the last click isFastClick accepted; starting at 0 lets the first
     * call pass.
     */
    private static long lastClickTime;

    /**
     * 获取IMSI
     *
     * @param context 上下文
     */
    public static String getIMSI(Context context) {
        // The context is checked before the cache here, so a null context returns "" even when
        // imsi is already cached; getICCID and getIMEI return the cached value first.
        if (context == null) {
            return "";
        }
        if (imsi == null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imsi = tm.getSubscriberId();
            if (imsi == null) {
                imsi = "";
            }
        }
        return imsi;
    }

    /**
     * 获取ICCID
     *
     * @param context 上下文
     */
    public static String getICCID(Context context) {
        if (iccid == null) {
            if (context == null) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            iccid = tm.getSimSerialNumber();
            if (iccid == null) {
                iccid = "";
            }
        }
        return iccid;
    }

    /**
     * 获取IMEI
     *
     * @param context 上下文
     */
    public static String getIMEI(Context context) {
        if (imei == null) {
            if (context == null) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
            if (imei == null) {
                imei = "";
            }
        }
        return imei;
    }

    /**
     * 生成UUID
     */
    public static String generateUUID() {
        uuid = UUID.randomUUID().toString();
        return uuid;
    }

    /**
     * 获取UUID
     */
    public static String getUUID() {
        return uuid;
    }

    /**
     * 获取AndroidID
     *
     * @param context 上下文
     */
    public static String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }
        // Not cached: each call queries Settings.Secure again.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取手机的型号
     */
    public static String getPhoneModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取手机的SDK版本号
     */
    public static String getSDKVersion() {
        // The SDK level as a string, for example "28".
        return android.os.Build.VERSION.SDK;
    }

    /**
     * 获取手机的电话号码
     *
     * @param context 上下文
     */
    public static String getPhoneNumber(Context context) {
        // The context must be non-null here, and getLine1Number may return null, which is passed
        // straight to the caller.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String phonenum = tm.getLine1Number();
        return phonenum;
    }

    /**
     * 同步请求cookie
     */
    public static void syncCookie(String cookieUrl, Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        // Only a logged-in user gets USER_USERCODE and USER_AVATAR; the avatar cookie is skipped
        // when the avatar is null or empty.
        if (UserManager.getManager(context).isLogin()) {
            cookieManager.setCookie(cookieUrl, "USER_USERCODE=" + UserManager.getManager(context).getUser().getUserCode());
            String avatar = UserManager.getManager(context).getUser().getAvatar();
            if (!TextUtils.isEmpty(avatar)) {
                cookieManager.setCookie(cookieUrl, "USER_AVATAR=" + avatar);
            }
        }
        // CITY_CODE and CLIENT_ID are set on every call, logged in or not.
        cookieManager.setCookie(cookieUrl, "CITY_CODE=" + AppTray.getSharedString(context, SharedPreferencesTag.cityCode));
        cookieManager.setCookie(cookieUrl, "CLIENT_ID=" + DeviceInfo.shared().clientId);

        // Before API 21 WebView cookies had to be flushed through CookieSyncManager; later
        // versions persist them through CookieManager itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
            cookieSyncManager.sync();
        }
    }

    /**
     * The user's mobile number fills both mobile and username, together with the user code.
     */
    public static LogoutParameter saveOutUser(Context context) {
        LogoutParameter logoutParameter = new LogoutParameter();
        logoutParameter.setMobile(UserManager.getManager(context).getUserMobile());
        logoutParameter.setUsername(UserManager.getManager(context).getUserMobile());
        logoutParameter.setUserCode(UserManager.getManager(context).getUserCode());
        return logoutParameter;
    }

    /**
     * 退出登录，SP改变逻辑
     *
     * @param context
     */
    public static void changeLogoutSP(Context context) {
        // Marks the user logged out and clears the stored user code and avatar by writing null.
        AppTray.putSharedBoolean(context, SharedPreferencesTag.isLogin, false);
        AppTray.putSharedString(context, SharedPreferencesTag.userCode, null);
        AppTray.putSharedString(context, SharedPreferencesTag.mAvatar, null);
    }

    /**
     * Purge所有Cookie
     */
    public static void removeCookie() {
        CookieManager cookieManager = CookieManager.getInstance();
        // Clears every WebView cookie, including CITY_CODE and CLIENT_ID; addOtherCookie can put
        // those two back.
        cookieManager.removeAllCookie();
    }

    /**
     * 添加cityCode与ClientId到Cookie
     */
    public static void addOtherCookie(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        // Unlike syncCookie, this writes to the fixed C.COOKIE_SERVER_URL and reads the client id
        // from AppTray, not from DeviceInfo.
        cookieManager.setCookie(C.COOKIE_SERVER_URL, "CITY_CODE=" + AppTray.getSharedString(context, SharedPreferencesTag.cityCode));
        cookieManager.setCookie(C.COOKIE_SERVER_URL, "CLIENT_ID=" + AppTray.getSharedString(context, SharedPreferencesTag.clientId));
    }

    /**
     * 获取当前的版本名称
     */
    public static String getVersionName() {
        String mVersionName = null;
        // mVersionName is a local that was just set to null, so this branch always runs and each
        // call queries the package manager; a missing package gives "v1.0.0".
        if (mVersionName == null) {
            try {
                mVersionName = HJApplication.getInstance().getPackageManager().getPackageInfo(HJApplication.getInstance().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.w(ContentValues.TAG, e.getMessage(), e);
                mVersionName = "v1.0.0";
            }
        }
        return mVersionName;
    }

    /**
     * 判断网络是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // No active network gives null, and the method returns false.
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    //防止快速点击出现bug
    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // Rejected clicks do not move lastClickTime. Example: accepted at 10,000 ms, a call at
        // 11,000 returns true, and a call at 11,600 passes because 1,600 is at least 1,500.
        // synchronized keeps the read, compare and write together across threads.
        if ((time - lastClickTime) < 1500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 获取当前的版本号
     */
    public static String getVersionCode() {
        String mVersionCode = null;
        try {
            // The int code becomes a decimal string, e.g. 105 gives "105"; a missing package
            // leaves the result null, unlike getVersionName's fallback.
            int code = HJApplication.getInstance().getPackageManager().getPackageInfo(HJApplication.getInstance().getPackageName(), 0).versionCode;
            mVersionCode = String.valueOf(code);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return mVersionCode;
    }
}
