/*
 * A callback that reports download progress as bytes read so far, total content length, and
 * whether the download is done.
 */
package com.telderio.a1application.model.biz;

public interface DownloadProgressListener {
    void update(long bytesRead, long contentLength, boolean done);
}
