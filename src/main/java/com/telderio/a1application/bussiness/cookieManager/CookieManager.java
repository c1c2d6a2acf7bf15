/*
 * Rebuilds the WebView cookies for the cookie server from local state: user code and avatar, city
 * code, client id, and the pay-list index kept in AppConfigure. managerPayListCookie records a new
 * index and triggers a full rebuild; asycCookies is also called directly at application start.
 */
package com.telderio.a1application.bussiness.cookieManager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;

import com.telderio.a1application.bussiness.configure.AppConfigure;
import com.telderio.a1application.constants.C;
import com.telderio.a1application.user.UserManager;
import com.telderio.a1application.utils.AppTray;
import com.telderio.a1application.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**************************************************************
 * 同步cookie
 ***************************************************************/

public class CookieManager {
    private List<Work> willWorks = new ArrayList<>();

    public interface Work {
        void asycCookiesDone();
    }

    public static final CookieManager getInstance() {
        return CookieManagerHolder.INSTANCE;
    }

    private static class CookieManagerHolder {
        private static final CookieManager INSTANCE = new CookieManager();
    }
    private CookieManager() {
    }

    public void managerPayListCookie(Context context, String payListIndex) {
        String oldIndex = AppConfigure.getInstance().getPayListIndex();
        // A rebuild happens only when the new index differs from the stored one. The stored value
        // is updated first, so asycCookies reads the new index.
        if (oldIndex != payListIndex) {
            AppConfigure.getInstance().setPayListIndex(payListIndex);
            asycCookies(context);
        }
    }

    public void asycCookies(Context context) {
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        // Clears every WebView cookie, for all hosts, before writing the fresh set, so when there
        // is no user code the user cookies are gone afterwards.
        cookieManager.removeAllCookie();
        String userCode = UserManager.getManager(context).getUserCode();
        String url = C.COOKIE_SERVER_URL;
        // The avatar cookie is written only alongside a non-empty user code.
        if (userCode != null && !TextUtils.isEmpty(userCode)) {
            cookieManager.setCookie(url, "USER_USERCODE" + "=" + userCode);
            String avatar = UserManager.getManager(context).getUserAvatar();
            if (!TextUtils.isEmpty(avatar)) {
                cookieManager.setCookie(url, "USER_AVATAR" + "=" + avatar);
            }
        }
        String cityCode = AppTray.getSharedString(context, "cityCode");
        cookieManager.setCookie(url, "CITY_CODE" + "=" + cityCode);
        String clientId = DeviceInfo.shared().getClientId();
        cookieManager.setCookie(url, "CLIENT_ID=" + clientId);
        String payListIndex = AppConfigure.getInstance().getPayListIndex();
        // A null index, such as PayListIndex.CLEAR, leaves PAGEINDEX unset after the clear above.
        if (payListIndex != null) {
            cookieManager.setCookie(url, "PAGEINDEX" + "=" + payListIndex);
        }
        // Before API 21 the cookies are flushed through CookieSyncManager; later versions skip
        // this step.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
            cookieSyncManager.sync();
        }
    }
    public interface PayListIndex {
        String ALL = "0";
        String UNPAY = "1";
        String CLEAR = null;
    }
}
