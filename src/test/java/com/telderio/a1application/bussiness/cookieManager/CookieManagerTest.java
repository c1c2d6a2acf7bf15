/*
 * Checks the cookies that the app's CookieManager writes into the platform WebView cookie store
 * for C.COOKIE_SERVER_URL. The city code and client id are present from the first sync, user
 * fields appear only while a user is saved, and PAGEINDEX appears only after managerPayListCookie
 * sets it. One test walks the states in order (anonymous, logged in with a pay-list index, index
 * cleared, logged out) and reads the store after each step through cookies().
 */
package com.telderio.a1application.bussiness.cookieManager;

import android.content.Context;

import com.telderio.a1application.AppTestSupport;
import com.telderio.a1application.constants.C;
import com.telderio.a1application.user.User;
import com.telderio.a1application.user.UserManager;
import com.telderio.a1application.utils.AppTray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CookieManagerTest {

    @Test
    public void userCookiesOnlyWhenLoggedInAndPageIndexOnlyWhenSet() {
        AppTestSupport.server();
        Context context = RuntimeEnvironment.getApplication();
        // The city code has to be in shared storage before asycCookies runs, because the CITY_CODE
        // cookie checked below holds this value.
        AppTray.putSharedString(context, "cityCode", "140100");
        CookieManager.getInstance().asycCookies(context);
        String cookies = cookies();
        assertTrue(cookies.contains("CITY_CODE=140100"));
        assertTrue(cookies.contains("CLIENT_ID="));
        assertFalse(cookies.contains("USER_USERCODE"));
        assertFalse(cookies.contains("PAGEINDEX"));

        User user = new User();
        user.setUserCode("100001");
        user.setMobile("13812345678");
        user.setAvatar("http://127.0.0.1/files/avatar/100001.png");
        UserManager.getManager(context).saveUser(user);
        // The user cookies are first checked after this call. UNPAY shows up as PAGEINDEX=1 in the
        // assertions below.
        CookieManager.getInstance().managerPayListCookie(context, CookieManager.PayListIndex.UNPAY);
        cookies = cookies();
        assertTrue(cookies.contains("USER_USERCODE=100001"));
        assertTrue(cookies.contains("USER_AVATAR=http://127.0.0.1/files/avatar/100001.png"));
        assertTrue(cookies.contains("PAGEINDEX=1"));

        // CLEAR takes the PAGEINDEX cookie out entirely rather than writing another value.
        CookieManager.getInstance().managerPayListCookie(context, CookieManager.PayListIndex.CLEAR);
        assertFalse(cookies().contains("PAGEINDEX"));

        // No sync call follows logout, so logout alone has to drop the user cookies while the city
        // cookie stays.
        UserManager.getManager(context).logout();
        cookies = cookies();
        assertFalse(cookies.contains("USER_USERCODE"));
        assertFalse(cookies.contains("USER_AVATAR"));
        assertTrue(cookies.contains("CITY_CODE=140100"));
    }

    /**
     * Returns the whole cookie string for the server URL. The assertions use contains, so the
     * order of cookies in it does not matter.
     */
    private static String cookies() {
        return android.webkit.CookieManager.getInstance().getCookie(C.COOKIE_SERVER_URL);
    }
}
