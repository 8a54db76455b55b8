/*
 * Maps each constant to a fixed string key, returned by getValue, so code can refer to stored
 * values through constants instead of literals. Changing one of these strings changes the key that
 * is looked up.
 */
package app.config;

public enum PreferenceKey {

	CERT("android_cert"),
	UUID("android_uuid"),
	LANG("android_lang"),
	LAST_UPDATE("last_update"),
	DEVICE_TOKEN("device_token"),
	MAP_UPDATE_TIME("map_update_time"),
	GACHA_UPDATE_TIME("gacha_update_time"),
	BOARD_UPDATE_TIME("board_update_time"),
	SOUND_FLAG("sound_flag"),
	OPENING_FLAG("opening_flag"),
	WEB_VERSION("web_version"),
	CLIENT_WEB_VERSION("client_web_version"),
	DRAFT_OF_POST("draft_of_post"),
	OWN_MSG_BOARD_COMMENT_UPDATE_DATE("own_msg_board_comment_update_date"),
	GDPR_TERM_VIEW("gdpr_term_view");
	
	/**
	 * The literal key, set once by the constructor.
	 */
	private final String value;
	
	/** コンストラクタ 
	 * @param value 値
	 */
	private PreferenceKey(String value) {
		this.value = value;
	}

	/** 値を取得します。 
	 * @return 値
	 */
	public String getValue() {
		return value;
	}
	
	

}
