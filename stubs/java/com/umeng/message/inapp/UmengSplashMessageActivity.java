package com.umeng.message.inapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Umeng's splash in-app message screen (a push service): there is never a splash
 * message, so unless onCustomPretreatment() takes over (returns true) it opens the activity set by
 * InAppMessageManager.setMainActivityPath and finishes.
 */
public class UmengSplashMessageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (onCustomPretreatment()) {
            return;
        }
        String path = InAppMessageManager.getInstance(this).getMainActivityPath();
        if (path != null) {
            startActivity(new Intent().setClassName(this, path));
        }
        finish();
    }

    /** Returns true when the subclass handles the start itself. */
    public boolean onCustomPretreatment() {
        return false;
    }
}
