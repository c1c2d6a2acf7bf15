/*
 * Checks CityListActivity against the stub server. It shows no current city, fills the open-city
 * rows from the fetched list and refuses back until a city is picked. A pick stores the code and
 * name via AppTray, writes the CITY_CODE cookie, posts one RxBusBean and finishes. A second run
 * with no stored city and the server stopped checks that the screen reports the failure and
 * closes.
 */
package com.telderio.a1application.mvp.citylist;

import android.widget.TextView;

import com.huju.library.rxbus.RxBus;
import com.telderio.a1application.AppTestSupport;
import com.telderio.a1application.R;
import com.telderio.a1application.constants.C;
import com.telderio.a1application.model.bean.RxBusBean;
import com.telderio.a1application.utils.AppTray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The city list screen. */
@RunWith(RobolectricTestRunner.class)
public class CityListActivityTest {

    @Before
    public void setUp() {
        // Every test needs the stub server for the city list request.
        AppTestSupport.server();
    }

    @Test
    public void openCitiesShownBackRefusedPickSavedAndAnnounced() {
        CityListActivity activity = Robolectric.buildActivity(CityListActivity.class).setup().get();
        assertEquals("未选择", ((TextView) activity.findViewById(R.id.tv_location)).getText().toString());
        TextView five = activity.findViewById(R.id.tv_five);
        // The list arrives asynchronously, so the test polls the fifth row before reading the
        // others.
        AppTestSupport.waitFor(() -> five.getText().toString().equals("忻州市"));
        assertEquals("太原市", ((TextView) activity.findViewById(R.id.tv_one)).getText().toString());
        assertEquals("朔州市", ((TextView) activity.findViewById(R.id.tv_two)).getText().toString());

        // Back before any city is picked does not finish the screen; it shows a toast instead.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("请选择已开通城市", ShadowToast.getTextOfLatestToast());

        List<RxBusBean> events = new ArrayList<>();
        // Subscribed before the click so the event is caught.
        RxBus.getInstance().toObservable(RxBusBean.class).subscribe(events::add);
        activity.findViewById(R.id.rl_shuozhou).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("140600", AppTray.getSharedString(activity, "cityCode"));
        assertEquals("朔州市", AppTray.getSharedString(activity, "cityName"));
        assertTrue(android.webkit.CookieManager.getInstance().getCookie(C.COOKIE_SERVER_URL).contains("CITY_CODE=140600"));
        assertEquals(1, events.size());
        assertEquals("朔州市", events.get(0).getCityname());
        assertEquals("140600", events.get(0).getCode());
        // The event is flagged first; no city was stored before this pick.
        assertTrue(events.get(0).isFirst());

        // no city stored and the list cannot be had: the page says so and closes
        AppTray.remove(activity, "cityCode");
        AppTray.remove(activity, "cityName");
        // Both keys are removed, so there is no stored city to fall back on when the list fails.
        AppTestSupport.stopServer();
        CityListActivity offline = Robolectric.buildActivity(CityListActivity.class).setup().get();
        // The failing fetch finishes asynchronously, so the test polls.
        AppTestSupport.waitFor(offline::isFinishing);
        assertEquals("获取城市列表失败，请重试", ShadowToast.getTextOfLatestToast());
    }
}
