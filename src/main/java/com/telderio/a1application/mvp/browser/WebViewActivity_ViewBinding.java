/*
 * Connects WebViewActivity fields to views in a layout. The constructor finds each required view
 * by id in source, casts it to the field's type and stores it on the target. It also wires the
 * arrow view's click to target.onClick. unbind reverses this by nulling those fields and removing
 * the click listener, and it may run only once.
 */
package com.telderio.a1application.mvp.browser;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telderio.a1application.R;

import wendu.dsbridge.DWebView;

public class WebViewActivity_ViewBinding<T extends WebViewActivity> implements Unbinder {
  protected T target;

  private View rlArrowView;

  @UiThread
  public WebViewActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an exception naming the field when the id is missing from source, so
    // the layout must contain every id bound here.
    view = Utils.findRequiredView(source, R.id.rl_arrow, "field 'rl_Arrow' and method 'onClick'");
    target.rl_Arrow = Utils.castView(view, R.id.rl_arrow, "field 'rl_Arrow'", RelativeLayout.class);
    rlArrowView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap calls
    // target.onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick();
      }
    });
    target.web_Other = Utils.findRequiredViewAsType(source, R.id.web_other, "field 'web_Other'", DWebView.class);
    target.tv_web_title = Utils.findRequiredViewAsType(source, R.id.tv_web_title, "field 'tv_web_title'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pb_webview_home, "field 'progressBar'", ProgressBar.class);
    target.rl_web = Utils.findRequiredViewAsType(source, R.id.rl_web, "field 'rl_web'", RelativeLayout.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.rl_web_error, "field 'mErrorView'", RelativeLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws, so each binding must be unbound exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rl_Arrow = null;
    target.web_Other = null;
    target.tv_web_title = null;
    target.progressBar = null;
    target.rl_web = null;
    target.mErrorView = null;

    // The listener is removed from the stored view so that the view no longer refers to the target
    // after unbinding.
    rlArrowView.setOnClickListener(null);
    rlArrowView = null;

    this.target = null;
  }
}
