/*
 * Write-only body for the logout request; it identifies the user by mobile number, username and
 * user code, and has no getters.
 */
package com.telderio.a1application.model.bean;

/**
 * user/logout 的请求体
 */
public class LogoutParameter {

    private String mobile;
    private String username;
    private String userCode;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }
}
