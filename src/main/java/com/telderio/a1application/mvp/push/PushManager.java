/*
 * Wraps the push agent in a lazily built singleton. The constructor takes the application context,
 * shows notifications while the app is in the foreground, passes 0 for sound, lights and
 * vibration, and turns debug off. getManager overwrites the shared context on every call.
 * register, onActivityCreate and the alias methods fetch the agent with that last-set context. A
 * successful registration adds the current user's alias through UserManager. showCardMessage shows
 * the home in-app card at most once per process, using a static flag checked under the class lock.
 */
package com.telderio.a1application.mvp.push;

import android.app.Activity;
import android.content.Context;

import com.telderio.a1application.application.HJApplication;
import com.telderio.a1application.user.UserManager;
import com.orhanobut.logger.Logger;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.inapp.IUmengInAppMsgCloseCallback;
import com.umeng.message.inapp.InAppMessageManager;

public class PushManager {

  /**
   * Location key that showCardMessage passes when it shows the home card.
   */
  interface PushCardMessageLocation {
    String home = "com.telderio.card.home";
  }

  private static final String TAG = "PushManager";

  /**
   * Set to true on the first showCardMessage call and never cleared, so every later call does
   * nothing.
   */
  private static boolean showedMessage = false;

  private Context context;
  /**
   * The instance is created by class initialization, on the first getManager call rather than when
   * PushManager loads.
   */
  private static class PushManagerHolder {
    private static final PushManager INSTANCE = new PushManager();
  }
  private PushManager() {
    Context context = HJApplication.getContext();
    PushAgent mPushAgent = PushAgent.getInstance(context);
    mPushAgent.setNotificaitonOnForeground(true); // 应用在前台时是否显示通知
    mPushAgent.setNotificationPlaySound(0);     // 控制通知接收时是否响铃
    mPushAgent.setNotificationPlayLights(0);    // 控制通知接收时是否闪灯
    mPushAgent.setNotificationPlayVibrate(0);   // 控制通知接收时是否震动
    mPushAgent.getNoDisturbStartHour();
    mPushAgent.setDebugMode(false);
  }

  /**
   * Replaces the singleton's context on each call without a null check, so callers share whichever
   * context was set last.
   */
  public static PushManager getManager(Context context) {
    PushManager manager = PushManagerHolder.INSTANCE;
    manager.context = context;
    return manager;
  }

  public void register() {
    PushAgent mPushAgent = PushAgent.getInstance(context);
    mPushAgent.register(new IUmengRegisterCallback() {
      @Override
      public void onSuccess(String deviceToken) {
        Logger.d(TAG, "push register success, token:" + deviceToken);
        // The context is read when the callback fires, not when register was called, so a later
        // getManager call changes which context is used here.
        UserManager userManager = UserManager.getManager(context);
        userManager.addAlias(userManager.getUser());
      }

      @Override
      public void onFailure(String s, String s1) {
        Logger.d(TAG, "push register failure." + s + "|" + s1);
      }
    });
  }

  public void onActivityCreate() {
    PushAgent mPushAgent = PushAgent.getInstance(context);
    mPushAgent.onAppStart();
  }

  public void addAlias(String alias, String aliasType) {
    // A null alias or type is a no-op.
    if (alias == null || aliasType == null) {
      return;
    }
    PushAgent mPushAgent = PushAgent.getInstance(context);
    mPushAgent.addExclusiveAlias(alias, aliasType, new UTrack.ICallBack(){
      @Override
      public void onMessage(boolean b, String s) {

      }
    });
  }

  public void removeAlias(String alias, String aliasType) {
    // A null alias or type is a no-op.
    if (alias == null || aliasType == null) {
      return;
    }
    PushAgent mPushAgent = PushAgent.getInstance(context);
    mPushAgent.removeAlias(alias, aliasType, new UTrack.ICallBack() {
      @Override
      public void onMessage(boolean b, String s) {
        Logger.d(TAG, "removeAlias");
      }
    });
  }

  public static void showCardMessage(Activity activity) {
    // Locking on the class object means that when two activities race, only one sees the flag
    // still false.
    synchronized (PushManager.class) {
      if (!showedMessage) {
        // The flag is set before the card is requested, so a show that fails is not retried.
        showedMessage = true;
        InAppMessageManager mInAppMessageManager = InAppMessageManager.getInstance(activity);
        //在指定页面手动弹出应用内消息
        mInAppMessageManager.showCardMessage(activity, PushCardMessageLocation.home, new IUmengInAppMsgCloseCallback() {
          @Override
          public void onColse() {
            Logger.d(TAG, "card message close");
          }
        });
      }
    }
  }
}
