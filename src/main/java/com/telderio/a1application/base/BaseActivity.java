/*
 * Common base for the app's activities: each onCreate that reaches here notifies the push manager,
 * and subclasses can opt in to a translucent status bar.
 */
package com.telderio.a1application.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.telderio.a1application.mvp.push.PushManager;

/**
 * 所有页面的基类
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so a subclass that calls super first has notified the push
        // manager before it sets its own content.
        PushManager.getManager(this).onActivityCreate();
    }

    /**
     * 沉浸式状态栏：内容延伸到半透明的状态栏下
     */
    public void translucentStatusBar() {
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so on older devices this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 释放页面持有的资源（如 WebView），由子类在 onDestroy 中调用
     */
    public void destroy() {
    }
}
