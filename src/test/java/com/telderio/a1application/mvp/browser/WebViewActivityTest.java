package com.telderio.a1application.mvp.browser;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.huju.library.rxbus.RxBus;
import com.telderio.a1application.AppTestSupport;
import com.telderio.a1application.R;
import com.telderio.a1application.constants.C;
import com.telderio.a1application.mvp.citylist.CityListActivity;
import com.telderio.a1application.mvp.login.activity.UserLoginActivity;
import com.telderio.a1application.mvp.payresult.PaySussexActivity;
import com.telderio.a1application.rxbusevent.RxTabEvent;
import com.telderio.a1application.user.User;
import com.telderio.a1application.user.UserManager;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import stubserver.AppServer;
import wendu.dsbridge.DWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * The page every test loads. The activity receives it as the "url" extra.
     */
    private static final String PAGE = "http://127.0.0.1/v16/html/detail.html";
    /**
     * Payload for the callnumber bridge call; its param is the number to dial.
     */
    private static final String CALL = "{\"param\":\"0351-1234567\"}";
    /**
     * Hex signature bytes handed to the fake payment app package as its Signature.
     */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /**
     * Kept so tests can check the requests the stub server received.
     */
    private AppServer server;
    private Application app;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void showsPageAndTitleOpensPagesCityListAndCloses() {
        // With a null tag no "tag" extra is put, which is the non-payment mode.
        WebViewActivity web = start(PAGE, null);
        DWebView view = web.findViewById(R.id.web_other);
        assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());
        TextView title = web.findViewById(R.id.tv_web_title);
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "缴费详情");
        assertEquals("缴费详情", title.getText().toString());
        // A title that is a URL is not shown; a fixed text replaces it.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "http://127.0.0.1/pay");
        assertEquals("正在支付", title.getText().toString());
        // an image that fails to load leaves the loaded page shown
        shadowOf(view).getWebViewClient().onReceivedError(view, AppTestSupport.subresource(), null);
        shadowOf(view).getWebViewClient().onPageFinished(view, PAGE);
        assertEquals(View.GONE, web.findViewById(R.id.rl_web_error).getVisibility());

        call(view, "clientSelectedCity", "{}");
        assertEquals(CityListActivity.class.getName(), next().getComponent().getClassName());

        // Without a command the new page gets no tag, and the current page stays open.
        call(view, "openWebView", "{\"param\":\"http://127.0.0.1/b.html\"}");
        Intent opened = next();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1/b.html", opened.getStringExtra("url"));
        assertNull(opened.getStringExtra("tag"));
        assertFalse(web.isFinishing());

        // isReplace "true" finishes the current page, and the command becomes the "tag" extra of
        // the new one.
        call(view, "openWebView", "{\"param\":\"http://127.0.0.1/pay.html\",\"command\":\"paymentPage\",\"isReplace\":\"true\"}");
        opened = next();
        assertEquals("paymentPage", opened.getStringExtra("tag"));
        assertTrue(web.isFinishing());

        // A fresh activity, since web is already finishing.
        WebViewActivity other = start(PAGE, null);
        call(other.findViewById(R.id.web_other), "closeWebView", "{}");
        assertTrue(other.isFinishing());
    }

    @Test
    public void dialsAnswersConfirmAndOffersLoginWhenSignedOut() {
        // The permission is granted first, so callnumber dials at once instead of requesting it.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        WebViewActivity web = start(PAGE, null);
        DWebView view = web.findViewById(R.id.web_other);
        call(view, "callnumber", CALL);
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dash is stripped: 0351-1234567 becomes tel:03511234567.
        assertEquals("tel:03511234567", dial.getDataString());
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("[\"suss\"]"));

        // The same confirm runs twice. The confirm button must send "true" to the callback and the
        // cancel button "false".
        for (int button : new int[]{R.id.tv_btn_confirm, R.id.tv_btn_cancel}) {
            call(view, "nativeConfirm", "{\"message\":\"拨打 0351-1234567？\",\"confirmButtonTitle\":\"拨打\"}");
            DialogFragment dialog = (DialogFragment) web.getFragmentManager().findFragmentByTag("phoneDialog");
            assertEquals("拨打 0351-1234567？", ((TextView) dialog.getView().findViewById(R.id.title)).getText().toString());
            dialog.getView().findViewById(button).performClick();
            // The click handling and the callback evaluation are posted, so the looper must run
            // before the check.
            idle();
            String answer = button == R.id.tv_btn_confirm ? "true" : "false";
            assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("[\"" + answer + "\"]"));
        }

        // A saved user lets the test see that clickOffClient logs out before offering the login
        // dialog.
        logIn();
        call(view, "clickOffClient", "{}");
        assertFalse(UserManager.getManager(app).isLogin());
        DialogFragment relogin = (DialogFragment) web.getFragmentManager().findFragmentByTag("onlyLoginDialog");
        relogin.getView().findViewById(R.id.tv_btn_confirm).performClick();
        idle();
        assertEquals(UserLoginActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void paymentResultOverMqttOpensSuccessPage() throws Exception {
        // A random topic, so a retained message left by another run cannot match.
        String topic = "pay/" + UUID.randomUUID();
        MqttClient payServer = new MqttClient("tcp://127.0.0.1:1883", "test" + System.nanoTime(), new MemoryPersistence());
        payServer.connect();
        // Retained, so it reaches the app as soon as the app subscribes.
        payServer.publish(topic, "{\"result\":\"SUCCESS\"}".getBytes("UTF-8"), 1, true);
        try {
            WebViewActivity web = start(PAGE, "paymentPage");
            DWebView view = web.findViewById(R.id.web_other);
            call(view, "mqttConnect", "{\"subscribeTopic\":\"" + topic + "\"}");
            // mqttConnect reports "true" to the page once it has subscribed.
            assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("[\"true\"]"));
            // The result arrives on the MQTT client's thread, so the test polls until an activity
            // start appears.
            AppTestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            assertEquals(PaySussexActivity.class.getName(), next().getComponent().getClassName());
            assertTrue(web.isFinishing());
        } finally {
            // An empty retained payload clears the retained message on the broker. It sits in
            // finally so the clearing happens even when an assertion fails.
            payServer.publish(topic, new byte[0], 1, true);
            payServer.disconnect();
        }
    }

    @Test
    public void wechatPayThenBackOnPaymentPageQueriesAndGivesUpToHistoryTab() {
        // A fake installed payment app with package name, signature and pay-entry metadata, so
        // clientPay can start it.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(app.getPackageManager()).installPackage(wechat);
        logIn();

        WebViewActivity web = start(PAGE, "paymentPage");
        DWebView view = web.findViewById(R.id.web_other);
        // The order code and the type are what the request path below is built from.
        call(view, "clientPay", "{\"orderCode\":\"A1001\",\"type\":\"wechat\"}");
        AppTestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent pay = next();
        assertEquals("com.tencent.mm", pay.getComponent().getPackageName());
        // Type "wechat" maps to the /wx suffix, and the order code sits in the path.
        assertTrue(server.requests().contains("GET /api/pay/prepare/A1001/wx"));
        // The prepay id and partner id come from the stub server's prepare response.
        assertTrue(pay.getStringExtra("_wxapi_payreq_prepayid").startsWith("wx"));
        assertEquals("1900000109", pay.getStringExtra("_wxapi_payreq_partnerid"));

        // The page went on to the bank's page; back returns to the first one and asks for the result.
        shadowOf(view).pushEntryToHistory(PAGE);
        shadowOf(view).pushEntryToHistory("http://127.0.0.1/bank.html");
        // With history behind the page, back goes back and queries the result. It must neither
        // start an activity nor finish.
        web.onBackPressed();
        AppTestSupport.waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("GET /api/pay/queryPayResult/")));
        idle();
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertFalse(web.isFinishing());

        // Subscribed before the second back so the tab event is caught.
        List<Object> tabs = new ArrayList<>();
        RxBus.getInstance().toObservable(RxTabEvent.class).subscribe(e -> tabs.add(e.getTab()));
        // Back on the first page shows the "cardpay" dialog. Confirming gives up: the activity
        // finishes, tab 1 is posted and the PAGEINDEX=1 cookie is set.
        web.onBackPressed();
        idle();
        DialogFragment giveUp = (DialogFragment) web.getFragmentManager().findFragmentByTag("cardpay");
        giveUp.getView().findViewById(R.id.tv_btn_confirm).performClick();
        idle();
        assertTrue(web.isFinishing());
        assertEquals(1, tabs.get(0));
        assertTrue(android.webkit.CookieManager.getInstance().getCookie(C.COOKIE_SERVER_URL).contains("PAGEINDEX=1"));

        // the result cannot be had: the wait dialog goes
        WebViewActivity again = start(PAGE, "paymentPage");
        DWebView againView = again.findViewById(R.id.web_other);
        shadowOf(againView).pushEntryToHistory(PAGE);
        shadowOf(againView).pushEntryToHistory("http://127.0.0.1/bank.html");
        // With the server stopped, the result query fails.
        AppTestSupport.stopServer();
        again.onBackPressed();
        // The dialog is grabbed right after back, before the failing query closes it.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        AppTestSupport.waitFor(() -> !wait.isShowing());
    }

    @Test
    public void callPermissionGrantRationaleDeniedAndNeverAsk() {
        String[] phone = {Manifest.permission.CALL_PHONE};
        WebViewActivity web = start(PAGE, null);
        DWebView view = web.findViewById(R.id.web_other);
        call(view, "callnumber", CALL);
        // Without the grant, callnumber requests CALL_PHONE instead of dialing.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(web).getLastRequestedPermission().requestedPermissions[0]);
        web.onRequestPermissionsResult(0, phone, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial with no rationale gives the longer toast that points to system settings.
        assertEquals("拨打电话权限请求失败：请到系统设置中修改", ShadowToast.getTextOfLatestToast());

        // With the rationale on, an explanation alert appears first. Its negative button gives the
        // short failure toast.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        call(view, "callnumber", CALL);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("拨打电话权限请求失败", ShadowToast.getTextOfLatestToast());

        // Kept to prove that the positive button makes a new request.
        Object asked = shadowOf(web).getLastRequestedPermission();
        call(view, "callnumber", CALL);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotSame(asked, shadowOf(web).getLastRequestedPermission());
        // Reset so the assertion sees only the toast from this denial.
        ShadowToast.reset();
        web.onRequestPermissionsResult(0, phone, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("拨打电话权限请求失败", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        shadowOf(app).clearNextStartedActivities();
        // A result with request code 1 starts nothing; only code 0 leads to the dial.
        web.onRequestPermissionsResult(1, phone, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(app).peekNextStartedActivity());
        web.onRequestPermissionsResult(0, phone, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_DIAL, next().getAction());
    }

    private void logIn() {
        User user = new User();
        user.setUserCode("100001");
        user.setMobile("13812345678");
        UserManager.getManager(app).saveUser(user);
    }

    /**
     * setup takes the activity through create, start and resume. The "tag" extra is added only
     * when tag is non-null, so tests can assert that it is missing.
     */
    private WebViewActivity start(String url, String tag) {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", url);
        if (tag != null) {
            intent.putExtra("tag", tag);
        }
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /** A call from the page through the bridge object that DWebView registered. */
    private static void call(DWebView view, String method, String json) {
        ((DWebView.Bridge) shadowOf(view).getJavascriptInterface(DWebView.BRIDGE_NAME)).call(method, json, "cb");
        idle();
    }

    private Intent next() {
        // Removes the intent it returns, so each call yields the next started activity.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void idle() {
        // Runs every task queued on the main looper up to now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
