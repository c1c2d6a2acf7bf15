/*
 * Retrofit interface that fetches a list of strings for an intro page image type, wrapped in
 * Optional so the list may be absent.
 */
package com.telderio.a1application.network.service;

import com.telderio.a1application.network.Optional;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface IntroducePageServer {

    @GET("intropage/imagetype/{imageType}")
    Observable<Optional<List<String>>> getImageLists(@Path("imageType") String imageType);

}
