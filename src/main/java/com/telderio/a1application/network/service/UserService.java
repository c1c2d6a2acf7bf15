/*
 * Retrofit interface for account calls: request a verification code for a mobile number, log in
 * with a LoginParameter to get a User, upload an avatar, log out, and read how many houses a user
 * has bound. Each returns a cold RxJava Observable, so no request goes out until it is subscribed.
 */
package com.telderio.a1application.network.service;

import com.telderio.a1application.model.bean.LoginParameter;
import com.telderio.a1application.model.bean.LogoutParameter;
import com.telderio.a1application.network.Optional;
import com.telderio.a1application.user.User;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface UserService {

    /**
     * 获取验证码
     *
     * @param mobile 手机号
     */
    @GET("user/verificationCode/{mobile}")
    Observable<Object> getVerificationCode(@Path("mobile") String mobile);

    /**
     * 登陆
     *
     * @param parameter 登陆信息
     */
    @POST("user/login")
    Observable<User> login(@Body LoginParameter parameter);

    /**
     * 上传头像
     *
     * @param userCode 用户code
     * @param file     头像文件
     */
    @Multipart
    @POST("user/avatar/{userCode}")
    Observable<String> upoadAvatar(@Path("userCode") String userCode, @Part MultipartBody.Part file);

    /**
     * 登出
     *
     * @param parameter 登出信息
     */
    @POST("user/logout")
    Observable<Optional<Object>> logout(@Body LogoutParameter parameter);
    /**
     * 用户绑定房屋数量
     *
     * @param userCode 用户code
     */
    @GET("house/bindCount/{userCode}")
    Observable<String> getBindCount(@Path("userCode") String userCode);
}
