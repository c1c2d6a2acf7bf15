/*
 * Binds CityListActivity's views once its layout is inflated. The constructor looks up each
 * required view under source and stores it in the target's fields. It also gives the seven
 * clickable rows debounced listeners, each of which forwards the tapped view to target.onClick.
 * unbind reverses all of this and works only once, because it clears target at the end.
 */
package com.telderio.a1application.mvp.citylist;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telderio.a1application.R;

public class CityListActivity_ViewBinding<T extends CityListActivity> implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null means the binding has already been
   * released.
   */
  protected T target;

  /**
   * These row views are kept apart from the target's fields because unbind nulls those fields
   * first and still needs the views to detach their listeners.
   */
  private View rlArrowView;

  private View rlCurrentView;

  private View rlTaiyuanView;

  private View rlShuozhouView;

  private View rlDatongView;

  private View rlFourView;

  private View rlFiveView;

  @UiThread
  public CityListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing under source; the description string names
    // the field and method in that error message.
    view = Utils.findRequiredView(source, R.id.rl_arrow, "field 'rl_Arrow' and method 'onClick'");
    // castView checks that the found view is a RelativeLayout and reports the same field
    // description if it is not.
    target.rl_Arrow = Utils.castView(view, R.id.rl_arrow, "field 'rl_Arrow'", RelativeLayout.class);
    rlArrowView = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a fast double tap on a row is
    // not handled twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All rows share one handler, and the activity tells them apart by the view passed in.
        target.onClick(p0);
      }
    });
    // findRequiredViewAsType does the lookup and the cast in one call, for views that need no
    // listener.
    target.tv_FinishCity = Utils.findRequiredViewAsType(source, R.id.tv_finish_city, "field 'tv_FinishCity'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_taiyuan, "field 'rl_Taiyuan' and method 'onClick'");
    target.rl_Taiyuan = Utils.castView(view, R.id.rl_taiyuan, "field 'rl_Taiyuan'", RelativeLayout.class);
    rlTaiyuanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_shuozhou, "field 'rl_Shuozhou' and method 'onClick'");
    target.rl_Shuozhou = Utils.castView(view, R.id.rl_shuozhou, "field 'rl_Shuozhou'", RelativeLayout.class);
    rlShuozhouView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_datong, "field 'rl_Datong' and method 'onClick'");
    target.rl_Datong = Utils.castView(view, R.id.rl_datong, "field 'rl_Datong'", RelativeLayout.class);
    rlDatongView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_current, "field 'rl_Current' and method 'onClick'");
    target.rl_Current = Utils.castView(view, R.id.rl_current, "field 'rl_Current'", RelativeLayout.class);
    rlCurrentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Plain views are stored without listeners. A missing id throws here when binding, not later
    // when the activity uses the field.
    target.tv_Current = Utils.findRequiredViewAsType(source, R.id.tv_current, "field 'tv_Current'", TextView.class);
    target.tv_location = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tv_location'", TextView.class);
    target.tvOne = Utils.findRequiredViewAsType(source, R.id.tv_one, "field 'tvOne'", TextView.class);
    target.tvTwo = Utils.findRequiredViewAsType(source, R.id.tv_two, "field 'tvTwo'", TextView.class);
    target.tvThree = Utils.findRequiredViewAsType(source, R.id.tv_three, "field 'tvThree'", TextView.class);
    target.tvFour = Utils.findRequiredViewAsType(source, R.id.tv_four, "field 'tvFour'", TextView.class);
    target.tvCityMsg = Utils.findRequiredViewAsType(source, R.id.tv_city_msg, "field 'tvCityMsg'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_four, "field 'rlFour' and method 'onClick'");
    target.rlFour = Utils.castView(view, R.id.rl_four, "field 'rlFour'", RelativeLayout.class);
    rlFourView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The five line views are cast to ImageView, so changing one of them to another view type in
    // the layout makes this constructor throw.
    target.vCityLine = Utils.findRequiredViewAsType(source, R.id.v_city_line, "field 'vCityLine'", ImageView.class);
    target.vCityLine2 = Utils.findRequiredViewAsType(source, R.id.v_city_line2, "field 'vCityLine2'", ImageView.class);
    target.vCityLine3 = Utils.findRequiredViewAsType(source, R.id.v_city_line3, "field 'vCityLine3'", ImageView.class);
    target.vCityLine4 = Utils.findRequiredViewAsType(source, R.id.v_city_line4, "field 'vCityLine4'", ImageView.class);
    target.vCityLine5 = Utils.findRequiredViewAsType(source, R.id.v_city_line5, "field 'vCityLine5'", ImageView.class);
    target.tv_five = Utils.findRequiredViewAsType(source, R.id.tv_five, "field 'tv_five'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_five, "field 'rl_five' and method 'onClick'");
    target.rl_five = Utils.castView(view, R.id.rl_five, "field 'rl_five'", RelativeLayout.class);
    rlFiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * CallSuper means an override must call this method so that the fields and listeners below are
   * still released.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Rejects a second unbind, because the first one ends by setting target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the target's fields releases the activity's view references, and any later use of
    // them fails fast instead of touching detached views.
    target.rl_Arrow = null;
    target.tv_FinishCity = null;
    target.rl_Taiyuan = null;
    target.rl_Shuozhou = null;
    target.rl_Datong = null;
    target.rl_Current = null;
    target.tv_Current = null;
    target.tv_location = null;
    target.tvOne = null;
    target.tvTwo = null;
    target.tvThree = null;
    target.tvFour = null;
    target.tvCityMsg = null;
    target.rlFour = null;
    target.vCityLine = null;
    target.vCityLine2 = null;
    target.vCityLine3 = null;
    target.vCityLine4 = null;
    target.vCityLine5 = null;
    target.tv_five = null;
    target.rl_five = null;

    // Listeners are removed through the saved views because the matching target fields were nulled
    // above. Removing them also drops each anonymous listener's reference to target.
    rlArrowView.setOnClickListener(null);
    rlArrowView = null;
    rlCurrentView.setOnClickListener(null);
    rlCurrentView = null;
    rlTaiyuanView.setOnClickListener(null);
    rlTaiyuanView = null;
    rlShuozhouView.setOnClickListener(null);
    rlShuozhouView = null;
    rlDatongView.setOnClickListener(null);
    rlDatongView = null;
    rlFourView.setOnClickListener(null);
    rlFourView = null;
    rlFiveView.setOnClickListener(null);
    rlFiveView = null;

    // Cleared last so the guard above rejects any further call.
    this.target = null;
  }
}
