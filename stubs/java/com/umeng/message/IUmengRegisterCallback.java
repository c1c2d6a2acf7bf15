package com.umeng.message;

/** Stand-in for Umeng push's register callback (a push service). */
public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
