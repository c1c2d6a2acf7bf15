/*
 * A plain bean whose field names are the JSON keys of one message. Because showTime is transient,
 * Gson skips it in both directions, so every parsed message starts with false until the caller
 * sets it.
 */
package com.telderio.a1application.mvp.suggest.vo;

/**
 * 建议对话中的一条消息
 * type: 0 用户发送，1 到 3 显示在左侧（2 欢迎语，3 客服回复）
 */
public class SuggestMessage {

    /**
     * Nothing here checks the value, so a type outside those listed is stored as given.
     */
    private int type;
    private String content;
    /**
     * 创建时间，毫秒
     */
    private long createTime;
    /**
     * 是否显示时间，只在本地按时间间隔算出，不上传也不解析
     */
    private transient boolean showTime;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }
}
