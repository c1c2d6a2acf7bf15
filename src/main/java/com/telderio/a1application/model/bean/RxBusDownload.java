/*
 * Mutable download event holding a progress value plus done and error flags, so one type can
 * report progress, completion or failure.
 */
package com.telderio.a1application.model.bean;

/**
 * APK 下载进度事件，经 RxBus 发给下载进度框
 */
public class RxBusDownload {

    private int progress;
    private boolean done;
    private boolean error;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }
}
