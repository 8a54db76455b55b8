/*
 * Generates random UUID strings and stores or reads them through CookieStore under
 * PreferenceKey.UUID, either alone or with a caller key appended to the key name. Reads return
 * null when nothing is stored, which the has* checks rely on.
 */
package app.util;

import app.config.PreferenceKey;

import java.util.UUID;

/**
 * 保存するUUID用クラス。
 * SharedPreferenceを使ってデータを保存。
 *
 * @see CookieStore
 */
public abstract class CertStore {

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    public static String getUuid() {
        return CookieStore.getStringPref(PreferenceKey.UUID);
    }

    public static String getUuidForKey(String key) {
        return CookieStore.getStringPrefWithSuffix(PreferenceKey.UUID, key);
    }

    public static boolean hasUuid() {
        return getUuid() != null;
    }

    public static boolean hasUuidForKey(String key) {
        return getUuidForKey(key) != null;
    }

    public static void setUuid(String uuid) {
        CookieStore.setStringPref(PreferenceKey.UUID, uuid);
    }

    /**
     * The order is uuid then key here, while CookieStore takes the suffix before the data.
     */
    public static void setUuidForKey(String uuid, String key) {
        CookieStore.setStringPrefWithSuffix(PreferenceKey.UUID, key, uuid);
    }
}
