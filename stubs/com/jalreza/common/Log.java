// Stand-in for the AdStir SDK's log helper com.jalreza.common.Log: writes to the Android log.
package com.jalreza.common;

/** The SDK's error log. */
public final class Log {

    private Log() {}

    public static void e(String message) {
        android.util.Log.e("AdStir", message);
    }
}
