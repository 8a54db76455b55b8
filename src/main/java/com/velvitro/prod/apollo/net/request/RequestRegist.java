/*
 * Builds the registration request for ApiConfig.REGIST, whose reply is read as a ResponseRegist.
 * Callers fill the profile, invite and cocoppa fields through the setters before the request is
 * sent. createParameter then turns all ten fields into form parameters, and createCookie attaches
 * a cookie named by PreferencesKey.UUID.
 */
package com.velvitro.prod.apollo.net.request;

import com.velvitro.prod.apollo.common.CommonActivity;
import com.velvitro.prod.apollo.core.config.ApiConfig;
import com.velvitro.prod.apollo.core.constant.PreferencesKey;
import com.velvitro.prod.apollo.core.util.UUIDUtil;
import com.velvitro.prod.apollo.net.RequestBase;
import com.velvitro.prod.apollo.net.response.ResponseRegist;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登録リクエスト
 */
public class RequestRegist extends RequestBase<ResponseRegist> {

	/**
	 * ニックネーム
	 */
	private String nickname;
	/**
	 * 性別
	 */
	private String sex;
	/**
	 * 紹介コード
	 */
	private String inviteCd;
	/**
	 * 言語
	 */
	private String countryId;

	/**
	 * 誕生日 年
	 */
	private String birthYear;

	/**
	 * 誕生日 月
	 */
	private String birthMonth;
	/**
	 * 誕生日 日
	 */
	private String birthDay;

	/**
	 * cocoppa user id
	 */
	private String cocoppaUserId;

	/**
	 * cocoppa token
	 */
	private String cocoppaToken;

	/**
	 * cocoppa連携フラグ
	 */
	private String cocoppaLinkFlg;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public RequestRegist(CommonActivity context) {
		super(context, ApiConfig.REGIST);
	}

	@Override
	protected List<NameValuePair> createParameter() {
		// Every one of the ten keys is always added, in a fixed order. A field left null is sent
		// as an empty string rather than dropped, so the key set is the same on every call. For
		// example, with only nickname and sex set, countryId through cocoppaLinkFlg all go out as
		// "".
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (nickname != null) {
			params.add(new BasicNameValuePair("nickname", nickname));
		} else {
			params.add(new BasicNameValuePair("nickname", ""));
		}
		if (sex != null) {
			params.add(new BasicNameValuePair("sex", sex));
		} else {
			params.add(new BasicNameValuePair("sex", ""));
		}
		if (countryId != null) {
			params.add(new BasicNameValuePair("countryId", countryId));
		} else {
			params.add(new BasicNameValuePair("countryId", ""));
		}
		if (birthYear != null) {
			params.add(new BasicNameValuePair("birthYear", birthYear));
		} else {
			params.add(new BasicNameValuePair("birthYear", ""));
		}
		if (birthMonth != null) {
			params.add(new BasicNameValuePair("birthMonth", birthMonth));
		} else {
			params.add(new BasicNameValuePair("birthMonth", ""));
		}
		if (birthDay != null) {
			params.add(new BasicNameValuePair("birthDay", birthDay));
		} else {
			params.add(new BasicNameValuePair("birthDay", ""));
		}
		// inviteCd is declared before countryId but is sent after the birth date fields, because
		// parameter order follows these statements, not the field order.
		if (inviteCd != null) {
			params.add(new BasicNameValuePair("inviteCd", inviteCd));
		} else {
			params.add(new BasicNameValuePair("inviteCd", ""));
		}
		if (cocoppaUserId != null) {
			params.add(new BasicNameValuePair("cocoppaUserId", cocoppaUserId));
		} else {
			params.add(new BasicNameValuePair("cocoppaUserId", ""));
		}
		if (cocoppaToken != null) {
			params.add(new BasicNameValuePair("cocoppaToken", cocoppaToken));
		} else {
			params.add(new BasicNameValuePair("cocoppaToken", ""));
		}
		// cocoppaLinkFlg is a plain string, so its encoding is up to the caller; null becomes ""
		// like every other field here.
		if (cocoppaLinkFlg != null) {
			params.add(new BasicNameValuePair("cocoppaLinkFlg", cocoppaLinkFlg));
		} else {
			params.add(new BasicNameValuePair("cocoppaLinkFlg", ""));
		}
		return params;
	}

	@Override
	protected List<Cookie> createCookie() {
		// A fresh list is built instead of extending super.createCookie(), so this request carries
		// only the UUID cookie; RequestTransfer, by contrast, appends to the base list.
		List<Cookie> cookies = new ArrayList<Cookie>();
		// The cookie name comes from PreferencesKey.UUID, and its value comes from
		// UUIDUtil.createUUID(), which is called each time the cookies are built.
		cookies.add(new BasicClientCookie(PreferencesKey.UUID.getKey(), UUIDUtil.createUUID()));
		return cookies;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getInviteCd() {
		return inviteCd;
	}

	public void setInviteCd(String inviteCd) {
		this.inviteCd = inviteCd;
	}

	public String getCountryId() {
		return countryId;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public String getBirthYear() {
		return birthYear;
	}

	public void setBirthYear(String birthYear) {
		this.birthYear = birthYear;
	}

	public String getBirthMonth() {
		return birthMonth;
	}

	public void setBirthMonth(String birthMonth) {
		this.birthMonth = birthMonth;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public String getCocoppaUserId() {
		return cocoppaUserId;
	}

	public void setCocoppaUserId(String cocoppaUserId) {
		this.cocoppaUserId = cocoppaUserId;
	}

	public String getCocoppaToken() {
		return cocoppaToken;
	}

	public void setCocoppaToken(String cocoppaToken) {
		this.cocoppaToken = cocoppaToken;
	}

	public String getCocoppaLinkFlg() {
		return cocoppaLinkFlg;
	}

	public void setCocoppaLinkFlg(String cocoppaLinkFlg) {
		this.cocoppaLinkFlg = cocoppaLinkFlg;
	}

}
