/*
 * Robolectric tests of PersonFragment, the "me" tab of MainActivity under tag "2", against the
 * stub server. setUp logs out, and each test signs in a user through TestUsers as needed before
 * openMeTab builds the activity and switches to the tab. The tests then read the fragment's views
 * through the view and text helpers. nextStarted takes activities started for a result off the
 * shadow queue until one matches. shown finds a dialog fragment by type, and click taps a view and
 * runs the main looper. The cases cover the profile display, confirmed logout, an avatar picked,
 * cropped and uploaded, the house list that needs login, and the about page. They also cover a
 * sign-in made elsewhere and the camera-then-storage permission chain.
 */
package com.telderio.a1application.mvp.mine.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telderio.a1application.AppTestSupport;
import com.telderio.a1application.R;
import com.telderio.a1application.constants.C;
import com.telderio.a1application.dialogs.DialogOnlyLogin;
import com.telderio.a1application.dialogs.DialogPayCashier;
import com.telderio.a1application.dialogs.DialogUpdate;
import com.telderio.a1application.mvp.browser.WebViewActivity;
import com.telderio.a1application.mvp.cropimage.EditHdActivity;
import com.telderio.a1application.mvp.login.activity.UserLoginActivity;
import com.telderio.a1application.mvp.main.MainActivity;
import com.telderio.a1application.mvp.suggest.vo.SendMessageParameter;
import com.telderio.a1application.network.HttpClient;
import com.telderio.a1application.network.service.SuggestService;
import com.telderio.a1application.user.TestUsers;
import com.telderio.a1application.user.User;
import com.telderio.a1application.user.UserManager;
import com.telderio.a1application.utils.AppTray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Predicate;

import stubserver.AppServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonFragmentTest {

    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Intent extra under which the permission names of a request are carried.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    /**
     * Static so it outlives the test instances JUnit creates per method, and the update dialog is
     * answered only once.
     */
    private static boolean upgradeOffered;

    private AppServer server;
    private Application app;
    private MainActivity main;
    private PersonFragment me;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // Logged out and idled so each test starts signed out, whatever the last one left.
        UserManager.getManager(app).logout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openMeTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_rb_c).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tag "2" is the "me" tab's fragment.
        me = (PersonFragment) main.getFragmentManager().findFragmentByTag("2");
        if (!upgradeOffered) {
            // The first start in a JVM offers the server's newer version; the user answers "later".
            AppTestSupport.waitFor(() -> shown(DialogUpdate.class) != null);
            shown(DialogUpdate.class).getView().findViewById(R.id.tv_btn_updateLater).performClick();
            upgradeOffered = true;
        }
    }

    /** The next activity started for a result that matches, skipping others (such as the location request). */
    private Intent nextStarted(Predicate<Intent> wanted) {
        IntentForResult started;
        // Each call removes the entry from the shadow's queue, so skipped intents are gone for
        // later lookups too; an empty queue ends in the AssertionError.
        while ((started = shadowOf(main).getNextStartedActivityForResult()) != null) {
            if (wanted.test(started.intent)) {
                return started.intent;
            }
        }
        throw new AssertionError("not started");
    }

    private Intent nextStarted(Class<?> screen) {
        // Implicit intents such as ACTION_PICK have no component, so they are checked for null
        // before the class name is read.
        return nextStarted(i -> i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()));
    }

    /** The dialog of that type on screen (a dialog queued behind another loses its tag when shown). */
    private <T extends DialogFragment> T shown(Class<T> type) {
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            // A created view marks the dialog as actually shown rather than only queued.
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private View view(int id) {
        // Only valid after openMeTab has set me.
        return me.getView().findViewById(id);
    }

    /** A tap, then the main looper runs what it posted (ButterKnife re-enables clicks there). */
    private void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void meTabShowsPhoneHouseCountUnreadMarkerAndVersion() {
        User user = TestUsers.signIn(app, "13812345678");
        // The stored count is "0", yet the tab must come to show two houses.
        user.setHouseNum("0");
        UserManager.getManager(app).saveUser(user);
        AppTray.putSharedString(app, "cityCode", "140100");
        SendMessageParameter message = new SendMessageParameter();
        message.setUserCode(user.getUserCode());
        message.setCityCode("140100");
        message.setContent("路灯坏了");
        // blockingFirst sends the suggestion before the tab opens, so the unread marker has
        // something to show.
        HttpClient.shared().create(SuggestService.class).suggestSendMSG(message).blockingFirst();

        openMeTab();
        AppTestSupport.waitFor(() -> "2所房屋".equals(text(R.id.tv_housenum)));
        AppTestSupport.waitFor(() -> view(R.id.iv_mine_suggest_tips).getVisibility() == View.VISIBLE);
        // The phone number is shown grouped 3-4-4.
        assertEquals("138 1234 5678", text(R.id.tv_phonenum));
        assertEquals("1.6.0", text(R.id.tv_version));
    }

    @Test
    public void logoutAfterConfirmTellsServerClearsUserAndRedraws() {
        User user = TestUsers.signIn(app, "13900000005");
        openMeTab();
        click(R.id.btn_logout);
        // Logout goes ahead only after the confirm button of the dialog.
        shown(DialogPayCashier.class).getView().findViewById(R.id.tv_btn_confirm).performClick();

        AppTestSupport.waitFor(() -> view(R.id.btn_login).getVisibility() == View.VISIBLE);
        assertTrue(server.lastBody("user/logout").contains(user.getUserCode()));
        assertFalse(UserManager.getManager(app).isLogin());
        assertNull(AppTray.getSharedString(app, "userCode"));
        // The logout button is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, view(R.id.btn_logout).getVisibility());
        assertEquals("手机号", text(R.id.tv_phonenum));
    }

    @Test
    public void avatarFromGalleryIsCroppedUploadedAndSaved() throws Exception {
        User user = TestUsers.signIn(app, "13900000016");
        // Both permissions are granted, so tapping the profile opens the popup straight away.
        shadowOf(app).grantPermissions(CAMERA, STORAGE);
        openMeTab();
        click(R.id.rl_profile);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        // The gallery pick is found by action, skipping the location request started earlier.
        Intent pick = nextStarted(i -> Intent.ACTION_PICK.equals(i.getAction()));

        File png = new File(app.getCacheDir(), "picked.png");
        // A 60×40 blue bitmap is written as PNG to the cache, and its file Uri is returned as the
        // picked image.
        Bitmap picked = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent crop = nextStarted(EditHdActivity.class);
        EditHdActivity edit = Robolectric.buildActivity(EditHdActivity.class, crop).setup().get();
        edit.findViewById(R.id.btn_edit_hd_confirm).performClick();
        // The crop screen's own result code and intent are passed back to the main activity as its
        // result.
        shadowOf(main).receiveResult(crop, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        AppTestSupport.waitFor(() -> UserManager.getManager(app).getUserAvatar() != null);
        assertTrue(server.requests().contains("POST /api/user/avatar/" + user.getUserCode()));
        // The saved avatar is the server's file URL: base URL, then /files/avatar/, the user code
        // and ".png".
        assertEquals(server.baseUrl() + "/files/avatar/" + user.getUserCode() + ".png",
                UserManager.getManager(app).getUserAvatar());
    }

    @Test
    public void houseListNeedsLoginFirstAndAboutOpensVersionPage() {
        openMeTab();
        click(R.id.rl_houseLocation_ontouch);
        Intent login = nextStarted(UserLoginActivity.class);
        TestUsers.signIn(app, "13900000017");
        // Once the login result arrives, the house list page opens in the web view.
        shadowOf(main).receiveResult(login, C.LOGIN_RESULT_CODE, new Intent());
        assertEquals(C.HTML_URL + "list.html", nextStarted(WebViewActivity.class).getStringExtra("url"));

        // Drains plain started activities so the next one read is the about page.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        click(R.id.rl_about);
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
        assertEquals(C.HTML_URL + "about-v10600.html", about.getStringExtra("url"));
    }

    @Test
    public void signedInElsewhereLogsOutAndOffersLogin() throws Exception {
        TestUsers.signIn(app, "13900000040");
        // The server now sees the account signed in elsewhere, so opening the tab logs this copy
        // out and offers a new login.
        TestUsers.signInElsewhere("13900000040");
        openMeTab();
        AppTestSupport.waitFor(() -> shown(DialogOnlyLogin.class) != null);
        assertFalse(UserManager.getManager(app).isLogin());
        shown(DialogOnlyLogin.class).getView().findViewById(R.id.tv_btn_confirm).performClick();
        assertEquals(UserLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** PersonFragmentPermissionsDispatcher: camera granted chains into storage; rationale, denial, never ask. */
    @Test
    public void avatarPermissionsGrantRationaleDenialAndNeverAsk() {
        TestUsers.signIn(app, "13900000018");
        openMeTab();
        click(R.id.rl_profile);
        // With neither permission granted, the profile tap asks for the camera alone first.
        assertArrayEquals(new String[]{CAMERA}, requestedPermissions());

        shadowOf(app).grantPermissions(CAMERA);
        // Granting the camera on request code 2 leads straight to the storage request.
        me.onRequestPermissionsResult(2, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(new String[]{STORAGE}, requestedPermissions());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        // Storage is refused on request code 3 while a rationale is due: plain denial toast.
        me.onRequestPermissionsResult(3, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("相机或存储权限被拒绝", ShadowToast.getTextOfLatestToast());

        // With a rationale due, the next tap shows an explanation dialog, and its positive button
        // asks for storage again.
        click(R.id.rl_profile);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{STORAGE}, requestedPermissions());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        // Refused with no rationale due counts as "never ask again": the toast points to system
        // settings and no popup opens.
        me.onRequestPermissionsResult(3, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("相机或存储权限被拒绝：请到系统设置中修改", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getLatestPopupWindow());
    }

    private String[] requestedPermissions() {
        // Only REQUEST_PERMISSIONS intents count, and those whose first name contains "LOCATION"
        // are skipped as the main screen's location request.
        return nextStarted(i -> "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())
                && !i.getStringArrayExtra(NAMES)[0].contains("LOCATION")).getStringArrayExtra(NAMES);
    }
}
