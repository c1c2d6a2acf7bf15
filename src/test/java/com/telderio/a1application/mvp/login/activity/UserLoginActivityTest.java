/*
 * Robolectric tests of UserLoginActivity against the stub server. The first test checks SMS-code
 * login. A number of the wrong length, a number in the wrong format and a missing code are each
 * rejected with a toast before any request is sent. A code is then requested, read back from the
 * server and submitted. The activity must finish with C.LOGIN_RESULT_CODE and a result intent,
 * save the user and set a cookie holding the user code. The last RxBus event must mark a
 * successful login. The second test checks that back cancels with no result data.
 */
package com.telderio.a1application.mvp.login.activity;

import android.app.Activity;
import android.widget.EditText;

import com.huju.library.rxbus.RxBus;
import com.telderio.a1application.AppTestSupport;
import com.telderio.a1application.R;
import com.telderio.a1application.constants.C;
import com.telderio.a1application.model.bean.RxBusBean;
import com.telderio.a1application.user.User;
import com.telderio.a1application.user.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {

    private AppServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
    }

    @Test
    public void smsCodeLoginSavesUserSyncsCookiesPostsEventAndReturns101() {
        List<RxBusBean> events = new ArrayList<>();
        // The subscription is made before the activity exists so every event posted during login
        // is captured.
        RxBus.getInstance().toObservable(RxBusBean.class).subscribe(events::add);
        UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        EditText phone = activity.findViewById(R.id.et_login_phone);
        EditText code = activity.findViewById(R.id.et_login_code);
        // Baseline request count; the three rejected taps below must leave it unchanged.
        int sent = server.requests().size();

        // Ten digits fail the length check.
        phone.setText("1381234567");
        activity.findViewById(R.id.btn_login_get_code).performClick();
        assertEquals("手机号长度不正确", ShadowToast.getTextOfLatestToast());
        // After "+86" this number has eleven digits but is still refused as badly formatted.
        phone.setText("+8623812345678");
        activity.findViewById(R.id.btn_login_get_code).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        // A valid number with an empty code field is refused before anything is sent.
        phone.setText("+8613812345678");
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.requests().size());

        activity.findViewById(R.id.btn_login_get_code).performClick();
        AppTestSupport.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The stub server keeps the sent code under the bare eleven-digit number, without the
        // "+86" prefix.
        code.setText(server.lastCode("13812345678"));
        activity.findViewById(R.id.btn_login).performClick();
        // Login finishes asynchronously, so the test waits for the activity to start finishing.
        AppTestSupport.waitFor(activity::isFinishing);

        assertEquals(C.LOGIN_RESULT_CODE, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent());
        User user = UserManager.getManager(activity).getUser();
        assertEquals("13812345678", user.getMobile());
        String cookies = android.webkit.CookieManager.getInstance().getCookie(C.COOKIE_SERVER_URL);
        // The cookie string is the failure message, so a mismatch shows what was actually set.
        assertTrue(cookies, cookies.contains("USER_USERCODE=" + user.getUserCode()));
        // Only the latest event is checked, since others may have been posted earlier on the
        // shared bus.
        assertTrue(events.get(events.size() - 1).isLoginSuss());
    }

    @Test
    public void backGivesNoData() {
        UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Back leaves with RESULT_CANCELED and no intent, so a caller cannot mistake it for a
        // login.
        assertNull(shadowOf(activity).getResultIntent());
    }
}
