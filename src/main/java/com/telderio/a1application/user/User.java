/*
 * A plain bean of the logged-in user. Gson maps JSON keys to these private fields by name, so a
 * field the server omits stays null, and renaming a field breaks its mapping. houseNum is kept as
 * a String, exactly as received.
 */
package com.telderio.a1application.user;

/**
 * 登录用户，由 user/login 返回，字段名即服务器字段名
 */
public class User {

    private String userCode;
    private String mobile;
    private String avatar;
    private String clientId;
    private String houseNum;

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getHouseNum() {
        return houseNum;
    }

    public void setHouseNum(String houseNum) {
        this.houseNum = houseNum;
    }
}
