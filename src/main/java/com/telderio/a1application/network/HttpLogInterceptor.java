/*
 * Logs each outgoing request's method and URL through X.d. When the call fails with an
 * IOException, it logs the URL and the error through X.e and rethrows, so the caller still sees
 * the failure. Responses that do arrive, whatever their status, pass through without being logged.
 */
package com.telderio.a1application.network;

import com.telderio.a1application.utils.X;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 通过 X 打印请求，不改动请求和响应
 */
public class HttpLogInterceptor implements Interceptor {

    private static final String TAG = "HttpLog";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        X.d(TAG, "--> %s %s", request.method(), request.url());
        try {
            return chain.proceed(request);
        } catch (IOException e) {
            X.e(TAG, "<-- HTTP FAILED %s: %s", request.url(), e.toString());
            // Rethrown unchanged, so OkHttp and the caller handle the failure just as they would
            // without this interceptor.
            throw e;
        }
    }
}
