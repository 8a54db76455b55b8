/*
 * Gson maps this record to the JSON keys productId and purchaseData.
 */
package com.velvitro.prod.apollo.scenes.billing;

import com.google.gson.annotations.SerializedName;

public class PurchaseHistoryData {

	@SerializedName("productId")
	public String productId;

	@SerializedName("purchaseData")
	public PurchaseData purchaseData;

}
