/*
 * Reports whether a package is installed by asking PackageManager for its application info; any
 * exception, such as NameNotFoundException for an unknown name, gives false.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

public abstract class PackageUtil {
    /** Checks that the package is installed or not. */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
