/*
 * Event object holding one mutable int, wxResult, set in the constructor or through its setter.
 */
package com.telderio.a1application.rxbusevent;

public class RxWxEvent {

    private int wxResult;

    public RxWxEvent(int wxResult) {
        this.wxResult = wxResult;
    }

    public int getWxResult() {
        return wxResult;
    }

    public void setWxResult(int wxResult) {
        this.wxResult = wxResult;
    }
}
