/*
 * Registers a push-notification device token with ApiEndpoint.REGIST_PUSH_TOKEN. The token is held
 * in a private field that setDeviceToken writes and getDeviceToken reads, and buildFormParams
 * sends it as the only form field.
 */
package api.request;

import app.api.ApiEndpoint;
import app.base.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 
 * プッシュ通知のデバイストークン登録APIを実行するリクエスト 
 *
 */
public abstract class RegistPushTokenRequest extends ApiRequest {

	/**
	 * デバイストークン
	 */
	private String deviceToken;

	/**
	 * コンストラクタ
	 * @param activity 呼び出し先Activity
	 */
	public RegistPushTokenRequest(BaseActivity activity) {
		super(activity, ApiEndpoint.REGIST_PUSH_TOKEN);
	}

	/* (非 Javadoc) 
	 * @see api.request.ApiRequest#buildFormParams() 
	 */
	@Override
	protected List buildFormParams() {

		List param = new ArrayList();

		// If setDeviceToken was not called first, deviceToken is null and the pair carries a null
		// value.
		param.add(new BasicNameValuePair("deviceToken", deviceToken));

		return param;
	}

	/**
	 * @return deviceToken を戻す
	 */
	public String getDeviceToken() {
		return deviceToken;
	}

	/**
	 * @param deviceToken セットする deviceToken
	 */
	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
}
