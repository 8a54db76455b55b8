package app.config;

public enum Scheme {
	
	HTTP("http"),
	HTTPS("https"),
	APP_API("app-api"),
	MARKET("market"),
	LINE("line"),
	MAIL_TO("mailto"),
	COCOPPA("cocoppa"),
	STORE("storeopen"),
	SEND_ANALYSIS_EVENT("send-analysis-event");
	
	private final String value;
	
	/** コンストラクタ 
	 * @param value 値
	 */
	private Scheme(String value) {
		this.value = value;
	}
	
	/** 値から列挙値を取得します。 
	 * @param value 値
	 * @return 列挙値
	 */
	public static Scheme fromValue(String value) {
		// Compares against every constant. Unknown or null input returns null, and callers must
		// handle that.
		for (Scheme scheme : values()) {
			if (scheme.value.equals(value)) {
				return scheme;
			}
		}
		return null;
	}

	/** 値を取得します。 
	 * @return 値
	 */
	public String getValue() {
		return value;
	}
	
	

}
