/*
 * Holds one in-app purchase record, with a package name and a sent flag, and serializes it as the
 * body that BillingSender posts. The constructor fills placeholder defaults so every serialized
 * field has a value even before the setters run. toString joins the purchase fields as key=value
 * pairs separated by "&"; the package name and sent flag are left out.
 */
package com.valdadex;

public class SeedBilling {
	private static final String KEY_REFERER_ID = "referer_id";
	private static final String KEY_ORDER_ID = "order_id";
	private static final String KEY_PRODUCT_ID = "product_id";
	private static final String KEY_PURCHASE_TIME = "purchase_time";
	private static final String KEY_PURCHASE_STATE = "purchase_state";
	private static final String KEY_DEVELOPER_PAYLOAD = "developer_payload";

	// default values
	private static final String DEFAULT_REFERER_ID = "no_referer_id";
	private static final String DEFAULT_ORDER_ID = "no_order_id";
	private static final String DEFAULT_PRODUCT_ID = "no_product_id";
	private static final String DEFAULT_PURCHASE_TIME = "no_purchase_time";
	/**
	 * -1 marks a purchase state that has not been set.
	 */
	private static final int DEFAULT_PURCHASE_STATE = -1;
	private static final String DEFAULT_DEVELOPER_PAYLOAD = "";

	/**
	 * isSent compares against SEND_COMPLETE only; no shown code here reads SEND_NOT_COMPLETE.
	 */
	private static final int SEND_COMPLETE = 1;
	private static final int SEND_NOT_COMPLETE = 0;

	private String pkgName;
	private String refererId;
	private String orderId;
	private String productId;
	private String purchaseTime;
	private int purchaseState;
	private String developerPayload;
	/**
	 * Starts at 0 by Java field default, so a new record is not sent.
	 */
	private int sent;

	public SeedBilling() {
		setDefault();
	}

	private void setDefault() {
		// set default values
		refererId = DEFAULT_REFERER_ID;
		orderId = DEFAULT_ORDER_ID;
		productId = DEFAULT_PRODUCT_ID;
		purchaseTime = DEFAULT_PURCHASE_TIME;
		purchaseState = DEFAULT_PURCHASE_STATE;
		developerPayload = DEFAULT_DEVELOPER_PAYLOAD;
	}

	public String getRefererId() {
		return this.refererId;
	}

	public void setRefererId(String refererId) {
		this.refererId = refererId;
	}

	public String getOrderId() {
		return this.orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getProductId() {
		return this.productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getPurchaseTime() {
		return this.purchaseTime;
	}

	public void setPurchaseTime(String purchaseTime) {
		this.purchaseTime = purchaseTime;
	}

	public int getPurchaseState() {
		return this.purchaseState;
	}

	public void setPurchaseState(int purchaseState) {
		this.purchaseState = purchaseState;
	}

	public String getDeveloperPayload() {
		return this.developerPayload;
	}

	/**
	 * A null payload is ignored, so the field keeps its earlier value (the empty default at
	 * first). The other setters do accept null.
	 */
	public void setDeveloperPayload(String developerPayload) {
		if (developerPayload != null) {
			this.developerPayload = developerPayload;
		}
	}

	/**
	 * Only exactly 1 means sent; 0, 2 or -1 all read as not sent.
	 */
	public boolean isSent() {
		return this.sent == SEND_COMPLETE;
	}

	public void setSent(int sent) {
		this.sent = sent;
	}

	public String getPkgName() {
		return this.pkgName;
	}

	/**
	 * setDefault does not touch this field, so it stays null until set.
	 */
	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	/**
	 * Values are appended as they are, without URL-encoding. A new record gives
	 * "referer_id=no_referer_id&order_id=no_order_id&product_id=no_product_id&purchase_time=no_purchase_time&purchase_state=-1&developer_payload=".
	 * A null string field is appended as "null".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(KEY_REFERER_ID).append("=").append(refererId);
		sb.append("&").append(KEY_ORDER_ID).append("=").append(orderId);
		sb.append("&").append(KEY_PRODUCT_ID).append("=").append(productId);
		sb.append("&").append(KEY_PURCHASE_TIME).append("=").append(purchaseTime);
		sb.append("&").append(KEY_PURCHASE_STATE).append("=").append(purchaseState);
		sb.append("&").append(KEY_DEVELOPER_PAYLOAD).append("=").append(developerPayload);
		return sb.toString();
	}
}
