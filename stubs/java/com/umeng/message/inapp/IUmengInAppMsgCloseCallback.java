package com.umeng.message.inapp;

/** Stand-in for Umeng in-app messages' close callback (a push service); the name is the SDK's. */
public interface IUmengInAppMsgCloseCallback {
    void onColse();
}
