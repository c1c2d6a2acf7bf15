/*
 * Drives the main screen through the history tab and checks the whole round trip. The tab at first
 * needs a login, and cancelling it returns home. After a login the history page loads, and the
 * pay-list cookie is cleared when the page finishes. Three bridge calls from the page are then
 * answered. The steps share one activity, fragment and web view, so their order matters: each
 * assertion depends on the login state and the fragments left by the step before it.
 */
package com.telderio.a1application.mvp.paylist.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.huju.library.rxbus.RxBus;
import com.telderio.a1application.AppTestSupport;
import com.telderio.a1application.R;
import com.telderio.a1application.bussiness.cookieManager.CookieManager;
import com.telderio.a1application.constants.C;
import com.telderio.a1application.mvp.browser.WebViewActivity;
import com.telderio.a1application.mvp.login.activity.UserLoginActivity;
import com.telderio.a1application.mvp.main.MainActivity;
import com.telderio.a1application.rxbusevent.RxTabEvent;
import com.telderio.a1application.user.User;
import com.telderio.a1application.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wendu.dsbridge.DWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayListFragmentTest {

    @Test
    public void historyTabAsksLoginLoadsPageAnswersBridgeAndClearsPageIndex() {
        AppTestSupport.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The optional upgrade offered at start is put off first.
        AppTestSupport.waitFor(() -> main.getFragmentManager().findFragmentByTag("update") != null);
        ((DialogFragment) main.getFragmentManager().findFragmentByTag("update")).getView()
                .findViewById(R.id.tv_btn_updateLater).performClick();
        // Tab 1 is the history tab; its fragment is later found under the tag "1". With no user
        // saved, selecting it starts the login screen instead of showing the page.
        RxBus.getInstance().send(new RxTabEvent(1));
        idle();
        PayListFragment list = (PayListFragment) main.getFragmentManager().findFragmentByTag("1");
        // started() drains the queue of started intents until it finds the login screen. Any
        // earlier intents it skips are gone afterwards.
        Intent login = started(main, UserLoginActivity.class);
        // Login given up: back to the home tab.
        shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(list.isHidden());

        // Saving a user through UserManager counts as a login, so re-selecting the tab afterwards
        // shows the fragment and loads pay-history.html.
        User user = new User();
        user.setUserCode("100001");
        user.setMobile("13812345678");
        UserManager.getManager(main).saveUser(user);
        idle();
        RxBus.getInstance().send(new RxTabEvent(1));
        idle();
        assertFalse(list.isHidden());
        DWebView web = list.getView().findViewById(R.id.bwv_home);
        assertEquals(C.HTML_URL + "pay-history.html", shadowOf(web).getLastLoadedUrl());

        // The result screen's cookie is cleared once the history page has loaded, though an image failed.
        CookieManager.getInstance().managerPayListCookie(main, CookieManager.PayListIndex.UNPAY);
        // UNPAY writes PAGEINDEX=1 into the web cookie store, the same value the fail screen sets
        // in PayResultTest.
        assertTrue(cookies().contains("PAGEINDEX=1"));
        // The error is reported for a subresource request, which must not bring up the error
        // layout checked below.
        shadowOf(web).getWebViewClient().onReceivedError(web, AppTestSupport.subresource(), null);
        shadowOf(web).getWebViewClient().onPageFinished(web, C.HTML_URL + "pay-history.html");
        assertFalse(cookies().contains("PAGEINDEX"));
        assertEquals(View.GONE, list.getView().findViewById(R.id.rl_web_error).getVisibility());

        // The bridge method openWebView takes the page address from the "param" field, opens it in
        // WebViewActivity under the extra "url", and answers the "cb" callback with ["suss"].
        call(web, "openWebView", "{\"param\":\"http://127.0.0.1/v16/html/order.html\"}");
        assertEquals("http://127.0.0.1/v16/html/order.html", started(main, WebViewActivity.class).getStringExtra("url"));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("[\"suss\"]"));

        call(web, "clientLogin", "{}");
        started(main, UserLoginActivity.class);

        // clickOffClient logs the user out and shows the "onlyLogin" dialog. Cancelling that
        // dialog hides the history tab again.
        call(web, "clickOffClient", "{}");
        assertFalse(UserManager.getManager(main).isLogin());
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("onlyLogin");
        dialog.getView().findViewById(R.id.tv_btn_cancel).performClick();
        idle();
        assertTrue(list.isHidden());
    }

    /** The next activity of this class that the app asked for (the main screen's own start asks for others too). */
    private static Intent started(Activity activity, Class<?> screen) {
        // Robolectric hands out started intents one at a time. The loop stops at the first one
        // whose component names the wanted class, or at null once the queue is empty.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    /**
     * The bridge object is looked up under DWebView.BRIDGE_NAME, as the page would reach it.
     * Idling afterwards runs any work the call posted to the main thread before the caller
     * asserts.
     */
    private static void call(DWebView web, String method, String json) {
        ((DWebView.Bridge) shadowOf(web).getJavascriptInterface(DWebView.BRIDGE_NAME)).call(method, json, "cb");
        idle();
    }

    /**
     * Reads the platform's web cookie store, not the app's CookieManager, for the address the app
     * writes its cookies to.
     */
    private static String cookies() {
        return android.webkit.CookieManager.getInstance().getCookie(C.COOKIE_SERVER_URL);
    }

    /**
     * Runs every task already queued on the main looper, without moving the clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
