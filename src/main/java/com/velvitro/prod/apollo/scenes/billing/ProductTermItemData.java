/*
 * Gson-mapped record for a term product, carrying a detail URL, an inUse int, availability and
 * price fields; getPrice and toString work the same way as in ProductItemData.
 */
package com.velvitro.prod.apollo.scenes.billing;

import com.google.gson.annotations.SerializedName;

public class ProductTermItemData
{
	@SerializedName("detailUrl")
	public String detailUrl;

	@SerializedName("inUse")
	public int inUse;

	@SerializedName("isAvailable")
	public boolean isAvailable;

	@SerializedName("price")
	public String price;

	@SerializedName("price_amount_micros")
	public String price_amount_micros;

	@SerializedName("price_currency_code")
	public String price_currency_code;

	@SerializedName("productId")
	public String productId;

	@SerializedName("type")
	public String type;

	/**
	 * Same micro-unit conversion as ProductItemData.getPrice: "980000000" becomes "980.000000",
	 * giving 980.0, and a null amount gives 0.
	 */
	public double getPrice()
	{
		if( price_amount_micros == null ) return 0;
		StringBuilder sb = new StringBuilder(price_amount_micros);
		sb.insert(price_amount_micros.length() - 6, ".");
		return Double.parseDouble(sb.toString());
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("price=" + price).append("\r\n");
		sb.append("type=" + type).append("\r\n");
		sb.append("price_amount_micros=" + price_amount_micros).append("\r\n");
		sb.append("price_currency_code=" + price_currency_code).append("\r\n");
		sb.append("productId=" + productId).append("\r\n");
		sb.append("inUse=" + inUse);
		return sb.toString();
	}
}
