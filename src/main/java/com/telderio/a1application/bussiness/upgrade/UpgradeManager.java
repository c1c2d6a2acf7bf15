/*
 * Checks the server for a newer app build and decides whether to show an upgrade prompt.
 * getUpgradeObservable sends the local OS, version name and version code, stores the returned
 * UpdateInfo and maps it to a show or no-show Boolean. lastVersion is persisted in AppTray as
 * newAppVersionCode, with Integer.MIN_VALUE meaning none, and records the highest server version
 * seen. Because of that record, an optional upgrade is offered once per new version, and a
 * response without update info clears the record.
 */
package com.telderio.a1application.bussiness.upgrade;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telderio.a1application.application.HJApplication;
import com.telderio.a1application.model.bean.UpdateInfo;
import com.telderio.a1application.model.bean.UpdateParameter;
import com.telderio.a1application.network.HttpClient;
import com.telderio.a1application.network.Optional;
import com.telderio.a1application.network.service.VersionCheckService;
import com.telderio.a1application.utils.AppTray;
import com.telderio.a1application.utils.DeviceInfo;
import com.telderio.a1application.utils.X;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;

public class UpgradeManager {
    private static final String TAG = "UpgradeManager";

    private UpdateInfo updateInfo;
    private int lastVersion;
    private CompositeDisposable compositeDisposable;

    public static final UpgradeManager getInstance() {
        return UpgradeManagerHolder.INSTANCE;
    }

    private static class UpgradeManagerHolder {
        private static final UpgradeManager INSTANCE = new UpgradeManager();
    }

    private UpgradeManager() {
        // Loaded once, when the singleton is first used; this needs the application context to
        // exist.
        lastVersion = AppTray.getSharedInt(HJApplication.getContext(), "newAppVersionCode", Integer.MIN_VALUE);
    }

    public boolean isShow(@Nullable UpdateInfo updateInfo) {
        if (updateInfo != null) {
            // A forced update is shown whatever its version.
            if (updateInfo.isIsForce()) {
                return true;
            } else {
                int version = updateInfo.getVersion();// 当前检查到的版本
                // 大于上次记录版本 && 大于本地版本,就显示
                if (version > lastVersion && version > DeviceInfo.shared().getVersionCode()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isForceShow(@Nullable UpdateInfo updateInfo) {
        if (null != updateInfo) {
            // Compares only with the installed version code and ignores lastVersion, so a forced
            // check prompts every time the server reports a newer build.
            return updateInfo.getVersion() > DeviceInfo.shared().getVersionCode();
        }
        return false;
    }

    private void saveVersion(int v) {
        // Only raises the record: with 10700 stored, a later 10650 is not saved.
        if (lastVersion < v) {
            AppTray.putSharedInt(HJApplication.getContext(), "newAppVersionCode", v);
            lastVersion = v;
        }
    }

    private void cleanVersion() {
        if (lastVersion > Integer.MIN_VALUE) {
            AppTray.remove(HJApplication.getContext(), "newAppVersionCode");
        }
        lastVersion = Integer.MIN_VALUE;
    }

    public boolean haveNewVersion() {
        // True once any check has recorded a version above the installed one, even if there is no
        // current UpdateInfo.
        return lastVersion > DeviceInfo.shared().getVersionCode();
    }

    private CompositeDisposable getCompositeDisposable() {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        return compositeDisposable;
    }

    @Nullable
    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    @NonNull
    public Observable<Boolean> getUpgradeObservable(boolean isForce) {
        X.d(TAG, "dealUpgradeObservable");
        UpdateParameter updateParameter = new UpdateParameter();
        // Channel and source both carry the OS value.
        updateParameter.setChannel(DeviceInfo.shared().getOs());
        updateParameter.setVersionName(DeviceInfo.shared().getVersionName());
        updateParameter.setSource(DeviceInfo.shared().getOs());
        updateParameter.setVersion(DeviceInfo.shared().getVersionCode());
        return HttpClient
                .shared()
                .create(VersionCheckService.class)
                .isUpdate(updateParameter)
                .map(new Function<Optional<UpdateInfo>, Boolean>() {
                    @Override
                    public Boolean apply(@io.reactivex.annotations.NonNull Optional<UpdateInfo> oUpdateInfo) throws Exception {
                        X.d(TAG, "App检查更新成功");
                        // An empty Optional leaves updateInfo null, which makes both checks return
                        // false.
                        updateInfo = oUpdateInfo.isPresent() ? oUpdateInfo.get() : null;
                        // willShow is computed before saveVersion, so it compares against the
                        // previous record. With installed 10600, stored 10600 and a non-forced
                        // server version 10700, the result is true and 10700 is stored; the next
                        // check returning 10700 gives false.
                        boolean willShow = isForce ? isForceShow(updateInfo) : isShow(updateInfo);
                        if (null != updateInfo) {
                            int version = updateInfo.getVersion();
                            saveVersion(version);
                        } else {
                            cleanVersion();// 没有更新信息,就清除记录
                        }
                        return willShow;
                    }
                });
    }
}
