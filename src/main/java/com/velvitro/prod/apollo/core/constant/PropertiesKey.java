/*
 * Names the keys of the environment properties, each with the Java type its value is expected to
 * hold. ApiConfig reads CONTEXT and USE_HTTPS through getKey. This enum only declares the type and
 * converts nothing.
 */
package com.velvitro.prod.apollo.core.constant;

/**
 * Propertiesをセットするキー
 */
public enum PropertiesKey {

    /** 接続先サーバードメイン */
    DOMAIN("domain", String.class),

    /** コンテキスト */
    CONTEXT("context", String.class),

    /** HTTPSを有効にするかどうか */
    USE_HTTPS("use_https", Boolean.class),

    /** WebViewのキャッシュサイズ */
    WEBVIEW_CACHE_SIZE("webview_cache_size", Integer.class),

    /** WebViewのキャッシュパス */
    WEBVIEW_CACHE_PATH("webview_cache_path", String.class),

    /** WebViewのタイムアウト時間 */
    WEBVIEW_TIMEOUT("webview_timeout", Long.class),

    /** Basic認証有無 */
    IS_AUTHENTICATED("is_authenticated", Boolean.class),

    /** Basic認証ID */
    BASIC_AUTH_ID("basic_auth_id", String.class),

    /** Basic認証PASS */
    BASIC_AUTH_PW("basic_auth_pw", String.class),

    /** プロキシを利用するかどうか */
    USE_PROXY("use_proxy", Boolean.class),

    /** プロキシホスト */
    PROXY_HOST("proxy_host", String.class),

    /** プロキシポート */
    PROXY_PORT("proxy_port", String.class),

    /** 接続タイムアウト */
    CONNECTION_TIMEOUT("connection_timeout", Integer.class),

    /** ソケットタイムアウト */
    SO_TIMEOUT("so_timeout", Integer.class),

    /** GCM sender id */
    SENDER_ID("sender_id", String.class),

    /** User-Agent */
    USER_AGENT("user_agent", String.class),

    /** foxのオンオフ */
    USE_FOX("use_fox", Boolean.class),

    /** foxの実機時のcallURL */
    FOX_CONVERSION_URL("fox_conversion_url", String.class),

    /** foxの課金コンバージョンID */
    FOX_CONVERSION_ID_BILLING("fox_conversion_id_billing", Integer.class),

    /** Facebook Tracking のオンオフ */
    USE_FB_TRACKING("use_fb_tracking", Boolean.class),

    /** MAT　のオンオフ */
    USE_MAT("use_mat", Boolean.class),

    /** Metaps　のオンオフ */
    USE_METAPS("use_metaps", Boolean.class),

    /** AdStir media_id */
    ADSTIR_MEDIA_ID("adstir_media_id", String.class),

    /** AdStir media_user_id */
    ADSTIR_MEDIA_USER_ID("adstir_media_user_id", String.class),

    /** AdStir spot_id */
    ADSTIR_SPOT_ID("adstir_spot_id", Integer.class),

    ;

    /**
     * Holds the property key text, such as "use_https", which is distinct from the enum's own
     * name(), such as USE_HTTPS.
     */
    private final String name;
    private final Class<?> type;

    private PropertiesKey(String name, Class<?> type) {
        this.name = name;
        this.type = type;
    }

    /**
     * Propertiesに紐づくキーを取得
     * @return キー
     */
    public String getKey() {
        return name;
    }

    /**
     * 格納されうる値の型を取得
     * @return 型
     */
    public Class<?> getType() {
        // The type is declared, not enforced. For example, PROXY_PORT is declared as String while
        // CONNECTION_TIMEOUT is Integer, so readers must parse each value accordingly.
        return type;
    }
}
