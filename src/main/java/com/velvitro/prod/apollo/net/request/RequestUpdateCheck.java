/*
 * Builds the update check request for ApiConfig.UPDATE_CHECK, whose reply is read as a
 * ResponseUpdateCheck. The caller sets versionName, and createParameter sends it as the only form
 * parameter.
 */
package com.velvitro.prod.apollo.net.request;

import com.velvitro.prod.apollo.common.CommonActivity;
import com.velvitro.prod.apollo.core.config.ApiConfig;
import com.velvitro.prod.apollo.net.RequestBase;
import com.velvitro.prod.apollo.net.response.ResponseUpdateCheck;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * アップデートチェックのリクエスト
 */
public class RequestUpdateCheck extends RequestBase<ResponseUpdateCheck> {

	/**
	 * Sent under the key versionName exactly as set; it stays null, with no default, if
	 * setVersionName is never called.
	 */
	private String versionName;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public RequestUpdateCheck(CommonActivity context) {
		super(context, ApiConfig.UPDATE_CHECK);
	}

	@Override
	protected List<NameValuePair> createParameter() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("versionName", versionName));
		return params;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
