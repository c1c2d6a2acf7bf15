/*
 * Checks for an app update off the main thread and decides, from the update info UpgradeManager
 * holds, whether to prompt the view. It also starts the download service or the package installer
 * on request. checkUpdate is the only path that starts a request; it is skipped while one is
 * running and, inside the configured interval, falls back to deciding from the held info.
 * isLoading, isShowing and the last-check time are the state shared between calls, and the view
 * sets isShowing through setShowing. subscribe starts a non-forced check and unsubscribe drops a
 * running one.
 */
package com.telderio.a1application.mvp.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.telderio.a1application.base.ActivityManager;
import com.telderio.a1application.bussiness.upgrade.DownloadAPKManager;
import com.telderio.a1application.bussiness.upgrade.UpgradeManager;
import com.telderio.a1application.model.bean.UpdateInfo;
import com.telderio.a1application.mvp.home.service.DownloadService;
import com.telderio.a1application.utils.X;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Date;

public class UpgradePresenter implements UpgradeContract.Presenter {

    private static final String TAG = "UpgradePresenter";

    private UpgradeContract.View view;

    /**
     * 用于RxAndroid生命周期管理
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Time the last request began, null before the first; it is set before the request, so a
     * failed check still starts the interval.
     */
    private Date lastCheckupdateData;

    /**
     * True while the view has an upgrade prompt up, so a second one is not stacked on it.
     */
    private boolean isShowing = false;

    private boolean isLoading = false;

    /**
     * Minimum seconds between requests; at the default 0, only a call in the same millisecond as
     * the last check is throttled.
     */
    private int timeInterval = 0;

    public UpgradePresenter(UpgradeContract.View view) {
        this.view = view;
    }

    /**
     * Created on demand and kept after unsubscribe, since clear leaves it able to take new
     * subscriptions.
     */
    private CompositeDisposable getCompositeDisposable() {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        return compositeDisposable;
    }

    @Override
    public void setCheckupdateTimeInterval(int seconds) {
        this.timeInterval = seconds;
    }

    /**
     * 根据在线返回的更新信息和本地的更新配置，决定是否显示更新对话框
     *
     * @param willShow   是否要显示更新提醒
     * @param updateInfo 在线检测到的更新信息
     */
    private void showUpdateIfNeed(boolean willShow, UpdateInfo updateInfo) {
        if (willShow && updateInfo != null && !isShowing) {
            view.showUpgrade(updateInfo.isIsForce(), updateInfo.getVersionName(), updateInfo.getReadme());
        }
    }

    @Override
    public void showUpdateIfNeed(boolean forceShow) {
        UpdateInfo updateInfo = UpgradeManager.getInstance().getUpdateInfo();
        boolean willShow;
        if (forceShow) {
            // forceShow selects UpgradeManager's forced rule instead of its normal one; the
            // private overload then also drops a null info or a prompt already showing.
            willShow = UpgradeManager.getInstance().isForceShow(updateInfo);
        } else {
            willShow = UpgradeManager.getInstance().isShow(updateInfo);
        }
        showUpdateIfNeed(willShow, updateInfo);
    }

    @Override
    public void checkUpdate(boolean forceShow) {
        if (isLoading) {
            return;
        }
        Date nowDate = new Date();
        // With a 60 second interval and a last check 30 seconds ago, 30000 <= 60000 holds, so no
        // request is made; the long literal keeps the multiplication from overflowing int.
        if (lastCheckupdateData != null &&
                nowDate.getTime() - lastCheckupdateData.getTime() <= timeInterval * 1000L) {
            X.d(TAG, "开始检查更新时间间隔太短");
            showUpdateIfNeed(forceShow);
            return;
        }
        lastCheckupdateData = nowDate;
        // Set before subscribing so repeat calls return early until onError or onComplete clears
        // it.
        isLoading = true;
        X.d(TAG, "开始检查更新");
        view.beginCheckUpdate();
        // The check runs on the IO scheduler and every callback below runs on the main thread,
        // where the view can be touched.
        UpgradeManager.getInstance().getUpgradeObservable(forceShow)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        getCompositeDisposable().add(d);
                    }

                    @Override
                    public void onNext(@NonNull Boolean isUpdate) {
                        // The emitted flag only says whether to prompt; the details are read back
                        // from UpgradeManager.
                        UpdateInfo updateInfo = UpgradeManager.getInstance().getUpdateInfo();
                        showUpdateIfNeed(isUpdate, updateInfo);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        view.checkUpdateOnError(e);
                        isLoading = false;
                    }

                    @Override
                    public void onComplete() {
                        view.checkUpdateOnComplete();
                        isLoading = false;
                    }
                });
    }

    @Override
    public void subscribe() {
        checkUpdate(false);
    }

    @Override
    public void unsubscribe() {
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
    }

    @Override
    public void setShowing(boolean isShowing) {
        this.isShowing = isShowing;
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public boolean haveDownloadedApk() {
        // No update info means there is nothing to match, so the result is false; otherwise
        // DownloadAPKManager judges whether the stored package matches that version.
        UpdateInfo updateInfo = UpgradeManager.getInstance().getUpdateInfo();
        if (updateInfo == null) {
            return false;
        } else {
            int version = updateInfo.getVersion();
            if (DownloadAPKManager.getInstance().isRightApk(version)) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public void installApk() {
        Activity activity = ActivityManager.top();
        File apkFile = DownloadAPKManager.getInstance().getApkFile();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package-archive MIME type routes this view intent to the system installer.
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    @Override
    public void beginDownloadApk() {
        // Without update info there is no URL, so nothing is started.
        UpdateInfo updateInfo = UpgradeManager.getInstance().getUpdateInfo();
        if (updateInfo != null) {
            Activity activity = ActivityManager.top();
            Intent intent = new Intent(activity, DownloadService.class);
            intent.putExtra("url", updateInfo.getUrl());
            intent.putExtra("version", updateInfo.getVersion());
            activity.startService(intent);
        }
    }
}
