/*
 * Key strings under which preferences are saved and read, so that callers such as AppInfoUtil and
 * DeviceInfo share one constant instead of repeating a literal. AppUpdateUtil writes literals such
 * as "IsNewApp" and "version" that equal some of these values, so both spellings reach the same
 * entries. A constant's value can differ from its name, e.g. OS is "source" and apkDownloadVersion
 * is "downloadVersion". Data is stored under the value, so changing a value leaves older entries
 * under the previous key.
 */
package com.telderio.a1application.utils;

/**
 * 程序内存储的SP集合复制到这里统一管理
 */
public class SharedPreferencesTag {

    //储存的城市代码
    public final static String cityCode = "cityCode";

    //储存的城市名称
    public final static String cityName = "cityName";

    //储存的定位地址名称
    public final static String locationName = "locationName";

    //储存的定位地址代码
    public final static String locationCode = "locationode";

    //储存的是否开启定位
    public final static String isLocation = "isLocation";





    //储存的登录状态
    public final static String isLogin = "isLogin";

    //储存是否引导标志
    public final static String isGuide = "isGuide";

    //储存用户的代码
    public final static String userCode = "userCode";

    //储存用户的头像
    public final static String mAvatar = "mAvatar";

    //储存登陆成功的用户帐号
    public final static String LastPhone = "LastPhone";

    //储存登陆成功的用户usercode
    public final static String LastuserCode = "LastuserCode";

    //首次登陆登录跳转，
    public final static String onLogOut = "onLogOut";

    //存app 自身版本号
    public final static String appVersion = "appVersion";

    //储存用户验证的token
    public final static String token = "token";

    //认证保存登录帐号
    public final static String phoneNUmber = "phoneNUmber";

    //是否开启新的界面，int值，1.代表是

    public final static String isOpen = "isOpen";

    //接口请求：是否有新版本

    public final static String IsNewApp = "IsNewApp";

    //更新的接口返回的App下载地址
    public final static String NewAppURL = "NewAppURL";

    //更新接口返回的升级信息数据
    public final static String UpdateString = "UpdateString";

    /**
     * Written by AppUpdateUtil through the literal "NewAppVersion", holding the server's version
     * name.
     */
    public final static String NewAppVersion = "NewAppVersion";
    public final static String apkDownloadSuccess = "apkDownloadSuccess";  //apk下载成功
    public final static String apkDownloadVersion = "downloadVersion";  //下载的apk的版本

    public final static String versionCode = "versionCode";
    public final static String newAppVersionCode = "newAppVersionCode";
    /**
     * AppUpdateUtil reads and writes this key through the literal "version" as an int server
     * version code.
     */
    public final static String version = "version";
    public final static String houseNum = "houseNum";   //默认房号
    /**
     * DeviceInfo.getClientId saves its generated UUID here, and AppInfoUtil.addOtherCookie reads
     * it back.
     */
    public final static String clientId = "clientId";   //存储的唯一标示
    /**
     * Set true by AppUpdateUtil after each optional update response.
     */
    public final static String isFirst = "isFirst";
    public final static String OS = "source";
    public final static String model = "model";//当前手机型号
    public final static String Sdkversion = "version";//当前SDK系统版本号


}
