/*
 * Binds a SuggestionsActivity's message input, send button and message list into its fields, and
 * sends clicks on the send button and on rl_arrow to its onClick(View). Every lookup is required,
 * so a layout lacking one of these ids, or holding another widget class under one, throws at
 * construction. unbind() nulls the three fields, detaches both listeners and refuses a second
 * call.
 */
package com.telderio.a1application.mvp.suggest.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telderio.a1application.R;

public class SuggestionsActivity_ViewBinding<T extends SuggestionsActivity> implements Unbinder {
  protected T target;

  private View btnSendChatMsgView;

  private View rlArrowView;

  @UiThread
  public SuggestionsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Input and list are bound as fields only; findRequiredViewAsType finds and casts in one step
    // and gives them no listener.
    target.edit_ChatMsg = Utils.findRequiredViewAsType(source, R.id.edit_chatmsg, "field 'edit_ChatMsg'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_send_chat_msg, "field 'btn_SendChatMsg' and method 'onClick'");
    target.btn_SendChatMsg = Utils.castView(view, R.id.btn_send_chat_msg, "field 'btn_SendChatMsg'", Button.class);
    btnSendChatMsgView = view;
    // Clicks on send and on the arrow both reach the same onClick, debounced so a repeat before
    // the main thread re-enables clicks is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.lv_chat_msg, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.rl_arrow, "method 'onClick'");
    rlArrowView = view;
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
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Only the three target fields set above are cleared; the arrow view had no field.
    target.edit_ChatMsg = null;
    target.btn_SendChatMsg = null;
    target.mRecyclerView = null;

    btnSendChatMsgView.setOnClickListener(null);
    btnSendChatMsgView = null;
    rlArrowView.setOnClickListener(null);
    rlArrowView = null;

    this.target = null;
  }
}
