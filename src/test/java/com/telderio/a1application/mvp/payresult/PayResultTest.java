/*
 * Checks the buttons of the pay success and pay fail screens through the bus events they send and
 * the cookie they leave. Both event types are collected into one list in arrival order, so each
 * index in the assertions is a position in the whole sequence. The back arrow sends only a switch
 * to tab 0, the home tab. The history button sends tab 1, then a refresh bean whose result code
 * and PAGEINDEX cookie are 0 after success and 1 after failure.
 */
package com.telderio.a1application.mvp.payresult;

import android.os.Looper;

import com.huju.library.rxbus.RxBus;
import com.telderio.a1application.R;
import com.telderio.a1application.constants.C;
import com.telderio.a1application.model.bean.RxBusBean;
import com.telderio.a1application.rxbusevent.RxTabEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayResultTest {

    @Test
    public void backGoesHomeAndHistoryButtonRefreshesHistoryTabWithPageIndex() {
        // The list is shared by both subscriptions, so one list holds RxTabEvent and RxBusBean
        // objects together. A cast at a wrong index fails with ClassCastException rather than an
        // assertion error.
        List<Object> events = new ArrayList<>();
        RxBus.getInstance().toObservable(RxTabEvent.class).subscribe(events::add);
        RxBus.getInstance().toObservable(RxBusBean.class).subscribe(events::add);

        PaySussexActivity success = Robolectric.buildActivity(PaySussexActivity.class).setup().get();
        success.findViewById(R.id.rl_arrow).performClick();
        assertTrue(success.isFinishing());
        // The back arrow sends exactly one event, and no refresh bean, so the history button's
        // events start at index 1.
        assertEquals(1, events.size());
        assertEquals(0, ((RxTabEvent) events.get(0)).getTab());

        // Runs work left queued by the finished screen before the next screen is built.
        shadowOf(Looper.getMainLooper()).idle();
        success = Robolectric.buildActivity(PaySussexActivity.class).setup().get();
        success.findViewById(R.id.tv_pay_to_paylist).performClick();
        assertTrue(success.isFinishing());
        assertEquals(1, ((RxTabEvent) events.get(1)).getTab());
        assertEquals(0, ((RxBusBean) events.get(2)).getResltCode());
        assertTrue(((RxBusBean) events.get(2)).isPayListflash());
        // After success the page index is 0, against 1 after failure below, so the history page
        // can open on the matching list.
        assertTrue(cookies().contains("PAGEINDEX=0"));

        shadowOf(Looper.getMainLooper()).idle();
        PayFailActivity fail = Robolectric.buildActivity(PayFailActivity.class).setup().get();
        fail.findViewById(R.id.tv_pay_to_paylist).performClick();
        assertTrue(fail.isFinishing());
        assertEquals(1, ((RxTabEvent) events.get(3)).getTab());
        assertEquals(1, ((RxBusBean) events.get(4)).getResltCode());
        assertTrue(((RxBusBean) events.get(4)).isPayListflash());
        assertTrue(cookies().contains("PAGEINDEX=1"));
    }

    private static String cookies() {
        return android.webkit.CookieManager.getInstance().getCookie(C.COOKIE_SERVER_URL);
    }
}
