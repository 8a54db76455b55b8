/*
 * Each constant pairs a setting key string with the Java type its value is expected to have.
 * getKey returns the string, which ApiEndpoint passes to the settings object to read the context
 * path and the HTTPS switch when it builds URLs. The type is stored per constant alongside the
 * key.
 */
package app.config;

public enum SettingKey {
	
	// 基本
	DOMAIN("domain", String.class),
	/**
	 * buildUrl appends this value as the path prefix before every endpoint path.
	 */
	CONTEXT("context", String.class),
	/**
	 * Read as a boolean by buildUrl; when false, the endpoints declared HTTPS are built with http.
	 */
	USE_HTTPS("use_https", Boolean.class),
	WEBVIEW_CACHE_SIZE("webview_cache_size", Integer.class),
	WEBVIEW_CACHE_PATH("webview_cache_path", String.class),
	WEBVIEW_TIMEOUT("webview_timeout", Long.class),
	
	IS_AUTHENTICATED("is_authenticated", Boolean.class),
	BASIC_AUTH_ID("basic_auth_id", String.class),
	BASIC_AUTH_PW("basic_auth_pw", String.class),
	
	USE_PROXY("use_proxy", Boolean.class),
	PROXY_HOST("proxy_host", String.class),
	PROXY_PORT("proxy_port", String.class),
	
	// タイムアウト
	CONNECTION_TIMEOUT("connection_timeout", Integer.class),
	SO_TIMEOUT("so_timeout", Integer.class),
	
	// PUSH
	SENDER_ID("sender_id", String.class),
	
	// UA
	USER_AGENT("user_agent", String.class),
	
	// FOX
	USE_FOX("use_fox", Boolean.class),
	FOX_CONVERSION_URL("fox_conversion_url", String.class),
	FOX_CONVERSION_ID_BILLING("fox_conversion_id_billing", Integer.class),
	
	// FBTracking
	USE_FB_TRACKING("use_fb_tracking", Boolean.class),
	
	// MAT
	USE_MAT("use_mat", Boolean.class),
	
	ADSTIR_MEDIA_ID("adstir_media_id", String.class),
	ADSTIR_MEDIA_USER_ID("adstir_media_user_id", String.class),
	ADSTIR_SPOT_ID("adstir_spot_id", Integer.class),
	;
	
	private final String key;
	private final Class type;

	/** コンストラクタ 
	 * @param key キー
	 * @param type 型
	 */
	private SettingKey(String key, Class type) {
		this.key = key;
		this.type = type;
	}
	
	/** 設定キーを取得します。 
	 * @return 設定キー
	 */
	public String getKey() {
		return key;
	}
	
}
