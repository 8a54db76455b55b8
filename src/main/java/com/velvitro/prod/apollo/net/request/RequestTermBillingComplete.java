/*
 * Reports a completed term purchase to ApiConfig.BILLING_TERM_COMPLETE and reads the reply as a
 * ResponseBillingComplete. Either the four-argument constructor, or the setters after the
 * one-argument constructor, supply a PurchaseData, the nonageFlg string and the raw purchase text.
 * createParameter flattens these into ten form parameters.
 */
package com.velvitro.prod.apollo.net.request;

import com.velvitro.prod.apollo.common.CommonActivity;
import com.velvitro.prod.apollo.core.config.ApiConfig;
import com.velvitro.prod.apollo.net.RequestBase;
import com.velvitro.prod.apollo.net.response.ResponseBillingComplete;
import com.velvitro.prod.apollo.scenes.billing.PurchaseData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 期間課金完了リクエスト
 */
public class RequestTermBillingComplete extends RequestBase<ResponseBillingComplete> {

	/** 購入情報 */
	private PurchaseData purchaseData;

	/** 年齢フラグ */
	private String nonageFlg;
	
	/** 生データ */
	private String rawData;

	/**
	 * コンストラクタ
	 * 
	 * @param context 共通Context
	 */
	public RequestTermBillingComplete(CommonActivity context) {
		super(context, ApiConfig.BILLING_TERM_COMPLETE);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param context 共通Context
	 * @param purchaseData 購入情報
	 * @param nonageFlg 年齢フラグ
	 * @param rawData 未加工購入データ
	 */
	public RequestTermBillingComplete(CommonActivity context, PurchaseData purchaseData, String nonageFlg, String rawData) {

		// Delegates to the one-argument constructor so the endpoint is set in one place, then
		// stores the values as given, without checks.
		this(context);

		this.purchaseData = purchaseData;
		this.nonageFlg = nonageFlg;
		this.rawData = rawData;

	}

	@Override
	protected List<NameValuePair> createParameter() {

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// purchaseData is dereferenced with no null check, so building parameters before it is set
		// throws a NullPointerException.
		params.add(new BasicNameValuePair("orderId", purchaseData.orderId));
		params.add(new BasicNameValuePair("packageName", purchaseData.packageName));
		params.add(new BasicNameValuePair("productId", purchaseData.productId));
		params.add(new BasicNameValuePair("purchaseTime", purchaseData.purchaseTime));
		// The purchaseState field is sent under the key purchaseStatus, so the field name and the
		// parameter name differ here.
		params.add(new BasicNameValuePair("purchaseStatus", purchaseData.purchaseState));
		params.add(new BasicNameValuePair("developerPayload", purchaseData.developerPayload));
		params.add(new BasicNameValuePair("purchaseToken", purchaseData.purchaseToken));
		params.add(new BasicNameValuePair("signature", purchaseData.signature));
		params.add(new BasicNameValuePair("nonageFlg", nonageFlg));
		// rawData is sent unchanged, alongside the parsed fields and the signature.
		params.add(new BasicNameValuePair("rawData", rawData));

		return params;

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
