/*
 * Tracks a downloaded upgrade APK: the version it belongs to and whether its download finished,
 * plus a fixed file path in the app's external files directory. The version and the download flag
 * are mirrored to AppTray so they survive restarts. The fields read HJApplication's context when
 * the singleton is first created, so the application must already have run onCreate.
 */
package com.telderio.a1application.bussiness.upgrade;

import android.support.annotation.Nullable;

import com.telderio.a1application.application.HJApplication;
import com.telderio.a1application.utils.AppTray;

import java.io.File;

public class DownloadAPKManager {
    /**
     * Integer.MIN_VALUE means no version is recorded.
     */
    private int apkVersion = AppTray.getSharedInt(HJApplication.getContext(), "downloadVersion", Integer.MIN_VALUE);
    private boolean downloadSuccess = AppTray.getSharedBoolean(HJApplication.getContext(), "apkDownloadSuccess", false);
    private File apkFile = new File(HJApplication.getContext().getExternalFilesDir(null), "file.apk");

    public static final DownloadAPKManager getInstance(){
        return DownloadManagerHolder.INSTANCE;
    }

    public void setApkVersion(int apkVersion) {
        if (apkVersion != this.apkVersion) {
            AppTray.putSharedInt(HJApplication.getContext(), "downloadVersion", apkVersion);
            this.apkVersion = apkVersion;
        }
    }

    public void cleanApkVersion() {
        if (apkVersion != Integer.MIN_VALUE) {
            AppTray.remove(HJApplication.getContext(), "downloadVersion");
            apkVersion = Integer.MIN_VALUE;
        }
    }

    public int getApkVersion() {
        return apkVersion;
    }

    public boolean isDownloadSuccess() {
        return downloadSuccess;
    }

    public void setDownloadSuccess(boolean downloadSuccess) {
        // Writes to AppTray only when the value actually changes.
        if (downloadSuccess != this.downloadSuccess) {
            this.downloadSuccess = downloadSuccess;
            AppTray.putSharedBoolean(HJApplication.getContext(), "apkDownloadSuccess", downloadSuccess);
        }
    }

    @Nullable
    public File getApkFile() {
        return apkFile;
    }

    private static class DownloadManagerHolder {
        private static final DownloadAPKManager INSTANCE = new DownloadAPKManager();
    }

    /**
     * All conditions must hold. After setApkVersion(10700) and setDownloadSuccess(true) with the
     * file present, isRightApk(10700) is true and isRightApk(10600) is false.
     */
    public boolean isRightApk(int version) {
        return apkFile != null && apkFile.exists() && apkVersion == version && downloadSuccess;
    }
}
