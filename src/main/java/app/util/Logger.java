/*
 * Sends messages to the Android log at debug, info, warning or error level, but only while
 * loggingEnabled is true; it starts false. Each message is tagged with the simple name of the
 * class that called the log method.
 */
package app.util;

import android.util.Log;

/**
 * Logger用クラス。
 */
public abstract class Logger {

    private static boolean loggingEnabled;

    public static void logDebug(Object... msgs) {
        if (!loggingEnabled) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        // Joins each argument plus one space, with null written as "null"; logDebug("a", null, 3)
        // logs "a null 3 ".
        for (Object msg : msgs) {
            if (msg == null) {
                sb.append("null");
            } else {
                sb.append(msg.toString());
            }
            sb.append(" ");
        }
        Log.d(callerTag(), sb.toString());
    }

    public static void logError(String msg) {
        if (!loggingEnabled) {
            return;
        }
        Log.e(callerTag(), msg);
    }

    public static void logErrorWithException(String msg, Throwable throwable) {
        if (!loggingEnabled) {
            return;
        }
        Log.e(callerTag(), msg, throwable);
    }

    private static String callerTag() {
        StackTraceElement[] traces = new Throwable().getStackTrace();
        // traces[0] is callerTag, [1] is the public log method and [2] is its caller, so callerTag
        // must be called directly from a log method. For example, "x.y.Foo" yields the tag "Foo".
        String fullClassName = traces[2].getClassName();
        int lastDotIndex = fullClassName.lastIndexOf(".");
        return "" + fullClassName.substring(lastDotIndex + 1);
    }

    public static void logInfo(String msg) {
        if (!loggingEnabled) {
            return;
        }
        Log.i(callerTag(), msg);
    }

    public static void logWarning(String msg) {
        if (!loggingEnabled) {
            return;
        }
        Log.w(callerTag(), msg);
    }
}
