/*
 * Reuses the parent's view and button wiring, then overwrites the title and the confirm label with
 * fixed string resources. Values passed to setTile or setButtonName therefore never show.
 */
package com.telderio.a1application.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telderio.a1application.R;

/**
 * 账号在其他设备登录或登录过期后提示重新登录，取消与登录两个按钮。
 */
public class DialogOnlyLogin extends DialogCallPhone {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The parent has already attached both button listeners; only the texts are replaced here.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.only_login);
        ((TextView) view.findViewById(R.id.tv_btn_confirm)).setText(R.string.login);
        return view;
    }
}
