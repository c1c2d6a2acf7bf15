/*
 * Connects a PersonFragment's views to its fields and sends clicks on seven of them to its single
 * onClick(View), which has to tell them apart by the view it receives. The constructor looks up
 * every view under source by id and sets nine fields on the target. For each clickable view it
 * also keeps the view in a private field, so that unbind() can later detach the listener. unbind()
 * must run once, on the UI thread, and leaves the target's bound fields null. A second call
 * throws.
 */
package com.telderio.a1application.mvp.mine.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telderio.a1application.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class PersonFragment_ViewBinding<T extends PersonFragment> implements Unbinder {
  /**
   * Null once unbind() has run; unbind() checks it to refuse a second call.
   */
  protected T target;

  /**
   * Each private View field holds a clicked view only so unbind() can detach its listener later.
   */
  private View rlProfileView;

  private View btnLoginView;

  private View rlHouseLocationOntouchView;

  private View rlSuggestView;

  private View rlAboutView;

  private View btnLogoutView;

  private View rlVersionView;

  /**
   * Must run after the target's layout has been inflated into source, because every lookup is
   * required: a missing id or a view of another class throws rather than leaving a field null.
   */
  @UiThread
  public PersonFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The view is first found untyped so it can both be cast into the target field and given a
    // listener; the description string only feeds the exception message.
    view = Utils.findRequiredView(source, R.id.btn_logout, "field 'btnLogout' and method 'onClick'");
    target.btnLogout = Utils.castView(view, R.id.btn_logout, "field 'btnLogout'", Button.class);
    btnLogoutView = view;
    // Every listener forwards to the same target.onClick with the clicked view. The debouncing
    // base class drops a click on any debounced view that arrives before the main thread has run
    // the re-enable it posted after the previous click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views bound only as fields get no listener and no private reference; unbind() just nulls the
    // target field.
    target.iv_Profile = Utils.findRequiredViewAsType(source, R.id.iv_profile_roud, "field 'iv_Profile'", RoundedImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_profile, "field 'rl_profile' and method 'onClick'");
    target.rl_profile = Utils.castView(view, R.id.rl_profile, "field 'rl_profile'", RelativeLayout.class);
    rlProfileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_PhoneNum = Utils.findRequiredViewAsType(source, R.id.tv_phonenum, "field 'tv_PhoneNum'", TextView.class);
    target.tv_houseNum = Utils.findRequiredViewAsType(source, R.id.tv_housenum, "field 'tv_houseNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btn_Login' and method 'onClick'");
    target.btn_Login = Utils.castView(view, R.id.btn_login, "field 'btn_Login'", Button.class);
    btnLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivSuggestTips = Utils.findRequiredViewAsType(source, R.id.iv_mine_suggest_tips, "field 'ivSuggestTips'", ImageView.class);
    target.tv_Version = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tv_Version'", TextView.class);
    target.tv_newVersion = Utils.findRequiredViewAsType(source, R.id.tv_newversion, "field 'tv_newVersion'", TextView.class);
    // This and the next three views are bound for clicks only: no target field is set, so the
    // private field is the only reference this object keeps.
    view = Utils.findRequiredView(source, R.id.rl_houseLocation_ontouch, "method 'onClick'");
    rlHouseLocationOntouchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_suggest, "method 'onClick'");
    rlSuggestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_about, "method 'onClick'");
    rlAboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_version, "method 'onClick'");
    rlVersionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * A subclass that overrides this must call it. It nulls every target field set above, removes
   * each listener and drops the held views, so the views no longer hold listeners that capture the
   * target.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The first call nulls target at its end, so a second call fails here; the local copy is the
    // reference used for the field clearing below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnLogout = null;
    target.iv_Profile = null;
    target.rl_profile = null;
    target.tv_PhoneNum = null;
    target.tv_houseNum = null;
    target.btn_Login = null;
    target.ivSuggestTips = null;
    target.tv_Version = null;
    target.tv_newVersion = null;

    // All seven clicked views lose their listener here, including the four that never had a target
    // field.
    rlProfileView.setOnClickListener(null);
    rlProfileView = null;
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
    rlHouseLocationOntouchView.setOnClickListener(null);
    rlHouseLocationOntouchView = null;
    rlSuggestView.setOnClickListener(null);
    rlSuggestView = null;
    rlAboutView.setOnClickListener(null);
    rlAboutView = null;
    btnLogoutView.setOnClickListener(null);
    btnLogoutView = null;
    rlVersionView.setOnClickListener(null);
    rlVersionView = null;

    // Set last, so that the check at the top reports the bindings as cleared only after everything
    // above has been done.
    this.target = null;
  }
}
