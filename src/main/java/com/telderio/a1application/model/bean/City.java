package com.telderio.a1application.model.bean;

/**
 * 开通城市，region/* 接口返回
 */
public class City {

    private String name;
    private String code;

    public String getCityName() {
        return name;
    }

    public void setCityName(String name) {
        this.name = name;
    }

    public String getCityCode() {
        return code;
    }

    public void setCityCode(String code) {
        this.code = code;
    }
}
