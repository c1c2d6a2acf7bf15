package com.telderio.a1application.dialogs;

/**
 * 询问是否确定（退出账户、放弃交易），取消与确定两个按钮。
 */
public class DialogPayCashier extends DialogCallPhone {
}
