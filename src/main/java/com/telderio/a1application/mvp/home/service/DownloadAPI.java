/*
 * Downloads a file through a Retrofit VersionCheckService built for a single host. The request,
 * the copy to disk and the progress callbacks all run on the io scheduler. Only the resulting
 * File, or an error, reaches the observer on the main thread. The listener is therefore called off
 * the main thread, and gets a final call with done set to true after the last chunk is written.
 */
package com.telderio.a1application.mvp.home.service;

import com.telderio.a1application.model.biz.DownloadProgressListener;
import com.telderio.a1application.network.service.VersionCheckService;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 下载安装包：在 io 线程读取响应并写入文件，边读边把进度报给 listener，写完后在主线程结束
 */
public class DownloadAPI {

    /**
     * In seconds, used for both the connect and the read timeout, so a download that stalls for a
     * minute without data fails.
     */
    private static final int DEFAULT_TIMEOUT = 60;

    private final Retrofit retrofit;
    private final DownloadProgressListener listener;

    /**
     * @param host 下载地址的 scheme 和主机部分，以 / 结尾
     */
    public DownloadAPI(String host, DownloadProgressListener listener) {
        this.listener = listener;
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(host)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public void downloadAPK(String url, final File file, Observer<? super File> observer) {
        retrofit.create(VersionCheckService.class)
                .download(url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(body -> {
                    // An IOException thrown here reaches the observer's onError, because map
                    // passes exceptions from its function on as errors.
                    writeFile(body, file);
                    return file;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private void writeFile(ResponseBody body, File file) throws IOException {
        // This can be -1 when the server sends no length; it is passed to the listener unchanged.
        long contentLength = body.contentLength();
        long bytesRead = 0;
        File parent = file.getParentFile();
        // getParentFile is null for a bare file name, and in that case no directories are created.
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                bytesRead += read;
                if (listener != null) {
                    listener.update(bytesRead, contentLength, false);
                }
            }
            out.flush();
        } finally {
            body.close();
        }
        if (listener != null) {
            listener.update(bytesRead, contentLength, true);
        }
    }
}
