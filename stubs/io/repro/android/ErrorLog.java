// Stand-in for the Repro SDK's internal error report (io.repro.android): the report is logged
// on the device, not sent.
package io.repro.android;

import android.util.Log;

/**
 * Errors that the SDK would report to its server.
 */
public final class ErrorLog {

    private ErrorLog() {
    }

    public static void report(String message) {
        Log.e("Repro", message);
    }
}
