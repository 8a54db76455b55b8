// Stand-in for the Repro SDK's image loader (io.repro.android.util): fetches an image URL with
// HttpURLConnection on a background thread and decodes it with BitmapFactory.
package io.repro.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads one image per call.
 */
public final class ImageLoader {

    private static final int TIMEOUT_MS = 15000;

    /**
     * Result of a load.
     */
    public interface Callback {
        /** The decoded image; null when the bytes are not an image BitmapFactory can read. */
        void onLoaded(Bitmap image);

        /** The URL could not be fetched (bad URL, network error, HTTP status other than 200). */
        void onFailed(Throwable t);
    }

    private ImageLoader() {
    }

    /**
     * Fetches and decodes the image on a new thread.
     *
     * @param handler the handler the callback runs on; null runs it on the loading thread
     */
    public static void load(final String url, final Handler handler, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap image = null;
                Throwable failure = null;
                try {
                    image = fetch(url);
                } catch (IOException | RuntimeException | OutOfMemoryError e) {
                    failure = e;
                }
                deliver(handler, callback, image, failure);
            }
        }, "repro-image-loader").start();
    }

    private static Bitmap fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static void deliver(Handler handler, final Callback callback, final Bitmap image, final Throwable failure) {
        Runnable result = new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    callback.onFailed(failure);
                } else {
                    callback.onLoaded(image);
                }
            }
        };
        if (handler != null) {
            handler.post(result);
        } else {
            result.run();
        }
    }
}
