/*
 * Builds the request for ApiConfig.PRODUCT_TERM_INFO, whose reply is read as a
 * ResponseTermProductList. It sends the same single nonageFlg parameter as RequestProductInfo and
 * differs only in endpoint and response type.
 */
package com.velvitro.prod.apollo.net.request;

import com.velvitro.prod.apollo.common.CommonActivity;
import com.velvitro.prod.apollo.core.config.ApiConfig;
import com.velvitro.prod.apollo.net.RequestBase;
import com.velvitro.prod.apollo.net.response.ResponseTermProductList;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 年齢フラグリクエスト
 * 
 */
public class RequestTermProductInfo extends RequestBase<ResponseTermProductList> {

	/**
	 * Holds the nonageFlg value; it stays null until setLimit is called and is sent without a
	 * default.
	 */
	private String limit;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public RequestTermProductInfo(CommonActivity context) {
		super(context, ApiConfig.PRODUCT_TERM_INFO);
	}

	@Override
	protected List<NameValuePair> createParameter() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("nonageFlg", limit));
		return params;
	}

	public String getLimit() {
		return limit;
	}

	public void setLimit(String limit) {
		this.limit = limit;
	}
}
