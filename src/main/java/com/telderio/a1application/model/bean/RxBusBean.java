/*
 * Carries a set of independent flags and values that are posted together as one event through
 * RxBus. CityListActivity, for example, fills cityname, code and first and sends the bean when the
 * chosen city changes. A fresh instance has every boolean false, every int 0 and every String
 * null. A receiver therefore cannot tell a flag that was never set from one that was set to false.
 */
package com.telderio.a1application.model.bean;

public class RxBusBean {
    /**
     * Each field is set on its own and none is derived from another, so a sender sets only the
     * ones its event needs.
     */
    private boolean isLogin;
    private boolean isLogOut;
    private boolean isClearCookies;
    /**
     * istabFragment and tabFragment are separate fields. Setting the int does not set the flag,
     * and setting the flag does not set the int.
     */
    private boolean istabFragment;
    private int tabFragment;
    private int resltCode;
    private boolean initLocation;
    private boolean isFirst;
    private boolean isrefresh;
    private boolean isLocation;
    private int updateMSG;
    /**
     * CityListActivity sets cityname and code as a pair, together with first set to true, after
     * the user picks a city whose code differs from the stored one.
     */
    private String cityname;
    private String code;
    private boolean payListflash;
    private boolean loginSuss;
    private boolean sameUser;
    private boolean cameraSuss;

    public boolean isCameraSuss() {
        return cameraSuss;
    }

    public void setCameraSuss(boolean cameraSuss) {
        this.cameraSuss = cameraSuss;
    }

    public boolean isSameUser() {
        return sameUser;
    }

    public void setSameUser(boolean sameUser) {
        this.sameUser = sameUser;
    }

    public boolean isLoginSuss() {
        return loginSuss;
    }

    public void setLoginSuss(boolean loginSuss) {
        this.loginSuss = loginSuss;
    }

    public boolean isPayListflash() {
        return payListflash;
    }

    public void setPayListflash(boolean payListflash) {
        this.payListflash = payListflash;
    }

    public int getResltCode() {
        return resltCode;
    }

    public void setResltCode(int resltCode) {
        this.resltCode = resltCode;
    }

    public boolean isLogOut() {
        return isLogOut;
    }

    public void setLogOut(boolean logOut) {
        isLogOut = logOut;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public boolean isClearCookies() {
        return isClearCookies;
    }

    public void setClearCookies(boolean clearCookies) {
        isClearCookies = clearCookies;
    }

    /**
     * The accessor names do not follow one pattern. This flag is read through istabFragment() and
     * written through setIstabFragment, and isrefresh is read through isrefresh(), so callers must
     * use these exact names.
     */
    public boolean istabFragment() {
        return istabFragment;
    }

    public void setIstabFragment(boolean istabFragment) {
        this.istabFragment = istabFragment;
    }

    public int getTabFragment() {
        return tabFragment;
    }

    public void setTabFragment(int tabFragment) {
        this.tabFragment = tabFragment;
    }


    public int getUpdateMSG() {
        return updateMSG;
    }

    public void setUpdateMSG(int updateMSG) {
        this.updateMSG = updateMSG;
    }

    public boolean isInitLocation() {
        return initLocation;
    }

    public void setInitLocation(boolean initLocation) {
        this.initLocation = initLocation;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    public boolean isrefresh() {
        return isrefresh;
    }

    public void setIsrefresh(boolean isrefresh) {
        this.isrefresh = isrefresh;
    }

    public boolean isLocation() {
        return isLocation;
    }

    public void setLocation(boolean location) {
        isLocation = location;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
