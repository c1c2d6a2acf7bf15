package com.telderio.a1application.user;

import android.content.Context;

import com.telderio.a1application.AppTestSupport;
import com.telderio.a1application.model.bean.LoginParameter;
import com.telderio.a1application.network.HttpClient;
import com.telderio.a1application.network.service.UserService;
import com.telderio.a1application.utils.DeviceInfo;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import stubserver.AppServer;

/** Test set-up: a user signed in on the server stand-in, through the app's UserService and UserManager. */
public final class TestUsers {

    private TestUsers() {
    }

    public static User signIn(Context context, String mobile) {
        UserService service = HttpClient.shared().create(UserService.class);
        service.getVerificationCode(mobile).blockingFirst();
        LoginParameter parameter = new LoginParameter();
        parameter.setMobile(mobile);
        parameter.setCode(AppTestSupport.server().lastCode(mobile));
        // The session is bound to this device's client id; signInElsewhere relies on a different
        // id to end it.
        parameter.setClientId(DeviceInfo.shared().getClientId());
        User user = service.login(parameter).blockingFirst();
        UserManager.getManager(context).saveUser(user);
        return user;
    }

    /** The same mobile signs in on another phone, so the server ends this device's session. */
    public static void signInElsewhere(String mobile) throws IOException {
        AppServer server = AppTestSupport.server();
        // A separate OkHttpClient is used, so the only client id these requests carry is the
        // "another-phone" header set below.
        OkHttpClient http = new OkHttpClient();
        // Closing each response releases its connection; the answers themselves are not needed.
        http.newCall(new Request.Builder().url(server.baseUrl() + "/api/user/verificationCode/" + mobile)
                .build()).execute().close();
        String json = "{\"mobile\":\"" + mobile + "\",\"code\":\"" + server.lastCode(mobile) + "\"}";
        http.newCall(new Request.Builder().url(server.baseUrl() + "/api/user/login").header("clientId", "another-phone")
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute().close();
    }
}
