/*
 * Drives the city-choice flow as a chain of callbacks. startLocation loads the open-city list,
 * that callback starts a location fix, the fix callback resolves the city name to a code, and that
 * result decides what to show. A null location or a failed lookup goes to changeError. A resolved
 * city goes to getShowType, which compares it with the stored location and the user's chosen city,
 * then either shows a push card message or calls showChooseType with a C.CityDialogTIpsType
 * constant. The object serves as every callback for the two helpers it builds.
 */
package com.telderio.a1application.mvp.home.presenter;

import com.telderio.a1application.base.ActivityManager;
import com.telderio.a1application.constants.C;
import com.telderio.a1application.model.bean.City;
import com.telderio.a1application.mvp.home.presenter.i.CityChooseShowTypeCallback;
import com.telderio.a1application.mvp.home.presenter.i.CityLocationHelp;
import com.telderio.a1application.mvp.home.presenter.i.CityManagement;
import com.telderio.a1application.mvp.push.PushManager;
import com.telderio.a1application.utils.X;
import com.orhanobut.logger.Logger;

import java.util.List;

public class CitySelector implements CityLocationHelpImpl.StartLocation, CityManagementImpl.ChangeCityToCode, CityManagementImpl.CityInitList {

    private static final String TAG = "CitySelector";
    private CityChooseShowTypeCallback showTypeCallback;
    private CityLocationHelp cityLocationHelp;
    private CityManagement cityManagement;
    /**
     * Last resolved city name and code, set by getShowType and read directly by other code.
     */
    public String mCity;
    public String mCode;

    public CitySelector(CityChooseShowTypeCallback showTypeCallback) {

        this.showTypeCallback = showTypeCallback;
        // Building the location helper reads the cached location and chosen cities immediately.
        this.cityLocationHelp = new CityLocationHelpImpl(this);
        this.cityManagement = new CityManagementImpl(this, this);
    }

    private void getShowType(String city, String cityCode) {

        mCity = city;
        mCode = cityCode;

        // A city equal to the stored location result skips the dialog logic and only shows the
        // card message.
        if (cityLocationHelp.isLocationResultSame(city)) {
            Logger.d("location result same " + "The city is " + city);
            PushManager.showCardMessage(ActivityManager.top());
        } else {

            changeCitySelector(city, cityCode);
            Logger.d("location result is not same " + "The city is " + city);
        }
        // Saved in both branches and after the comparison, so the comparison always sees the
        // previous stored result.
        cityLocationHelp.saveLocationResult(city, cityCode);
    }

    /**
     * @method changeError 获取城市发生错误调用该方法
     * 使用城市不存在时，按开城数量是否大于3显示类型1或2
     */
    private void changeError() {
        Logger.d("enter method : changeError ");

        // When a chosen city already exists, a failure shows nothing.
        if (!cityLocationHelp.isUseCityExist()) {

            // For example, five open cities gives SHOW_CITY_LIST and three gives SHOW_CITY_DIALOG.
            if (cityManagement.isCityNumRange()) {

                Logger.d("method :changeError show type is 1");
                showTypeCallback.showChooseType(C.CityDialogTIpsType.SHOW_CITY_LIST);
            } else {

                Logger.d("method :changeError show type is 2");
                showTypeCallback.showChooseType(C.CityDialogTIpsType.SHOW_CITY_DIALOG);
            }
        }
        Logger.d("exit method : changeError");
    }

    /**
     * @param cityChoose 定位得到的城市
     * @method changeCitySelector 定位城市已开城: 使用城市不存在显示类型4, 使用城市不同显示类型3, 相同不处理;
     * 定位城市未开城: 按开城数量是否大于3显示类型1或2
     */
    private void changeCitySelector(String cityChoose, String cityCode) {

        Logger.d("enter method : changeCitySelector");
        // The list is loaded here, because location only starts from the getCityList callback,
        // which runs after the list is stored.
        if (cityManagement.isOpen(cityChoose)) {

            Logger.d("method : changeCitySelector the city is open");
            if (!cityLocationHelp.isUseCityExist()) {

                showTypeCallback.showChooseType(C.CityDialogTIpsType.USE_THIS_CITY);
            } else if (cityLocationHelp.isUseCitySame(cityChoose)) {

                // A located city equal to the chosen city leads to no dialog.
                Logger.d("method : changeCitySelector must Use the city" + " type is 4");
            } else {
                Logger.d("method : changeCitySelector ask " + " the city type is 2");
                showTypeCallback.showChooseType(C.CityDialogTIpsType.SHOW_ASK_DIALOG);
            }
        } else {

            Logger.d("method : changeCitySelector the city is not open");
            if (cityManagement.isCityNumRange()) {

                Logger.d("method : changeCitySelector show type is 1");
                showTypeCallback.showChooseType(C.CityDialogTIpsType.SHOW_CITY_LIST);
            } else {
                showTypeCallback.showChooseType(C.CityDialogTIpsType.SHOW_CITY_DIALOG);
                Logger.d("method : changeCitySelector show type is 2");
            }
        }

        Logger.d("exit method : changeCitySelector");
    }

    @Override
    public void startChooseCity(String locationCity) {

        // Null arrives when permission is missing or the fix failed.
        if (locationCity == null) {
            changeError();
        } else {
            // The outcome comes back later through finish.
            cityManagement.changeLocationCityToCityCode(locationCity);
        }
    }


    @Override
    public void finish(City city) {

        if (city != null) {

            // Name and code come from the server record rather than the raw location string.
            String cityName = city.getCityName();
            String cityCode = city.getCityCode();


            getShowType(cityName, cityCode);
        } else {

            changeError();
        }
    }

    public void startLocation() {

        X.d(TAG, "开始定位");
        // Location is not started here; the open-city list is requested first and location starts
        // from its callback.
        cityManagement.getCityListBody();
    }


    @Override
    public void getCityList() {

        // Invoked by CityManagementImpl only after a non-null open-city list has been stored.
        cityLocationHelp.startLocation();
    }

    public List<City> getExistCityList() {

        // Null if the open-city list has not loaded yet.
        return cityManagement.getExistCityList();
    }


}
