package com.telderio.a1application.mvp.splash;

import android.content.Intent;
import android.os.Looper;

import com.telderio.a1application.AppTestSupport;
import com.telderio.a1application.mvp.guide.activity.GuidePageActivity;
import com.telderio.a1application.mvp.guide.vo.Database;
import com.telderio.a1application.mvp.main.MainActivity;
import com.telderio.a1application.utils.AppTray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    @Test
    public void firstLaunchStoresDeviceInfoRoutesToGuideAndCachesGuideImages() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        assertEquals("ANDROID", AppTray.getSharedString(splash, "source"));

        // Moving the looper clock 500 ms forward lets the delayed routing run; a plain idle()
        // would leave it pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuidePageActivity.class.getName(), next.getComponent().getClassName());

        AppTestSupport.waitFor(() -> Database.getInstance().readItems() != null);
        assertNotNull(Database.getInstance().readItems().get(0).imageUrl);
    }

    @Test
    public void laterLaunchGoesToMainWithoutCachedImagesAndToGuideWithThem() {
        // Setting "isGuide" marks the guide as already seen, which makes this a later launch.
        AppTray.putSharedBoolean(RuntimeEnvironment.getApplication(), "isGuide", true);
        assertEquals(MainActivity.class.getName(), route());

        // The first launch in this test starts the image caching. The second route is taken only
        // after readItems() returns items, so it sees the cache filled.
        AppTestSupport.waitFor(() -> Database.getInstance().readItems() != null);
        assertEquals(GuidePageActivity.class.getName(), route());
    }

    /**
     * Builds a fresh splash screen, advances 500 ms, and returns the class name of the screen it
     * started.
     */
    private static String route() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }
}
