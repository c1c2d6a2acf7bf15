/*
 * Drives the home tab inside MainActivity, with the stub server running, location permissions
 * granted and 140100 stored as the city. The test dismisses the start-up upgrade offer, checks the
 * city label and home.html, calls the page bridge for openWebView, clientLogin and clickOffClient,
 * and taps the city row. Many of these starts follow asynchronous work, so next polls for a start,
 * takes it off the queue and checks its class.
 */
package com.telderio.a1application.mvp.home.fragment;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telderio.a1application.AppTestSupport;
import com.telderio.a1application.R;
import com.telderio.a1application.constants.C;
import com.telderio.a1application.mvp.browser.WebViewActivity;
import com.telderio.a1application.mvp.citylist.CityListActivity;
import com.telderio.a1application.mvp.login.activity.UserLoginActivity;
import com.telderio.a1application.mvp.main.MainActivity;
import com.telderio.a1application.user.User;
import com.telderio.a1application.user.UserManager;
import com.telderio.a1application.utils.AppTray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import wendu.dsbridge.DWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private Application app;

    @Before
    public void setUp() {
        AppTestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // Granted up front so no permission request takes part in the test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        AppTray.putSharedString(app, "cityName", "太原市");
        // The city label below must show the stored name.
        AppTray.putSharedString(app, "cityCode", "140100");
    }

    private static Intent next(ShadowActivity shadow, Class<?> cls) {
        // Polls because the start can follow asynchronous work. getNextStartedActivity then
        // removes the intent, so the next call sees a later start.
        AppTestSupport.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void cityPageBridgeCallsAndCityRow() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ShadowActivity shadow = shadowOf(main);
        // the start's upgrade offer is put off, so the queue shows later dialogs at once
        AppTestSupport.waitFor(() -> main.getFragmentManager().findFragmentByTag("update") != null);
        // Putting the offer off clears the dialog queue.
        main.getFragmentManager().findFragmentByTag("update").getView().findViewById(R.id.tv_btn_updateLater).performClick();
        assertEquals("太原市", ((TextView) main.findViewById(R.id.tv_city)).getText().toString());
        DWebView web = main.findViewById(R.id.bwv_home);
        assertEquals(C.HTML_URL + "home.html", shadowOf(web).getLastLoadedUrl());
        // an image that fails to load leaves the loaded page shown
        shadowOf(web).getWebViewClient().onReceivedError(web, AppTestSupport.subresource(), null);
        shadowOf(web).getWebViewClient().onPageFinished(web, C.HTML_URL + "home.html");
        // Fragment "0" is the home tab, which holds the error layout.
        assertEquals(View.GONE, main.getFragmentManager().findFragmentByTag("0").getView().findViewById(R.id.rl_web_error).getVisibility());
        DWebView.Bridge bridge = (DWebView.Bridge) shadowOf(web).getJavascriptInterface(DWebView.BRIDGE_NAME);

        bridge.call("openWebView", "{\"param\":\"" + C.HTML_URL + "news.html\",\"command\":\"news\"}", "cb");
        assertEquals(C.HTML_URL + "news.html", next(shadow, WebViewActivity.class).getStringExtra("url"));
        // Pausing and resuming brings the main activity back after opening the other page.
        controller.pause().resume();

        // not logged in: the login screen, and after login middleware.html
        bridge.call("clientLogin", "{}", "cb");
        Intent login = next(shadow, UserLoginActivity.class);
        // clientLogin answers the page's "cb" callback as soon as it opens the login screen.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("cb"));
        // Result code 101 from the login screen leads to middleware.html being opened.
        shadow.receiveResult(login, 101, new Intent());
        assertEquals(C.HTML_URL + "middleware.html", next(shadow, WebViewActivity.class).getStringExtra("url"));

        // signed out by the page: the re-login dialog, the user is logged out, confirm logs in
        User user = new User();
        user.setUserCode("100001");
        UserManager.getManager(main).saveUser(user);
        bridge.call("clickOffClient", "{}", "cb");
        // The re-login dialog shows asynchronously, so the test polls for the "onlyLogin" tag.
        AppTestSupport.waitFor(() -> main.getFragmentManager().findFragmentByTag("onlyLogin") != null);
        assertFalse(UserManager.getManager(main).isLogin());
        Fragment dialog = main.getFragmentManager().findFragmentByTag("onlyLogin");
        dialog.getView().findViewById(R.id.tv_btn_confirm).performClick();
        next(shadow, UserLoginActivity.class);

        main.findViewById(R.id.rl_city).performClick();
        // Tapping the city row opens the city list.
        assertNotNull(next(shadow, CityListActivity.class));
    }
}
