/*
 * Update prompt with a title, update text and two buttons, confirm and later. Each button forwards
 * to a listener together with the dialog. The setters store text before the dialog is shown, and
 * onCreateView applies it, keeping the layout's defaults for values that are not set.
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
import com.telderio.a1application.widget.AutoSplitTextView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DialogUpdate extends BaseDialogFragment {
    /**
     * Must be set before either button is tapped, since both click lambdas call it directly.
     */
    private OnclickButtonListener onclickButtonlistener;
    private String mVersion;

    public void setTile(String tile) {
        this.tile = tile;
    }

    /**
     * Backs setTile. When it is null, the layout's own title stays.
     */
    private String tile;

    public void setNewVersionTip(String ver) {
        this.mVersion = ver;
    }

    public interface OnclickButtonListener {
        void confirm(DialogFragment dialog);

        void cancel(DialogFragment dialog);

    }

    public void setButtonClickListener(OnclickButtonListener onclickButtonlistener) {
        this.onclickButtonlistener = onclickButtonlistener;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alert_dialog_update_must, container);
        TextView title = view.findViewById(R.id.title);
        TextView btn_confirm = view.findViewById(R.id.iv_btn_upadte_must);
        AutoSplitTextView tv_update_text = view.findViewById(R.id.tv_update_text);
        // The title is checked only for null, so an empty string clears it. mVersion, by contrast,
        // is skipped when empty because it is tested with TextUtils.isEmpty.
        if (tile != null) {
            title.setText(tile);
        }
//        如果 mVersion不为空  就显示版本更新的信息
        if (!TextUtils.isEmpty(mVersion)) {
            tv_update_text.setText(mVersion);
        }

        // Neither button closes the dialog here. Closing is left to the listener, which receives
        // this dialog.
        btn_confirm.setOnClickListener(v -> {

            onclickButtonlistener.confirm(this);
        });
        TextView btn_cancel = view.findViewById(R.id.tv_btn_updateLater);

        btn_cancel.setOnClickListener(v -> {

            onclickButtonlistener.cancel(this);
        });

        // Removing the title bar and using a transparent background lets the layout supply the
        // dialog's full appearance.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }
}
