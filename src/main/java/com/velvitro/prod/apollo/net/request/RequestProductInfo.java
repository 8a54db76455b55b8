/*
 * Builds the request for the ApiConfig.PRODUCT_INFO endpoint, whose reply is read as a
 * ResponseProductList; its only input is the limit string, which is sent as the nonageFlg
 * parameter.
 */
package com.velvitro.prod.apollo.net.request;

import com.velvitro.prod.apollo.common.CommonActivity;
import com.velvitro.prod.apollo.core.config.ApiConfig;
import com.velvitro.prod.apollo.net.RequestBase;
import com.velvitro.prod.apollo.net.response.ResponseProductList;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 年齢フラグリクエスト
 */
public class RequestProductInfo extends RequestBase<ResponseProductList> {

	/**
	 * Value sent as nonageFlg; it stays null until setLimit is called and is passed on as it
	 * stands, with no empty-string default.
	 */
	private String limit;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public RequestProductInfo(CommonActivity context) {
		super(context, ApiConfig.PRODUCT_INFO);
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
