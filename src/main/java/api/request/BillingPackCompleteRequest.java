/*
 * Reports a completed pack purchase to ApiEndpoint.BILLING_PACK_COMPLETE. The four-argument
 * constructor first chains to the one-argument one to bind the endpoint, then keeps the
 * PurchaseData and the raw string. buildFormParams turns eight purchase fields and rawData into
 * name-value pairs, with no flag field, unlike BillingCompleteRequest.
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
public abstract class BillingPackCompleteRequest extends ApiRequest {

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
	public BillingPackCompleteRequest(BaseActivity activity) {
		super(activity, ApiEndpoint.BILLING_PACK_COMPLETE);
	}

	/* (非 Javadoc) 
	 * @see api.request.ApiRequest#buildFormParams() 
	 */
	@Override
	protected List buildFormParams() {
		List param = new ArrayList();


		// purchaseData is only assigned by the four-argument constructor; if the one-argument
		// constructor was used alone it is null and this dereference throws NullPointerException.
		param.add(new BasicNameValuePair("orderId", this.purchaseData.orderId));
		param.add(new BasicNameValuePair("packageName", this.purchaseData.packageName));
		param.add(new BasicNameValuePair("productId", this.purchaseData.productId));
		param.add(new BasicNameValuePair("purchaseTime", this.purchaseData.purchaseTime));
		// Sent under purchaseStatus though read from purchaseState.
		param.add(new BasicNameValuePair("purchaseStatus", this.purchaseData.purchaseState));
		param.add(new BasicNameValuePair("developerPayload", this.purchaseData.developerPayload));
		param.add(new BasicNameValuePair("purchaseToken", this.purchaseData.purchaseToken));
		param.add(new BasicNameValuePair("signature", this.purchaseData.signature));
		param.add(new BasicNameValuePair("rawData", rawData));

		return param;
	}

	/**
	 * @param activity 呼び出し先Activity
	 * @param purchaseData 購入データ
	 * @param orderId 未使用
	 * @param rawData 生データ
	 */
	public BillingPackCompleteRequest(BaseActivity activity,
			PurchaseData purchaseData, String orderId,
			String rawData) {
		this(activity);

		this.rawData = rawData;
		this.purchaseData = purchaseData;
	}
}
