/*
 * Builds a dialog with no title from the dialog_progress layout. The transparent window background
 * means only the layout's own drawing shows, without the default dialog frame around it.
 */
package com.telderio.a1application.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.telderio.a1application.R;

/**
 * 网络请求时显示的转圈等待框。
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
