/*
 * Two-button prompt dialog fragment. Callers set the title, an optional confirm label and a click
 * listener before showing it, and onCreateView copies those fields into the dialog_confirm layout.
 * Each button hands this fragment to the listener instead of closing the dialog itself. Subclasses
 * reuse the same view building and listener wiring.
 */
package com.telderio.a1application.dialogs;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.telderio.a1application.R;

/**
 * 取消与确定两个按钮的提示（如网页要求拨打电话），确定按钮的文字可以设置。
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DialogCallPhone extends BaseDialogFragment {
    private OnclickButtonlistener onclickButtonlistener;

    /**
     * This is the prompt text. It is read only when the view is built, so changing it while the
     * dialog is open has no visible effect.
     */
    private String tile;

    public void setTile(String tile) {
        this.tile = tile;
    }

    private String buttonName;

    /**
     * 确定按钮的文字；为空时保留布局中的文字。
     */
    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public interface OnclickButtonlistener {
        void cancel(DialogFragment dialog);

        void confirm(DialogFragment dialog);
    }

    public void setButtonclicklistener(OnclickButtonlistener onclickButtonlistener) {
        this.onclickButtonlistener = onclickButtonlistener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirm, container);
        TextView title = view.findViewById(R.id.title);
        TextView btn_cancel = view.findViewById(R.id.tv_btn_cancel);
        TextView btn_confirm = view.findViewById(R.id.tv_btn_confirm);
        title.setText(tile);
        if (!TextUtils.isEmpty(buttonName)) {
            btn_confirm.setText(buttonName);
        }
        // 监听须在显示前设置；关闭与否由监听决定
        btn_cancel.setOnClickListener(v -> onclickButtonlistener.cancel(this));
        btn_confirm.setOnClickListener(v -> onclickButtonlistener.confirm(this));

        // The no-title feature and the transparent background apply to the Dialog that
        // DialogFragment created, so only the layout's own background is visible.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }
}
