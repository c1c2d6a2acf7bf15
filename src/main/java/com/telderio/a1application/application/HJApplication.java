/*
 * Sets up the process-wide application object. onCreate stores the instance in static fields,
 * registers push, writes the WebView cookies, replaces the VM policy on API 24 and above, and
 * installs lifecycle callbacks. Those callbacks keep ActivityManager's stack in step with created
 * and destroyed activities. They also post ApplicationEvent ACTIVE or BACKGROUND on RxBus, based
 * on a count of started activities. isOpenLogin and isLocation are plain in-memory flags that
 * start false.
 */
package com.telderio.a1application.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;

import com.telderio.a1application.base.ActivityManager;
import com.telderio.a1application.bussiness.cookieManager.CookieManager;
import com.telderio.a1application.model.bean.ApplicationEvent;
import com.telderio.a1application.mvp.push.PushManager;
import com.huju.library.rxbus.RxBus;

public class HJApplication extends Application {
    /**
     * Both statics are null until onCreate runs; getInstance and getContext return whatever was
     * stored there.
     */
    private static HJApplication app;
    private static Context context;
    private boolean isOpenLogin;
    private boolean isLocation;
    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        context = this;
        dealPush();
        CookieManager.getInstance().asycCookies(this);

        // An empty VmPolicy.Builder enables no detections, so on API 24 and above this replaces
        // any earlier VM policy with one that checks nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksImp());
    }

    private void dealPush() {
        PushManager.getManager(this).register();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public static HJApplication getInstance(){
        return app;
    }
    public static Context getContext(){
        return context;
    }

    public boolean isOpenLogin() {
        return isOpenLogin;
    }

    public void setOpenLogin(boolean openLogin) {
        isOpenLogin = openLogin;
    }

    /**
     * 判断是否开启了定位
     */
    public boolean isLocation() {
        return isLocation;
    }

    public void setLocation(boolean location) {
        isLocation = location;
    }

    class ActivityLifecycleCallbacksImp implements Application.ActivityLifecycleCallbacks {
        /**
         * Started minus stopped activities; zero means no activity of the app is in the started
         * state.
         */
        private int activityCount = 0;
        private Activity lastVisibleActivity;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            ActivityManager.push(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            activityCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // ACTIVE is sent only when the resumed activity is the one resumed last and is the
            // only started one, as when returning from the home screen to a single activity. On
            // first launch lastVisibleActivity is null, so no event is sent.
            if (activity == lastVisibleActivity) {
                if (1 == activityCount) {
                    noticeApplicationDidBecomeActive();
                }
            }
            lastVisibleActivity = activity;
        }

        private void noticeApplicationDidBecomeActive() {
            RxBus.getInstance().send(new ApplicationEvent(ApplicationEvent.Status.ACTIVE));
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        private void noticeApplicationDidBecomeBackground() {
            RxBus.getInstance().send(new ApplicationEvent(ApplicationEvent.Status.BACKGROUND));
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityCount--;
            // Sends BACKGROUND when the last started activity stops, for example when the count
            // goes from 1 to 0.
            if (0 == activityCount) {
                noticeApplicationDidBecomeBackground();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ActivityManager.pop(activity);
        }
    }
}
