// Stand-in for the Repro SDK's internal manifest lookups (io.repro.android): reads the
// application's info and <meta-data> through the PackageManager.
package io.repro.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The application's info and manifest meta-data; a missing entry gives the default.
 */
public final class ResourceLookup {

    private ResourceLookup() {
    }

    /**
     * The application's info read with the PackageManager flags, or null when it is not found.
     */
    public static ApplicationInfo getApplicationInfo(Context context, int flags) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * An int meta-data value, e.g. the id of an {@code android:resource}.
     */
    public static int getMetaDataInt(Context context, String key, int defaultValue) {
        Object value = metaData(context, key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    /**
     * A meta-data value as text (a number written in the manifest gives its digits).
     */
    public static String getMetaDataString(Context context, String key, String defaultValue) {
        Object value = metaData(context, key);
        return value != null ? value.toString() : defaultValue;
    }

    /**
     * A boolean meta-data value; the texts "true" and "false" count as well.
     */
    public static boolean getMetaDataBoolean(Context context, String key, boolean defaultValue) {
        Object value = metaData(context, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if ("true".equals(value) || "false".equals(value)) {
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }

    /**
     * The targetSdkVersion the application was built for.
     */
    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    private static Object metaData(Context context, String key) {
        ApplicationInfo info = getApplicationInfo(context, PackageManager.GET_META_DATA);
        Bundle metaData = info != null ? info.metaData : null;
        return metaData != null ? metaData.get(key) : null;
    }
}
