/*
 * Reports a completed piggy-bank extension purchase to ApiEndpoint.BILLING_PIGGY_BANK_COMPLETE. It
 * uses the same form layout as the pack request: eight PurchaseData fields followed by rawData,
 * and no nonage flag. The four-argument constructor calls this(activity) to set the endpoint
 * before it stores the purchase data and the raw string.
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
 * 貯金箱拡張課金明示APIを実行するリクエスト
 * 
 *
 */
public abstract class BillingPiggyBankCompleteRequest extends ApiRequest {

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
	public BillingPiggyBankCompleteRequest(BaseActivity activity) {
		super(activity, ApiEndpoint.BILLING_PIGGY_BANK_COMPLETE);
	}

	/* (非 Javadoc) 
	 * @see api.request.ApiRequest#buildFormParams() 
	 */
	@Override
	protected List buildFormParams() {
		List param = new ArrayList();

		// Needs the four-argument constructor to have run; purchaseData is otherwise null and
		// reading orderId throws NullPointerException.
		param.add(new BasicNameValuePair("orderId", this.purchaseData.orderId));
		param.add(new BasicNameValuePair("packageName", this.purchaseData.packageName));
		param.add(new BasicNameValuePair("productId", this.purchaseData.productId));
		param.add(new BasicNameValuePair("purchaseTime", this.purchaseData.purchaseTime));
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
	public BillingPiggyBankCompleteRequest(BaseActivity activity,
			PurchaseData purchaseData, String orderId,
			String rawData) {
		this(activity);

		// Fields are assigned after this(activity) because Java requires the chained constructor
		// call to come first.
		this.rawData = rawData;
		this.purchaseData = purchaseData;
	}
}
