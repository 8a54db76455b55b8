/*
 * Posts a cocoppaUserId and cocoppaToken pair to the COCOPPA_LINK endpoint, expecting
 * ResponseCocoppaLink.
 */
package com.velvitro.prod.apollo.net.request;

import com.velvitro.prod.apollo.common.CommonActivity;
import com.velvitro.prod.apollo.core.config.ApiConfig;
import com.velvitro.prod.apollo.net.RequestBase;
import com.velvitro.prod.apollo.net.response.ResponseCocoppaLink;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * ここっぱユーザ情報更新リクエストクラス
 *
 */
public class RequestCocoppaLink extends RequestBase<ResponseCocoppaLink> {


	/** ここっぱユーザID */
	private String cocoppaUserId;

	/** ここっぱトークン */
	private String cocoppaToken;

	/**
	 * コンストラクタ
	 *
	 * @param context
	 */
	public RequestCocoppaLink(CommonActivity context) {
		// Only the context is taken here; the endpoint is fixed and both values come from the
		// setters.
		super(context, ApiConfig.COCOPPA_LINK);
	}

	@Override
	protected List<NameValuePair> createParameter() {

		// Both values are read at execute time, so set them through the setters before calling
		// execute; no constructor takes them.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("cocoppaUserId", cocoppaUserId));
		params.add(new BasicNameValuePair("cocoppaToken", cocoppaToken));
		return params;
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
}
