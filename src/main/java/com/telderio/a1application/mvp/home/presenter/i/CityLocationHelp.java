package com.telderio.a1application.mvp.home.presenter.i;

public interface CityLocationHelp {

    /**
     * @method isUseCitySame 使用城市和当前选择城市是否相同
     */
    boolean isUseCitySame(String city);

    /**
     * @method isUseCityExist 使用城市是否存在
     */
    boolean isUseCityExist();

    /**
     * @method startLocation 开始定位
     */
    void startLocation();

    /**
     * @method isLocationResultSame 获取定位结果，判断是否与上次一致
     */
    boolean isLocationResultSame(String location);

    /**
     * @method saveLocationResult 保存地图定位结果
     */
    void saveLocationResult(String location, String locationCode);
}
