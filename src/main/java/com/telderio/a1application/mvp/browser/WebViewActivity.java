/*
 * Hosts a DSBridge web view that loads the URL from the "url" extra and exposes jsWebPageApi to
 * page scripts, so pages can open more pages, pick a city, dial a number, show native confirms,
 * log out and start payments. Load state lives in webViewLoadStatus; the WebViewClient writes it,
 * and mWebViewReload, the error view click and onResume read it. Payment results arrive either
 * from the WeChat SDK through an RxWxEvent bus subscription, or from an MQTT topic set by
 * mqttConnect, whose messages reach the main-thread handler and open PaySussexActivity. With the
 * "paymentPage" tag, the back key rewinds history and polls the pay result, or asks before
 * abandoning the payment. onDestroy tears down the web view, the MQTT client and the bus
 * subscriptions.
 */
package com.telderio.a1application.mvp.browser;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telderio.a1application.R;
import com.telderio.a1application.base.BaseActivity;
import com.telderio.a1application.bussiness.configure.AppConfigure;
import com.telderio.a1application.bussiness.cookieManager.CookieManager;
import com.telderio.a1application.constants.C;
import com.telderio.a1application.dialogs.CustomProgressDialog;
import com.telderio.a1application.dialogs.DialogCallPhone;
import com.telderio.a1application.dialogs.DialogOnlyLogin;
import com.telderio.a1application.dialogs.DialogPayCashier;
import com.telderio.a1application.dialogs.MyAlertDialog;
import com.telderio.a1application.model.bean.PaymentResult;
import com.telderio.a1application.model.bean.RxBusBean;
import com.telderio.a1application.mvp.citylist.CityListActivity;
import com.telderio.a1application.mvp.login.activity.UserLoginActivity;
import com.telderio.a1application.mvp.payresult.PaySussexActivity;
import com.telderio.a1application.network.HttpClient;
import com.telderio.a1application.network.service.PayService;
import com.telderio.a1application.rxbusevent.RxTabEvent;
import com.telderio.a1application.rxbusevent.RxWxEvent;
import com.telderio.a1application.user.UserManager;
import com.telderio.a1application.utils.StringUtil;
import com.telderio.a1application.utils.X;
import com.huju.library.rxbus.RxBus;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

/**
 * Makes PermissionsDispatcher generate WebViewActivityPermissionsDispatcher, which callnumber and
 * onRequestPermissionsResult use; the annotated permission methods at the end must stay
 * non-private so the generated class can call them.
 */
@RuntimePermissions
public class WebViewActivity extends BaseActivity {

    private static final String TAG = "WebViewActivity";
    /**
     * Set to null by destroy(), which is why onBackPressed checks it before use.
     */
    @BindView(R.id.web_other)
    DWebView web_Other;
    @BindView(R.id.rl_web_error)
    RelativeLayout mErrorView;
    @BindView(R.id.pb_webview_home)
    ProgressBar progressBar;
    @BindView(R.id.rl_web)
    RelativeLayout rl_web;
    @BindView(R.id.tv_web_title)
    TextView tv_web_title;
    /**
     * Mirrors the error view's visibility and is written only through showErrorPage and
     * hideErrorPage.
     */
    private boolean mIsErrorPage = false;
    @BindView(R.id.rl_arrow)
    RelativeLayout rl_Arrow;
    /**
     * Main-thread handler created at the end of onCreate. Message codes are 1 for an MQTT payment
     * message, 2 for a successful connect (subscribe next) and 3 for a failed connect attempt.
     * onDestroy sets it to null, and connect() checks for that before posting.
     */
    private Handler handler;

    /******************************************
     ** 支付相关
     *****************************************/
    private MqttClient client;
    /**
     * Broker URI used by init() when it builds the MqttClient.
     */
    private String host = "tcp://mq.example:1883";
    private MqttConnectOptions options;
    /**
     * Empty until mqttConnect sets it from "subscribeTopic". It serves as the subscribe topic, as
     * the prefix of the MQTT client id and as the order key in checkChargeRes.
     */
    private String myTopicNO = "";
    /**
     * Completion handler from the latest callnumber call. callPhone completes it once the dialer
     * opens, and destroy() clears it.
     */
    public CompletionHandler callBackFunction;
    private CustomProgressDialog customProgressDialog;
    /**
     * Number from callnumber with dashes removed, so "400-123-4567" becomes "4001234567" before
     * callPhone builds the tel: URI.
     */
    public String phoneNum;
    //mqtt重新连接
    private Disposable mqttDisposable;
    /**
     * Keeps message code 1 from opening the success page more than once when several MQTT messages
     * arrive.
     */
    private boolean isStartRes;
    private CompositeDisposable searshSubscription;
    private Disposable rxBusBeanDisposable;

    private IWXAPI iwxapi;
    /**
     * Request code for login(); onActivityResult reacts to this code.
     */
    private static final int LOGIN_RECODE = 101;
    private static final int CHECKCITY_RECODE = 102;
    private Disposable wxResultDisposable;
    /**
     * intiURL and tag come from the launching intent. Only the value "paymentPage" of tag switches
     * back handling to the payment flow, and startWeb forwards tag only with that value.
     */
    private String intiURL, tag;

    /**
     * INIT holds before the first load starts; LOADING covers a load started by initWebView or an
     * error retry; ERROR follows a main-frame failure; SUCCESS follows a finish with no such
     * failure.
     */
    enum WebViewLoadStatus {
        INIT, LOADING, ERROR, SUCCESS
    }

    private WebViewLoadStatus webViewLoadStatus = WebViewLoadStatus.INIT;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // Binding must come before the first use of web_Other and the other @BindView fields
        // below, or they are still null.
        ButterKnife.bind(this);
        customProgressDialog = new CustomProgressDialog(this);

        // These settings are applied before initWebView loads the page, so the first page already
        // runs with JavaScript and DOM storage on. LOAD_NO_CACHE makes each load go to the
        // network.
        WebSettings webSettings = web_Other.getSettings();
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(true);
        translucentStatusBar();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // Registers jsWebPageApi with DSBridge, so its @JavascriptInterface methods become
        // callable from page script.
        web_Other.setJavascriptInterface(new jsWebPageApi());
        // 设置progressBar 样式
        Drawable drawable = getResources().getDrawable(R.drawable.progress_bar_states);
        progressBar.setProgressDrawable(drawable);

        // A tap on the error view retries unless a load is already running, so repeated taps
        // cannot restart a load. In ERROR the WebView reloads, in SUCCESS the page is asked to
        // refresh itself, and in INIT nothing happens.
        mErrorView.setOnClickListener(view -> {
            if (WebViewLoadStatus.LOADING != webViewLoadStatus) {
                mWebViewReload();
            }
        });
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // A null "url" extra reaches initWebView unchanged.
        intiURL = getIntent().getStringExtra("url");
        tag = getIntent().getStringExtra("tag");

        // The page load starts before the bus subscriptions and the handler exist. The handler is
        // only needed once page script calls mqttConnect, which happens after the page has loaded.
        initWebView(intiURL);
        registerEvent();

        // Created on the main thread with the no-argument constructor, so it binds to the main
        // looper. MQTT callbacks on the client's own threads are moved onto the UI thread through
        // it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Any message on the subscribed topic counts as a completed payment. The success
                // page is opened once and this activity is then closed.
                if (msg.what == 1) {
                    X.d(TAG, "收到消息: %s", msg.obj.toString());
                    if (!isStartRes) {
                        startSuccessActivity();
                        isStartRes = true;
                    }
                    finish();
                } else if (msg.what == 2) {
                    X.d(TAG, "Mqtt 连接成功");
                    try {
                        // Subscribes with QoS 1 on the topic that mqttConnect stored. A failure is
                        // only printed, and no retry follows.
                        client.subscribe(myTopicNO, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 3) {
                    X.d(TAG, "连接失败，系统正在重连");
                }
            }
        };
    }

    /**
     * In SUCCESS, the page is asked through the DSBridge "reload" handler to refresh its own data
     * without navigating. In ERROR, the status is set to LOADING and the WebView reloads. In INIT
     * and LOADING nothing happens. Callers are onResume, bus refresh events, error-view taps and
     * every successful page finish.
     */
    private void mWebViewReload() {
        if (WebViewLoadStatus.SUCCESS == webViewLoadStatus) {
            web_Other.callHandler("reload", null);
        } else if (WebViewLoadStatus.ERROR == webViewLoadStatus) {
            webViewLoadStatus = WebViewLoadStatus.LOADING;
            web_Other.reload();
        }
    }

    private void registerEvent() {
        // Both subscriptions are delivered on the main thread because they touch views and start
        // activities; onDestroy releases both disposables.
        rxBusBeanDisposable = RxBus.getInstance().toObservable(RxBusBean.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxBusBean>() {
                    @Override
                    public void accept(@NonNull RxBusBean rxBusBean) throws Exception {
                        // A login by a different user sends the app to tab 0 and closes this page,
                        // while the same user keeps the page. A bean with the refresh flag
                        // refreshes the page instead.
                        if (rxBusBean.isLoginSuss()) {
                            X.d(TAG, "二级web页面登录成功");
                            if (!rxBusBean.isSameUser()) {
                                RxBus.getInstance().send(new RxTabEvent(0));
                                finish();
                            }
                        } else if (rxBusBean.isrefresh()) {
                            mWebViewReload();
                        }
                    }
                });
        wxResultDisposable = RxBus.getInstance().toObservable(RxWxEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RxWxEvent>() {
            @Override
            public void accept(@NonNull RxWxEvent rxWxEvent) throws Exception {
                // Result of a WeChat pay request sent by payMust. ERR_OK opens the success page, a
                // cancel is only logged, ERR_COMM shows a toast, and any other code is ignored.
                switch (rxWxEvent.getWxResult()) {
                    case BaseResp.ErrCode.ERR_OK:
                        startSuccessActivity();
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        X.d(TAG, "支付取消");
                        break;
                    case BaseResp.ErrCode.ERR_COMM:
                        Toast.makeText(WebViewActivity.this, "签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、您的微信账号异常等。", Toast.LENGTH_SHORT).show();
                        break;
                }

            }
        });
    }

    private void showErrorPage() {
        mErrorView.setVisibility(View.VISIBLE);
        mIsErrorPage = true;
    }


    private void hideErrorPage() {
        mIsErrorPage = false;
        mErrorView.setVisibility(View.GONE);
    }

    private void initWebView(String url) {
        // Both clients are installed before loadUrl, so the first navigation already reports
        // progress, errors and finish.
        web_Other.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a main-frame failure marks ERROR. Failed subresources such as images or
                // scripts leave the status alone, so the page still counts as loaded.
                if (request.isForMainFrame()) {
                    webViewLoadStatus = WebViewLoadStatus.ERROR;
                }
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);
                // A finish without a main-frame error becomes SUCCESS and at once asks the page,
                // through the bridge, to refresh. The error view is then shown or hidden from the
                // final status. Example: a failed main frame stays ERROR, the error view shows, a
                // tap sets LOADING and reloads, and a clean finish then hides it.
                if (WebViewLoadStatus.ERROR != webViewLoadStatus) {
                    webViewLoadStatus = WebViewLoadStatus.SUCCESS;
                    mWebViewReload();
                }
                if (WebViewLoadStatus.ERROR == webViewLoadStatus) {
                    showErrorPage();
                } else if (WebViewLoadStatus.SUCCESS == webViewLoadStatus) {
                    hideErrorPage();
                }
            }
        });

        web_Other.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides. Any lower value shows it again, so each new navigation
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

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // A title containing "http", such as a URL reported when a page has no proper
                // title, is replaced by the fixed "正在支付" label.
                if (title.contains("http")) {
                    tv_web_title.setText("正在支付");
                } else {
                    tv_web_title.setText(title);
                }
            }


            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                MyAlertDialog alert_dialog = new MyAlertDialog();
                alert_dialog.setTile(message);
                alert_dialog.setCancelable(false);
                alert_dialog.setButtonclicklistener(dialog -> {
                    dialog.dismiss();
                    result.confirm();
                });
                alert_dialog.show(getFragmentManager(), "alertDialog");
                return true;
            }

        });
        web_Other.loadUrl(url);
        webViewLoadStatus = WebViewLoadStatus.LOADING;
    }

    private void showOffLoginDialog() {
        // A logged-in user is logged out and then shown the dialog; if no one is logged in,
        // nothing is shown.
        if (UserManager.getManager(this).isLogin()) {
            UserManager.getManager(this).logout();
        } else {
            return;
        }
        DialogOnlyLogin dialogOnlyLogin = new DialogOnlyLogin();
        dialogOnlyLogin.setButtonclicklistener(new DialogOnlyLogin.OnclickButtonlistener() {
            @Override
            public void cancel(DialogFragment dialog) {
                dialog.dismiss();
                // Both branches dismiss, switch to tab 0 and close this page; only the order of
                // sending and finishing differs.
                if (tag != null) {
                    RxBus.getInstance().send(new RxTabEvent(0));
                    finish();
                } else {
                    finish();
                    RxBus.getInstance().send(new RxTabEvent(0));
                }
            }

            @Override
            public void confirm(DialogFragment dialog) {
                dialog.dismiss();
                // The login result returns to onActivityResult under LOGIN_RECODE.
                login();
            }

        });
        dialogOnlyLogin.show(getFragmentManager(), "onlyLoginDialog");
        dialogOnlyLogin.setCancelable(false);
    }

    /**
     * Opens a new instance of this activity for data. The tag is forwarded only when it equals
     * "paymentPage", yet any non-null tag also closes this page. Example: command "paymentPage"
     * replaces this page with one in payment mode, while a null command leaves this page on the
     * stack below.
     */
    private void startWeb(String data, String tag) {
        Intent intent = new Intent();
        intent.putExtra("url", data);
        if (TextUtils.equals("paymentPage", tag)) {
            intent.putExtra("tag", tag);
        }
        intent.setClass(this, WebViewActivity.class);
        X.d(TAG, "openUrl: %s", data);
        startActivityForResult(intent, 111);
        if (tag != null) {
            finish();
        }
    }

    /**
     * Opens the payment success page and closes this page, so back does not return to the payment
     * flow.
     */
    private void startSuccessActivity() {
        Intent intent = new Intent();
        intent.setClass(this, PaySussexActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Runs only with CALL_PHONE granted. ACTION_DIAL opens the dialer with the number filled in,
     * and the pending JS callback then gets "suss". If permission is missing here, the callback is
     * left unanswered.
     */
    private void callPhone() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + phoneNum);
            intent.setData(data);
            startActivity(intent);
            X.d(TAG, "callPhone: suss");
            callBackFunction.complete("suss");
        }
    }

    public void checkCity() {
        Intent intent = new Intent();
        intent.setClass(this, CityListActivity.class);
        // Opened for a result under CHECKCITY_RECODE.
        startActivityForResult(intent, CHECKCITY_RECODE);
    }

    //查询是否支付成功
    private void checkChargeRes() {
        // Runs after the payment page is left through back. It asks the server, for the order in
        // myTopicNO with type "UNIONPAY", whether payment succeeded. The request runs on the io
        // scheduler and the answer is handled on the main thread, behind a non-cancelable progress
        // dialog.
        X.d(TAG, "进入 检查微信支付 是否成功方法");
        customProgressDialog.show();
        customProgressDialog.setCancelable(false);
        // The date string is computed only for the log line below.
        String dateString = StringUtil.getDateString();
        X.d(TAG, "dateString: " + dateString);
        HttpClient.shared().create(PayService.class).getPayResult(myTopicNO, "UNIONPAY").
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Boolean result) {
                        X.d(TAG, "resultBean" + result);
                        // true opens the success page. false leaves the user here, and onComplete
                        // then removes the dialog.
                        if (result) {
                            X.d(TAG, "支付结果:交易成功");
                            startSuccessActivity();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        X.e(TAG, e.toString());
                        customProgressDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {
                        customProgressDialog.dismiss();
                    }
                });

    }

    private void login() {
        Intent intent = new Intent();
        intent.setClass(this, UserLoginActivity.class);
        // The custom transition is applied right after the launch, so the login screen slides in.
        startActivityForResult(intent, LOGIN_RECODE);
        overridePendingTransition(R.anim.activity_translate_in, R.anim.no_anim);
    }

    @OnClick(R.id.rl_arrow)
    public void onClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Ordinary pages step back in web history and otherwise close as usual. Payment pages act
        // differently, as below.
        if (web_Other != null) {
            if (web_Other.canGoBack()) {
                if (tag != null && TextUtils.equals("paymentPage", tag)) {
                    // Jumps to the first history entry in one step. Offset -size+1 reaches index 0
                    // when the current entry is the last one, e.g. size 4 at index 3 gives -3.
                    // MQTT listening then stops, and the server is polled for the result.
                    WebBackForwardList webBackForwardList = web_Other.copyBackForwardList();
                    int size = webBackForwardList.getSize();
                    web_Other.goBackOrForward(-size + 1);
                    dissconnectMqtt();
                    checkChargeRes();
                } else
                    web_Other.goBack();
            } else {
                Log.d(TAG, "onBackPressed:super. ");
                if (tag != null && TextUtils.equals("paymentPage", tag)) {
                    // With no history left on a payment page, a confirm dialog is shown instead of
                    // closing at once.
                    stopPayCardTip();
                } else
                    super.onBackPressed();
            }
        }
    }

    private void stopPayCardTip() {
        // Asks before abandoning a payment. Cancel only dismisses. Confirm marks the pay list as
        // UNPAY, syncs cookies, closes the page, switches to tab 1, and sends a bean with result
        // code 1 and the pay-list refresh flag.
        DialogPayCashier dialogPayCashier = new DialogPayCashier();
        dialogPayCashier.setTile("确定放弃本次交易");
        dialogPayCashier.setCancelable(false);
        dialogPayCashier.setButtonclicklistener(new DialogPayCashier.OnclickButtonlistener() {

            @Override
            public void cancel(DialogFragment dialog) {
                dialog.dismiss();
            }

            @Override
            public void confirm(DialogFragment dialog) {
                AppConfigure.getInstance().setPayListIndex(CookieManager.PayListIndex.UNPAY);
                CookieManager.getInstance().asycCookies(WebViewActivity.this);
                dialog.dismiss();
                finish();
                RxBusBean rxBusBean = new RxBusBean();
                rxBusBean.setResltCode(1);
                rxBusBean.setPayListflash(true);
                RxBus.getInstance().send(new RxTabEvent(1));
                RxBus.getInstance().send(rxBusBean);
            }
        });
        dialogPayCashier.show(getFragmentManager(), "cardpay");
    }


    /**
     * Only type "wechat" is handled, and any other type does nothing. The IWXAPI made here is kept
     * in iwxapi because payMust's response handler sends the request through it. Without the
     * WeChat app installed, only a toast is shown.
     */
    private void wxPay(String code, String paytpye) {
        X.d(TAG, "code: %s\npayType: %s", code, paytpye);
        iwxapi = WXAPIFactory.createWXAPI(this, C.APP_ID);
        if (TextUtils.equals("wechat", paytpye)) {
            if (iwxapi.isWXAppInstalled()) {
                payMust("wx", code);
            } else {
                Toast.makeText(this, "请先安装微信客户端，再来支付", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches signed pay parameters for the order on the io scheduler. On the main thread it
     * builds a PayReq from them and hands it to the WeChat SDK. The final result comes back later
     * as an RxWxEvent, which registerEvent handles. The progress dialog closes on completion or
     * error.
     */
    private void payMust(String payType, String ordernum) {
        X.d(TAG, "微信 支付请求charge 对象 开始");
        customProgressDialog.setCancelable(false);
        customProgressDialog.show();
        HttpClient.shared().create(PayService.class).getPayForWechat(ordernum, payType).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<PaymentResult>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull PaymentResult paymentResult) {
                X.d(TAG, "微信 支付请求charge 成功：%s", paymentResult.toString());
                // The app is registered with the SDK before sendReq in each response.
                iwxapi.registerApp(C.APP_ID);
                PayReq req = new PayReq();
                req.appId = C.APP_ID;
                req.partnerId = paymentResult.getJyrcbWeChatMerchantId();
                req.prepayId = paymentResult.getJyrcbWeChatPrePayId();
                req.nonceStr = paymentResult.getJyrcbWeChatRandomStr();
                req.timeStamp = paymentResult.getJyrcbWeChatTimestamp();
                req.packageValue = paymentResult.getJyrcbWeChatAddtionalMsg();
                req.sign = paymentResult.getJyrcbWeChatSignature();
                iwxapi.sendReq(req);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                X.e(TAG, "微信 支付请求charge 错误: %s", e.toString());
                Toast.makeText(WebViewActivity.this, "请求超时，请重试", Toast.LENGTH_SHORT).show();
                customProgressDialog.dismiss();
            }

            @Override
            public void onComplete() {
                customProgressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics pause; web_Other itself is not paused here.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the WebView and its JavaScript timers. mWebViewReload then lets a loaded page
        // refresh its data on return from another screen, such as the dialer or login, and retries
        // a failed load.
        web_Other.onResume();
        web_Other.resumeTimers();
        mWebViewReload();
        MobclickAgent.onResume(this);
    }

    /**********************************************************
     ** 支付
     ********************************************************/

    //重连
    private void startReconnect() {
        // Ticks every second after one second of delay, on the io scheduler, because
        // client.connect blocks. Each tick connects if the client is not connected. The interval
        // keeps running until dissconnectMqtt disposes it, which also happens when a new loop
        // starts.
        Observable.interval(1, 1, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // A loop from an earlier mqttConnect is disposed first, so only one loop drives
                // the client.
                if (mqttDisposable != null && !mqttDisposable.isDisposed()) {
                    mqttDisposable.dispose();
                }
                mqttDisposable = d;
            }

            @Override
            public void onNext(Long aLong) {
                X.d(TAG, "mqtt在链接重试");
                int i = aLong.intValue();
                // Reads the client built by init(), so init() must have run before the loop
                // starts.
                if (!client.isConnected()) {
                    connect();
                } else if (i == 2 || client.isConnected()) {
                    onComplete();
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

    private void connect() {
        // Blocks until connected or timed out (10 s in init). Success posts code 2, so the
        // subscribe runs on the main thread. A failure posts code 3, and the next tick of the loop
        // tries again.
        try {
            client.connect(options);
            Message msg = new Message();
            msg.what = 2;
            // handler is null after onDestroy, and posting is skipped then.
            if (handler != null) {
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = 3;
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }
    }

    private void init() {
        try {
            // Client id is the topic plus "Android", e.g. topic "A123" gives "A123Android". Memory
            // persistence keeps no in-flight state on disk. The client does not connect here;
            // startReconnect's first tick does that.
            client = new MqttClient(host, myTopicNO + "Android", new MemoryPersistence());
            //MQTT的连接设置
            options = new MqttConnectOptions();
            //设置连接超时
            options.setConnectionTimeout(10);
            //设置心跳间隔 单位为秒
            options.setKeepAliveInterval(20);
            //设置回调
            client.setCallback(new MqttCallback() {

                @Override
                public void connectionLost(Throwable cause) {
                    X.d(TAG, "connectionLost----------");
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    //publish后会执行到这里
                    X.d(TAG, "deliveryComplete---------%s", token.isComplete());

                }

                @Override
                public void messageArrived(String topicName, MqttMessage message) throws Exception {
                    //subscribe后得到的消息会执行到这里面
                    X.d(TAG, "messageArrived----------");
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = message.toString();
                    // Code 1 sends the payload to the handler, which opens the success page on the
                    // main thread.
                    handler.sendMessage(msg);
                    // The client refuses a disconnect from its own callback thread.
                    handler.post(WebViewActivity.this::dissconnectMqtt);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 内部类，用于网页数据的回调。
     */
    public class jsWebPageApi {

        // 选中城市回调
        @JavascriptInterface
        public void clientSelectedCity(JSONObject jsonObject) throws JSONException {
            // The JSON argument is ignored; the city list opens with CHECKCITY_RECODE.
            checkCity();
        }

        //打开一个新的web页面
        @JavascriptInterface
        public void openWebView(JSONObject jsonObject) throws JSONException {
            X.d(TAG, "enter openWebViewMetXhod ");
            // WebView calls JavaScript interface methods on a background thread. Each method here
            // reposts its work through observeOn(mainThread) before touching views or starting
            // activities.
            Observable.just(jsonObject).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JSONObject>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onNext(JSONObject str) {
                    String param = null;
                    String command = null;
                    String isReplace = null;
                    try {
                        // The keys are read in order, so a missing key stops at that point and
                        // leaves later fields null. With no "command", for example, command and
                        // isReplace stay null: the page opens without a tag and this page stays
                        // open.
                        param = str.getString("param");
                        command = str.getString("command");
                        isReplace = str.getString("isReplace");
                        X.d(TAG, "param: %s\n" +
                                "command:%s\n" +
                                "isReplace:%s", param, command, isReplace);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startWeb(StringUtil.toURL(param), command);
                    // isReplace "true" also closes this page, so the new page takes its place.
                    if (TextUtils.equals("true", isReplace)) {
                        finish();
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

        //native 拨打电话
        @JavascriptInterface
        public void callnumber(JSONObject jsonObject, CompletionHandler handler) throws JSONException {
            Observable.just(jsonObject).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JSONObject>() {
                @Override
                public void accept(@NonNull JSONObject jsonObject) throws Exception {
                    String param = null;
                    try {
                        // A missing "param" leaves param null, and the replace call below then
                        // fails inside this consumer.
                        param = jsonObject.getString("param");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    phoneNum = param.replace("-", "");
                    // The JS callback is held until callPhone completes it. The dispatcher dials
                    // at once when permission is granted, or asks first and calls
                    // callPhonePermission after a grant.
                    callBackFunction = handler;
                    WebViewActivityPermissionsDispatcher.callPhonePermissionWithCheck(WebViewActivity.this);

                }
            });
        }

        @JavascriptInterface
        public void closeWebView(JSONObject jsonObject) throws JSONException {
            // Closes this page, whatever the JSON holds.
            finish();
        }

        @JavascriptInterface
        public void clientPay(JSONObject jsonObject, CompletionHandler handler) throws JSONException {
            // The page gets "suss" before payment starts, so the value only confirms receipt. The
            // real outcome shows as the success page or a toast.
            handler.complete("suss");
            Observable.just(jsonObject).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JSONObject>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onNext(JSONObject jsonObject) {
                    String orderCode = null, type = null;
                    try {
                        orderCode = jsonObject.getString("orderCode");
                        type = jsonObject.getString("type");
                        X.d(TAG, "orderCode: %s\n" +
                                "type: %s", orderCode, type);
                    } catch (JSONException e) {
                        X.e(TAG, e.toString());
                    }
                    // A missing "orderCode" or "type" leaves null values; a null type makes wxPay
                    // do nothing.
                    wxPay(orderCode, type);
                }


                @Override
                public void onError(Throwable e) {
                    X.e(TAG, e.toString());
                }

                @Override
                public void onComplete() {
                }
            });
        }

        //native 启动与服务器连接
        @JavascriptInterface
        public void mqttConnect(JSONObject jsonObject, CompletionHandler handler) throws JSONException {
            // The page gets "true" at once, before any connection attempt.
            handler.complete("true");
            Observable.just(jsonObject).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JSONObject>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onNext(JSONObject str) {
                    String subscribeTopic = null;
                    try {
                        subscribeTopic = str.getString("subscribeTopic");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Order matters: the old interval and connection end before init() replaces
                    // the client, and the new loop then connects the new client on its first tick.
                    myTopicNO = subscribeTopic;
                    dissconnectMqtt();
                    init();
                    startReconnect();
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
        public void clickOffClient(JSONObject jsonObject, CompletionHandler handler) throws JSONException {
            // Acknowledged at once; the logout dialog then opens on the main thread.
            handler.complete("suss");
            Observable.just(jsonObject).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JSONObject>() {

                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onNext(JSONObject str) {
                    X.d(TAG, "method: clickOffClient trigger");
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
        public void nativeConfirm(JSONObject jsonObject, CompletionHandler handler) throws JSONException {
            // The JS callback is held until the user picks: cancel answers "false" and confirm
            // answers "true". The dialog is not cancelable, so back cannot close it without an
            // answer.
            Observable.just(jsonObject).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JSONObject>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onNext(JSONObject str) {
                    String num = null, mButtonTitle = null;
                    try {
                        // "message" is read after "confirmButtonTitle", so a missing title leaves
                        // both null.
                        mButtonTitle = str.getString("confirmButtonTitle");
                        num = str.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DialogCallPhone dialogCallPhone = new DialogCallPhone();
                    dialogCallPhone.setTile(num);
                    dialogCallPhone.setButtonName(mButtonTitle);
                    dialogCallPhone.setButtonclicklistener(new DialogCallPhone.OnclickButtonlistener() {
                        @Override
                        public void cancel(DialogFragment dialog) {
                            dialog.dismiss();
                            handler.complete("false");
                        }

                        @Override
                        public void confirm(DialogFragment dialog) {
                            dialog.dismiss();
                            handler.complete("true");
                        }
                    });
                    dialogCallPhone.setCancelable(false);
                    dialogCallPhone.show(getFragmentManager(), "phoneDialog");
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


    @NeedsPermission(Manifest.permission.CALL_PHONE)
    void callPhonePermission() {
        callPhone();
    }

    @OnShowRationale(Manifest.permission.CALL_PHONE)
    void showRationaleForPhone(final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setMessage("允许\"慧生活\"拨打电话？")
                .setPositiveButton("确定", (dialog, which) -> {
                    request.proceed();
                    dialog.dismiss();
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    request.cancel();
                    dialog.dismiss();
                })
                .setCancelable(false)
                .show();
    }

    @OnPermissionDenied(Manifest.permission.CALL_PHONE)
    void showDeniedForPhone() {
        Toast.makeText(this, "拨打电话权限请求失败", Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain(Manifest.permission.CALL_PHONE)
    void showNeverAskForPhone() {
        Toast.makeText(this, "拨打电话权限请求失败：请到系统设置中修改", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @android.support.annotation.NonNull String[] permissions,
                                           @android.support.annotation.NonNull int[] grantResults) {
        // Results must reach the dispatcher, or callPhonePermission and the denial handlers never
        // run after the system dialog.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WebViewActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the login result is handled, whatever resultCode says. If the same user returns,
        // the current URL reloads with the new session. If a different user returns, the page
        // closes and the app switches to tab 0.
        if (requestCode == LOGIN_RECODE) {
            String userCode = UserManager.getManager(this).getUserCode();
            String lastUserCode = UserManager.getManager(this).getOldUserCode();
            X.d(TAG, "登录返回的UserCode：%s", userCode);
            if (TextUtils.equals(userCode, lastUserCode)) {
                web_Other.loadUrl(web_Other.getUrl());
            } else {
                finish();
                RxBus.getInstance().send(new RxTabEvent(0));
            }
        }
    }

    /**
     * The reconnect loop is disposed before disconnecting, so a tick cannot reconnect right
     * afterwards. Disconnect runs only on a connected client, so repeated calls change nothing
     * more.
     */
    private void dissconnectMqtt() {
        try {
            if (mqttDisposable != null && !mqttDisposable.isDisposed()) {
                mqttDisposable.dispose();
            }
            if (client != null && client.isConnected()) {
                client.disconnect();
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void destroy() {
        // Removes the WebView from its parent before destroying it. JavaScript is turned off and
        // the pending call callback is dropped first. Errors from destroy() are swallowed, and the
        // field is set to null so later callers skip it.
        if (web_Other != null) {
            // 如果存在父控件，则需要将webview从父控件中移除
            ViewParent viewParent = web_Other.getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(web_Other);
            }
            web_Other.stopLoading();
            callBackFunction = null;
            web_Other.getSettings().setJavaScriptEnabled(false);
            web_Other.clearHistory();
            web_Other.clearView();
            web_Other.removeAllViews();

            try {
                web_Other.destroy();
            } catch (Throwable ex) {
            }
            web_Other = null;
        }

    }


    @Override
    protected void onDestroy() {
        // The web view goes first. handler is then nulled, so a late connect result posts nothing.
        // MQTT is then stopped, and the client and options are dropped. The bus subscriptions are
        // released last.
        destroy();
        handler = null;
        dissconnectMqtt();
        client = null;
        options = null;
        super.onDestroy();

        RxBus.getInstance().unregister(wxResultDisposable);
        RxBus.getInstance().unregister(rxBusBeanDisposable);
    }
}
