/*
 * Follows one UserManager through a first login, a repeated save, logout, a second logout, a
 * relogin and a change of user. It reads both the bus events and the values saved in AppTray.
 * Events are collected in order, so each count checks that a step sent exactly one event or none.
 * The steps depend on each other: "same user" and the old user code are judged against whoever was
 * saved or logged out before.
 */
package com.telderio.a1application.user;

import android.app.Application;
import android.os.Looper;

import com.huju.library.rxbus.RxBus;
import com.telderio.a1application.model.bean.RxBusBean;
import com.telderio.a1application.utils.AppTray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    /**
     * An instance field, so each test gets a fresh list. The subscription itself is made inside
     * the test.
     */
    private final List<RxBusBean> events = new ArrayList<>();

    private static User user(String code, String mobile) {
        User user = new User();
        user.setUserCode(code);
        user.setMobile(mobile);
        return user;
    }

    private RxBusBean last() {
        return events.get(events.size() - 1);
    }

    /** dealUserWork: first login, same user saved again, logout (later, on the main thread), relogin, change of user. */
    @Test
    public void dealUserWorkTellsFirstLoginReloginChangeAndLogout() {
        Application app = RuntimeEnvironment.getApplication();
        RxBus.getInstance().toObservable(RxBusBean.class).subscribe(events::add);
        UserManager manager = UserManager.getManager(app);

        User first = user("100001", "13800000001");
        // A first save sends a login event that is not marked as the same user, and stores the
        // login flag and the user code.
        manager.saveUser(first);
        assertTrue(last().isLoginSuss());
        assertFalse(last().isSameUser());
        assertTrue(AppTray.getSharedBoolean(app, "isLogin"));
        assertEquals("100001", AppTray.getSharedString(app, "userCode"));

        first.setHouseNum("3");
        // Saving the same logged-in user again updates the stored fields, such as houseNum "3",
        // but sends no event.
        manager.saveUser(first);
        assertEquals(1, events.size());
        assertEquals("3", AppTray.getSharedString(app, "houseNum"));

        // Logout sends its event only through the main looper: the count stays at 1 until idle()
        // runs.
        manager.logout();
        assertEquals(1, events.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(last().isLoginSuss());
        assertTrue(last().isClearCookies());
        assertTrue(last().isrefresh());
        assertFalse(manager.isLogin());
        assertNull(AppTray.getSharedString(app, "userCode"));
        // The user code moves from "userCode" to "LastuserCode", which is what later marks a
        // relogin as the same user.
        assertEquals("100001", AppTray.getSharedString(app, "LastuserCode"));
        assertEquals("100001", manager.getOldUserCode());

        // A second logout with no one logged in still sends an event, bringing the count to 2.
        manager.logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, events.size());

        // Logging in again as 100001 matches the last user code, so the event is marked as the
        // same user.
        manager.saveUser(user("100001", "13800000001"));
        assertTrue(last().isLoginSuss());
        assertTrue(last().isSameUser());

        // A different user makes the fourth event, not marked as the same user. The previous
        // user's code and mobile stay readable through the getOldUser methods.
        manager.saveUser(user("100002", "13800000002"));
        assertEquals(4, events.size());
        assertTrue(last().isLoginSuss());
        assertFalse(last().isSameUser());
        assertEquals("100001", manager.getOldUserCode());
        assertEquals("13800000001", manager.getOldUserMobile());
        assertEquals("100002", AppTray.getSharedString(app, "userCode"));
    }
}
