package com.telderio.a1application.network;

import com.telderio.a1application.utils.X;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * 通过 X 打印请求和响应，不改动请求和响应
 */
public class HttpLogInterceptor implements Interceptor {

    private static final String TAG = "HttpLog";
    private static final long MAX_LOG_BYTES = 4096;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        X.d(TAG, "--> %s %s\n%s", request.method(), request.url(), request.headers());
        RequestBody requestBody = request.body();
        // Bodies are copied only when d-level logs are printed.
        if (X.isDebug() && requestBody != null && isText(requestBody.contentType())) {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            X.d(TAG, "%s", buffer.readUtf8());
        }

        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            X.e(TAG, "<-- HTTP FAILED %s: %s", request.url(), e.toString());
            throw e;
        }
        long tookMs = (System.nanoTime() - start) / 1000000L;
        X.d(TAG, "<-- %d %s (%dms)", response.code(), response.request().url(), tookMs);
        if (X.isDebug() && response.body() != null && isText(response.body().contentType())) {
            X.d(TAG, "%s", response.peekBody(MAX_LOG_BYTES).string());
        }
        return response;
    }

    private static boolean isText(MediaType type) {
        return type != null && ("text".equals(type.type()) || type.subtype().contains("json"));
    }
}
