/*
 * Retrofit interface with two GET calls: one looks up a City by the name placed in the path, the
 * other lists the open cities.
 */
package com.telderio.a1application.network.service;

import com.telderio.a1application.model.bean.City;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface CityService {

    @GET("region/getCityByName/{cityName}")
    Observable<City> getCityName(@Path("cityName") String cityName);

    @GET("region/getOpenCity")
    Observable<List<City>> getOpenCity();

}
