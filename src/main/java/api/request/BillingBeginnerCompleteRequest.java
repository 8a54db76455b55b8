/*
 * Sends a completed in-app purchase to ApiEndpoint.BILLING_BEGINNER_COMPLETE as form fields. A
 * caller builds a subclass with the four-argument constructor. That constructor chains to the
 * one-argument one to fix the endpoint, then keeps the purchase record and the raw string.
 * buildFormParams later copies eight PurchaseData fields plus rawData into name-value pairs.
 */
package api.request;

import com.velvitro.prod.apollo.scenes.billing.PurchaseData;

import app.api.ApiEndpoint;
import app.base.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 課金明示APIを実行するリクエスト
 * 
 *
 */
public abstract class BillingBeginnerCompleteRequest extends ApiRequest {

	/**
	 * 購入データ
	 */
	private PurchaseData purchaseData;

	/**
	 * 生データ
	 */
	private String rawData;

	/**
	 * コンストラクタ
	 * @param activity 呼び出し先Activity
	 */
	public BillingBeginnerCompleteRequest(BaseActivity activity) {
		super(activity, ApiEndpoint.BILLING_BEGINNER_COMPLETE);
	}

	/* (非 Javadoc) 
	 * @see api.request.ApiRequest#buildFormParams() 
	 */
	@Override
	protected List buildFormParams() {
		List param = new ArrayList();

		// purchaseData must be set through the four-argument constructor before this runs; with
		// only the one-argument constructor it stays null and this first field read throws
		// NullPointerException.
		param.add(new BasicNameValuePair("orderId", this.purchaseData.orderId));
		param.add(new BasicNameValuePair("packageName",
				this.purchaseData.packageName));
		param.add(new BasicNameValuePair("productId",
				this.purchaseData.productId));
		param.add(new BasicNameValuePair("purchaseTime",
				this.purchaseData.purchaseTime));
		// The wire key is purchaseStatus while the source field is purchaseState.
		param.add(new BasicNameValuePair("purchaseStatus",
				this.purchaseData.purchaseState));
		param.add(new BasicNameValuePair("developerPayload",
				this.purchaseData.developerPayload));
		param.add(new BasicNameValuePair("purchaseToken",
				this.purchaseData.purchaseToken));
		param.add(new BasicNameValuePair("signature", this.purchaseData.signature));
		param.add(new BasicNameValuePair("rawData", rawData));

		return param;
	}

	/**
	 * @param activity 呼び出し先Activity
	 * @param purchaseData 購入データ
	 * @param signature 未使用
	 * @param rawData 生データ
	 */
	public BillingBeginnerCompleteRequest(BaseActivity activity,
			PurchaseData purchaseData, String signature, String rawData) {
		this(activity);

		this.rawData = rawData;
		this.purchaseData = purchaseData;
	}
}
