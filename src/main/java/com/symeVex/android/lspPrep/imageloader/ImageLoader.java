/*
 * Each displayImage call starts its own thread, fetches the URL with the HTTP client CommonUtil
 * builds, decodes the body into a bitmap and posts it to the main thread for the view. Failures
 * are logged and never reach the caller. Because calls are independent, images land in the order
 * downloads finish rather than the order requested.
 */
package com.symeVex.android.lspPrep.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.symeVex.android.lspPrep.utils.CommonUtil;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads an image off the main thread and shows it in an ImageView; a URL that cannot be loaded
 * leaves the view as it is.
 */
public class ImageLoader {
    /**
     * Bound to the main looper because the ImageView may be changed only on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
    }

    public void displayImage(final String url, final ImageView imageView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Try-with-resources closes the response, and with it the body stream, once
                // decoding is done.
                try (Response response = CommonUtil.createHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    // A non-success status, or a body BitmapFactory cannot decode, yields null,
                    // and then nothing is posted.
                    final Bitmap bitmap = response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
                    if (bitmap != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Bad URLs, network errors and I/O errors all end here, logged with the URL,
                    // and the view is left unchanged.
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "ImageLoader", url + " " + e);
                }
            }
        }).start();
    }
}
