/*
 * IntentService that downloads an APK from the "url" extra into the file supplied by
 * DownloadAPKManager. It reports progress through a notification with id 0 and through
 * RxBusDownload events on RxBus, and opens the package installer when the download is done.
 * onHandleIntent builds the notification. download then clears any old file, marks the manager
 * unsuccessful and hands the URL to DownloadAPI with a progress listener that reports only
 * whole-percent changes. Error and completion both dispose the subscription; an error deletes the
 * file and reports failure, while completion marks success and starts installation.
 */
package com.telderio.a1application.mvp.home.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.telderio.a1application.R;
import com.telderio.a1application.base.ActivityManager;
import com.telderio.a1application.bussiness.upgrade.DownloadAPKManager;
import com.telderio.a1application.model.bean.RxBusDownload;
import com.telderio.a1application.model.biz.DownloadProgressListener;
import com.telderio.a1application.utils.StringUtil;
import com.telderio.a1application.utils.X;
import com.huju.library.rxbus.RxBus;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;

public class DownloadService extends IntentService {

    /**
     * Maximum value of the notification progress bar and the progress sent on completion.
     */
    static final int ONE_HUNDRED = 100;

    /**
     * Holds the current download subscription; each new subscription disposes the previous one
     * first.
     */
    private Disposable downLoadDisposable;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        notificationManager = (NotificationManager) getSystemService(Context.
                NOTIFICATION_SERVICE);

        String url = intent.getStringExtra("url");
        // Integer.MIN_VALUE when the extra is absent; it is passed to the manager unchanged.
        int version = intent.getIntExtra("version", Integer.MIN_VALUE);

        //初始化Notification
        notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_download)
                .setContentTitle("下载")
                .setContentText("下载更新包")
                .setAutoCancel(true);
        // Every notification from this service uses id 0, so each notify replaces the one before
        // it.
        notificationManager.notify(0, notificationBuilder.build());

        download(url, version);
    }

    private void download(String url, int version) {
        DownloadAPKManager.getInstance().setApkVersion(version);
        // Reset before starting, so a success flag left from an earlier download is not seen
        // during this one.
        DownloadAPKManager.getInstance().setDownloadSuccess(false);
        _DownloadProgressListener progressListener = new _DownloadProgressListener();
        File outputFile = DownloadAPKManager.getInstance().getApkFile();
        // Any existing file is removed so the download writes a fresh one.
        if (outputFile.exists()) {
            outputFile.delete();
        }
        String host = StringUtil.getHostName(url);
        // A URL with no host fails at once with progress 0 and no request is made.
        if (TextUtils.isEmpty(host)) {
            downloadError(outputFile, 0);
            return;
        }
        DownloadAPI downloadAPI = new DownloadAPI(host, progressListener);
        downloadAPI.downloadAPK(url, outputFile, new Observer() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                downLoadDispose();
                downLoadDisposable = d;
            }

            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable e) {
                X.d("ANet.DownloadManager", "下载失败：%s", e.getLocalizedMessage());
                downLoadDispose();
                // The listener's progress stays at Integer.MIN_VALUE until the first update, so
                // Math.max reports 0 for an error before any data arrives.
                downloadError(outputFile, Math.max(0, progressListener.progress));
            }

            @Override
            public void onComplete() {
                downLoadDispose();
                downloadCompleted(outputFile);
            }
        });
    }


    private void downLoadDispose() {

        if (downLoadDisposable != null && !downLoadDisposable.isDisposed()) {

            downLoadDisposable.dispose();
        }
    }

    private void downloadError(final File outputFile, int progress) {
        outputFile.delete();
        // The notification is cancelled and posted again with the failure text and the last
        // progress value.
        notificationManager.cancel(0);
        notificationBuilder.setProgress(ONE_HUNDRED, progress, false);
        notificationBuilder.setContentText("下载失败");
        notificationManager.notify(0, notificationBuilder.build());

        RxBusDownload downLoadEntity = new RxBusDownload();
        downLoadEntity.setDone(false);
        downLoadEntity.setProgress(progress);
        downLoadEntity.setError(true);
        // Subscribers receive done false, error true and the progress reached.
        RxBus.getInstance().send(downLoadEntity);


        // The Toast is posted to the main thread because this code can run on the service's worker
        // thread or a download callback thread.
        Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(@NonNull Integer integer) throws Exception {
                        Toast.makeText(ActivityManager.top(), "下载失败！", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void downloadCompleted(final File outputFile) {
        // The success flag is set before the broadcast, so subscribers that read the manager see
        // the finished state.
        DownloadAPKManager.getInstance().setDownloadSuccess(true);

        notificationManager.cancel(0);
        notificationBuilder.setProgress(ONE_HUNDRED, ONE_HUNDRED, false);
        notificationBuilder.setContentText("下载完成");
        notificationManager.notify(0, notificationBuilder.build());

        RxBusDownload downLoadEntity = new RxBusDownload();
        downLoadEntity.setDone(true);
        downLoadEntity.setProgress(ONE_HUNDRED);
        downLoadEntity.setError(false);
        RxBus.getInstance().send(downLoadEntity);

        Intent install = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required to start an activity from a Service context.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(outputFile);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(install);
    }


    /**
     * Called from the progress listener, only when the whole percentage changes.
     */
    private void sendNotification(long downloaded, long total, int progress) {
        notificationBuilder.setProgress(ONE_HUNDRED, progress, false);
        notificationBuilder.setContentText(StringUtil.getDataSize(downloaded) + "/" + StringUtil
                .getDataSize(total));
        notificationManager.notify(0, notificationBuilder.build());

        RxBusDownload downLoadEntity = new RxBusDownload();
        downLoadEntity.setDone(false);
        downLoadEntity.setProgress(progress);
        downLoadEntity.setError(false);
        RxBus.getInstance().send(downLoadEntity);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // The notification is removed when the app's task is swiped away.
        notificationManager.cancel(0);
    }

    private class _DownloadProgressListener implements DownloadProgressListener {
        /**
         * The sentinel guarantees that the first update differs and is always sent.
         */
        private int progress = Integer.MIN_VALUE;

        @Override
        public void update(long downloaded, long total, boolean done) {
            // Example: 512 of 1024 bytes gives (51200 + 0.9) / 1024 = 50.0009, cast to 50. 1023 of
            // 1024 gives 99.9, cast to 99. A total of 0 gives a double infinity, which casts to
            // Integer.MAX_VALUE.
            int progress = (int) ((downloaded * 100d + 0.9) / total);
            // Updates within the same percentage are dropped, so the notification and bus are
            // touched at most once per percent.
            if (progress != this.progress) {
                this.progress = progress;
                sendNotification(downloaded, total, progress);
            }
        }
    }
}
