/*
 * Fills and clears the three view fields of PayListFragment: the constructor looks each up by id
 * in the inflated view and casts it to its field's type, and unbind nulls them and drops the
 * target.
 */
package com.telderio.a1application.mvp.paylist.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telderio.a1application.R;

import wendu.dsbridge.DWebView;

public class PayListFragment_ViewBinding<T extends PayListFragment> implements Unbinder {
  protected T target;

  @UiThread
  public PayListFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails if the id is absent or the view has another type; the quoted text names
    // the field in that error.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.bwv_home, "field 'mWebView'", DWebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pb_webview_home, "field 'progressBar'", ProgressBar.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.rl_web_error, "field 'mErrorView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mWebView = null;
    target.progressBar = null;
    target.mErrorView = null;

    this.target = null;
  }
}
