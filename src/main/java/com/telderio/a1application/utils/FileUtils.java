/*
 * File helpers for the avatar: a check that external storage is mounted, a fresh timestamped file
 * Uri for a camera shot, and writing a Bitmap to a fixed cache file. Both file helpers resolve
 * their directories through HJApplication's context.
 */
package com.telderio.a1application.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.telderio.a1application.application.HJApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 头像拍照与上传用到的文件工具
 */
public class FileUtils {

    public static final int MEDIA_TYPE_IMAGE = 1;

    /**
     * 是否有可用的存储卡
     */
    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 拍照输出文件的 Uri，位于应用的外部图片目录；type 不是图片时返回 null
     */
    public static Uri getOutputMediaFileUri(int type) {
        if (type != MEDIA_TYPE_IMAGE) {
            return null;
        }
        File dir = HJApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // cache directory is used instead.
        if (dir == null) {
            dir = HJApplication.getContext().getCacheDir();
        }
        dir.mkdirs();
        // The name comes from the current millisecond, as IMG_<millis>.jpg; only the directory is
        // created here, not the file.
        return Uri.fromFile(new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg"));
    }

    /**
     * 把裁剪后的头像存成 JPEG 文件，返回该文件
     */
    public static File saveBitmapFile(Bitmap bitmap) {
        // The name is always the same, so each save overwrites the previous one. On a write error
        // the stack trace is printed and the file is still returned, possibly empty or partial.
        File file = new File(HJApplication.getContext().getCacheDir(), "avatar.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
