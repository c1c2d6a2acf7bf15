/*
 * Pairs the upgrade screen with its presenter. The view reports check progress and shows the
 * upgrade prompt. The presenter checks for updates, sets the interval between checks, tracks
 * whether a prompt is up, and downloads or installs the package.
 */
package com.telderio.a1application.mvp.main;

import com.telderio.a1application.base.BasePresenter;
import com.telderio.a1application.base.BaseView;

public interface UpgradeContract {

    interface View extends BaseView<Presenter> {

        void showUpgrade(boolean isForce, String version, String update);

        void beginCheckUpdate();

        void checkUpdateOnComplete();

        void checkUpdateOnError(Throwable throwable);
    }

    interface Presenter extends BasePresenter {

        void showUpdateIfNeed(boolean isForce);

        void checkUpdate(boolean isForce);

        void setShowing(boolean isShowing);

        boolean isLoading();

        boolean haveDownloadedApk();

        void installApk();

        void beginDownloadApk();

        void setCheckupdateTimeInterval(int seconds);
    }
}
