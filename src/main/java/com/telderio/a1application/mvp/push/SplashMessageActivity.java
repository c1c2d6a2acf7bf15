/*
 * Configures the in-app message manager, turning debug off and setting the main activity path,
 * then returns the library's own pretreatment result unchanged.
 */
package com.telderio.a1application.mvp.push;

import com.umeng.message.inapp.InAppMessageManager;
import com.umeng.message.inapp.UmengSplashMessageActivity;

public class SplashMessageActivity extends UmengSplashMessageActivity {

  @Override
  public boolean onCustomPretreatment() {
    //获取应用内消息管理实例
    InAppMessageManager mInAppMessageManager = InAppMessageManager.getInstance(this);
    //设置是否开启应用内消息的debug模式
    mInAppMessageManager.setInAppMsgDebugMode(false);
    //设置应用内消息在主页面展示的Activity路径
    mInAppMessageManager.setMainActivityPath("com.telderio.a1application.mvp.main.MainActivity");
    // Settings are applied before the base pretreatment runs.
    return super.onCustomPretreatment();
  }
}
