/*
 * Callbacks for an update check: optional update, required update, or no update found.
 */
package com.telderio.a1application.mvp.home.presenter.i;

public interface ShowUpdateDialog {

    void showUpdate(String versionName, String updateNotice, String url, int apkVersion);

    void showMustUpdate(String versionName, String updateNotice, String url, int apkVersion);

    void requestFinishedWithoutUpdate();
}
