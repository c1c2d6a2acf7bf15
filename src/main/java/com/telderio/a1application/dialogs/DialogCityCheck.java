/*
 * Dialog offering up to three city choices, one per button; a tap passes that button's position
 * and the dialog itself to a listener. The caller sets the names and the listener before showing.
 * onCreateView reads the names once to set button text and hide unused buttons.
 */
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
import android.widget.Button;

import com.telderio.a1application.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DialogCityCheck extends BaseDialogFragment {
    /**
     * Must be set before any button is tapped, since the click lambdas call it directly.
     */
    private OnclickButtonlistener onclickButtonlistener;
    private String cityNameOne;
    private String cityNameTwo;
    private String cityNameThree;

    public void setCityNameOne(String cityName) {
        this.cityNameOne = cityName;
    }

    public void setCityNameThree(String cityNameThree) {
        this.cityNameThree = cityNameThree;
    }

    public void setCityNameTwo(String cityNameTwo) {
        this.cityNameTwo = cityNameTwo;
    }

    public  interface OnclickButtonlistener
    {
        void btnCityOne(DialogFragment dialog);
        void btnCityTwo(DialogFragment dialog);
        void btnCityThree(DialogFragment dialog);
    }
    public void setButtonclicklistener(OnclickButtonlistener onclickButtonlistener) {
        this.onclickButtonlistener = onclickButtonlistener;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alert_city, container);
        Button btn_city_one = view.findViewById(R.id.btn_city_one);
        Button btn_city_two = view.findViewById(R.id.btn_city_two);
        Button btn_city_three = view.findViewById(R.id.btn_city_three);
        // Which branch runs depends on which names are set. With only the first name, buttons two
        // and three are hidden. With two names, button three is hidden. When no names are set, no
        // branch runs and all three buttons keep the layout's own text.
        if(cityNameOne!=null&&cityNameTwo==null){
            btn_city_one.setText(cityNameOne);
            btn_city_two.setVisibility(View.GONE);
            btn_city_three.setVisibility(View.GONE);
        }else if(cityNameThree==null&&cityNameTwo!=null){
            btn_city_one.setText(cityNameOne);
            btn_city_two.setText(cityNameTwo);
            btn_city_three.setVisibility(View.GONE);
        }else if(cityNameThree!=null){
            btn_city_one.setText(cityNameOne);
            btn_city_two.setText(cityNameTwo);
            btn_city_three.setText(cityNameThree);
        }
        // Each button reports its position, not its text, so the listener must map btnCityOne,
        // btnCityTwo or btnCityThree back to the names it supplied.
        btn_city_one.setOnClickListener(v -> onclickButtonlistener.btnCityOne(this));

        btn_city_two.setOnClickListener(v -> onclickButtonlistener.btnCityTwo(this));

        btn_city_three.setOnClickListener(v -> onclickButtonlistener.btnCityThree(this));

        // Removing the title bar and making the window background transparent leaves the inflated
        // layout to draw the dialog's whole look.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

}
