/*
 * Shows a non-cancelable download progress dialog as soon as it is constructed and drives it from
 * RxBusDownload events posted on RxBus. observeDownloadProgress handles events on the main thread.
 * In-progress events update the bar, and the first done or error event closes the dialog, calls
 * the task and ends the subscription.
 */
package com.telderio.a1application.bussiness.upgrade;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.telderio.a1application.dialogs.DownProgressDialog;
import com.telderio.a1application.dialogs.Stratum;
import com.telderio.a1application.model.bean.RxBusDownload;
import com.telderio.a1application.utils.X;
import com.huju.library.rxbus.RxBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class DownloadProgressDialogWorker {
    private static final String TAG = "DownloadProgressDialogWorker";

    public interface Task {
        void dismiss();
    }

    private DownProgressDialog downProgressDialog;
    private Disposable downloadDisposable;
    @NonNull
    private Activity activity;

    public DownloadProgressDialogWorker(@NonNull Activity activity) {
        this.activity = activity;
        downProgressDialog = new DownProgressDialog();
        downProgressDialog.setCancelable(false);
        // The dialog is shown in the constructor, before any subscription exists, with HIGH
        // priority.
        downProgressDialog.show(activity.getFragmentManager(), "ddd", Stratum.Priority.HIGH);
    }

    public void observeDownloadProgress(final Task task) {
        // Drops any earlier subscription so that at most one listener updates the dialog.
        unObservable();
        downloadDisposable = RxBus
                .getInstance()
                .toObservable(RxBusDownload.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxBusDownload>() {
                    @Override
                    public void accept(RxBusDownload rxBusDownload) throws Exception {
                        dealProgressEvent(rxBusDownload, task);
                    }
                });
    }

    private void dealProgressEvent(RxBusDownload event, Task task) {
        X.d(TAG, "rxBusDownload" + event.getProgress());
        if (!event.isDone() && !event.isError()) {
            if(null != downProgressDialog) {
                downProgressDialog.setProgress(event.getProgress());
            }
        } else {
            if(null != downProgressDialog) {
                downProgressDialog.dismiss();
                // Nulling the dialog makes later events skip it, so dismiss and task.dismiss run
                // at most once; if the dialog is already null, the task is not called.
                downProgressDialog = null;
                if (task != null) {
                    task.dismiss();
                }
            }
            unObservable();
        }
    }

    public void unObservable() {
        RxBus.getInstance().unregister(downloadDisposable);
    }
}
