/*
 * Runs the home screen: a DWebView showing home.html from C.HTML_URL, a city label, an error
 * overlay and a progress bar. The webViewLoadStatus field becomes LOADING when initWebView starts
 * the load. The WebViewClient then sets it to ERROR on main-frame errors or SUCCESS when the page
 * finishes, and that value decides whether the overlay shows. mWebViewReload reads the same field,
 * and it runs on overlay taps, RxBus events, onResume and when the fragment is shown again. Script
 * calls through jsHomeApi open pages, show a forced-logout dialog or start login, gated by the
 * app-wide open-login flag that onResume and onHiddenChanged clear.
 */
package com.telderio.a1application.mvp.home.fragment;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telderio.a1application.R;
import com.telderio.a1application.application.HJApplication;
import com.telderio.a1application.base.BaseFragment;
import com.telderio.a1application.constants.C;
import com.telderio.a1application.dialogs.DialogOnlyLogin;
import com.telderio.a1application.model.bean.RxBusBean;
import com.telderio.a1application.mvp.browser.WebViewActivity;
import com.telderio.a1application.mvp.citylist.CityListActivity;
import com.telderio.a1application.mvp.login.activity.UserLoginActivity;
import com.telderio.a1application.mvp.push.PushManager;
import com.telderio.a1application.user.User;
import com.telderio.a1application.user.UserManager;
import com.telderio.a1application.utils.AppTray;
import com.telderio.a1application.utils.StringUtil;
import com.telderio.a1application.utils.X;
import com.huju.library.rxbus.RxBus;
import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

/**
 * A simple {@link Fragment} subclass.
 */
public class HomeFragment extends BaseFragment {

    private static final String TAG ="HomeFragment";
    @BindView(R.id.rl_city)
    RelativeLayout rl_City;
    @BindView(R.id.rl_web)
    RelativeLayout rl_web;
    @BindView(R.id.tv_city)
    TextView tv_city;
    @BindView(R.id.bwv_home)
    DWebView mWebView;
    @BindView(R.id.pb_webview_home)
    ProgressBar progressBar;

    /**
     * Request code used only by login(true); onActivityResult lets this code through even when no
     * user is stored.
     */
    private static final int HOURSE_REQUESR_CODE = 1001;
    /**
     * Request code of the city list; onActivityResult restores the label and shows the card
     * message for it.
     */
    private static final int CHECK_CITY_RECODE = 102;
    /**
     * Subscription created in registerEvent and passed to RxBus.unregister in onDestroy.
     */
    private Disposable rxBusBeanDisposable;
    private CompositeDisposable searchSubscription;

    /**
     * Page name for MobclickAgent; onPageStart and onPageEnd must get the same string so they pair
     * up.
     */
    private final String mPageName = "主页fragment";








    // h5 加载是否成功
    enum WebViewLoadStatus {
        INIT,           //初始化
        LOADING,        //加载中
        ERROR,          //错误
        SUCCESS         //成功
    }

    /**
     * Only SUCCESS and ERROR make mWebViewReload act; in INIT or LOADING a reload request is
     * dropped.
     */
    private @Nullable
    WebViewLoadStatus webViewLoadStatus = WebViewLoadStatus.INIT;   //h5加载的状态

    @BindView(R.id.rl_web_error)
    RelativeLayout mErrorView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Must run before any @BindView field is used, or those fields are still null.
        ButterKnife.bind(this, view);

        WebSettings settings = mWebView.getSettings();

        //初始化进度条
        Drawable pb_drawable = getResources().getDrawable(R.drawable.progress_bar_states);
        progressBar.setProgressDrawable(pb_drawable);


        //支持本地存储、支持本地数据
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        //支持UTF-8
        settings.setDefaultTextEncodingName("utf-8");
        //支持访问本地文件
        settings.setAllowFileAccess(true);

        settings.setUseWideViewPort(true);
        //使用默认缓存
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //优先显示概览模式
        settings.setLoadWithOverviewMode(true);
        //自适应屏幕
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        //JavaScript交互
        settings.setJavaScriptEnabled(true);
        //支持地理定位
        settings.setGeolocationEnabled(true);

        // Exposes the @JavascriptInterface methods of jsHomeApi to page script through dsbridge.
        mWebView.setJavascriptInterface(new jsHomeApi());

        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap during a load is ignored, so repeated taps cannot start overlapping
                // reloads.
                if(WebViewLoadStatus.LOADING == webViewLoadStatus) {
                    return;
                }
                Log.d(TAG, "onClick: mIsErrorPage");
                mWebViewReload();
            }
        });

        // A null stored "cityName" shows "未选择"; the same fallback is repeated in the RxBus handler
        // and onActivityResult.
        String cityName = AppTray.getSharedString(getActivity(), "cityName");
        if(cityName != null){
            tv_city.setText(cityName);

        }else {
            tv_city.setText("未选择");
        }
        // initWebView installs both clients before calling loadUrl, so the first load's callbacks
        // are received.
        initWebView();
        registerEvent();
        return view;
    }

    /**
     * On SUCCESS it calls a page-side handler named "reload" with no arguments instead of
     * reloading the document. On ERROR it reloads the whole WebView. In INIT or LOADING it does
     * nothing.
     */
    private void mWebViewReload(){
        if(WebViewLoadStatus.SUCCESS == webViewLoadStatus) {
            mWebView.callHandler("reload",null);
        }else if(WebViewLoadStatus.ERROR == webViewLoadStatus) {
            // Without resetting to LOADING the status would stay ERROR, and onPageFinished would
            // keep the overlay up after a good retry.
            webViewLoadStatus = WebViewLoadStatus.LOADING;
            mWebView.reload();
        }
    }

    /**
     * onPause and onResume return early while hidden, so show/hide transitions such as tab
     * switches do the page-start, page-end and WebView resume work here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden) {
            MobclickAgent.onPageEnd(mPageName);
            return;
        }
        // Clearing the open-login flag lets script open a page or start login again after
        // returning to this screen.
        HJApplication.getInstance().setOpenLogin(false);
        mWebView.onResume();
        mWebView.resumeTimers();
        mWebViewReload();
        MobclickAgent.onPageStart(mPageName);
    }

    /**
     * Events arrive on the main thread, so the handler can touch the views directly. The branches
     * are checked in a fixed order: location, then refresh, then first entry. A bean with several
     * flags takes only the first match, and the clear-cookies and login-success branches do
     * nothing.
     */
    private void registerEvent(){
        rxBusBeanDisposable = RxBus.getInstance()
                .toObservable(RxBusBean.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxBusBean>() {

                    @Override
                    public void accept(@NonNull RxBusBean rxBusBean) throws Exception {
                        //地理位置
                        if(rxBusBean.isLocation()){
                            // The location branch shows the stored city, while the first-entry
                            // branch below shows the city carried in the bean.
                            String cityName = AppTray.getSharedString(getActivity(), "cityName");
                            if(cityName != null){
                                tv_city.setText(cityName);

                            }else {
                                tv_city.setText("未选择");
                            }
                            mWebViewReload();
                            X.d(TAG,"通知HomeFragment选择了城市" + rxBusBean.getCityname());

                        //切换城市
                        }else  if(rxBusBean.isrefresh()){
                            mWebViewReload();

                            //用户进入首页
                        }else if(rxBusBean.isFirst()){
                            tv_city.setText(rxBusBean.getCityname());
                            mWebViewReload();
                            X.d(TAG,"通知HomeFragment选择了城市" + rxBusBean.getCityname());

                        }else{
                            //用户登录成功
                            if(rxBusBean.isClearCookies()){
                            }else if(rxBusBean.isLoginSuss()){

                            }
                        }
                    }
                });
    }


    /**
     * 初始化WebView
     */
    private void initWebView() {

        mWebView.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a main-frame failure marks ERROR, so a failed image or script inside a
                // loaded page does not bring up the overlay.
                if (request.isForMainFrame()) {
                    webViewLoadStatus = WebViewLoadStatus.ERROR;
                }
                X.d(TAG,"onReceivedError");
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                X.d(TAG,"onPageFinished");
                // A main-page failure reported by onReceivedError during this load keeps ERROR, so a
                // page that failed never counts as loaded. Only SUCCESS or a fresh
                // LOADING clears it.
                if(WebViewLoadStatus.ERROR != webViewLoadStatus) {
                    webViewLoadStatus = WebViewLoadStatus.SUCCESS;
                }
                // By this point the status is ERROR or SUCCESS, so the overlay is shown for ERROR
                // and hidden for SUCCESS.
                if(WebViewLoadStatus.ERROR == webViewLoadStatus) {
                    showErrorPage();
                }else if(WebViewLoadStatus.SUCCESS == webViewLoadStatus){
                    hideErrorPage();
                }
            }

        });


        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Below 100 it is shown again if hidden and then set, so
                // progress of 30 shows the bar at 30 and a later 100 hides it. Each new load
                // brings the bar back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }

                super.onProgressChanged(view, newProgress);
            }

        });
        mWebView.loadUrl(C.HTML_URL+"home.html");
        // loadUrl returns before loading, and the client callbacks run later on the main thread,
        // so LOADING is already set when they read it.
        webViewLoadStatus = WebViewLoadStatus.LOADING;
    }

    //登录
    public void login(boolean openWeb) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), UserLoginActivity.class);
        if (openWeb) {
            startActivityForResult(intent,HOURSE_REQUESR_CODE);
        } else {
            startActivity(intent);
        }
        getActivity().overridePendingTransition(R.anim.activity_translate_in, R.anim.no_anim);
    }

    //打开网页
    private void startWeb(String url) {
        Intent intent = new Intent();
        intent.putExtra("url",url);
        X.d(TAG,"在首页打开的页面地址: %s",url);
        intent.setClass(getActivity(), WebViewActivity.class);
        // The page URL goes in the "url" extra. Request code 111 gets no handling of its own in
        // onActivityResult apart from the login-result check.
        startActivityForResult(intent,111);

    }

    //切换城市
    public void checkCity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), CityListActivity.class);
        startActivityForResult(intent, CHECK_CITY_RECODE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The login result code is checked first for every request code, including the city list.
        // With no user, it continues only for the request started by login(true).
        if (resultCode == C.LOGIN_RESULT_CODE) {
            User user = UserManager.getManager(getActivity()).getUser();
            // With a user stored, any request code reaching this branch opens middleware.html;
            // with no user, only the login(true) request does.
            if(user == null && HOURSE_REQUESR_CODE != requestCode) {
                return;
            }
            startWeb(C.HTML_URL+"middleware.html");
        }else if(requestCode == CHECK_CITY_RECODE){
            // Null data means the city list closed without returning a choice, so the label falls
            // back to the stored city.
            if(data == null) {
                String cityName = AppTray.getSharedString(getActivity(),"cityName");
                if(cityName != null)
                {
                    tv_city.setText(cityName);
                }else {
                    tv_city.setText("未选择");
                }
                Logger.d(TAG,"不选");
            }
            // Runs after every city-list return, whether or not a city was chosen.
            showCardMessage();
        }
        // Kept after the fragment's own handling so the base class still receives every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showCardMessage() {
        X.d(TAG,"showCardMessage");
        // Delegates to PushManager with the host activity.
        PushManager.showCardMessage(getActivity());
    }

    /**
     * 展示页错误时的页面
     */
    private void showErrorPage() {
        mErrorView.setVisibility(View.VISIBLE);
        X.d(TAG,"showErrorPage");
    }

    /**
     * 隐藏h5页面的错误提示
     */
    private void hideErrorPage() {
        mErrorView.setVisibility(View.GONE);
        X.d(TAG,"hideErrorPage");
    }

    /**
     * 被踢出展示去登录的框
     */
    private void showOffLoginDialog() {
        // Logout happens only when a user is logged in. A second kick-out call while the dialog is
        // open finds no login and shows nothing more.
        if (UserManager.getManager(getActivity()).isLogin()) {
            UserManager.getManager(getActivity()).logout();
            DialogOnlyLogin dialogOnlyLogin = new DialogOnlyLogin();
            dialogOnlyLogin.setButtonclicklistener(new DialogOnlyLogin.OnclickButtonlistener() {
                @Override
                public void cancel(DialogFragment dialog) {
                    dialog.dismiss();

                }

                @Override
                public void confirm(DialogFragment dialog) {
                    login(false);
                    dialog.dismiss();
                }
            });
            // The user cannot dismiss the dialog with back or an outside tap and must press cancel
            // or confirm; confirm opens login with no result expected.
            dialogOnlyLogin.setCancelable(false);
            dialogOnlyLogin.show(getActivity().getFragmentManager(), "onlyLogin");
        }
    }

    @OnClick(R.id.rl_city)
    public void onClick() {
        // Bound to the city row, so tapping it opens the city list.
        checkCity();
    }

    @Override
    public void onPause() {
        super.onPause();
        // While hidden, onHiddenChanged has already sent onPageEnd, so returning here avoids a
        // second one.
        if(isHidden()) {
            return;
        }
        X.d(TAG,"webView onPause");
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same steps as onHiddenChanged showing the fragment; skipped while hidden so a resumed
        // but hidden tab does not reload or start page tracking.
        if(isHidden()) {
            return;
        }
        HJApplication.getInstance().setOpenLogin(false);
        mWebView.onResume();
        mWebView.resumeTimers();
        X.d(TAG,"webView onResume");
        mWebViewReload();
        MobclickAgent.onPageStart(mPageName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops RxBus events from reaching views of a destroyed fragment, and the
        // WebView is destroyed after that.
        RxBus.getInstance().unregister(rxBusBeanDisposable);
        mWebView.destroy();
    }





    /**
     * Page script calls these methods through dsbridge on a WebView background thread. Each one
     * moves UI work to the main thread with Observable.just(...).observeOn(mainThread).
     */
    public class jsHomeApi {
        @JavascriptInterface
        public void openWebView(JSONObject param, final CompletionHandler handler) throws JSONException {
            // Script gets its reply at once, before the page is opened on the main thread.
            handler.complete("suss");
            Observable.just(param).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JSONObject>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onNext(JSONObject param) {
                    Logger.d("打开页面状态："+HJApplication.getInstance().isOpenLogin());
                    if(!HJApplication.getInstance().isOpenLogin()) {

                        String url = null;
                        String command = null;
                        try {
                            // getString throws when a key is absent, and the exception is caught.
                            // A missing "param" leaves both values null, so nothing opens. For
                            // {"param":"a.html","command":"huizhPage"} the page opens through
                            // StringUtil.toURL and event "100001" is recorded.
                            url = param.getString("param");
                            command = param.getString("command");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(!TextUtils.isEmpty(url)) {
                            startWeb(StringUtil.toURL(url));
                            // Setting the flag blocks further page opens from script until
                            // onResume or onHiddenChanged clears it.
                            HJApplication.getInstance().setOpenLogin(true);
                            Logger.d("打开页面状态后："+HJApplication.getInstance().isOpenLogin());
                        }
                        // The analytics event is recorded for this command even when no URL was
                        // given.
                        if(TextUtils.equals(command,"huizhPage")) {
                            MobclickAgent.onEvent(getActivity(),"100001");
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }


            });

        }
        @JavascriptInterface
        public void clickOffClient(JSONObject param, final CompletionHandler handler) throws JSONException {
                Logger.d("在HomeFragment被踢出");
                // The reply is sent before the dialog appears; the dialog itself is shown on the
                // main thread.
                handler.complete("suss");
            Observable.just(param).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JSONObject>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onNext(JSONObject param) {
                    showOffLoginDialog();
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }


            });
        }
        @JavascriptInterface
        public void clientLogin(final JSONObject param, final CompletionHandler handler) throws JSONException {
            // The flag is checked and set on the calling thread before posting, so a second call
            // before the main thread runs is ignored. Such an ignored call never completes its
            // handler.
            if(!HJApplication.getInstance().isOpenLogin()) {
                HJApplication.getInstance().setOpenLogin(true);
                Observable.just(param).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // The reply fires in onComplete, which follows onNext, so script hears
                        // back only after login has been started.
                        handler.complete("suss");

                    }

                    @Override
                    public void onNext(JSONObject param) {

                        // After observeOn(mainThread) this check holds, so login(true) starts the
                        // login screen and then the stored user is logged out.
                        if(Thread.currentThread()==Looper.getMainLooper().getThread()){
                            login(true);
                            UserManager.getManager(getActivity()).logout();
                            Logger.d("是在主线程");
                        }else{
                            Logger.d("不是主线程");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }


                });

            }

        }
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public HomeFragment() {
        // Required empty public constructor
    }




}
