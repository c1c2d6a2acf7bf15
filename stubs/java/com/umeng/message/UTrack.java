package com.umeng.message;

/** Stand-in for Umeng push's UTrack (a push service): only the alias callback type. */
public class UTrack {

    private UTrack() {
    }

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
