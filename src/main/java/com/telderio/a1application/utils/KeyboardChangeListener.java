/*
 * Detects the soft keyboard by measuring the window's visible frame on every global layout of the
 * activity's decor view. Only changes between shown and hidden are reported, to one optional
 * listener. The listener registers itself with the decor view's tree observer in the constructor,
 * so it starts working as soon as it is built.
 */
package com.telderio.a1application.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 根据窗口可见区域的变化判断软键盘的弹起与收起
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyBoardListener {
        /**
         * @param isShow         键盘是否弹起
         * @param keyboardHeight 键盘高度，收起时为 0
         */
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    private final View decorView;
    private KeyBoardListener keyBoardListener;
    private boolean isShow;

    public KeyboardChangeListener(Activity activity) {
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyBoardListener(KeyBoardListener keyBoardListener) {
        this.keyBoardListener = keyBoardListener;
    }

    @Override
    public void onGlobalLayout() {
        Rect frame = new Rect();
        decorView.getWindowVisibleDisplayFrame(frame);
        int screenHeight = decorView.getRootView().getHeight();
        // Height of the root view below the visible frame. For example, 1920 tall with
        // frame.bottom at 1100 gives 820, which is above 1920 / 4 = 480, so the keyboard counts as
        // shown with a height of 820.
        int hiddenHeight = screenHeight - frame.bottom;
        // 被遮住的高度超过屏幕的 1/4 时认为键盘弹起，少量遮挡是导航栏
        boolean show = hiddenHeight > screenHeight / 4;
        // Only a change is reported, so repeated layouts with the keyboard up fire nothing. isShow
        // starts false, so an early layout without a keyboard reports nothing either.
        if (show != isShow) {
            isShow = show;
            if (keyBoardListener != null) {
                keyBoardListener.onKeyboardChange(show, show ? hiddenHeight : 0);
            }
        }
    }
}
