package com.telderio.a1application.dialogs;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.telderio.a1application.R;

/**
 * 询问是否确定（退出账户、放弃交易），取消与确定两个按钮。
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DialogPayCashier extends BaseDialogFragment {
    private OnclickButtonlistener onclickButtonlistener;

    private String tile;

    public void setTile(String tile) {
        this.tile = tile;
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
        // 监听须在显示前设置；关闭与否由监听决定
        btn_cancel.setOnClickListener(v -> onclickButtonlistener.cancel(this));
        btn_confirm.setOnClickListener(v -> onclickButtonlistener.confirm(this));

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }
}
