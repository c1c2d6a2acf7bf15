/*
 * Holds the string values of a payment result: an order code, a channel, and a group of
 * jyrcbWeChat fields plus a timestamp. Each field has a plain getter and setter with no validation
 * or conversion. There is no constructor with arguments, so every field stays null until it is
 * set, and readers must handle missing values.
 */
package com.telderio.a1application.model.bean;

public class PaymentResult {

    private String orderCode;
    private String channel;
    /**
     * The jyrcbWeChat fields are stored exactly as given. Nothing here checks that they are all
     * present or that they belong to the same order code.
     */
    private String jyrcbWeChatAppId;
    private String jyrcbWeChatMerchantId;
    private String jyrcbWeChatSignature;
    private String jyrcbWeChatRandomStr;
    private String jyrcbWeChatPrePayId;
    private String jyrcbWeChatAddtionalMsg;

    /**
     * The timestamp is kept as a String rather than a number, so any formatting or parsing is left
     * to the code that sets it and the code that reads it.
     */
    private String jyrcbWeChatTimestamp;

    public String getJyrcbWeChatTimestamp () {
        return jyrcbWeChatTimestamp;
    }

    public void setJyrcbWeChatTimestamp (String jyrcbWeChatTimestamp) {
        this.jyrcbWeChatTimestamp = jyrcbWeChatTimestamp;
    }

    public String getOrderCode () {
        return orderCode;
    }

    public void setOrderCode (String orderCode) {
        this.orderCode = orderCode;
    }

    public String getChannel () {
        return channel;
    }

    public void setChannel (String channel) {
        this.channel = channel;
    }

    public String getJyrcbWeChatAppId () {
        return jyrcbWeChatAppId;
    }

    public void setJyrcbWeChatAppId (String jyrcbWeChatAppId) {
        this.jyrcbWeChatAppId = jyrcbWeChatAppId;
    }

    public String getJyrcbWeChatMerchantId () {
        return jyrcbWeChatMerchantId;
    }

    public void setJyrcbWeChatMerchantId (String jyrcbWeChatMerchantId) {
        this.jyrcbWeChatMerchantId = jyrcbWeChatMerchantId;
    }

    public String getJyrcbWeChatSignature () {
        return jyrcbWeChatSignature;
    }

    public void setJyrcbWeChatSignature (String jyrcbWeChatSignature) {
        this.jyrcbWeChatSignature = jyrcbWeChatSignature;
    }

    public String getJyrcbWeChatRandomStr () {
        return jyrcbWeChatRandomStr;
    }

    public void setJyrcbWeChatRandomStr (String jyrcbWeChatRandomStr) {
        this.jyrcbWeChatRandomStr = jyrcbWeChatRandomStr;
    }

    public String getJyrcbWeChatPrePayId () {
        return jyrcbWeChatPrePayId;
    }

    public void setJyrcbWeChatPrePayId (String jyrcbWeChatPrePayId) {
        this.jyrcbWeChatPrePayId = jyrcbWeChatPrePayId;
    }

    public String getJyrcbWeChatAddtionalMsg () {
        return jyrcbWeChatAddtionalMsg;
    }

    public void setJyrcbWeChatAddtionalMsg (String jyrcbWeChatAddtionalMsg) {
        this.jyrcbWeChatAddtionalMsg = jyrcbWeChatAddtionalMsg;
    }
}
