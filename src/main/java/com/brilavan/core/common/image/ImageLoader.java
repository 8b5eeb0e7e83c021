/*
 * Runs each download on a shared cached thread pool and posts the answer to the main thread with
 * ThreadUtil, so callbacks can touch views.
 */
package com.brilavan.core.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brilavan.core.common.utils.ThreadUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads and decodes images off the main thread and answers on it. A URL that cannot be read fails;
 * data that does not decode succeeds with a null bitmap.
 */
public class ImageLoader {
    public interface ImageLoadCallback {
        void onLoadFailed(String url, String error);

        void onLoadSuccess(String url, Bitmap bitmap);
    }

    private static final ImageLoader instance = new ImageLoader();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ImageLoader getInstance() {
        return instance;
    }

    public void loadBitmap(Context context, final String url, final ImageLoadCallback callback) {
        executor.execute(() -> {
            Runnable answer;
            // The stream closes even when decoding fails; any exception, including one from a null
            // URL, becomes a failure.
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                answer = () -> callback.onLoadSuccess(url, bitmap);
            } catch (Exception e) {
                // The error text is the exception's toString: the class name followed by any
                // message.
                answer = () -> callback.onLoadFailed(url, String.valueOf(e));
            }
            // A delay of 0 still queues the answer behind the main thread's current work.
            ThreadUtil.postDelayed(answer, 0);
        });
    }
}
