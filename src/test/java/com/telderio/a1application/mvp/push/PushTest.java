package com.telderio.a1application.mvp.push;

import android.app.Activity;
import android.os.Looper;

import com.telderio.a1application.mvp.main.MainActivity;
import com.telderio.a1application.user.User;
import com.telderio.a1application.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void registeredAtStartAndAliasesFollowLoginAndLogout() {
        assertTrue(calls("PushAgent").contains("register"));

        User user = new User();
        user.setUserCode("100001");
        user.setMobile("13812345678");
        UserManager.getManager(RuntimeEnvironment.getApplication()).saveUser(user);
        // No idle is needed here: the aliases are already logged when saveUser returns.
        assertTrue(calls("PushAgent").contains("addExclusiveAlias USER_CODE=100001"));
        assertTrue(calls("PushAgent").contains("addExclusiveAlias MOBILE=13812345678"));

        UserManager.getManager(RuntimeEnvironment.getApplication()).logout();
        // Logout's alias removal is posted to the main thread, so it shows in the log only after
        // the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls("PushAgent").contains("removeAlias USER_CODE=100001"));
        assertTrue(calls("PushAgent").contains("removeAlias MOBILE=13812345678"));
    }

    @Test
    public void cardMessageShownOnce() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        PushManager.showCardMessage(activity);
        PushManager.showCardMessage(activity);
        // The second call logs nothing. Setter calls are filtered out by calls(), so the single
        // entry is the show itself.
        assertEquals(1, calls("InAppMessageManager").size());
    }

    @Test
    public void splashMessageOpensMainScreen() {
        SplashMessageActivity splash = Robolectric.buildActivity(SplashMessageActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** What the app asked of the push stand-in, as it logged each call. */
    private static List<String> calls(String tag) {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Log lines starting with "set" are configuration calls; dropping them keeps the
            // counts and checks to real actions.
            if (!item.msg.startsWith("set")) {
                calls.add(item.msg);
            }
        }
        return calls;
    }
}
