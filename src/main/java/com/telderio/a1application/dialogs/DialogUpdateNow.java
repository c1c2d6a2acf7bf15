/*
 * Forced update dialog with a single confirm button. It shows a title and version text set before
 * display and reports the tap to a listener. When restored from saved state, it clears the showing
 * flag in UpgradeDialogWorker after its base class has closed it. Each time it resumes, it shows
 * its underlying Dialog again.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.telderio.a1application.R;
import com.telderio.a1application.bussiness.upgrade.UpgradeDialogWorker;
import com.telderio.a1application.widget.AutoSplitTextView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DialogUpdateNow extends BaseDialogFragment {
    /**
     * Must be set before the confirm button is tapped, since the click lambda calls it directly.
     */
    private OnclickButtonlistener onclickButtonlistener;
    private String version;
    private String stringTitle;

    public void setTile(String tile) {
        this.tile = tile;
    }

    private String tile;

    public void setNewVersion(String version) {
        this.version = version;
    }

    public void setNewTitle(String title) {
        this.stringTitle = title;
    }

    public interface OnclickButtonlistener {
        void comfirm(DialogFragment dialog);

    }

    public void setButtonclicklistener(OnclickButtonlistener onclickButtonlistener) {
        this.onclickButtonlistener = onclickButtonlistener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // For a restored instance, super.onCreate has already dismissed the dialog by the time the
        // flag is reset below.
        super.onCreate(savedInstanceState);
        // A restored dialog has closed itself without confirm, so the next force dialog may show.
        if (savedInstanceState != null) {
            UpgradeDialogWorker.setShowing(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alert_dialog_update_later, container);
        TextView title = view.findViewById(R.id.title);
        AutoSplitTextView tv_update_text = view.findViewById(R.id.tv_update_text);
        // Only null is checked, so an empty title string clears the layout's default title. The
        // version text below keeps its default when empty.
        if (tile != null) {
            title.setText(tile);
        }
//        如果 version不为空  就显示版本更新的信息
        if (!TextUtils.isEmpty(version)) {
            tv_update_text.setText(version);
        }
        TextView btn_comfirm = view.findViewById(R.id.iv_btn_upadte_must);
        // The listener receives this dialog and decides whether to close it. The button itself
        // does not dismiss anything.
        btn_comfirm.setOnClickListener(v -> onclickButtonlistener.comfirm(this));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("RoundedImageView", "onPause: ");
    }

    @Override
    public void onResume() {
        // The underlying Dialog is shown before super.onResume, so its window is made visible
        // again each time the fragment resumes.
        getDialog().show();
        super.onResume();
    }


}
