package com.telderio.a1application.mvp.home.presenter.i;

import com.telderio.a1application.model.bean.City;

import java.util.List;

/**
 * 城市管理类
 */

public interface CityManagement {


    /**
     * @method isOpen 判断城市是否已开城
     */
    boolean isOpen(String cityName);

    /**
     * @method isCityNumRange 判断可用开城数量是否大于3
     */
    boolean isCityNumRange();

    /**
     *
     * @method getCityListBody 获取开城数据 开城数量，开城数据
     */
    void getCityListBody();

    /**
     *
     * @method changeLocationCityToCityCode 根据定位城市名称获取城市数据（含城市编码），结果通过回调返回
     */
    void changeLocationCityToCityCode(String city);

    /**
     * 获取开城城市列表
     */
    List<City> getExistCityList();

}
