/*
 * Sends a purchase to the CONSUME_CHECK endpoint, expecting ResponseConsumeCheck, with the same
 * ten form fields as the billing-complete request. purchaseData, nonageFlg and rawData are read
 * only when execute builds the parameters. The four-argument constructor or the setters must set
 * them first.
 */
package com.velvitro.prod.apollo.net.request;

import com.velvitro.prod.apollo.common.CommonActivity;
import com.velvitro.prod.apollo.core.config.ApiConfig;
import com.velvitro.prod.apollo.net.RequestBase;
import com.velvitro.prod.apollo.net.response.ResponseConsumeCheck;
import com.velvitro.prod.apollo.scenes.billing.PurchaseData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 消費確認リクエストクラス
 *
 */
public class RequestConsumeCheck extends RequestBase<ResponseConsumeCheck> {

	/** 購入データ */
	private PurchaseData purchaseData;

	/** 購入データの生データ */
	private String rawData;

	/** 未成年かどうか */
	private String nonageFlg;

	/**
	 * コンストラクタ
	 *
	 * @param context
	 */
	public RequestConsumeCheck(CommonActivity context) {
		super(context, ApiConfig.CONSUME_CHECK);
	}

	/**
	 * コンストラクタ
	 *
	 * @param context
	 * @param purchaseData
	 * @param nonageFlg
	 * @param rawData
	 */
	public RequestConsumeCheck(CommonActivity context, PurchaseData purchaseData, String nonageFlg, String rawData) {
		// Chains to the one-argument constructor so that the endpoint is fixed before the purchase
		// values are stored.
		this(context);
		this.purchaseData = purchaseData;
		this.nonageFlg = nonageFlg;
		this.rawData = rawData;
	}

	@Override
	protected List<NameValuePair> createParameter() {
		// Pair names and order match RequestBillingComplete's; the endpoint and the response type
		// are what differ.
		List<NameValuePair> param = new ArrayList<>();

		// A null purchaseData makes this line throw; execute catches the exception, logs it and
		// hides loading without calling onRequestError.
		param.add(new BasicNameValuePair("orderId", purchaseData.orderId));
		param.add(new BasicNameValuePair("packageName", purchaseData.packageName));
		param.add(new BasicNameValuePair("productId", purchaseData.productId));
		param.add(new BasicNameValuePair("purchaseTime", purchaseData.purchaseTime));
		// The key purchaseStatus carries the purchaseState field.
		param.add(new BasicNameValuePair("purchaseStatus", purchaseData.purchaseState));
		param.add(new BasicNameValuePair("developerPayload", purchaseData.developerPayload));
		param.add(new BasicNameValuePair("purchaseToken", purchaseData.purchaseToken));
		param.add(new BasicNameValuePair("signature", purchaseData.signature));
		param.add(new BasicNameValuePair("nonageFlg", nonageFlg));
		param.add(new BasicNameValuePair("rawData", rawData));

		return param;
	}

	public PurchaseData getPurchaseData() {
		return purchaseData;
	}

	public void setPurchaseData(PurchaseData purchaseData) {
		this.purchaseData = purchaseData;
	}

	public String getNonageFlg() {
		return nonageFlg;
	}

	public void setNonageFlg(String nonageFlg) {
		this.nonageFlg = nonageFlg;
	}

	public String getRawData() {
		return rawData;
	}

	public void setRawData(String rawData) {
		this.rawData = rawData;
	}
}
