package com.telderio.a1application.rxbusevent;

/**
 * 切换主页面 tab 的事件，tab 为 MainActivity 中的下标
 */
public class RxTabEvent {

    private int tab;

    public RxTabEvent(int tab) {
        this.tab = tab;
    }

    public int getTab() {
        return tab;
    }
}
