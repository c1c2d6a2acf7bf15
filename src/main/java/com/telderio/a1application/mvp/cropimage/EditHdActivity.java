/*
 * Decodes the image at the intent's data URI once in onCreate, shows it, and keeps it for the
 * confirm button, which crops and encodes it only when pressed. If loading fails, bitmap stays
 * null, a toast is shown, and confirm then behaves like cancel.
 */
package com.telderio.a1application.mvp.cropimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.telderio.a1application.R;
import com.telderio.a1application.base.BaseActivity;
import com.telderio.a1application.utils.X;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 头像裁剪：显示 getIntent().getData() 的图片，确认时把居中的正方形缩到至多 MAX_SIZE 像素，
 * 以PNG字节数组放在 extra "bitmap" 里返回 RESULT_OK；取消和返回不带数据。
 */
public class EditHdActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "EditHdActivity";
    /**
     * Upper limit in pixels for the side of the returned square; squares at or below it keep their
     * size.
     */
    private static final int MAX_SIZE = 300;

    /**
     * Decoded once in onCreate; null when the URI is missing or cannot be read.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_hd);
        translucentStatusBar();
        bitmap = loadBitmap(getIntent().getData());
        if (bitmap == null) {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
        } else {
            ((ImageView) findViewById(R.id.iv_edit_hd)).setImageBitmap(bitmap);
        }
        findViewById(R.id.btn_edit_hd_confirm).setOnClickListener(this);
        findViewById(R.id.btn_edit_hd_cancel).setOnClickListener(this);
    }

    @Nullable
    private Bitmap loadBitmap(@Nullable Uri uri) {
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            X.e(TAG, "读取图片失败：%s", e.getLocalizedMessage());
            return null;
        } finally {
            // Closes the stream whether decoding succeeded or failed. An error on close is
            // ignored, because the result has already been decided.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_edit_hd_confirm:
                if (bitmap != null) {
                    Intent intent = new Intent();
                    intent.putExtra("bitmap", crop(bitmap));
                    setResult(RESULT_OK, intent);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
                break;
            case R.id.btn_edit_hd_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    /**
     * 居中裁成正方形，边长大于 MAX_SIZE 时缩小，压缩为PNG
     */
    private byte[] crop(Bitmap source) {
        // Example: an 800x600 image gives a size of 600 and offsets of (100, 0), so the middle
        // 600x600 region is kept. Since 600 is more than 300, that region is then scaled to
        // 300x300.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                (source.getHeight() - size) / 2, size, size);
        if (size > MAX_SIZE) {
            square = Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        square.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
