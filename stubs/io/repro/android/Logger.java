// Stand-in for the Repro SDK's internal logger (io.repro.android): writes through android.util.Log.
package io.repro.android;

import android.util.Log;

/**
 * Log lines of the push receiver, under the tag "Repro".
 */
public final class Logger {

    private static final String TAG = "Repro";

    private Logger() {
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }
}
