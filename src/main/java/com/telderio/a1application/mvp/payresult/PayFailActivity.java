/*
 * Shows the payment-failed screen and turns its two taps into bus events before closing itself.
 * The back arrow posts a tab event with index 0. The pay-list button first sets the pay-list
 * cookie to the unpaid index, then posts a tab event with index 1, then a bean carrying result
 * code 1 with the refresh flag set. Analytics page timing starts in onResume and ends in onPause.
 */
package com.telderio.a1application.mvp.payresult;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telderio.a1application.R;
import com.telderio.a1application.base.BaseActivity;
import com.telderio.a1application.bussiness.cookieManager.CookieManager;
import com.telderio.a1application.model.bean.RxBusBean;
import com.telderio.a1application.rxbusevent.RxTabEvent;
import com.huju.library.rxbus.RxBus;
import com.umeng.analytics.MobclickAgent;

/**
 * 支付失败的activity
 */

public class PayFailActivity extends BaseActivity {
  /**
   * Label passed to both onPageStart and onPageEnd; the two calls must use the same string for the
   * page to be paired.
   */
  private final String mPageName = "支付失败的页面";


  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pay_fail);
    // Binding runs after setContentView, so the views named in @OnClick already exist.
    ButterKnife.bind(this);
    translucentStatusBar();
  }

  @OnClick({R.id.rl_arrow, R.id.tv_pay_to_paylist})
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.rl_arrow:
        RxBus.getInstance().send(new RxTabEvent(0));
        this.finish();
        break;
      case R.id.tv_pay_to_paylist:
        // UNPAY ("1") here matches result code 1 set below. The success page passes ALL ("0") and 0.
        CookieManager.getInstance().managerPayListCookie(this, CookieManager.PayListIndex.UNPAY);
        RxBusBean rxBusBean = new RxBusBean();
        rxBusBean.setResltCode(1);
        rxBusBean.setPayListflash(true);
        // The tab event goes out before the bean, so subscribers receive the tab switch first.
        RxBus.getInstance().send(new RxTabEvent(1));
        RxBus.getInstance().send(rxBusBean);
        this.finish();
        break;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onPageStart(mPageName);
    MobclickAgent.onResume(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd(mPageName);
    MobclickAgent.onPause(this);
  }
}
