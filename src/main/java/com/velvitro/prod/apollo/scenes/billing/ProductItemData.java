/*
 * Holds one purchasable product as Gson parses it, with each field filled from the JSON key in its
 * SerializedName annotation. getPrice turns the micro-unit amount string into a decimal price, and
 * toString prints the fields one per line.
 */
package com.velvitro.prod.apollo.scenes.billing;

import com.google.gson.annotations.SerializedName;

/** 購入用商品単体情報 */
public class ProductItemData
{
	@SerializedName("description")
	public String description;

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

	@SerializedName("subDisplayName")
	public String subDisplayName;

	@SerializedName("title")
	public String title;

	@SerializedName("type")
	public String type;

	@SerializedName("eventFlg")
	public String eventFlg;

	/**
	 * Converts price_amount_micros to whole units by inserting a decimal point six characters from
	 * the end. For example, "1200000" becomes "1.200000" and returns 1.2. A null amount returns 0,
	 * and the string needs at least six characters for the insert position to stay in range.
	 */
	public double getPrice()
	{
		if( price_amount_micros == null ) return 0;
		StringBuilder sb = new StringBuilder(price_amount_micros);
		sb.insert(price_amount_micros.length() - 6, ".");
		return Double.parseDouble(sb.toString());
	}

	public String getProductId()
	{
		return productId;
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("title=" + title).append("\r\n");
		sb.append("price=" + price).append("\r\n");
		sb.append("type=" + type).append("\r\n");
		sb.append("description=" + description).append("\r\n");
		sb.append("price_amount_micros=" + price_amount_micros).append("\r\n");
		sb.append("price_currency_code=" + price_currency_code).append("\r\n");
		sb.append("productId=" + productId).append("\r\n");
		sb.append("eventFlg=" + (eventFlg == null ? "null" : eventFlg));
		return sb.toString();
	}
}
