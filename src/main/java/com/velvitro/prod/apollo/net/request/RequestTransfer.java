/*
 * Builds the ApiConfig.TRANSFER request, whose reply is read as a ResponseTransfer, with one token
 * parameter and a UUID cookie added to the base cookies.
 */
package com.velvitro.prod.apollo.net.request;

import com.velvitro.prod.apollo.common.CommonActivity;
import com.velvitro.prod.apollo.core.config.ApiConfig;
import com.velvitro.prod.apollo.core.constant.PreferencesKey;
import com.velvitro.prod.apollo.core.util.UUIDUtil;
import com.velvitro.prod.apollo.net.RequestBase;
import com.velvitro.prod.apollo.net.response.ResponseTransfer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;

/**
 * 転送リクエスト
 */
public class RequestTransfer extends RequestBase<ResponseTransfer> {

	private String token;

	public RequestTransfer(CommonActivity context) {
		super(context, ApiConfig.TRANSFER);
	}

	@Override
	protected List<NameValuePair> createParameter() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The key is the name Apache Struts form tags use for their transaction token; token goes
		// out as set.
		params.add(new BasicNameValuePair("org.apache.struts.taglib.html.TOKEN", token));
		return params;
	}

	@Override
	protected List<Cookie> createCookie() {
		// Appends to the list super.createCookie() returns, so that list must accept add; unlike
		// RequestRegist, the base cookies are kept.
		List<Cookie> cookies = super.createCookie();
		cookies.add(new BasicClientCookie(PreferencesKey.UUID.getKey(), UUIDUtil.createUUID()));
		return cookies;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
