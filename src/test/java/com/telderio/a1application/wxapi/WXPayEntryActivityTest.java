/*
 * Robolectric test of the WeChat pay flow: it opens WebViewActivity on a payment page, then starts
 * WXPayEntryActivity with WeChat pay responses packed as the SDK carries them, and checks what the
 * open page does with each. The page must be set up first, because the asserts read its started
 * activities and finishing state. The failed answer is sent before the successful one so that the
 * page's started-activity queue is still empty when the failure is checked.
 */
package com.telderio.a1application.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.telderio.a1application.constants.C;
import com.telderio.a1application.mvp.browser.WebViewActivity;
import com.telderio.a1application.mvp.payresult.PaySussexActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    @Test
    public void payResultReachesWebPageScreen() {
        Intent page = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "http://127.0.0.1/v16/html/pay.html").putExtra("tag", "paymentPage");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();

        // ERR_COMM stands for a failed payment: the page must only show a toast, neither opening
        // another screen nor closing.
        wechatAnswers(BaseResp.ErrCode.ERR_COMM);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("签名错误"));
        assertNull(shadowOf(web).getNextStartedActivity());
        assertFalse(web.isFinishing());

        wechatAnswers(BaseResp.ErrCode.ERR_OK);
        // getNextStartedActivity pops the intent, so this reads the one started by the success
        // answer alone.
        assertEquals(PaySussexActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(web.isFinishing());
    }

    /** WeChat starts the pay entry screen with its answer, as the SDK's own message channel writes it. */
    private static void wechatAnswers(int errCode) {
        // toBundle writes the response fields as extras, the form in which the entry activity
        // reads them back.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle fields = new Bundle();
        resp.toBundle(fields);
        String content = "weixin://sendresp?appid=" + C.APP_ID;
        // The same version value goes into both the extra and the checksum, so the two must stay
        // equal.
        int sdkVersion = 638058496;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
                .putExtras(fields)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", 5);
        // setup() runs create, start and resume; the entry screen closes itself once it has
        // handled the answer.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
        assertTrue(entry.isFinishing());
        // Runs what was left posted on the main looper, so the answer has reached the web page
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
