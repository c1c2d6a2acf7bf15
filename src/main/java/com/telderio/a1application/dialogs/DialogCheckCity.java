package com.telderio.a1application.dialogs;

/**
 * 询问是否使用定位到的城市，取消与确定两个按钮。
 */
public class DialogCheckCity extends DialogCallPhone {
}
