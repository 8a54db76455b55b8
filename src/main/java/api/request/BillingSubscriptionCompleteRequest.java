/*
 * Reports a completed subscription purchase to ApiEndpoint.BILLING_SUBSCRIPTION_COMPLETE. Its form
 * matches BillingCompleteRequest: eight PurchaseData fields, then nonageFlg, then rawData. The
 * four-argument constructor sets the endpoint through the one-argument constructor, then stores
 * the purchase data, flag and raw string that buildFormParams reads.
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
 * 定期購入課金明示APIを実行するリクエスト
 * 
 *
 */
public abstract class BillingSubscriptionCompleteRequest extends ApiRequest {

	/**
	 * 購入データ
	 */
	private PurchaseData purchaseData;

	/**
	 * 未成年フラグ
	 */
	private String nonageFlag;

	/**
	 * 生データ
	 */
	private String rawData;

	/**
	 * コンストラクタ
	 * @param activity 呼び出し先Activity
	 */
	public BillingSubscriptionCompleteRequest(BaseActivity activity) {
		super(activity, ApiEndpoint.BILLING_SUBSCRIPTION_COMPLETE);
	}

	/* (非 Javadoc) 
	 * @see api.request.ApiRequest#buildFormParams() 
	 */
	@Override
	protected List buildFormParams() {
		List param = new ArrayList();

		// Valid only after the four-argument constructor; while purchaseData is still null this
		// throws NullPointerException.
		param.add(new BasicNameValuePair("orderId", this.purchaseData.orderId));
		param.add(new BasicNameValuePair("packageName", this.purchaseData.packageName));
		param.add(new BasicNameValuePair("productId", this.purchaseData.productId));
		param.add(new BasicNameValuePair("purchaseTime", this.purchaseData.purchaseTime));
		// purchaseState is sent under the key purchaseStatus.
		param.add(new BasicNameValuePair("purchaseStatus", this.purchaseData.purchaseState));
		param.add(new BasicNameValuePair("developerPayload", this.purchaseData.developerPayload));
		param.add(new BasicNameValuePair("purchaseToken", this.purchaseData.purchaseToken));
		param.add(new BasicNameValuePair("signature", this.purchaseData.signature));
		param.add(new BasicNameValuePair("nonageFlg", nonageFlag));
		param.add(new BasicNameValuePair("rawData", rawData));

		return param;
	}

	/**
	 * @param activity 呼び出し先Activity
	 * @param purchaseData 購入データ
	 * @param originalJson 未成年フラグ
	 * @param rawData 生データ
	 */
	public BillingSubscriptionCompleteRequest(BaseActivity activity,
			PurchaseData purchaseData, String originalJson, String rawData) {
		this(activity);

		this.purchaseData = purchaseData;
		// The argument called originalJson is stored as the nonage flag and later sent as
		// nonageFlg.
		this.nonageFlag = originalJson;
		this.rawData = rawData;
	}
}
