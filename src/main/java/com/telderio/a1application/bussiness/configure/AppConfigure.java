/*
 * Lazily created singleton holding one pay-list index string in memory only. The index is null
 * until set, and CookieManager reads it to decide whether to write the PAGEINDEX cookie.
 */
package com.telderio.a1application.bussiness.configure;

import android.support.annotation.Nullable;

public class AppConfigure {
    private String payListIndex;

    public static final AppConfigure getInstance(){
        return AppConfigureHolder.INSTANCE;
    }

    private static class AppConfigureHolder {
        private static final AppConfigure INSTANCE = new AppConfigure();
    }
    private AppConfigure(){

    }

    public void setPayListIndex(String payListIndex) {
        this.payListIndex = payListIndex;
    }

    @Nullable
    public String getPayListIndex() {
        return payListIndex;
    }
}
