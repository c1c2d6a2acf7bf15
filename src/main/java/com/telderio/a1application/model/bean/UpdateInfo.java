/*
 * Read-only result of an update check: whether the update is forced, a numeric version and its
 * display name, release notes and the package URL.
 */
package com.telderio.a1application.model.bean;

/**
 * appversion/check 返回的更新信息
 */
public class UpdateInfo {

    private boolean isForce;
    private int version;
    private String versionName;
    private String readme;
    private String url;

    public boolean isIsForce() {
        return isForce;
    }

    public int getVersion() {
        return version;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getReadme() {
        return readme;
    }

    public String getUrl() {
        return url;
    }
}
