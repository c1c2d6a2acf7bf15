package com.umeng.message.inapp;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng in-app messages (a push service): no message is ever fetched, so there is no
 * card to show; it keeps the main activity path that UmengSplashMessageActivity opens.
 */
public class InAppMessageManager {
    private static final String TAG = "InAppMessageManager";
    private static InAppMessageManager instance;

    private String mainActivityPath;

    private InAppMessageManager() {
    }

    public static synchronized InAppMessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new InAppMessageManager();
        }
        return instance;
    }

    public void setInAppMsgDebugMode(boolean debug) {
        Log.d(TAG, "setInAppMsgDebugMode " + debug);
    }

    public void setMainActivityPath(String path) {
        mainActivityPath = path;
    }

    String getMainActivityPath() {
        return mainActivityPath;
    }

    /** No card is shown, so none is closed and the callback is not called. */
    public void showCardMessage(Activity activity, String label, IUmengInAppMsgCloseCallback callback) {
        Log.d(TAG, "showCardMessage " + label + ": no card message");
    }
}
