/*
 * Read-only holder of a city's name and code, exposed through getters only.
 */
package com.telderio.a1application.model.bean;

/**
 * 开通城市，region/* 接口返回
 */
public class City {

    private String cityName;
    private String cityCode;

    public String getCityName() {
        return cityName;
    }

    public String getCityCode() {
        return cityCode;
    }
}
