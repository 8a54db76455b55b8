/*
 * Builds the user registration call to ApiEndpoint.REGIST. Callers fill ten private string fields
 * through setters, then buildFormParams emits all ten as form pairs in a fixed order. Any field
 * still null is replaced by an empty string, so every key is always present. buildCookies
 * separately attaches one cookie named by PreferenceKey.UUID with the value from
 * CertStore.getUuid(). The setters can run in any order among themselves but must all run before
 * parameters are built.
 */
package api.request;

import app.api.ApiEndpoint;
import app.base.ui.BaseActivity;
import app.config.PreferenceKey;
import app.util.CertStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * ユーザ登録APIを実行するリクエスト 
 * 
 *
 */
public abstract class RegistRequest extends ApiRequest {

	/**
	 * ニックネーム
	 */
	private String nickname;

	/**
	 * 性別
	 */
	private String sex;

	/**
	 * 国名コード
	 */
	private String countryId;

	/**
	 * 生年
	 */
	private String birthYear;

	/**
	 * 生月
	 */
	private String birthMonth;

	/**
	 * 生日
	 */
	private String birthDay;

	/**
	 * 紹介者コード
	 */
	private String inviteCode;

	/**
	 * 連携先ユーザID
	 */
	private String cocoppaUserId;

	/**
	 * 連携先アクセストークン
	 */
	private String cocoppaToken;

	/**
	 * 連携済フラグ
	 */
	private String cocoppaLinkFlag;

	/**
	 * コンストラクタ
	 * @param activity 呼び出し先Activity
	 */
	public RegistRequest(BaseActivity activity) {
		// The endpoint is fixed here; all registration data arrives later through setters.
		super(activity, ApiEndpoint.REGIST);
	}

	/* (非 Javadoc) 
	 * @see api.request.ApiRequest#buildFormParams() 
	 */
	@Override
	protected List buildFormParams() {
		List param = new ArrayList();

		// Each field follows the same null-to-empty rule: a null nickname is sent as nickname with
		// an empty value, while "abc" is sent unchanged, so the server always sees all ten keys.
		if (nickname != null) {
			param.add(new BasicNameValuePair("nickname", nickname));
		} else {
			param.add(new BasicNameValuePair("nickname", ""));
		}

		if (sex != null) {
			param.add(new BasicNameValuePair("sex", sex));
		} else {
			param.add(new BasicNameValuePair("sex", ""));
		}

		if (countryId != null) {
			param.add(new BasicNameValuePair("countryId", countryId));
		} else {
			param.add(new BasicNameValuePair("countryId", ""));
		}

		if (birthYear != null) {
			param.add(new BasicNameValuePair("birthYear", birthYear));
		} else {
			param.add(new BasicNameValuePair("birthYear", ""));
		}

		if (birthMonth != null) {
			param.add(new BasicNameValuePair("birthMonth", birthMonth));
		} else {
			param.add(new BasicNameValuePair("birthMonth", ""));
		}

		if (birthDay != null) {
			param.add(new BasicNameValuePair("birthDay", birthDay));
		} else {
			param.add(new BasicNameValuePair("birthDay", ""));
		}

		// The key is inviteCd, not inviteCode; renaming the field does not change the wire name.
		if (inviteCode != null) {
			param.add(new BasicNameValuePair("inviteCd", inviteCode));
		} else {
			param.add(new BasicNameValuePair("inviteCd", ""));
		}

		if (cocoppaUserId != null) {
			param.add(new BasicNameValuePair("cocoppaUserId", cocoppaUserId));
		} else {
			param.add(new BasicNameValuePair("cocoppaUserId", ""));
		}

		if (cocoppaToken != null) {
			param.add(new BasicNameValuePair("cocoppaToken", cocoppaToken));
		} else {
			param.add(new BasicNameValuePair("cocoppaToken", ""));
		}

		// Sent under cocoppaLinkFlg though the field is cocoppaLinkFlag.
		if (cocoppaLinkFlag != null) {
			param.add(new BasicNameValuePair("cocoppaLinkFlg", cocoppaLinkFlag));
		} else {
			param.add(new BasicNameValuePair("cocoppaLinkFlg", ""));
		}

		return param;
	}

	/* (非 Javadoc)
	 * @see api.request.ApiRequest#buildCookies() 
	 */
	@Override
	protected List buildCookies() {
		// Returns a one-element list; the cookie name is PreferenceKey.UUID's getValue() and its
		// value is read from CertStore each time this runs.
		List cookie = new ArrayList();
		PreferenceKey name = PreferenceKey.UUID;


		BasicClientCookie basicClientCookie = new BasicClientCookie(name.getValue(), CertStore.getUuid());
		cookie.add(basicClientCookie);

		return cookie;
	}

	/**
	 * @param nickname セットする nickname
	 */
	public void setNickname(String nickname) {
		// Setters store the value without checks; null is allowed and later becomes an empty
		// string.
		this.nickname = nickname;
	}

	/**
	 * @param sex セットする sex
	 */
	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * @param countryId セットする countryId
	 */
	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	/**
	 * @param birthYear セットする birthYear
	 */
	public void setBirthYear(String birthYear) {
		this.birthYear = birthYear;
	}

	/**
	 * @param birthMonth セットする birthMonth
	 */
	public void setBirthMonth(String birthMonth) {
		this.birthMonth = birthMonth;
	}

	/**
	 * @param birthDay セットする birthDay
	 */
	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	/**
	 * @param inviteCode セットする inviteCd
	 */
	public void setInviteCode(String inviteCode) {
		// Stores the value later sent under the inviteCd key.
		this.inviteCode = inviteCode;
	}

	/**
	 * @param cocoppaUserId セットする cocoppaUserId
	 */
	public void setCocoppaUserId(String cocoppaUserId) {
		this.cocoppaUserId = cocoppaUserId;
	}

	/**
	 * @param cocoppaToken セットする cocoppaToken
	 */
	public void setCocoppaToken(String cocoppaToken) {
		this.cocoppaToken = cocoppaToken;
	}

	/**
	 * @param cocoppaLinkFlag セットする cocoppaLinkFlag
	 */
	public void setCocoppaLinkFlag(String cocoppaLinkFlag) {
		// Stored as given; buildFormParams sends null as an empty string under cocoppaLinkFlg.
		this.cocoppaLinkFlag = cocoppaLinkFlag;
	}
}
