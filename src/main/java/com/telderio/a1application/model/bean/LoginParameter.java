/*
 * Write-only body for the login request. UserLoginActivity fills the phone and code from its form
 * and the other five fields from DeviceInfo and AppTray, then passes the object to
 * UserService.login.
 */
package com.telderio.a1application.model.bean;

/**
 * user/login 的请求体：手机号、验证码和 SplashActivity 存下的设备信息
 */
public class LoginParameter {

    private String mobile;
    private String code;
    /**
     * Set from DeviceInfo.shared().getClientId() at login time.
     */
    private String clientId;
    private String source;
    private String model;
    private String version;
    private String appVersion;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
