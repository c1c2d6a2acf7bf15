/*
 * Tests CitySelector's show types against a stub server whose open-city list is cut down to the
 * first three entries of stubs/server/data.json. threeCityServer writes the trimmed data to a
 * temporary file and points "server.data" at it before starting the server, and must run before
 * anything else in a test. locate seeds the located city and the stored city and last-location
 * names, then runs CitySelector.startLocation directly. It returns the show types the selector
 * reported. One test goes through MainActivity's dialogs, and the other walks the selector's cases
 * one by one. Type 2 is the three-city choice, 3 asks about switching, and an empty list means
 * nothing was asked.
 */
package com.telderio.a1application.mvp.home.presenter;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telderio.a1application.AppTestSupport;
import com.telderio.a1application.R;
import com.telderio.a1application.dialogs.DialogCityCheck;
import com.telderio.a1application.mvp.main.MainActivity;
import com.telderio.a1application.utils.AppTray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * CitySelector's show types with three open cities (its own server, seeded with the first three
 * cities of stubs/server/data.json); the five-city cases are in CitySelectorTest.
 */
@RunWith(RobolectricTestRunner.class)
public class CityShowTypeTest {

    /**
     * Granted or denied together, since the tests switch location on or off as a whole.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private Application app;

    /**
     * Returns every show type passed to the selector's callback, in order; an empty list means the
     * selector decided without asking.
     */
    private List<Integer> locate(String located, String usedCity, String lastLocation) {
        // A null located city clears the property, so the location lookup finds nothing.
        if (located == null) {
            System.clearProperty("location.city");
        } else {
            System.setProperty("location.city", located);
        }
        AppTray.putSharedString(app, "cityName", usedCity);
        AppTray.putSharedString(app, "locationName", lastLocation);
        // Seeding "old" makes the wait below meaningful: it can only pass early through this key
        // once the selector writes the located city's code 140100 here, not from a value left by
        // an earlier call.
        AppTray.putSharedString(app, "locationode", "old");
        List<Integer> types = new ArrayList<>();
        // types::add is the callback, so every reported show type lands in the list.
        new CitySelector(types::add).startLocation();
        AppTestSupport.waitFor(() -> !types.isEmpty() || "140100".equals(AppTray.getSharedString(app, "locationode")));
        // Runs anything the selector posted to the main looper before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return types;
    }

    private void threeCityServer() throws Exception {
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray cities = data.getAsJsonArray("openCities");
        // Removing index 3 until three remain keeps the first three cities; a list of five loses
        // two entries this way.
        while (cities.size() > 3) {
            cities.remove(3);
        }
        File file = File.createTempFile("three-cities", ".json");
        // The file only needs to outlive this JVM's server.
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The property is set before AppTestSupport.server() is called on the next line, so that
        // call can see the three-city file.
        System.setProperty("server.data", file.getPath());
        AppTestSupport.server();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the view of the first added DialogCityCheck, or null while none is on screen yet.
     */
    private static View cityDialog(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof DialogCityCheck && f.isAdded()) {
                return f.getView();
            }
        }
        return null;
    }

    @Test
    public void mainScreenOffersTheThreeCitiesWhenLocationFails() throws Exception {
        threeCityServer();
        shadowOf(app).grantPermissions(LOCATION);
        FragmentManager fm = Robolectric.buildActivity(MainActivity.class).setup().get().getFragmentManager();
        // the start's upgrade offer comes first; the city dialog waits in the queue behind it
        AppTestSupport.waitFor(() -> fm.findFragmentByTag("update") != null);
        // Answering "later" lets the queued city dialog come up.
        fm.findFragmentByTag("update").getView().findViewById(R.id.tv_btn_updateLater).performClick();
        AppTestSupport.waitFor(() -> cityDialog(fm) != null);
        View dialog = cityDialog(fm);
        // The third button carries the third open city.
        assertEquals("大同市", ((TextView) dialog.findViewById(R.id.btn_city_three)).getText().toString());
        // The second button picks 朔州市, which is stored with code 140600.
        dialog.findViewById(R.id.btn_city_two).performClick();
        assertEquals("140600", AppTray.getSharedString(app, "cityCode"));
        assertEquals("朔州市", AppTray.getSharedString(app, "cityName"));
    }

    @Test
    public void showTypesWithThreeOpenCities() throws Exception {
        threeCityServer();

        // no location permission, no city in use: the three-city choice
        shadowOf(app).denyPermissions(LOCATION);
        // With permission denied, the located city is not used and the three-city choice is
        // offered.
        assertEquals(Arrays.asList(2), locate("太原市", null, null));
        shadowOf(app).grantPermissions(LOCATION);
        // located city not open (the server refuses it): the same choice
        assertEquals(Arrays.asList(2), locate("北京市", null, null));
        // located open city other than the one in use: ask; it is recorded as the last location
        assertEquals(Arrays.asList(3), locate("太原市", "朔州市", null));
        // Asking also records the located city as the last location name.
        assertEquals("太原市", AppTray.getSharedString(app, "locationName"));
        // located city already in use, or located where it was last time: nothing to ask
        assertEquals(Collections.emptyList(), locate("太原市", "太原市", "朔州市"));
        assertEquals(Collections.emptyList(), locate("太原市", "朔州市", "太原市"));
        // The test has no tearDown, so it clears the located city itself.
        System.clearProperty("location.city");
    }
}
