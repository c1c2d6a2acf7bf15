package com.taobao.accs;

import android.content.Context;

/**
 * Stand-in for the ACCS channel under Umeng push (a push service): only the application context,
 * set once PushAgent.getInstance has set up push.
 */
public class ACCSManager {
    public static Context mContext;

    private ACCSManager() {
    }
}
