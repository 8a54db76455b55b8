/*
 * Each constant pairs a URL scheme, a server-relative path and an optional response class, which
 * getResponseType returns. buildUrl turns a constant into an absolute URL string from the
 * environment settings shared by all constants (domain, context path and the HTTPS switch), then
 * the constant's own path, a timestamp query parameter and any caller parameters. getUrl is the
 * no-parameter form of buildUrl. Nothing here sends a request; the class only builds addresses and
 * reports the expected response type.
 */
package app.api;

import app.config.Scheme;
import app.config.SettingKey;

import app.util.Logger;
import app.util.Settings;

import api.response.BaseResponse;

import android.net.Uri;

import com.velvitro.prod.apollo.core.AppDelegate;
import com.velvitro.prod.apollo.net.response.ResponseBadgeUpdate;
import com.velvitro.prod.apollo.net.response.ResponseBeginnerProductInfo;
import com.velvitro.prod.apollo.net.response.ResponseBillingComplete;
import com.velvitro.prod.apollo.net.response.ResponseCocoppaLink;
import com.velvitro.prod.apollo.net.response.ResponseConsumeCheck;
import com.velvitro.prod.apollo.net.response.ResponseConsumeComplete;
import com.velvitro.prod.apollo.net.response.ResponseMsgBoardList;
import com.velvitro.prod.apollo.net.response.ResponseMsgBoardTranslate;
import com.velvitro.prod.apollo.net.response.ResponsePackProductInfo;
import com.velvitro.prod.apollo.net.response.ResponsePiggyBankProductInfo;
import com.velvitro.prod.apollo.net.response.ResponseProductList;
import com.velvitro.prod.apollo.net.response.ResponseRegist;
import com.velvitro.prod.apollo.net.response.ResponseSubscriptionProductList;
import com.velvitro.prod.apollo.net.response.ResponseTermProductList;
import com.velvitro.prod.apollo.net.response.ResponseTransfer;
import com.velvitro.prod.apollo.net.response.ResponseUpdateCheck;

import java.util.Iterator;
import java.util.Map;

public enum ApiEndpoint {

	UPDATE_CHECK(Scheme.HTTP, "start/android/update/check", ResponseUpdateCheck.class),
	/**
	 * A null response type marks entries that carry no response class, so getResponseType returns
	 * null for them and any caller that uses the result needs a null check.
	 */
	REGIST_START(Scheme.HTTP, "start/android/index", null),
	REGIST_FIRST(Scheme.HTTP, "signup/android/regist/index/1", null),
	/**
	 * REGIST and TRANSFER are the only entries declared HTTPS, and buildUrl still builds them as
	 * plain HTTP when the use_https setting is false.
	 */
	REGIST(Scheme.HTTPS, "signup/android/regist/complete", ResponseRegist.class),
	TRANSFER(Scheme.HTTPS, "transfer/android/regist/complete", ResponseTransfer.class),
	LOGIN(Scheme.HTTP, "access/android/login/complete", null),
	PRODUCT_INFO(Scheme.HTTP, "billing/android/product/info", ResponseProductList.class),
	PRODUCT_TERM_INFO(Scheme.HTTP, "billing/android/product/infoForTerm", ResponseTermProductList.class),
	PRODUCT_SUBSCRIPTION_INFO(Scheme.HTTP, "billing/android/product/infoForSubscription", ResponseSubscriptionProductList.class),                           
	CONSUME_CHECK(Scheme.HTTP, "billing/android/consume/check", ResponseConsumeCheck.class),
	CONSUME_COMPLETE(Scheme.HTTP, "billing/android/consume/complete", ResponseConsumeComplete.class),
	BILLING_COMPLETE(Scheme.HTTP, "billing/android/purchase/complete", ResponseBillingComplete.class),
	BILLING_TERM_COMPLETE(Scheme.HTTP, "billing/android/purchase/completeForTerm", ResponseBillingComplete.class),
	BILLING_SUBSCRIPTION_COMPLETE(Scheme.HTTP, "billing/android/purchase/completeForSubscription", ResponseBillingComplete.class),
	BILLING_SUBSCRIPTION_RECOVERY(Scheme.HTTP, "billing/android/purchase/recoveryForSubscription", ResponseBillingComplete.class),
	REGIST_PUSH_TOKEN(Scheme.HTTP, "push/register/complete", BaseResponse.class),
	UPDATE_BADGE(Scheme.HTTP, "show/update/check", ResponseBadgeUpdate.class),
	BILLING_BEGINNER_COMPLETE(Scheme.HTTP, "billing/android/purchase/completeForBeginner", ResponseBillingComplete.class),
	PRODUCT_BEGINNER_INFO(Scheme.HTTP, "billing/product/infoForBeginner", ResponseBeginnerProductInfo.class),
	PRODUCT_PACK_INFO(Scheme.HTTP, "billing/product/infoForPack", ResponsePackProductInfo.class),
	BILLING_PACK_COMPLETE(Scheme.HTTP, "billing/android/purchase/completeForPack", ResponseBillingComplete.class),
	PRODUCT_PIGGY_BANK_INFO(Scheme.HTTP, "billing/product/infoForPiggyBank", ResponsePiggyBankProductInfo.class),
	BILLING_PIGGY_BANK_COMPLETE(Scheme.HTTP, "billing/android/purchase/completeForPiggyBank", ResponseBillingComplete.class),
    BILLING_WEEKLY_COIN_COMPLETE(Scheme.HTTP, "billing/android/purchase/completeForWeeklyCoin", ResponseBillingComplete.class),


	MY_SHOW(Scheme.HTTP, "show/home/index", null),
	OTHER_SHOW(Scheme.HTTP, "show/other/index", null),
	FRIEND_LIST(Scheme.HTTP, "friend/list/index", null),
	NEWS(Scheme.HTTP, "information/list/index", null),
	MY_PAGE(Scheme.HTTP, "mypage/index/index", null),
	MENU(Scheme.HTTP, "menu/index/", null),
	MENU_CONNECT(Scheme.HTTP, "menu/connect/index", null),
	COCOPPA_LINK(Scheme.HTTP, "menu/connect/register", ResponseCocoppaLink.class),
	GACHA(Scheme.HTTP, "gacha/list/show", null),
	CLUB(Scheme.HTTP, "guild/top/index", null),
	SHOP(Scheme.HTTP, "shop/list/show", null),
	MEDAL(Scheme.HTTP, "exchange/theme/list/index", null),
	STONE(Scheme.HTTP, "exchange/stone/list/index", null),
	QUEST(Scheme.HTTP, "quest/list/challenge", null),
    MAP(Scheme.HTTP, "map/detail/show", null),

	VISIT_RANDOM(Scheme.HTTP, "show/other/random", null),
	VISIT_RETURN(Scheme.HTTP, "show/cheer/history/index", null),
	VISIT_FRIEND(Scheme.HTTP, "show/recommend/index", null),

	CHANGE_VEIL(Scheme.HTTP, "show/veil/change/index", null),
	CHANGE_STAGE(Scheme.HTTP, "show/change/index", null),
	CHANGE_FASHION(Scheme.HTTP, "show/clothes/renew/change/index", null),

	EVT_FASHION_LABO(Scheme.HTTP,"fashionlabo/top", null),

	COMM_TIMELINE(Scheme.HTTP, "app/community/timeline/top", null),
	COMM_MUSEUM(Scheme.HTTP, "app/community/museum/top", null),
	COMM_ANSWER(Scheme.HTTP, "app/community/answers/top", null),
	COMM_GRADEUP(Scheme.HTTP, "app/market/gradeup/top", null),
	EVT_STARS(Scheme.HTTP,"ccpStars/top/index", null),

	BILLINGSTATUS(Scheme.HTTP, "billing/detail/info", null),
	/**
	 * SPECIFIC and FUND share this path and a null response type, so they produce the same URL
	 * except for the rnd value and any parameters passed in.
	 */
	SPECIFIC(Scheme.HTTP, "about/top/link", null),
	FUND(Scheme.HTTP, "about/top/link", null),
	AVATAR_SELECT(Scheme.HTTP, "signup/android/avatar/index", null),
	FAQ_INQUIRY(Scheme.HTTP, "faq/inquiry/index2", null),
	MSGBOARD_LIST(Scheme.HTTP, "app/community/chat/top", null),
	MSGBOARD_REGIST(Scheme.HTTP, "mypage/msgboard/regist/registCommentJson", BaseResponse.class),
	MSGBOARD_TRANSLATE(Scheme.HTTP, "mypage/msgboard/list/translateJson", ResponseMsgBoardTranslate.class),
	MSGBOARD_DELETE(Scheme.HTTP, "mypage/msgboard/remove/removeCommentJson", BaseResponse.class),
	GUILD_TALK_LIST(Scheme.HTTP, "guild/talk/listJson", ResponseMsgBoardList.class),
	GUILD_TALK_REGIST(Scheme.HTTP, "guild/talk/registCommentJson", BaseResponse.class),
	GUILD_TALK_TRANSLATE(Scheme.HTTP, "guild/talk/translateJson", ResponseMsgBoardTranslate.class),
	GUILD_TALK_DELETE(Scheme.HTTP, "guild/talk/removeCommentJson", BaseResponse.class);

	/**
	 * Resolved once when the enum class is first initialized and shared by every constant;
	 * buildUrl queries it again on each call.
	 */
	private static final Settings settings = AppDelegate.getEnvConfig();

	private final Scheme scheme;
	private final String path;
	/**
	 * Raw Class, null for the entries that declare no response type.
	 */
	private final Class responseType;
	
	/** コンストラクタ 
	 * @param scheme スキーム
	 * @param path URIパス
	 */
	private ApiEndpoint(Scheme scheme, String path, Class responseType) {
		this.scheme = scheme;
		this.path = path;
		this.responseType = responseType;
	}

	/**
	 * Passes null parameters, so the URL carries only the rnd query parameter.
	 */
	public String getUrl() {
		return buildUrl(null);
	}
	
	public String buildUrl(final Map<String, String> params) {
		final Uri.Builder uriBuilder = new Uri.Builder();
		// Only HTTPS entries are ever changed here, and only downgraded to HTTP when the setting
		// is off; HTTP entries are never upgraded, whatever the setting says.
		if (this.getScheme() == Scheme.HTTPS && !settings.getBooleanProperty(SettingKey.USE_HTTPS.getKey())) {
			uriBuilder.scheme(Scheme.HTTP.getValue());
		} else {
			uriBuilder.scheme(this.getScheme().getValue());
		}
		// The domain is set as an already-encoded authority, so it is used verbatim and may
		// include a port.
		uriBuilder.encodedAuthority(settings.getDomain());
		// The context and then the endpoint path are appended as already-encoded segments, so
		// their slashes act as separators and no characters are escaped.
		uriBuilder.appendEncodedPath(settings.getProperty(SettingKey.CONTEXT.getKey()));
		uriBuilder.appendEncodedPath(this.getPath());
		// rnd is always the first query parameter; because it comes from the clock, two URLs built
		// in different milliseconds differ even when everything else is the same.
		uriBuilder.appendQueryParameter("rnd", Long.toString(System.currentTimeMillis()));
		// Null params is allowed and adds nothing. Extra parameters follow the map's iteration
		// order, and their keys and values are encoded by appendQueryParameter. A caller key named
		// rnd is added as a second rnd rather than replacing the first.
		if (params != null) {
			Iterator<Map.Entry<String, String>> params_iter = params.entrySet().iterator();
			while (params_iter.hasNext()) {
				Map.Entry<String, String> param = params_iter.next();
				uriBuilder.appendQueryParameter(param.getKey(), param.getValue());
			}
		}
		// The builder is built twice, once for the log and once for the result; its state does not
		// change in between, so both strings are the same.
		Logger.logDebug(uriBuilder.build().toString());
		return uriBuilder.build().toString();
	}


	/** URIパスを取得します。 
	 * @return URIパス
	 */
	public String getPath() {
		return path;
	}
	
	/** レスポンスの型を取得します。 
	 * @return レスポンスの型
	 */
	public Class getResponseType() {
		return responseType;
	}

	/** スキームを取得します。 
	 * @return スキーム
	 */
	public Scheme getScheme() {
		return scheme;
	}

}
