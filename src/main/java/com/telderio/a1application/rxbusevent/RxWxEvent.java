package com.telderio.a1application.rxbusevent;

/**
 * Bus event carrying an integer result code whose meaning is set by the sender.
 */
public class RxWxEvent {

    private int WxResult;

    public RxWxEvent(int wxResult) {
        WxResult = wxResult;
    }

    public int getWxResult() {
        return WxResult;
    }

    public void setWxResult(int wxResult) {
        WxResult = wxResult;
    }
}
