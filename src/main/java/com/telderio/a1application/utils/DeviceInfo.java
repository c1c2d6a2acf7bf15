/*
 * Holds device and app details in one process-wide instance. Build model, SDK string and the fixed
 * OS name "ANDROID" are set at construction; version info, SIM and device identifiers, and the
 * client id are loaded on first request. Each lazy getter checks, locks on DeviceInfo.class and
 * checks again, so concurrent first callers load the value once. getVersionCode and getVersionName
 * share generateVersion, which fills both fields, so the first of them to run loads the other too.
 * The client id comes from AppTray under the clientId key; when none is stored, a new random UUID
 * is generated and saved, which keeps it stable across launches.
 */
package com.telderio.a1application.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.telderio.a1application.application.HJApplication;
import com.orhanobut.logger.Logger;

import java.util.UUID;

/**
 * Description:
 * <p>
 *     获取当前机型版本信息
 *
 * 单例类说明：
 *      通过shared()获取单例
 *
 */

public final class DeviceInfo{

    protected String imsi;
    protected String iccid;
    protected String imei;
    protected String model;
    protected String sdkVersion;
    /**
     * Filled only by getClientId; direct reads of the field see null until that method has run.
     */
    protected String clientId;
    String versionName;
    String os;
    /**
     * An Integer, so null can mean "not loaded"; getVersionCode unboxes it.
     */
    Integer versionCode;

    /**
     * Private, so the only instance is the one DeviceInfoHolder creates.
     */
    private DeviceInfo(){
        model = Build.MODEL;
        sdkVersion = Build.VERSION.SDK;
        os = "ANDROID";
    }

    public int getVersionCode() {
        if (versionCode == null) {
            synchronized (DeviceInfo.class) {
                if (versionCode == null) {
                    generateVersion();
                }
            }
        }
        return versionCode;
    }

    /**
     * Sets both version fields at once. A missing package falls back to "1.0.0" and 10000, which
     * differs from AppInfoUtil's "v1.0.0".
     */
    private void generateVersion() {
        try {
            versionName = HJApplication.getInstance().getPackageManager().getPackageInfo(HJApplication.getInstance().getPackageName(), 0).versionName;
            versionCode = HJApplication.getInstance().getPackageManager().getPackageInfo(HJApplication.getInstance().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w(ContentValues.TAG, e.getMessage(), e);
            versionName = "1.0.0"; //设置一个默认的名字，
            versionCode = 10000; //设置默认的verisonCode
        }

    }

    public String getVersionName() {
        if (versionName == null) {
            synchronized (DeviceInfo.class) {
                if (versionName == null) {
                    generateVersion();
                }
            }
        }
        return versionName;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getOs() {
        return os;
    }

    public String getModel() {
        return model;
    }

    /**
     * 获取当前app版本相关信息的单例
     * @return
     */
    public static DeviceInfo shared() {
        // The holder class, and so the instance, is first initialised on this call, not when
        // DeviceInfo itself loads.
        return DeviceInfoHolder.INSTANCE;
    }

    /**
     * 获取IMSI
     */
    public String getIMSI() {
        if (imsi == null) {
            synchronized (DeviceInfo.class) {
                if (imsi == null) {

                    // Uses the application context from HJApplication, so no Context parameter is
                    // needed; a null answer is cached as "".
                    TelephonyManager tm = (TelephonyManager) HJApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                    imsi = tm.getSubscriberId();
                    if (imsi == null) {
                        imsi = "";
                    }

                }
            }
        }
        return imsi;
    }

    /**
     * 获取ICCID
     */
    public String getICCID() {
        if (iccid == null) {
            synchronized (DeviceInfo.class) {
                if (iccid == null) {

                    TelephonyManager tm = (TelephonyManager) HJApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                    iccid = tm.getSimSerialNumber();
                    if (iccid == null) {
                        iccid = "";
                    }

                }
            }
        }
        return iccid;
    }

    /**
     * 获取IMEI
     */
    public String getIMEI() {
        if (imei == null) {
            synchronized (DeviceInfo.class) {
                if (imei == null) {
                    TelephonyManager tm = (TelephonyManager) HJApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                    imei = tm.getDeviceId();
                    if (imei == null) {
                        imei = "";
                    }
                }
            }
        }
        return imei;
    }

    /**
     * 生成UUID
     */
    public String generateUUID() {
        // Stores nothing, unlike AppInfoUtil.generateUUID; each call returns a fresh value.
        String udid = UUID.randomUUID().toString();
        return udid;
    }

    /**
     * 本地存储的ClientId
     */
    public String getClientId() {
        if (clientId == null) {
            synchronized (DeviceInfo.class) {
                if (clientId == null) {

                    // Any stored value, even an empty string, is reused; only null triggers a new
                    // UUID.
                    String uuid = AppTray.getSharedString(HJApplication.getContext(), SharedPreferencesTag.clientId);
                    if (uuid == null) {
                        uuid = generateUUID();
                        AppTray.putSharedString(HJApplication.getContext(), SharedPreferencesTag.clientId, uuid);
                    }
                    clientId = uuid;

                }
            }
        }
        // Logs on every call, not just on the first load.
        Logger.d("Device clientId:" + clientId);
        return clientId;
    }

    /**
     * 使用内部类来维护自己实现的单例对象。
     * 这里用到了java的ClassLoader保证线程安全的机制
     */
    private static class DeviceInfoHolder {
        private static final DeviceInfo INSTANCE = new DeviceInfo();
    }

}
