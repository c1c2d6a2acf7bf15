/*
 * Asks the version-check service whether a newer build exists and reports the outcome to a
 * ShowUpdateDialog callback. The request carries DeviceInfo's OS string as both channel and
 * source, plus the installed version name and code. It runs on the io scheduler, and results
 * arrive on the main thread. An empty Optional means no update; a present UpdateInfo is saved
 * through AppTray and then shown as a forced or optional prompt. The no-update,
 * repeated-optional-version and error paths each end in requestFinishedWithoutUpdate.
 */
package com.telderio.a1application.utils;

import android.content.Context;

import com.telderio.a1application.model.bean.UpdateInfo;
import com.telderio.a1application.model.bean.UpdateParameter;
import com.telderio.a1application.mvp.home.presenter.i.ShowUpdateDialog;
import com.telderio.a1application.network.HttpClient;
import com.telderio.a1application.network.Optional;
import com.telderio.a1application.network.service.VersionCheckService;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AppUpdateUtil {

    private static final String TAG = "AppUpdateUtil";

    /**
     * context is used only for AppTray reads and writes; showUpdateDialog receives showMustUpdate,
     * showUpdate or requestFinishedWithoutUpdate.
     */
    public static void update(final Context context, final ShowUpdateDialog showUpdateDialog) {
        // 检查App更新数据
        UpdateParameter updateParameter = new UpdateParameter();
        updateParameter.setChannel(DeviceInfo.shared().getOs());
        updateParameter.setVersionName(DeviceInfo.shared().getVersionName());
        updateParameter.setSource(DeviceInfo.shared().getOs());
        updateParameter.setVersion(DeviceInfo.shared().getVersionCode());
        X.d(TAG, "appUpdate: %s", updateParameter.toString());
        HttpClient.shared().create(VersionCheckService.class)
                .isUpdate(updateParameter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Optional<UpdateInfo>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Optional<UpdateInfo> oUpdateInfo) {
                        X.d(TAG, "App检查更新成功");
                        // An empty Optional is the no-update signal, and IsNewApp is reset to
                        // false so an earlier "new app" flag does not linger.
                        if (!oUpdateInfo.isPresent()) {
                            //服务端返回为null，
                            AppTray.putSharedBoolean(context, "IsNewApp", false);
                            showUpdateDialog.requestFinishedWithoutUpdate();
                        } else {
                            // 返回非null的对象，说明需要更新
                            UpdateInfo updateInfo = oUpdateInfo.get();
                            String versionName = updateInfo.getVersionName();
                            String appDownUrl = updateInfo.getUrl();
                            // readme must be non-null because replaceAll is called on it. Each '#'
                            // becomes a line break for the dialog, e.g. "Fix A#Fix B" shows as two
                            // lines, while the stored UpdateString keeps the raw '#' form.
                            String readme = updateInfo.getReadme();
                            int version = updateInfo.getVersion();
                            boolean isForce = updateInfo.isIsForce();
                            //接受到服务器的描述信息，进行换行处理
                            String updateNotice = readme.replaceAll("#", "\n");
                            //更新APP信息存储本地,true代表有新App
                            AppTray.putSharedBoolean(context, "IsNewApp", true);
                            //直接将新的APP下载连接存储
                            AppTray.putSharedString(context, "NewAppURL", appDownUrl);
                            //直接将新的APP升级描述存储
                            AppTray.putSharedString(context, "UpdateString", readme);
                            //直接将新的APP版本号读取存储
                            AppTray.putSharedString(context, "NewAppVersion", versionName);

                            // Forced updates skip the isFirst and version check, so they are shown
                            // on every check.
                            if (isForce) {
                                //强制更新
                                showUpdateDialog.showMustUpdate(versionName, updateNotice, appDownUrl, version);
                            } else {
                                boolean isFirst = AppTray.getSharedBoolean(context, "isFirst");
                                int lastVersion = AppTray.getSharedInt(context, "version");

                                // An optional prompt is suppressed only when an earlier optional
                                // response set isFirst and the stored "version" equals this one.
                                // Example: stored 12 with response 12 ends quietly, while response
                                // 13 shows the dialog.
                                if (isFirst && lastVersion == version) {
                                    //已请求过，且上一次存储的version与这一次请求的一样,那么将version重新存储，并终止更新流程
                                    AppTray.putSharedInt(context, "version", version);
                                    showUpdateDialog.requestFinishedWithoutUpdate();
                                } else {
                                    showUpdateDialog.showUpdate(versionName, updateNotice, appDownUrl, version);
                                }
                                // Set after every optional response, whether or not a prompt was
                                // shown.
                                AppTray.putSharedBoolean(context, "isFirst", true);
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Any failure, network or parsing, is reported as no update so the caller
                        // can continue.
                        X.d(TAG, "App检查更新失败，原因是: %s", e.getLocalizedMessage());
                        showUpdateDialog.requestFinishedWithoutUpdate();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
