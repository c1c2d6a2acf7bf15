/*
 * Robolectric tests of MainActivity's tabs, back handling and location permission flow, each run
 * against the stub server. Tab fragments are looked up by the tags "0", "1" and "2", and
 * assertShown checks that the tagged one is added and not hidden. The first test covers several
 * steps. The pay-list tab needs a login result before its fragment appears, and an RxTabEvent
 * switches tabs. Two back presses then exit, with a temporary SecurityManager turning System.exit
 * into an exception. The other tests feed permission results straight into the activity and check
 * the rationale dialog that comes before the request.
 */
package com.telderio.a1application.mvp.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.huju.library.rxbus.RxBus;
import com.telderio.a1application.AppTestSupport;
import com.telderio.a1application.R;
import com.telderio.a1application.application.HJApplication;
import com.telderio.a1application.mvp.login.activity.UserLoginActivity;
import com.telderio.a1application.rxbusevent.RxTabEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    @Before
    public void setUp() {
        // The server is started for every test even though its handle is not kept.
        AppTestSupport.server();
    }

    @Test
    public void tabsNeedLoginForPayListFollowTabEventsAndBackTwiceLeaves() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertShown(main, "0");

        main.findViewById(R.id.tab_rb_b).performClick();
        // Tapping tab b starts the login screen for a result instead of showing fragment "1".
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UserLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertNull(main.getFragmentManager().findFragmentByTag("1"));
        // Delivering result 101 lets the tab switch go ahead; the looper is idled so posted work
        // runs before asserting.
        shadowOf(main).receiveResult(login.intent, 101, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(main, "1");
        // Switching hides the previous fragment rather than removing it.
        assertTrue(main.getFragmentManager().findFragmentByTag("0").isHidden());

        // A tab change sent over RxBus moves to tab "2" just as a tap would.
        RxBus.getInstance().send(new RxTabEvent(2));
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(main, "2");
        assertTrue(main.getFragmentManager().findFragmentByTag("1").isHidden());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only warns with a toast.
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press ends the process; the exit is stopped here so the test JVM lives on.
        SecurityManager previous = System.getSecurityManager();
        // checkPermission is empty so restoring the previous manager is still allowed; checkExit
        // throws with the status so the test can read it.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.dispatchKeyEvent(back);
            fail("second back did not leave");
        } catch (SecurityException expected) {
            // The handler asked to exit with status 0.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restored in finally so later tests run without the exit block.
            System.setSecurityManager(previous);
        }
        // The exception stopped the handler at the exit call, so finishing being true shows
        // finish() ran before it.
        assertTrue(main.isFinishing());
    }

    @Test
    public void locationPermissionNeverAskDeniedAndGrantedResults() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Location is asked for once the start-up update check has ended.
        AppTestSupport.waitFor(() -> shadowOf(main).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        int denied = PackageManager.PERMISSION_DENIED;

        // Denied without a rationale counts as "never ask again": the settings toast is shown and
        // the location flag stays false.
        main.onRequestPermissionsResult(request.requestCode, LOCATION, new int[]{denied, denied});
        assertEquals("获取定位权限失败：请到系统设置中更改", ShadowToast.getTextOfLatestToast());
        assertFalse(HJApplication.getInstance().isLocation());

        setRationale();
        // With a rationale to show, a denial gets the plain toast and the location flag is set to
        // true.
        main.onRequestPermissionsResult(request.requestCode, LOCATION, new int[]{denied, denied});
        assertEquals("获取定位权限失败", ShadowToast.getTextOfLatestToast());
        assertTrue(HJApplication.getInstance().isLocation());

        // The flag is reset so the granted case shows it sets the flag again.
        HJApplication.getInstance().setLocation(false);
        int toasts = ShadowToast.shownToastCount();
        int granted = PackageManager.PERMISSION_GRANTED;
        main.onRequestPermissionsResult(request.requestCode, LOCATION, new int[]{granted, granted});
        assertTrue(HJApplication.getInstance().isLocation());
        // A grant shows no toast, so the count must not change.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void locationRationaleDialogProceedsToRequest() {
        setRationale();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("允许\"慧生活\"在您使用该应用时访问您的位置吗？", shadowOf(dialog).getMessage());
        // No request is made until the user accepts the rationale dialog.
        assertNull(shadowOf(main).getLastRequestedPermission());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button goes on to request location with request code 1.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
    }

    private static void setRationale() {
        for (String permission : LOCATION) {
            // Each location permission is marked as needing a rationale, so the rationale paths
            // run.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
    }

    private static void assertShown(MainActivity main, String tag) {
        Fragment fragment = main.getFragmentManager().findFragmentByTag(tag);
        assertTrue(fragment.isAdded() && !fragment.isHidden());
    }
}
