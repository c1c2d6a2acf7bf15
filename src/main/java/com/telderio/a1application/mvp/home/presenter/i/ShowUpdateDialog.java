package com.telderio.a1application.mvp.home.presenter.i;

public interface ShowUpdateDialog {

    void showUpdate(String des, String title, String url, int apkVersion);

    void showMustUpdate(String des, String title, String url, int apkVersion);

    void requestFinishedWithoutUpdate();
}
