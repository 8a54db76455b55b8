/*
 * Provides static typed wrappers over one SharedPreferences instance, which is fetched from
 * AppDelegate when the class loads. Each stored name is the PreferenceKey value, optionally
 * followed by a suffix, so suffix "abc" stores under the key value plus "abc". Writes call commit,
 * which blocks until the change is persisted.
 */
package app.util;

import android.content.SharedPreferences;

import com.velvitro.prod.apollo.core.AppDelegate;

import app.config.PreferenceKey;

/**
 * SharedPreferencesへの読み書き用クラス。
 */
public abstract class CookieStore {

    private static final SharedPreferences prefs = AppDelegate.getPreferences();

    public static boolean getBooleanPref(PreferenceKey key, boolean defaultValue) {
        return prefs.getBoolean(key.getValue(), defaultValue);
    }

    public static long getLongPref(PreferenceKey key, String suffix) {
        // A missing entry reads as 0, the same as a stored 0.
        return prefs.getLong(key.getValue() + suffix, 0);
    }

    public static String getStringPref(PreferenceKey key, String defaultValue) {
        return prefs.getString(key.getValue(), defaultValue);
    }

    public static String getStringPref(PreferenceKey key) {
        return getStringPref(key, null);
    }

    public static String getStringPrefWithSuffix(PreferenceKey key, String suffix) {
        // Returns null when the suffixed name has no stored string.
        return prefs.getString(key.getValue() + suffix, null);
    }

    public static void setBooleanPref(PreferenceKey key, boolean data) {
        // commit's boolean result is ignored, so a failed write goes unnoticed.
        prefs.edit().putBoolean(key.getValue(), data).commit();
    }

    public static void setLongPref(PreferenceKey key, String suffix, long data) {
        prefs.edit().putLong(key.getValue() + suffix, data).commit();
    }

    public static void setStringPref(PreferenceKey key, String data) {
        prefs.edit().putString(key.getValue(), data).commit();
    }

    public static void setStringPrefWithSuffix(PreferenceKey key, String suffix, String data) {
        prefs.edit().putString(key.getValue() + suffix, data).commit();
    }
}
