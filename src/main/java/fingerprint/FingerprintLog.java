/*
 * Gates android.util.Log output with two static flags that start off: error and info need
 * enableLogging, debug needs enableDebug, and nothing turns them off again.
 */
package fingerprint;

import android.util.Log;

public abstract class FingerprintLog {
	
	private static boolean logging = false;
	private static boolean debug = false;
	
	public static void logError(String tag, String message) {
		if (logging == true) Log.e(tag, message);
	}
	
	public static void logInfo(String tag, String message) {
		if (logging == true) Log.i(tag, message);
	}
	
	/**
	 * Checks only the debug flag, so debug lines print even without enableLogging.
	 */
	public static void logDebug(String tag, String message) {
		if (debug == true) Log.d(tag, message);
	}
	
	public static void enableLogging() {
		logging = true;
	}
	
	public static void enableDebug() {
		debug = true;
	}
}
