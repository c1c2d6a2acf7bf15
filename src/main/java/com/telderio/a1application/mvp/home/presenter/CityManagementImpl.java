/*
 * Fetches the list of open cities and turns a located city name into a City record through the
 * CityService network API. Both results go to the two callbacks given to the constructor.
 * getCityListBody stores the list and its size in public fields and only then calls
 * CityInitList.getCityList. isOpen, isCityNumRange and getExistCityList read those fields, so they
 * give real answers only after that callback. Requests run on the io scheduler and results arrive
 * on the Android main thread.
 */
package com.telderio.a1application.mvp.home.presenter;

import android.text.TextUtils;

import com.telderio.a1application.model.bean.City;
import com.telderio.a1application.mvp.home.presenter.i.CityManagement;
import com.telderio.a1application.network.HttpClient;
import com.telderio.a1application.network.service.CityService;
import com.orhanobut.logger.Logger;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class CityManagementImpl implements CityManagement {

    private CityInitList cityInitList;
    private ChangeCityToCode changeCityToCode;
    /**
     * Null until the first non-null list arrives; isOpen iterates it directly, so the list must be
     * loaded before that call.
     */
    public List<City> mOpenCity;
    /**
     * Cached size of mOpenCity; zero until the list is loaded.
     */
    public int openCityNum;

    public CityManagementImpl(ChangeCityToCode changeCityToCode, CityInitList cityInitList) {
        this.changeCityToCode = changeCityToCode;
        this.cityInitList = cityInitList;
    }

    @Override
    public boolean isOpen(String cityName) {

        // Linear scan by name with TextUtils.equals, so a null cityName matches only a city whose
        // name is also null.
        for (int i = 0; i < mOpenCity.size(); i++) {

            if (TextUtils.equals(cityName, mOpenCity.get(i).getCityName())) {

                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isCityNumRange() {

        // Strictly greater than three: three open cities gives false and four gives true.
        return openCityNum > 3;
    }

    @Override
    public void getCityListBody() {

        getCityList();
    }

    @Override
    public void changeLocationCityToCityCode(String city) {

        Logger.d("enter method：" + "changeCode city: " + city);
        // One asynchronous lookup; exactly one of finish(city) or finish(null) reaches the
        // callback on the main thread.
        HttpClient.shared()
                .create(CityService.class)
                .getCityName(city)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<City>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(City city) {

                        Logger.d("method :" + "changeCode change success result :" + city.getCityName());
                        changeCityToCode.finish(city);
                    }

                    @Override
                    public void onError(Throwable e) {

                        // Any failure, such as a network or parse error, is reported as null so
                        // the receiver takes its error path.
                        changeCityToCode.finish(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        // Logged right after subscribing, before the response arrives, because the request is
        // asynchronous.
        Logger.d("exit method :changeCode" + " city is");
    }

    @Override
    public List<City> getExistCityList() {

        return mOpenCity;
    }

    /**
     * Notified once the open-city list and its count have been stored.
     */
    interface CityInitList {

        void getCityList();
    }


    /**
     * Receives the resolved City, or null when the lookup failed.
     */
    interface ChangeCityToCode {

        void finish(City city);
    }

    private void getCityList() {

        HttpClient.shared()
                .create(CityService.class)
                .getOpenCity()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<City>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(List<City> openCity) {

                        // A null list is ignored: the fields keep their previous values and the
                        // callback is not fired.
                        if (openCity != null) {

                            mOpenCity = openCity;
                            openCityNum = openCity.size();
                            // Fired after both fields are set, so the receiver can rely on isOpen
                            // and isCityNumRange straight away.
                            cityInitList.getCityList();
                        }
                    }
                });
    }

}
