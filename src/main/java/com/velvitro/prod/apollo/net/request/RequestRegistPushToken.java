/*
 * Sends the device push token to ApiConfig.REGIST_PUSH_TOKEN and reads the reply as a plain
 * ResponseBase. The class carries the NoErrorDialog annotation, and setToken supplies the value
 * before the parameters are built.
 */
package com.velvitro.prod.apollo.net.request;

import com.velvitro.prod.apollo.common.CommonActivity;
import com.velvitro.prod.apollo.core.annotation.NoErrorDialog;
import com.velvitro.prod.apollo.core.config.ApiConfig;
import com.velvitro.prod.apollo.net.RequestBase;
import com.velvitro.prod.apollo.net.data.ResponseBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * PUSHトークン登録
 */
@NoErrorDialog
public class RequestRegistPushToken extends RequestBase<ResponseBase> {

	/**
	 * Sent as deviceToken with no null check, so a token that was never set is passed as null.
	 */
	private String token;

	/**
	 * コンストラクタ
	 */
	public RequestRegistPushToken(CommonActivity context) {
		super(context, ApiConfig.REGIST_PUSH_TOKEN);
	}

	@Override
	protected List<NameValuePair> createParameter() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("deviceToken", token));
		return params;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
