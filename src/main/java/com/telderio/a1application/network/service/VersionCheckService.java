/*
 * Retrofit interface for app updates: isUpdate posts an UpdateParameter and gets back an Optional
 * that may hold no UpdateInfo, while download fetches the file at any full URL.
 */
package com.telderio.a1application.network.service;

import com.telderio.a1application.model.bean.UpdateInfo;
import com.telderio.a1application.model.bean.UpdateParameter;
import com.telderio.a1application.network.Optional;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface VersionCheckService {

    @POST("appversion/check")
    Observable<Optional<UpdateInfo>> isUpdate(@Body UpdateParameter parameter);

    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String fileUrl);
}
