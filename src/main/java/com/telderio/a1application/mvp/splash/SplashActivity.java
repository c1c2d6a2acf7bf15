/*
 * Runs the launch screen that routes to the guide or the main screen. onCreate closes at once when
 * the activity is not the task root; otherwise it stores device and app info in AppTray and posts
 * message 11 with a 500 ms delay. Handling that message picks the guide when "isGuide" is false or
 * cached guide items exist, and the main screen otherwise. It then fetches the guide image list on
 * an io thread and, on the main thread, rewrites or deletes the local cache for the next launch.
 * onDestroy drops any pending message.
 */
package com.telderio.a1application.mvp.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.telderio.a1application.R;
import com.telderio.a1application.base.BaseActivity;
import com.telderio.a1application.mvp.guide.activity.GuidePageActivity;
import com.telderio.a1application.mvp.guide.vo.Database;
import com.telderio.a1application.mvp.guide.vo.Item;
import com.telderio.a1application.mvp.main.MainActivity;
import com.telderio.a1application.network.HttpClient;
import com.telderio.a1application.network.Optional;
import com.telderio.a1application.network.service.IntroducePageServer;
import com.telderio.a1application.utils.AppInfoUtil;
import com.telderio.a1application.utils.AppTray;
import com.telderio.a1application.utils.X;
import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎页
 */

public class SplashActivity extends BaseActivity {

  private static final String TAG = "SplashActivity";
  private final String mPageName = "欢迎页面";

  /**
   * Created during field initialization, so it is bound to the looper of the thread that
   * constructs the activity.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // 11 matches the what set in startMainActivity; other messages are ignored.
      if (msg.what == 11) {
        isStartGuidePager();
      }
    }
  };

  /**
   * 是否开启引导页
   */
  private void isStartGuidePager() {
    // A null result means no cached guide. With isGuide true and items null the main screen opens;
    // with isGuide true and items present, or with isGuide false, the guide opens.
    List<Item> items = Database.getInstance().readItems();
    boolean isGuide = AppTray.getSharedBoolean(this, "isGuide");
    if (!isGuide) {
      goGuidePage();
    } else {
      //有缓存的引导页时仍进入引导页
      if (items != null) {
        goGuidePage();
      } else {
        goMainHome();
      }
    }
    // Runs after startActivity and finish, so this download only refreshes the cache for the next
    // launch; routing has already used the old cache.
    getGuideCache();
  }

  private void getGuideCache() {
    X.d(TAG, "getGuideCache");
    HttpClient.shared().create(IntroducePageServer.class)
        .getImageLists("5")
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Optional<List<String>>>() {
          @Override
          public void onSubscribe(@NonNull Disposable d) {

          }

          @Override
          public void onNext(Optional<List<String>> imageLists) {
            // An absent Optional is handled like an empty list: the cached guide is deleted.
            if (imageLists.isPresent()) {
              List<String> stringList = imageLists.get();
              Logger.json(new Gson().toJson(stringList));
              List<Item> items = new ArrayList<>();
              if (stringList == null || stringList.size() == 0) {
                //服务器 没有上线引导页
                Database.getInstance().delete();
                X.d(TAG, "服务器，没有上线引导页");
              } else {
                // Each URL fills both description and imageUrl; three URLs give three items and
                // the log reports 3.
                for (int i = 0; i < stringList.size(); i++) {
                  Item item = new Item();
                  item.description = stringList.get(i);
                  item.imageUrl = stringList.get(i);
                  items.add(item);
                }
                Database.getInstance().writeItems(items);
                X.d(TAG, "缓存线上引导页成功 " + items.size() + "张");
              }
            } else {
              Database.getInstance().delete();
              X.d(TAG, "服务器，没有上线引导页");
            }
          }

          @Override
          public void onError(Throwable e) {
            // Errors are only logged, so the existing cache is left as it was.
            X.d(TAG, "缓存引导页出错");
          }

          @Override
          public void onComplete() {

          }
        });
  }


  private void goGuidePage() {
    Intent intent = new Intent(this, GuidePageActivity.class);
    startActivity(intent);
    finish();
  }

  private void goMainHome() {
    Intent intent = new Intent(this, MainActivity.class);
    startActivity(intent);
    finish();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Launched into an existing task, the splash closes without posting the routing message.
    if (!isTaskRoot()) {
      finish();
    } else {
      translucentStatusBar();
      // Stores the device info and posts the delayed routing message before the layout is set.
      intiParams();
      setContentView(R.layout.splash_activity);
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

  @Override
  protected void onDestroy() {
    // Leaving before the routing message runs cancels it.
    handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  /**
   * 开启延时消息，跳转到引导页或MainActivity
   */
  private void startMainActivity() {
    Message message = new Message();
    message.what = 11;
    // Routing waits 500 ms after onCreate.
    handler.sendMessageDelayed(message, 500);
  }

  /**
   * 初始化信息
   */
  public void initMsg() {
    String szSDKVersion = AppInfoUtil.getSDKVersion();
    String szModel = AppInfoUtil.getPhoneModel();
    String szVersionName = AppInfoUtil.getVersionName();
    int nVersionCode = Integer.valueOf(AppInfoUtil.getVersionCode());
    AppTray.putSharedInt(this, "versionCode", nVersionCode);
    AppTray.putSharedString(this, "version", szSDKVersion);
    AppTray.putSharedString(this, "appVersion", szVersionName);
    AppTray.putSharedString(this, "model", szModel);
    // Fixed platform tag saved next to the collected version and model values.
    AppTray.putSharedString(this, "source", "ANDROID");
  }

  /**
   * 初始化参数
   */
  private void intiParams() {
    initMsg();
    startMainActivity();
  }
}
