/*
 * Download progress dialog with an animated image and a percentage label. onCreateView finds both
 * views and loads the animation. onStart starts the animation and onStop clears it. setProgress
 * turns an int into label text, so 42 becomes "42%".
 */
package com.telderio.a1application.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.telderio.a1application.R;

public class DownProgressDialog extends BaseDialogFragment {

    private ImageView progressImg;
    private TextView progress_text;
    private Animation animation;

    public void setProgress_text(String progress) {
        // Calls made before onCreateView has found the label are dropped rather than stored. The
        // first value shown is therefore the first one set after the view exists.
        if (progress_text != null)
            progress_text.setText(progress);
    }

    public void setProgress(int progress) {
        setProgress_text(progress + "%");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.progress_down_dialog, container);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressImg = view.findViewById(R.id.refreshing_drawable_img);
        progress_text = view.findViewById(R.id.tv_progress_text);
        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_ani);
        animation.setFillAfter(true);
        //  //在结束后，停留在结束位置
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onStart() {
        super.onStart();
        // animation stays null until onCreateView runs, so this check avoids starting it on an
        // image that was never found.
        if (animation != null) {
            progressImg.startAnimation(animation);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        //        //停止播放动画
        progressImg.clearAnimation();
    }

}
