/*
 * Handles a two-step phone login. The get-code button and the login button both validate and
 * normalise the phone through checkedPhone, send a request through HttpClient, and keep their
 * button disabled until the call ends. A successful login saves the returned User through
 * UserManager, sets C.LOGIN_RESULT_CODE with an empty intent and finishes. A failure re-enables
 * the button and shows either the ApiException message or a fixed fallback text.
 */
package com.telderio.a1application.mvp.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telderio.a1application.R;
import com.telderio.a1application.base.BaseActivity;
import com.telderio.a1application.constants.C;
import com.telderio.a1application.model.bean.LoginParameter;
import com.telderio.a1application.network.ApiException;
import com.telderio.a1application.network.HttpClient;
import com.telderio.a1application.network.Request;
import com.telderio.a1application.network.service.UserService;
import com.telderio.a1application.user.User;
import com.telderio.a1application.user.UserManager;
import com.telderio.a1application.utils.AppTray;
import com.telderio.a1application.utils.DeviceInfo;
import com.telderio.a1application.utils.SharedPreferencesTag;
import com.telderio.a1application.utils.StringUtil;
import com.telderio.a1application.utils.X;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

/**
 * 短信验证码登录。成功时保存用户并以 C.LOGIN_RESULT_CODE 带 intent 返回；返回键和返回箭头不带数据。
 */
public class UserLoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "UserLoginActivity";

    private EditText et_Phone;
    private EditText et_Code;
    private Button btn_GetCode;
    private Button btn_Login;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        translucentStatusBar();
        et_Phone = findViewById(R.id.et_login_phone);
        et_Code = findViewById(R.id.et_login_code);
        btn_GetCode = findViewById(R.id.btn_login_get_code);
        btn_Login = findViewById(R.id.btn_login);
        findViewById(R.id.rl_arrow).setOnClickListener(this);
        btn_GetCode.setOnClickListener(this);
        btn_Login.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_arrow:
                finish();
                break;
            case R.id.btn_login_get_code:
                getCode();
                break;
            case R.id.btn_login:
                login();
                break;
        }
    }

    /**
     * 校验手机号，不通过时提示并返回null；+86开头的14位号码转成11位
     */
    @Nullable
    private String checkedPhone() {
        String phone = et_Phone.getText().toString().trim();
        // Example: input of only spaces trims to empty and shows the enter-number message. Input
        // of "12" is not empty but is shorter than three characters, so the length message is
        // shown without calling phoneNumberLengthCheck.
        if (TextUtils.isEmpty(phone)) {
            showMessage("请输入手机号");
            return null;
        }
        // phoneNumberLengthCheck needs at least 3 characters.
        if (phone.length() < 3 || !StringUtil.phoneNumberLengthCheck(phone)) {
            showMessage("手机号长度不正确");
            return null;
        }
        // The content check runs on the converted number, so a number with a prefix must still
        // pass it after conversion.
        phone = StringUtil.phoneNumberEleven(phone);
        if (!StringUtil.phoneNumberContentCheck(phone)) {
            showMessage("手机号格式不正确");
            return null;
        }
        return phone;
    }

    //获取验证码
    private void getCode() {
        // Final because the anonymous Request reads it when it builds the observable.
        final String phone = checkedPhone();
        if (phone == null) {
            return;
        }
        // Disabled before sending so repeated taps do not request several codes; both onComplete
        // and onError enable it again.
        btn_GetCode.setEnabled(false);
        HttpClient.shared().request(UserService.class, new Request<Object, UserService>() {
            @Override
            public Observable<Object> getObservable(UserService aImpl) {
                return aImpl.getVerificationCode(phone);
            }
        }, new Observer<Object>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onNext(Object o) {
                // The response value is not inspected; any emitted item counts as the code having
                // been sent.
                X.d(TAG, "验证码已发送");
                showMessage("验证码已发送");
            }

            @Override
            public void onError(Throwable e) {
                btn_GetCode.setEnabled(true);
                showError(e, "获取验证码失败，请检查网络");
            }

            @Override
            public void onComplete() {
                btn_GetCode.setEnabled(true);
            }
        });
    }

    //登录
    private void login() {
        String phone = checkedPhone();
        if (phone == null) {
            return;
        }
        // Only emptiness is checked here; the code's format is left to the server.
        String code = et_Code.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showMessage("请输入验证码");
            return;
        }
        // 设备信息由 SplashActivity.initMsg 存入 AppTray，clientId 由 DeviceInfo 生成并存储
        final LoginParameter parameter = new LoginParameter();
        parameter.setMobile(phone);
        parameter.setCode(code);
        parameter.setClientId(DeviceInfo.shared().getClientId());
        parameter.setSource(AppTray.getSharedString(this, SharedPreferencesTag.OS));
        parameter.setModel(AppTray.getSharedString(this, SharedPreferencesTag.model));
        parameter.setVersion(AppTray.getSharedString(this, SharedPreferencesTag.Sdkversion));
        parameter.setAppVersion(AppTray.getSharedString(this, SharedPreferencesTag.appVersion));
        // Disabled until the request ends. On success the activity is finishing, so onComplete
        // re-enabling the button has no visible effect.
        btn_Login.setEnabled(false);
        HttpClient.shared().request(UserService.class, new Request<User, UserService>() {
            @Override
            public Observable<User> getObservable(UserService aImpl) {
                return aImpl.login(parameter);
            }
        }, new Observer<User>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onNext(User user) {
                X.d(TAG, "登录成功");
                UserManager.getManager(UserLoginActivity.this).saveUser(user);
                // The result intent carries no extras, so the caller learns of the login only
                // through the result code and what UserManager stored.
                setResult(C.LOGIN_RESULT_CODE, new Intent());
                finish();
            }

            @Override
            public void onError(Throwable e) {
                X.e(TAG, "登录失败，原因：%s", e.getLocalizedMessage());
                btn_Login.setEnabled(true);
                showError(e, "登录失败，请检查网络");
            }

            @Override
            public void onComplete() {
                btn_Login.setEnabled(true);
            }
        });
    }

    private void showError(Throwable e, String otherwise) {
        // An ApiException message is shown as it is, and an ApiException with an empty message
        // shows nothing. Any other error, such as a network failure, shows the caller's fallback
        // text.
        if (e instanceof ApiException) {
            String message = e.getMessage();
            if (!TextUtils.isEmpty(message)) {
                showMessage(message);
            }
        } else {
            showMessage(otherwise);
        }
    }

    private void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
