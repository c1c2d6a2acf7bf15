/*
 * Collects source, channel, version name and numeric version through setters only. toString is the
 * only way to read the values back, and it renders every field. Strings that were never set appear
 * as null, and a version that was never set appears as 0.
 */
package com.telderio.a1application.model.bean;

public class UpdateParameter {

    private String source;
    private String channel;
    private String versionName;
    private int version;

    public void setVersion(int version) {
        this.version = version;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setVersionName (String localversion) {
        this.versionName = localversion;
    }

    @Override
    public String toString() {
        return "UpdateParameter{" +
                "source='" + source + '\'' +
                ", channel='" + channel + '\'' +
                ", versionName='" + versionName + '\'' +
                ", version=" + version +
                '}';
    }
}
