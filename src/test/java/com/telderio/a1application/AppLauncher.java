package com.telderio.a1application;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.telderio.a1application.constants.C;
import com.telderio.a1application.mvp.splash.SplashActivity;
import com.telderio.a1application.utils.AppTray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here, as Android would: the application from the
 * manifest, then SplashActivity, its 500 ms routing, and each screen that a screen asks for.
 * Not a test: run it by name, with the server stand-in running (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        String server = System.getProperty("server", "http://127.0.0.1:8080");
        C.SERVER_URL = server + "/api/";
        C.COOKIE_SERVER_URL = server;
        C.HTML_URL = server + "/v16/html/";
        System.out.println("Created " + RuntimeEnvironment.getApplication().getClass().getName());
        if (Boolean.getBoolean("guided")) {
            // A later launch: the guide has been seen once.
            AppTray.putSharedBoolean(RuntimeEnvironment.getApplication(), "isGuide", true);
        }

        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Shown " + activity.getClass().getSimpleName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(activity).getNextStartedActivity();
        for (int hop = 0; next != null && next.getComponent() != null && hop < 5; hop++) {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, next).setup().get();
            System.out.println("Shown " + screen.getSimpleName());
            for (int i = 0; i < 20; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            next = shadowOf(activity).getNextStartedActivity();
        }
        if (next != null) {
            System.out.println("Asked " + next.getAction());
        }
    }
}
