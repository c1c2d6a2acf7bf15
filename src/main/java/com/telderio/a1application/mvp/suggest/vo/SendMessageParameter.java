/*
 * Has setters only: Gson, which serializes request bodies in ResponseConvertFactory, reads the
 * private fields by name, so renaming a field renames its JSON key, and an unset type goes out as
 * 0.
 */
package com.telderio.a1application.mvp.suggest.vo;

/**
 * suggest/save 的请求体
 */
public class SendMessageParameter {

    private int type;
    private String cityCode;
    private String content;
    private String userCode;

    public void setType(int type) {
        this.type = type;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }
}
