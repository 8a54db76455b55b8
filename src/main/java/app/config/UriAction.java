package app.config;

import android.net.Uri;

import org.apache.commons.lang.StringUtils;

public enum UriAction {

	REGSIT_CONFIRM(Scheme.APP_API, "regist"),
	REGSIT_CONFIRM_VIEW(Scheme.APP_API, "registForm"),
	TRANSFER(Scheme.APP_API, "transfer"),
	BILLING(Scheme.APP_API, "billing"),
	PIGGY_BANK_BILLING(Scheme.APP_API, "piggyBankBilling"),
	TERMBILLING(Scheme.APP_API, "termBilling"),
	BEGINNERBILLING(Scheme.APP_API, "beginnerBilling"),
	SUBSCRIPTION_BILLING(Scheme.APP_API, "subscriptionBilling"),
	PACK_BILLING(Scheme.APP_API, "packBilling"),
	MSG_BOARD(Scheme.APP_API, "msgBoard"),
	CLUB_TALK(Scheme.APP_API, "clubBoard"),
	MARKET(Scheme.MARKET, "details"),
	BROWSER(Scheme.APP_API, "browser"),
	START(Scheme.APP_API, "start"),
	LINE(Scheme.LINE, "msg"),
	MAIL_TO(Scheme.MAIL_TO, ""),
	COPY(Scheme.APP_API, "copy"),
	COCOPPA(Scheme.COCOPPA, "cocoppa"),
	MARKET_REVIEW(Scheme.STORE, ""),
	LOAD(Scheme.APP_API, "loading"),
	SEND_ANALYSIS_EVENT(Scheme.SEND_ANALYSIS_EVENT, ""),
	REQUEST_PURCHASE_ITEM_PRICES(Scheme.APP_API, "request-purchase-item-prices"),
	PURCHASE_ITEM(Scheme.APP_API, "purchase-item"),
	SNS_SHARE(Scheme.APP_API, "sns-share");

	
	/**
	 * Set only by the constructor.
	 */
	private Scheme scheme;
	private String path;
	
	private UriAction(Scheme scheme, String path) {
		this.scheme = scheme;
		this.path = path;
	}

	/** URIが自身のアクションにマッチするかチェックします。
	 * @param uri URI
	 * @return マッチする場合はtrue
	 */
	public boolean matches(Uri uri) {
		return scheme == Scheme.fromValue(uri.getScheme())
				&& (StringUtils.isEmpty(uri.getHost()) || uri.getHost().equals(this.path));
	}

	/** スキーム名を取得します。
	 * @return スキーム名
	 */
	public String getSchemeName() {
		return scheme.getValue();
	}

	/** ベースとなるURIを取得します。
	 * @return ベースURI
	 */
	public String getBaseUri() {
		return scheme.getValue() + "://" + path;
	}

	
}
