/*
 * Retrofit interface for suggestion messages scoped to a user code and city code: list and post
 * messages, fetch the welcome text, count unread messages and mark them read, each as an RxJava
 * Observable.
 */
package com.telderio.a1application.network.service;

import com.telderio.a1application.mvp.suggest.vo.SendMessageParameter;
import com.telderio.a1application.mvp.suggest.vo.SuggestMessage;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface SuggestService {

    /**
     * 获取消息列表
     */
    @GET("suggest/list/{userCode}/{cityCode}")
    Observable<List<SuggestMessage>> getSuggestList(@Path("userCode") String userCode, @Path("cityCode") String cityCode);

    /**
     * 提交一条消息
     */
    @POST("suggest/save")
    Observable<String> suggestSendMSG(@Body SendMessageParameter parameter);

    //获取系统默认的问候语
    @Headers("Content-Type: application/json")
    @GET("suggest/welcome")
    Observable<String> getSuggestWelcome();


    /**
     * Takes the same user code and city code pair as getSuggestList, and the count comes back as a
     * plain Integer body.
     */
    @GET("suggest/unread/{userCode}/{cityCode}")
    @Headers("Content-Type: application/json")
    Observable<Integer> getNumUnread(@Path("userCode") String userCode, @Path("cityCode") String cityCode);

    /**
     * The body is left untyped, so callers learn only success or error from the Observable.
     */
    @GET("suggest/read/{userCode}/{cityCode}")
    Observable<Object> reportSuggestRead(@Path("userCode") String userCode, @Path("cityCode") String cityCode);

}
