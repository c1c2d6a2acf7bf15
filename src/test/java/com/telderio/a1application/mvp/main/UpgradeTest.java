/*
 * One long Robolectric test of the upgrade flow against the stub server, which offers version
 * 1.7.0, code 10700. It goes through these steps in order. The start-up check shows the "update"
 * dialog, and "later" dismisses it. The version row on the "me" tab forces a second check, and the
 * must-update button shows the "ddd" dialog and starts DownloadService for 10700. The test then
 * runs the service itself, follows its RxBus progress events to completion and checks the APK file
 * and the install intent. Asking for the same version again installs the saved file without
 * downloading. Last, an UpgradePresenter with a one-second interval goes back to the server once
 * that second has passed.
 */
package com.telderio.a1application.mvp.main;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.huju.library.rxbus.RxBus;
import com.telderio.a1application.AppTestSupport;
import com.telderio.a1application.R;
import com.telderio.a1application.bussiness.upgrade.DownloadAPKManager;
import com.telderio.a1application.model.bean.RxBusDownload;
import com.telderio.a1application.mvp.home.service.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.AppServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    private AppServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
    }

    private static Fragment dialog(FragmentManager fm, String tag) {
        // Pending transactions run first so a dialog just shown or dismissed is reflected.
        fm.executePendingTransactions();
        Fragment f = fm.findFragmentByTag(tag);
        // A fragment that is no longer added counts as absent, so a dismissed dialog reads as
        // null.
        return f != null && f.isAdded() ? f : null;
    }

    private long checks() {
        // Counts the version-check POSTs in the server's request log.
        return server.requests().stream().filter(r -> r.equals("POST /api/appversion/check")).count();
    }

    @Test
    public void startCheckOffersUpdateMeForcesCheckDownloadInstallsAndReusesApk() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fm = main.getFragmentManager();
        AppTestSupport.waitFor(() -> dialog(fm, "update") != null);
        TextView title = dialog(fm, "update").getView().findViewById(R.id.title);
        assertEquals("1.7.0", title.getText().toString());
        dialog(fm, "update").getView().findViewById(R.id.tv_btn_updateLater).performClick();
        assertNull(dialog(fm, "update"));

        // "me" tab, version row: a forced check shows the dialog again although 10700 is recorded
        main.findViewById(R.id.tab_rb_c).performClick();
        fm.executePendingTransactions();
        main.findViewById(R.id.rl_version).performClick();
        AppTestSupport.waitFor(() -> dialog(fm, "update") != null);
        // Two checks: the one at start-up and the forced one from the version row.
        assertEquals(2, checks());

        List<RxBusDownload> events = new ArrayList<>();
        // Subscribed before the tap so no progress event is missed.
        RxBus.getInstance().toObservable(RxBusDownload.class).subscribe(events::add);
        dialog(fm, "update").getView().findViewById(R.id.iv_btn_upadte_must).performClick();
        assertNotNull(dialog(fm, "ddd"));
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        // The service is told which version it downloads.
        assertEquals(10700, start.getIntExtra("version", 0));

        // Robolectric does not run the started service by itself; the test builds it from the
        // captured intent and runs handleIntent.
        DownloadService service = Robolectric.buildIntentService(DownloadService.class, start).create().handleIntent().get();
        AppTestSupport.waitFor(() -> !events.isEmpty() && events.get(events.size() - 1).isDone());
        // At least one event reports progress strictly between 0 and 100 before the done event.
        assertTrue(events.stream().anyMatch(e -> !e.isDone() && e.getProgress() > 0 && e.getProgress() < 100));
        // The progress dialog is gone once the download is done.
        assertNull(dialog(fm, "ddd"));
        File apk = DownloadAPKManager.getInstance().getApkFile();
        byte[] bytes = Files.readAllBytes(apk.toPath());
        assertEquals(300000, bytes.length);
        // The file starts with the ZIP local-header signature "PK\3\4", which APK files carry.
        assertArrayEquals(new byte[]{'P', 'K', 3, 4}, java.util.Arrays.copyOf(bytes, 4));
        Intent install = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // the same version again: the downloaded APK is installed, nothing is downloaded
        main.findViewById(R.id.rl_version).performClick();
        AppTestSupport.waitFor(() -> dialog(fm, "update") != null);
        dialog(fm, "update").getView().findViewById(R.id.iv_btn_upadte_must).performClick();
        // No service is started the second time, because the file for 10700 is already there.
        assertNull(shadowOf(main).getNextStartedService());
        assertEquals(Uri.fromFile(apk), shadowOf(main).getNextStartedActivity().getData());
        // At most one APK download request appears in the whole test.
        assertFalse(server.requests().stream().filter(r -> r.startsWith("GET /files/app-")).count() > 1);

        // with an interval of a second, a check goes online again once the second has passed
        UpgradePresenter presenter = new UpgradePresenter(main);
        presenter.setCheckupdateTimeInterval(1);
        long before = checks();
        presenter.checkUpdate(false);
        // Waits for loading to end too, so the second call finds the first check finished.
        AppTestSupport.waitFor(() -> checks() == before + 1 && !presenter.isLoading());
        // 1100 ms is past the one-second interval, so the next call goes online instead of reusing
        // the last result.
        Thread.sleep(1100);
        presenter.checkUpdate(false);
        AppTestSupport.waitFor(() -> checks() == before + 2);
    }
}
