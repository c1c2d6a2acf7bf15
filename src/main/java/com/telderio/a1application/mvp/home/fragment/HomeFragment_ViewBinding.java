/*
 * Binds HomeFragment's city row, web container, city label, web view, progress bar and error view
 * from the inflated source view. The city row gets a debounced click that calls target.onClick()
 * with no arguments. unbind clears these fields and the listener, and throws if it is called
 * again.
 */
package com.telderio.a1application.mvp.home.fragment;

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

public class HomeFragment_ViewBinding<T extends HomeFragment> implements Unbinder {
  protected T target;

  /**
   * Saved so that unbind can remove the listener after target.rl_City has been nulled.
   */
  private View rlCityView;

  @UiThread
  public HomeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rl_city, "field 'rl_City' and method 'onClick'");
    target.rl_City = Utils.castView(view, R.id.rl_city, "field 'rl_City'", RelativeLayout.class);
    rlCityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.rl_web = Utils.findRequiredViewAsType(source, R.id.rl_web, "field 'rl_web'", RelativeLayout.class);
    target.tv_city = Utils.findRequiredViewAsType(source, R.id.tv_city, "field 'tv_city'", TextView.class);
    // The view with id bwv_home must be a DWebView, or the cast fails when binding.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.bwv_home, "field 'mWebView'", DWebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pb_webview_home, "field 'progressBar'", ProgressBar.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.rl_web_error, "field 'mErrorView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one sets target to null at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rl_City = null;
    target.rl_web = null;
    target.tv_city = null;
    target.mWebView = null;
    target.progressBar = null;
    target.mErrorView = null;

    // Removing the listener drops its reference to the fragment, which it holds through target.
    rlCityView.setOnClickListener(null);
    rlCityView = null;

    this.target = null;
  }
}
