/*
 * Keeps a process-wide stack of live activities in a lazily created singleton. The static methods
 * synchronize on the class, and top returns the most recently pushed activity still held, or null
 * when none remain.
 */
package com.telderio.a1application.base;

import android.app.Activity;
import android.support.annotation.Nullable;

import java.util.Stack;

public class ActivityManager {
    private Stack<Activity> activities = new Stack<>();

    private ActivityManager() { }

    public static ActivityManager getInstance() {
        return ActivityManagerHolder.INSTANCE;
    }

    public static synchronized void push(Activity activity) {
        getInstance().activities.push(activity);
    }

    public static synchronized void pop(Activity activity) {
        // Removes the activity wherever it sits in the stack, not only from the top.
        getInstance().activities.remove(activity);
    }

    @Nullable
    public static synchronized Activity top() {
        Stack<Activity> activities = getInstance().activities;
        return activities.isEmpty() ? null : activities.peek();
    }

    private static class ActivityManagerHolder {
        private static final ActivityManager INSTANCE = new ActivityManager();
    }
}
