/*
 * Wires MainActivity's three tab groups, each an image, a text and a container, to their layout
 * ids when constructed, and releases them in unbind. The constructor fills the target's fields
 * from the source view. Call unbind once, after which the holder no longer refers to the activity.
 */
package com.telderio.a1application.mvp.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telderio.a1application.R;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MainActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing from source or the
    // view has another type.
    target.tabRbAImage = Utils.findRequiredViewAsType(source, R.id.tab_rb_a_image, "field 'tabRbAImage'", ImageView.class);
    target.tabRbAText = Utils.findRequiredViewAsType(source, R.id.tab_rb_a_text, "field 'tabRbAText'", TextView.class);
    target.tabRbA = Utils.findRequiredViewAsType(source, R.id.tab_rb_a, "field 'tabRbA'", RelativeLayout.class);
    target.tabRbBImage = Utils.findRequiredViewAsType(source, R.id.tab_rb_b_image, "field 'tabRbBImage'", ImageView.class);
    target.tabRbBText = Utils.findRequiredViewAsType(source, R.id.tab_rb_b_text, "field 'tabRbBText'", TextView.class);
    target.tabRbB = Utils.findRequiredViewAsType(source, R.id.tab_rb_b, "field 'tabRbB'", RelativeLayout.class);
    target.tabRbCImage = Utils.findRequiredViewAsType(source, R.id.tab_rb_c_image, "field 'tabRbCImage'", ImageView.class);
    target.tabRbCText = Utils.findRequiredViewAsType(source, R.id.tab_rb_c_text, "field 'tabRbCText'", TextView.class);
    target.tabRbC = Utils.findRequiredViewAsType(source, R.id.tab_rb_c, "field 'tabRbC'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields lets the views be collected while the activity object lives on.
    target.tabRbAImage = null;
    target.tabRbAText = null;
    target.tabRbA = null;
    target.tabRbBImage = null;
    target.tabRbBText = null;
    target.tabRbB = null;
    target.tabRbCImage = null;
    target.tabRbCText = null;
    target.tabRbC = null;

    this.target = null;
  }
}
