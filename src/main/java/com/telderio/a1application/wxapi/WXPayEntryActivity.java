/*
 * The WeChat SDK delivers its callback as an intent. handleIntent turns it into a call to onResp.
 * For a pay response, errCode is posted on the RxBus as an RxWxEvent, and the activity finishes
 * after any response.
 */
package com.telderio.a1application.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.huju.library.rxbus.RxBus;
import com.telderio.a1application.base.BaseActivity;
import com.telderio.a1application.constants.C;
import com.telderio.a1application.rxbusevent.RxWxEvent;
import com.telderio.a1application.utils.X;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调页：把支付结果以 RxWxEvent(errCode) 发给 WebViewActivity，然后关闭。
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, C.APP_ID);
        // handleIntent dispatches to this handler's onReq or onResp, depending on what the intent
        // carries.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() current when an already running instance receives a later
        // callback.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        X.d(TAG, "微信支付结果：%d", resp.errCode);
        // Responses of other types are not posted, but they still close the screen below.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            RxBus.getInstance().send(new RxWxEvent(resp.errCode));
        }
        // Finishing after every response means this screen never stays on top once the result has
        // been handled.
        finish();
    }
}
