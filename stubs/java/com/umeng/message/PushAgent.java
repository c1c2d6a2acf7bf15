package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taobao.accs.ACCSManager;

import java.util.UUID;

/**
 * Stand-in for Umeng push's PushAgent (a push service; the served 6.0.1 lacks members the app
 * calls). Nothing is sent or received: calls are logged, and register answers with a
 * device token made on this machine.
 */
public class PushAgent {
    private static final String TAG = "PushAgent";
    /** No quiet hours are set here, so they keep their default start, 23:00. */
    private static final int NO_DISTURB_START_HOUR = 23;
    private static PushAgent instance;

    private final String deviceToken = UUID.randomUUID().toString().replace("-", "");

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        // The push channel holds the application context from the time push is set up.
        ACCSManager.mContext = context.getApplicationContext();
        return instance;
    }

    public void setNotificaitonOnForeground(boolean show) {
        Log.d(TAG, "setNotificaitonOnForeground " + show);
    }

    public void setNotificationPlaySound(int mode) {
        Log.d(TAG, "setNotificationPlaySound " + mode);
    }

    public void setNotificationPlayLights(int mode) {
        Log.d(TAG, "setNotificationPlayLights " + mode);
    }

    public void setNotificationPlayVibrate(int mode) {
        Log.d(TAG, "setNotificationPlayVibrate " + mode);
    }

    public int getNoDisturbStartHour() {
        return NO_DISTURB_START_HOUR;
    }

    public void setDebugMode(boolean debug) {
        Log.d(TAG, "setDebugMode " + debug);
    }

    /** Answers the callback on the main thread, after register has returned. */
    public void register(final IUmengRegisterCallback callback) {
        Log.d(TAG, "register");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(deviceToken);
            }
        });
    }

    public void onAppStart() {
        Log.d(TAG, "onAppStart");
    }

    public void addExclusiveAlias(String alias, String type, UTrack.ICallBack callback) {
        Log.d(TAG, "addExclusiveAlias " + type + "=" + alias);
        callback.onMessage(true, "");
    }

    public void removeAlias(String alias, String type, UTrack.ICallBack callback) {
        Log.d(TAG, "removeAlias " + type + "=" + alias);
        callback.onMessage(true, "");
    }
}
