/*
 * Exercises the upgrade rules across three singletons. UpgradeManager decides whether an offer is
 * shown or forced, comparing it with the installed version and with the version recorded after a
 * decision. UpgradeDialogWorker allows one forced-upgrade dialog per activity instance.
 * DownloadAPKManager decides whether a downloaded APK file may be reused. The first test depends
 * on the stub server from AppTestSupport.server(), which offers 10700 as an optional upgrade.
 */
package com.telderio.a1application.bussiness.upgrade;

import android.app.Activity;

import com.google.gson.Gson;
import com.telderio.a1application.AppTestSupport;
import com.telderio.a1application.model.bean.UpdateInfo;
import com.telderio.a1application.utils.AppTray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The upgrade rules: when an offer shows, what is recorded after the decision, which APK is reused. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {

    /**
     * Parses JSON holding only the two fields, so offer(10700, false) becomes
     * {"version":10700,"isForce":false}.
     */
    private static UpdateInfo offer(int version, boolean force) {
        return new Gson().fromJson("{\"version\":" + version + ",\"isForce\":" + force + "}", UpdateInfo.class);
    }

    @Test
    public void showRulesAndVersionRecordedOnlyAfterTheDecision() {
        AppTestSupport.server();
        UpgradeManager manager = UpgradeManager.getInstance();
        // A null offer is never shown or forced.
        assertFalse(manager.isShow(null));
        assertFalse(manager.isForceShow(null));
        // installed 10600, nothing recorded
        assertTrue(manager.isShow(offer(10700, false)));
        assertFalse(manager.isShow(offer(10600, false)));
        // A forced offer shows even below the installed version: 10500 with force passes where
        // 10600 without it fails.
        assertTrue(manager.isShow(offer(10500, true)));
        // isForceShow goes by the version, not the flag: 10700 passes without force, and 10600
        // fails even when forced.
        assertTrue(manager.isForceShow(offer(10700, false)));
        assertFalse(manager.isForceShow(offer(10600, true)));

        // the server offers 10700, optional: shown once, then recorded
        assertTrue(manager.getUpgradeObservable(false).blockingFirst());
        // The decision stores the offered version under "newAppVersionCode". After that, isShow
        // passes only versions above it: 10700 fails and 10800 passes.
        assertEquals(10700, AppTray.getSharedInt(RuntimeEnvironment.getApplication(), "newAppVersionCode"));
        assertTrue(manager.haveNewVersion());
        assertFalse(manager.isShow(offer(10700, false)));
        assertTrue(manager.isShow(offer(10800, false)));
        // The same non-forced check now returns false because 10700 is recorded.
        assertFalse(manager.getUpgradeObservable(false).blockingFirst());
        // a forced check ignores the record
        assertTrue(manager.getUpgradeObservable(true).blockingFirst());
        // getUpdateInfo returns the offer fetched by the last check.
        assertTrue(manager.isForceShow(manager.getUpdateInfo()));
    }

    @Test
    public void forceDialogThatClosedOnRecreateLetsTheNextOneShow() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(UpgradeDialogWorker.showForceUpgrade(controller.get(), "1.7.0", "", () -> { }));
        // Runs the pending transaction so the first dialog is really added before the second call
        // looks for it.
        controller.get().getFragmentManager().executePendingTransactions();
        assertFalse(UpgradeDialogWorker.showForceUpgrade(controller.get(), "1.7.0", "", () -> { }));
        // Recreating the activity closes the forced dialog, so the new instance accepts another
        // one.
        controller.recreate();
        assertTrue(UpgradeDialogWorker.showForceUpgrade(controller.get(), "1.7.0", "", () -> { }));
    }

    @Test
    public void apkReusedOnlyWhenPresentOfThatVersionAndComplete() throws Exception {
        // Each clause of isRightApk is toggled on its own: a file must exist, the stored version
        // must match, and the success flag must be set.
        DownloadAPKManager apk = DownloadAPKManager.getInstance();
        File file = apk.getApkFile();
        assertFalse(file.isDirectory());
        // Removes any file left from earlier runs, so the first check runs with no file present.
        file.delete();
        apk.setApkVersion(10700);
        apk.setDownloadSuccess(true);
        assertFalse(apk.isRightApk(10700));
        // An empty file counts as present; its size is not checked.
        new FileOutputStream(file).close();
        assertTrue(apk.isRightApk(10700));
        assertFalse(apk.isRightApk(10800));
        apk.setDownloadSuccess(false);
        assertFalse(apk.isRightApk(10700));
        apk.setDownloadSuccess(true);
        // Clearing the stored version makes the check fail even with the file present and the flag
        // set.
        apk.cleanApkVersion();
        assertFalse(apk.isRightApk(10700));
    }
}
