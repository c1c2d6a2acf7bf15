/*
 * Static calls write one debug line and keep no state; onResume and onPause log the context's
 * class name.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng analytics (an analytics service; the served 8.0.0 lacks members the app calls):
 * each call is only logged.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public enum EScenarioType {
        E_UM_NORMAL
    }

    private MobclickAgent() {
    }

    public static void setScenarioType(Context context, EScenarioType type) {
        Log.d(TAG, "setScenarioType " + type);
    }

    public static void openActivityDurationTrack(boolean open) {
        Log.d(TAG, "openActivityDurationTrack " + open);
    }

    public static void onPageStart(String pageName) {
        Log.d(TAG, "onPageStart " + pageName);
    }

    public static void onPageEnd(String pageName) {
        Log.d(TAG, "onPageEnd " + pageName);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "onEvent " + eventId);
    }
}
