/*
 * Shows the payment-history web page in a DWebView and tracks its load with a small state machine
 * (INIT, LOADING, then ERROR or SUCCESS) driven by the WebViewClient callbacks. Refresh requests
 * come from a tap on the error view, RxBus events, returning from login or child pages, resuming
 * and being un-hidden. All of them go through mWebViewReload, which picks the kind of reload from
 * that state. Page script calls back through jsPayListApi, whose methods move their work onto the
 * main thread before opening pages, starting login or showing the kicked-out dialog. A login
 * screen is started on creation and on re-showing whenever UserManager reports no login.
 */
package com.telderio.a1application.mvp.paylist.fragment;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telderio.a1application.R;
import com.telderio.a1application.application.HJApplication;
import com.telderio.a1application.base.BaseFragment;
import com.telderio.a1application.bussiness.cookieManager.CookieManager;
import com.telderio.a1application.constants.C;
import com.telderio.a1application.dialogs.DialogOnlyLogin;
import com.telderio.a1application.dialogs.MyAlertDialog;
import com.telderio.a1application.model.bean.RxBusBean;
import com.telderio.a1application.mvp.browser.WebViewActivity;
import com.telderio.a1application.mvp.login.activity.UserLoginActivity;
import com.telderio.a1application.rxbusevent.RxTabEvent;
import com.telderio.a1application.user.UserManager;
import com.telderio.a1application.utils.AppInfoUtil;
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
 * 缴费记录页
 */
public class PayListFragment extends BaseFragment {
    private static final String TAG = "PayListFragment";
    private final String mPageName = "缴费记录页面";

    @BindView(R.id.bwv_home)
    DWebView mWebView;//自定义的webview
    @BindView(R.id.pb_webview_home)
    ProgressBar progressBar;//动态加载时的进度条
    @BindView(R.id.rl_web_error)
    RelativeLayout mErrorView;


    /**
     * Request code for the login screen; onActivityResult tells it apart from 111, the code used
     * for pages opened by startWeb.
     */
    private static final int LOGIN_RECODE = 101;
    private int isReload = 0;
    /**
     * When true, onJsAlert returns true without showing any dialog; onHiddenChanged assigns it the
     * hidden flag in its shown branch.
     */
    boolean def;
    /**
     * Starts as INIT; mWebViewReload acts only in SUCCESS or ERROR, so refresh requests during
     * INIT or LOADING are dropped.
     */
    private WebViewLoadStatus webViewLoadStatus = WebViewLoadStatus.INIT;
    private Disposable rxBusBeanDisposable;//rxBus订阅
    private CompositeDisposable searchSubscription;

    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating and binding must come before any use of mWebView, progressBar or mErrorView
        // below.
        View view = inflater.inflate(R.layout.fragment_pay, container, false);
        ButterKnife.bind(this, view);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);  //自适应屏幕
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);

        // Exposes jsPayListApi through the bridge so page script can call openWebView,
        // clientLogin, clickOffClient and openPaymentPage.
        mWebView.setJavascriptInterface(new jsPayListApi());
        Drawable drawable = getResources().getDrawable(R.drawable.progress_bar_states);
        progressBar.setProgressDrawable(drawable);
        // Taps are ignored while a load is running, so repeated taps cannot start overlapping
        // reloads.
        mErrorView.setOnClickListener(v -> {
            if (WebViewLoadStatus.LOADING != webViewLoadStatus) {
                Log.d(TAG, "onClick: mIsErrorPage");
                mWebViewReload();
            }
        });


        registerEvent();
        // initWebView starts loading before the login check, so the page loads even when no user
        // is logged in.
        initWebView();
        //进入页面时候，判断是否登录，没登录就登录
        if (!UserManager.getManager(getActivity()).isLogin()) {
            login();
        }
        return view;
    }

    private void registerEvent() {
        // Delivered on the main thread because the handlers touch the WebView; the disposable is
        // kept so onDestroy can unregister it.
        rxBusBeanDisposable = RxBus.getInstance()
                .toObservable(RxBusBean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxBusBean>() {
                    @Override
                    public void accept(@NonNull RxBusBean rxBusBean) throws Exception {
                        // Checks run in order: a login-success event never leads to a reload, even
                        // if its refresh flags are also set.
                        if (rxBusBean.isLoginSuss()) {
                            //是否退出
                            boolean onLogOut = AppTray.getSharedBoolean(getActivity(), "onLogOut");
                            Logger.d("缴费记录 成功登录");
                            //换了账号且未退出时切回首个tab
                            if (!rxBusBean.isSameUser() && !rxBusBean.isSameUser() && !onLogOut) {
                                RxBus.getInstance().send(new RxTabEvent(0));
                            }
                        } else if (rxBusBean.isPayListflash()) {
                            mWebViewReload();
                        }
                        //缴费的刷新
                        else if (rxBusBean.isrefresh()) {
                            mWebViewReload();
                        }
                    }
                });

    }

    /**
     * 初始化webview
     */
    private void initWebView() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a main-frame failure marks ERROR; a failed image or script leaves the state
                // alone, so the page can still end as SUCCESS.
                if (request.isForMainFrame()) {
                    webViewLoadStatus = WebViewLoadStatus.ERROR;
                }
                X.d(TAG, "onReceivedError");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                X.d(TAG, "onPageFinished");
                // A page whose main document failed stays ERROR here. Only a clean load becomes
                // SUCCESS and clears the pay-list cookie.
                if (WebViewLoadStatus.ERROR != webViewLoadStatus) {
                    webViewLoadStatus = WebViewLoadStatus.SUCCESS;
                    dealCookies();
                }
                // Example: main frame fails, ERROR is set, onPageFinished keeps it and shows the
                // error view; a tap sets LOADING and reloads, and a clean finish sets SUCCESS and
                // hides the view.
                if (WebViewLoadStatus.ERROR == webViewLoadStatus) {
                    showErrorPage();
                } else if (WebViewLoadStatus.SUCCESS == webViewLoadStatus) {
                    hideErrorPage();
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value makes it visible again, so each reload
                // shows it anew.
                if (newProgress == 100)
                    progressBar.setVisibility(View.GONE);
                else {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            //监听js的alert函数 使用自己的AlertDailog替代
            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                // Returning true stops the WebView's own alert; the page stays blocked until
                // result.confirm() runs in the button listener.
                MyAlertDialog alert_dialog=new MyAlertDialog() ;
                alert_dialog.setTile(message);
                alert_dialog.setCancelable(false);
                alert_dialog.setButtonclicklistener((DialogFragment dialog) -> {
                        dialog.dismiss();
                        result.confirm();   // 如果 不调用则页面将挂起
                    });

                if (!def) {
                    alert_dialog.show(getFragmentManager(), "alertDialog");
                }
                return true;
            }
        });
        // Loads C.HTML_URL with "pay-history.html" appended.
        mWebView.loadUrl(C.HTML_URL + "pay-history.html");
        // The callbacks for this load run later on the main thread, so LOADING set here is what
        // onReceivedError and onPageFinished then overwrite.
        webViewLoadStatus = WebViewLoadStatus.LOADING;
    }

    /**
     * 清除缴费记录页的cookie
     */
    private void dealCookies() {
        // Uses the app's own CookieManager, not the WebView one; it runs after each successful
        // load and each time the fragment is hidden.
        CookieManager.getInstance().managerPayListCookie(getActivity(), CookieManager.PayListIndex.CLEAR);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden: clear the cookie and end the analytics page. Shown: start the analytics page,
        // then either ask for login or resume the WebView and refresh.
        if (hidden) {
            dealCookies();
            MobclickAgent.onPageEnd(mPageName);
        } else {
            MobclickAgent.onPageStart(mPageName);
            if (!UserManager.getManager(getActivity()).isLogin()) {
                login();
            } else {
                def=hidden;
                mWebView.onResume();
                // resumeTimers affects every WebView in the process, not only this one.
                mWebView.resumeTimers();
                mWebViewReload();
            }
        }
    }

    //点登录
    public void login() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), UserLoginActivity.class);
        // The result comes back to onActivityResult under LOGIN_RECODE.
        startActivityForResult(intent, LOGIN_RECODE);
        getActivity().overridePendingTransition(R.anim.activity_translate_in, R.anim.no_anim);

    }


    //跳转到一个新的页面
    private void startWeb(String data) {
        Intent intent = new Intent();
        // The page address goes in the "url" extra; request code 111 makes onActivityResult
        // refresh this list when the opened page returns.
        intent.putExtra("url", data);
        Logger.d("在缴费记录打开的页面地址: " + data);
        intent.setClass(getActivity(), WebViewActivity.class);
        startActivityForResult(intent, 111);
    }

    private void mWebViewReload() {
        // SUCCESS asks the loaded page to refresh itself through its "reload" bridge handler
        // without navigating; ERROR switches to LOADING and reloads the WebView; INIT and LOADING
        // do nothing.
        if (WebViewLoadStatus.SUCCESS == webViewLoadStatus) {
            mWebView.callHandler("reload",null);
        } else if (WebViewLoadStatus.ERROR == webViewLoadStatus) {
            webViewLoadStatus = WebViewLoadStatus.LOADING;
            mWebView.reload();
        }
    }

    private void showErrorPage() {
        mErrorView.setVisibility(View.VISIBLE);
    }

    private void hideErrorPage() {
        mErrorView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cases: 111 refreshes the list; LOGIN_RECODE with null data sends tab event 0;
        // LOGIN_RECODE with data does nothing here.
        if (requestCode != LOGIN_RECODE || data == null) {
            if (requestCode == 111) {
                mWebViewReload();
            } else if (requestCode == LOGIN_RECODE && data == null) {
                RxBus.getInstance().send(new RxTabEvent(0));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first keeps later bus events from reaching a destroyed WebView.
        RxBus.getInstance().unregister(rxBusBeanDisposable);
        mWebView.destroy();
    }


    //供h5调用的接口
    public class jsPayListApi {
        /**
         * js 传入跳转地址
         */
        @JavascriptInterface
        public void openWebView(JSONObject jsonObject, final CompletionHandler handler) throws JSONException {
            // Bridge methods run on a WebView background thread, so observeOn moves the work to
            // the main thread before touching activities.
            Observable.just(jsonObject)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            // When AppInfoUtil.isFastClick() returns true the call is dropped and
                            // no page opens.
                            if (!AppInfoUtil.isFastClick()) {
                                String param = null;
                                try {
                                    // If "param" is missing, param stays null and null is passed
                                    // on to StringUtil.toURL.
                                    param = jsonObject.getString("param");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                startWeb(StringUtil.toURL(param));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
            // The page gets "suss" right away, before the main-thread work has run.
            handler.complete("suss");
        }

        /**
         * 通知 app 登录
         */
        @JavascriptInterface
        public void clientLogin(JSONObject jsonObject) throws JSONException {
            // Login is started only while HJApplication's isOpenLogin() returns false.
            if (!HJApplication.getInstance().isOpenLogin()) {
                Observable.just(jsonObject)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<JSONObject>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {

                            }

                            @Override
                            public void onNext(JSONObject jsonObject) {
                                login();
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }

        }

        /**
         * 通知app 被踢出
         */
        @JavascriptInterface
        public void clickOffClient(JSONObject jsonObject, final CompletionHandler handler) throws JSONException {
            // The page is answered first; the dialog follows on the main thread.
            handler.complete("suss");
            Logger.d("在PayListFragment被踢出");
            Observable.just(jsonObject)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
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
        public void openPaymentPage(JSONObject jsonObject) throws JSONException {
            Observable.just(jsonObject).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JSONObject>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onNext(JSONObject jsonObject) {
                    try {
                        jsonObject.getString("orderCode");
                        jsonObject.getString("totalMoney");
                    } catch (JSONException e) {
                        e.printStackTrace();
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
    }

    /**
     * 踢出后的弹出框，点取消就去首页
     */
    private void showOffLoginDialog() {
        // Acts only while a user is logged in, and logs that user out first, so a repeated
        // kick-out call shows no second dialog.
        if (UserManager.getManager(getActivity()).isLogin()) {
            UserManager.getManager(getActivity()).logout();
            DialogOnlyLogin dialogOnlyLogin = new DialogOnlyLogin();
            dialogOnlyLogin.setButtonclicklistener(new DialogOnlyLogin.OnclickButtonlistener() {
                @Override
                public void cancel(DialogFragment dialog) {
                    Logger.d("踢出后不登陆PayListFragment");
                    dialog.dismiss();
                    // Cancel sends tab event 0; confirm starts the login screen.
                    RxBus.getInstance().send(new RxTabEvent(0));
                }

                @Override
                public void confirm(DialogFragment dialog) {
                    login();
                    dialog.dismiss();
                }
            });
            // Not cancelable, so the user must pick one of the two buttons.
            dialogOnlyLogin.setCancelable(false);
            dialogOnlyLogin.show(getActivity().getFragmentManager(), "onlyLogin");
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // While hidden, onHiddenChanged handles analytics, so pause and resume skip it.
        if (!isHidden()) {
            X.d(TAG, "webView onPause");
            MobclickAgent.onPageEnd(mPageName);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume while visible wakes the WebView and refreshes the list through
        // mWebViewReload.
        if (!isHidden()) {
            mWebView.onResume();
            mWebView.resumeTimers();
            X.d(TAG, "webView onResume");
            mWebViewReload();
            MobclickAgent.onPageStart(mPageName);
        }
    }


    /**
     * Load states of the page; ERROR and SUCCESS are set only by the WebViewClient callbacks,
     * LOADING by initWebView and mWebViewReload.
     */
    enum WebViewLoadStatus {
        INIT,
        LOADING,
        ERROR,
        SUCCESS
    }

}
