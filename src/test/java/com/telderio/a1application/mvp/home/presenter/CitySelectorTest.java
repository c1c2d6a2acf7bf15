/*
 * Robolectric tests that start MainActivity against the stub server from AppTestSupport and check
 * how the city in use is set from a location read from the "location.city" system property. When a
 * located city is open, the app asks the server for the open cities and for that city by name. It
 * then stores the code and name in AppTray and shows the name, with no other screen started. When
 * no city is located, the city list is started for a result and no city code is stored. Each test
 * grants both location permissions first, and tearDown clears the property so a located city
 * cannot leak into the next test.
 */
package com.telderio.a1application.mvp.home.presenter;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;


import com.telderio.a1application.AppTestSupport;
import com.telderio.a1application.R;
import com.telderio.a1application.mvp.citylist.CityListActivity;
import com.telderio.a1application.mvp.main.MainActivity;
import com.telderio.a1application.utils.AppTray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The city chosen by location when the main screen starts. */
@RunWith(RobolectricTestRunner.class)
public class CitySelectorTest {

    private AppServer server;
    private Application app;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // Both permissions are granted up front so the location step actually runs; without them
        // neither case reaches the lookup it asserts on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        // Each test reads a shared JVM-wide property, so it must be cleared or the second test
        // would see a located city.
        System.clearProperty("location.city");
    }

    @Test
    public void locatedOpenCityIsUsedWhenNoneIsChosen() {
        System.setProperty("location.city", "太原市");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The city is stored after asynchronous server calls, so the test polls until a code
        // appears before asserting on it.
        AppTestSupport.waitFor(() -> AppTray.getSharedString(app, "cityCode") != null);
        assertEquals("140100", AppTray.getSharedString(app, "cityCode"));
        assertEquals("太原市", AppTray.getSharedString(app, "cityName"));
        assertTrue(server.requests().contains("GET /api/region/getOpenCity"));
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /api/region/getCityByName/")));
        TextView label = main.findViewById(R.id.tv_city);
        // The label is filled in separately from the stored values, so it gets its own wait.
        AppTestSupport.waitFor(() -> label.getText().toString().equals("太原市"));
        // A null next activity shows the city list was not opened when a located open city was
        // found.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void withoutLocatedCityTheCityListOpens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Peek leaves the intent queued, so the following line can still take it as a
        // started-for-result entry.
        AppTestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CityListActivity.class.getName(), next.getComponent().getClassName());
        // Nothing was chosen, so no city code may have been stored.
        assertNull(AppTray.getSharedString(app, "cityCode"));
    }
}
