/*
 * Fetches a bitmap per call on a new thread: the shared instance's LruCache is checked first, a
 * miss downloads and decodes the URL, and the outcome is always reported to the listener on the
 * main looper.
 */
package com.liveplayer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads images by URL on a worker thread and answers on the main thread, keeping recent ones.
 */
public class ImageLoadUtils {
    private static ImageLoadUtils instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * LruCache counts entries here, since sizeOf is not overridden: it keeps the 32 most recently
     * used bitmaps.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<>(32);

    public interface BitmapListener {
        void onSuccess(Bitmap bitmap);

        void onFailure();
    }

    public static synchronized ImageLoadUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoadUtils();
        }
        return instance;
    }

    public void loadBitmap(final String url, final BitmapListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = url == null ? null : cache.get(url);
                // A null URL skips both cache and download and ends in onFailure.
                if (bitmap == null && url != null) {
                    try (InputStream in = new URL(url).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        bitmap = null;
                    }
                    // A stream BitmapFactory cannot decode gives null, which is not cached and
                    // reports onFailure.
                    if (bitmap != null) {
                        cache.put(url, bitmap);
                    }
                }
                final Bitmap result = bitmap;
                // Posting to the main looper lets listeners touch views directly.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onSuccess(result);
                        } else {
                            listener.onFailure();
                        }
                    }
                });
            }
        }).start();
    }
}
