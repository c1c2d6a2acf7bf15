/*
 * Runs a single Baidu location fix and reports the resulting city name, or null on failure or
 * missing permission, to the StartLocation callback. It also answers questions about the last
 * stored location city and the user's chosen city. The constructor registers the listener, applies
 * the options and reads both cached city names from AppTray once. saveLocationResult writes to
 * AppTray but does not update those fields, so comparisons made through one instance use the
 * values read at construction.
 */
package com.telderio.a1application.mvp.home.presenter;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.telderio.a1application.application.HJApplication;
import com.telderio.a1application.mvp.home.presenter.i.CityLocationHelp;
import com.telderio.a1application.utils.AppTray;
import com.telderio.a1application.utils.X;

public class CityLocationHelpImpl implements CityLocationHelp {

    private static final String TAG = "CityLocationHelpImpl";
    private LocationClient mLocationClient = null;
    /**
     * Created during field initialization, before the constructor body runs, so it is ready to
     * register on the client.
     */
    private BDLocationListener myListener = new MyLocationListener();
    private StartLocation startLocation;
    private Context context = HJApplication.getContext();
    /**
     * Read from the "locationName" key, the same key saveLocationResult writes; null or empty when
     * nothing has been saved yet.
     */
    private String mLocationCity;
    /**
     * Read from the "cityName" key; nothing in this class writes that key.
     */
    private String mUseCity;


    public CityLocationHelpImpl(StartLocation startLocation) {
        this.startLocation = startLocation;
        mLocationClient = new LocationClient(HJApplication.getContext());
        // The listener and options are set before any start call, so the first fix already uses
        // them and is delivered here.
        mLocationClient.registerLocationListener(myListener);
        initLocation();
        getLocationCity();
        getUseCity();
    }

    @Override
    public void saveLocationResult(String location, String locationCode) {

        AppTray.putSharedString(context, "locationName", location);
        AppTray.putSharedString(context, "locationode", locationCode);
    }

    @Override
    public boolean isLocationResultSame(String location) {

        // TextUtils.equals treats two nulls as equal, so a null location with nothing stored
        // counts as the same result.
        return TextUtils.equals(mLocationCity, location);
    }

    @Override
    public boolean isUseCityExist() {

        // Null and the empty string both count as no chosen city.
        return !TextUtils.isEmpty(mUseCity);
    }

    @Override
    public void startLocation() {
        // Only fine location permission is checked. When it is missing, the callback gets null at
        // once and the client is never started.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            startLocationPermissionsDenied();
        } else {

            mLocationClient.start();
        }
    }

    @Override
    public boolean isUseCitySame(String city) {

        return TextUtils.equals(city, mUseCity);
    }

    private void startLocationPermissionsDenied() {
        // Null tells the receiver that no city is available, the same signal a failed fix sends.
        startLocation.startChooseCity(null);
    }


    private void getLocationCity() {
        mLocationCity = AppTray.getSharedString(context, "locationName");
    }


    private void getUseCity() {
        mUseCity = AppTray.getSharedString(context, "cityName");
    }

    /**
     * Called once from the constructor; the options only take effect through setLocOption at the
     * end.
     */
    private void initLocation() {

        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);

        //可选，设置定位模式
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；

        option.setCoorType("bd09ll");

        //可选，设置返回经纬度坐标类型
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；

        option.setScanSpan(0);

        //可选，设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次

        option.setIsNeedAddress(true);

        //可选，设置是否需要地址信息

        option.setOpenGps(true);

        //可选，设置是否使用gps

        option.setLocationNotify(true);

        //可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果

        option.setIsNeedLocationDescribe(true);

        //可选，设置是否需要位置语义化结果

        option.setIsNeedLocationPoiList(true);

        //可选，设置是否需要周边POI信息

        option.setIgnoreKillProcess(false);

        //可选，定位SDK内部是一个service，并放到了独立进程。
        //设置是否在stop的时候杀死这个进程

        option.SetIgnoreCacheException(false);

        //可选，设置是否收集Crash信息，即参数为false时收集

        option.setEnableSimulateGps(false);
        //可选，设置是否需要过滤GPS仿真结果，参数为false时过滤

        mLocationClient.setLocOption(option);

    }

    /**
     * Receives the located city name, or null when no fix or permission was obtained.
     */
    interface StartLocation {


        void startChooseCity(String city);
    }


    private class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {

            int locationType = bdLocation.getLocType();

            // GPS, network and offline fixes count as success. Any other location type code goes
            // to the failure branch.
            if (locationType == BDLocation.TypeGpsLocation || locationType == BDLocation.TypeNetWorkLocation || locationType == BDLocation.TypeOffLineLocation) {

                // The city comes from the address part of the result, which initLocation requests
                // with setIsNeedAddress.
                String locationCity = bdLocation.getCity();
                X.d(TAG, "location success city :" + locationCity);

                startLocation.startChooseCity(locationCity);
                // The client is stopped after every result, success or failure, so a later
                // startLocation begins a fresh one-shot fix.
                mLocationClient.stop();
            } else

            {
                // Failure is reported as null, which the callback handles the same way as a
                // missing permission.
                startLocation.startChooseCity(null);
                mLocationClient.stop();
                X.e(TAG, "location failure :", bdLocation.getLocType());
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    }
}
