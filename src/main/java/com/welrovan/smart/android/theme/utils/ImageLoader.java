/*
 * Fetches a picture by URL on a pool of two background threads. It opens the picture from the
 * app's assets when the URL starts with the android_asset prefix, and over the network otherwise.
 * It decodes the picture, shrinks it for the blur variant, and posts the bitmap to the main thread
 * to be set on the view. One instance serves the process and is built on first use.
 */
package com.welrovan.smart.android.theme.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures off the main thread, from the theme server or from the app's assets
 * (file:///android_asset/...), and sets them on the main thread.
 */
public class ImageLoader {

    private static final String ASSET = "file:///android_asset/";
    /**
     * Built by the first getInstance call and kept for the process; getInstance is synchronized so
     * two threads can't each build one.
     */
    private static ImageLoader instance;

    private final Context context;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the passed Activity, so the long-lived
            // instance holds no screen alive.
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    public void displayImage(String url, ImageView view) {
        load(url, view, false);
    }

    /**
     * Shows a down-scaled copy, which looks blurred once the view stretches it.
     */
    public void displayImageBlur(String url, ImageView view) {
        load(url, view, true);
    }

    private void load(String url, ImageView view, boolean blur) {
        executor.execute(() -> {
            try (InputStream in = url.startsWith(ASSET)
                    ? context.getAssets().open(url.substring(ASSET.length()))
                    : new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream gives null for data that isn't a picture, and the view is then left
                // as it is.
                if (bitmap == null) {
                    return;
                }
                if (blur) {
                    // A 1600x900 picture becomes 100x56; Math.max keeps a side shorter than 16
                    // pixels at 1 rather than 0, which createScaledBitmap would reject.
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 16),
                            Math.max(1, bitmap.getHeight() / 16), true);
                }
                final Bitmap result = bitmap;
                handler.post(() -> view.setImageBitmap(result));
            } catch (IOException ignored) {
                // The view keeps what it shows.
            }
        });
    }
}
