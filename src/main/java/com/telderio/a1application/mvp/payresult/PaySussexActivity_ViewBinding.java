/*
 * Wires the two clickable views of a PaySussexActivity, rl_arrow and tv_pay_to_paylist, which are
 * the same ids the pay-failure binding uses, to its onClick(View), which tells them apart by the
 * view passed in. No target fields are set. The private fields only let unbind() detach the
 * listeners, and a missing id throws on construction.
 */
package com.telderio.a1application.mvp.payresult;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telderio.a1application.R;

public class PaySussexActivity_ViewBinding<T extends PaySussexActivity> implements Unbinder {
  protected T target;

  private View rlArrowView;

  private View tvPayToPaylistView;

  @UiThread
  public PaySussexActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rl_arrow, "method 'onClick'");
    rlArrowView = view;
    // Debounced, so a repeated click before the main thread re-enables clicks never reaches
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_pay_to_paylist, "method 'onClick'");
    tvPayToPaylistView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Refuses a second call, because target is nulled at the end of the first.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");

    rlArrowView.setOnClickListener(null);
    rlArrowView = null;
    tvPayToPaylistView.setOnClickListener(null);
    tvPayToPaylistView = null;

    this.target = null;
  }
}
