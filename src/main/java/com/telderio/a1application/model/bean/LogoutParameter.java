package com.telderio.a1application.model.bean;

/**
 * user/logout 的请求体
 */
public class LogoutParameter {

    private String mobile;
    private String username;
    private String userCode;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }
}
