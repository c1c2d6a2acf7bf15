/*
 * Holds one Retrofit instance, shared by the whole process through a lazily loaded holder class,
 * that sends calls through an OkHttp client with logging, 60-second timeouts and a header
 * interceptor. Service interfaces are built from it and cached per class in create. request takes
 * a Request's observable from the service, runs it on the IO scheduler and delivers results on the
 * Android main thread. Responses are decoded through ResponseConvertFactory and the RxJava2 call
 * adapter.
 */
package com.telderio.a1application.network;

import android.text.TextUtils;

import com.telderio.a1application.application.HJApplication;
import com.telderio.a1application.constants.C;
import com.telderio.a1application.network.service.CityService;
import com.telderio.a1application.user.UserManager;
import com.telderio.a1application.utils.DeviceInfo;
import com.telderio.a1application.utils.StringUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 请求客户端单例类
 */

public final class HttpClient {

    private static volatile HttpClient client;

    // 通过GSON解析服务器返回json数据
    private Converter.Factory gsonConverterFactory = ResponseConvertFactory.create();
    private CallAdapter.Factory rxJavaCallAdapterFactory = RxJava2CallAdapterFactory.create();
    /**
     * Created service proxies, keyed by interface class and guarded by the class-level lock in
     * create.
     */
    private HashMap<Class, Object> services = new HashMap<>();

    /**
     * Built during field initialisation after the two factory fields above, so both are already
     * set when passed in; moving this field above them would hand null to the builder.
     */
    private Retrofit retrofit = new Retrofit.Builder()
            .client(getOkHttpClient())
            .baseUrl(C.SERVER_URL)
            .addConverterFactory(gsonConverterFactory)
            .addCallAdapterFactory(rxJavaCallAdapterFactory)
            .build();


    private HttpClient() {
    }

    private OkHttpClient getOkHttpClient() {

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
         // Interceptors run in the order they are added, so logging sees each request before
         // clientId and userCode are added.
         httpClient.addInterceptor(new HttpLogInterceptor());
         httpClient.connectTimeout(60L, TimeUnit.SECONDS)
                 .readTimeout(60L, TimeUnit.SECONDS)
                 .writeTimeout(60L, TimeUnit.SECONDS);
         // 添加所有帐号共有参数
         httpClient.addInterceptor(new Interceptor() {
             @Override
             public Response intercept(Chain chain) throws IOException {
                 // Request customization: add request headers
                 okhttp3.Request original = chain.request();
                 okhttp3.Request.Builder requestBuilder = original.newBuilder();
                 // clientId is sent whenever the device has a non-empty one; userCode only for
                 // URLs that StringUtil.isLoginWithUrl accepts and only when non-empty. header()
                 // replaces any header already present under the same name.
                 String clientId = DeviceInfo.shared().getClientId();
                 // 添加clientid
                 if (!TextUtils.isEmpty(clientId)) {
                     requestBuilder.header("clientId", clientId);
                 }
                 // 专属当前用户情况
                 if (StringUtil.isLoginWithUrl(original.url().toString())) {
                     String userCode = UserManager.getManager(HJApplication.getContext()).getUserCode();
                     if (!TextUtils.isEmpty(userCode)) {
                         requestBuilder.header("userCode", userCode);
                     }
                 }
                 okhttp3.Request request = requestBuilder.build();
                 return chain.proceed(request);
             }
         });

        OkHttpClient client = httpClient.build();
        return client;
    }

    public static final HttpClient shared() {
        return HttpClientHolder.INSTANCE;
    }

    /**
     * Builds a new CityService proxy on every call, bypassing the cache that create uses.
     */
    public static CityService getCityService() {
        return HttpClient
                .shared()
                .retrofit
                .create(CityService.class);
    }


    private static class HttpClientHolder {
        /**
         * Class initialisation creates the instance once, on the first call to shared.
         */
        private static final HttpClient INSTANCE = new HttpClient();
    }

    public <T> T create(Class<T> serviceType){
        // Locking on the class keeps two threads from both missing the cache and storing different
        // proxies for the same interface.
        synchronized (HttpClient.class) {
            T service = (T) services.get(serviceType);
            if (service == null) {
                service = retrofit.create(serviceType);
                services.put(serviceType, service);
            }
            return service;
        }
    }

    public <T, S> void request(Class<S> serviceType, Request<T, S> aRequest, Observer<? super T> observer) {
        // Subscribing starts the call: subscribeOn moves the network work to the IO scheduler and
        // observeOn delivers onNext, onError and onComplete on the main thread, where the observer
        // may touch views.
        aRequest.getObservable(create(serviceType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

}
