/*
 * Gson fills the seven annotated fields from the purchase JSON by key; a key absent from the JSON
 * leaves its field null, and every value, purchaseState included, is held as a String.
 */
package com.velvitro.prod.apollo.scenes.billing;

import com.google.gson.annotations.SerializedName;

/**
 * ストアの購入データ（Purchase#getOriginalJson）をGsonで読み込むクラス。
 * signatureとrawDataはJSONになく、呼び出し元が設定します。
 */
public class PurchaseData {

	@SerializedName("orderId")
	public String orderId;

	@SerializedName("packageName")
	public String packageName;

	@SerializedName("productId")
	public String productId;

	@SerializedName("purchaseTime")
	public String purchaseTime;

	@SerializedName("purchaseState")
	public String purchaseState;

	@SerializedName("developerPayload")
	public String developerPayload;

	@SerializedName("purchaseToken")
	public String purchaseToken;

	/**
	 * 署名
	 */
	public String signature;

	/**
	 * 生データ
	 */
	public String rawData;
}
