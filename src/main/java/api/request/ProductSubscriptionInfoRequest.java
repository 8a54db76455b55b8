/*
 * Queries ApiEndpoint.PRODUCT_SUBSCRIPTION_INFO with one form field, nonageFlg. The value comes
 * from setNonageFlag, which must be called before parameters are built for the flag to be sent.
 */
package api.request;

import app.api.ApiEndpoint;
import app.base.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 定期購入商品情報API
 * 
 *
 */
public abstract class ProductSubscriptionInfoRequest extends ApiRequest {


	/**
	 * 未成年フラグ
	 */
	private String nonageFlag;

	/**
	 * コンストラクタ
	 * @param activity 呼び出し先Activity
	 */
	public ProductSubscriptionInfoRequest(BaseActivity activity) {
		super(activity, ApiEndpoint.PRODUCT_SUBSCRIPTION_INFO);
	}

	/* (非 Javadoc) 
	 * @see api.request.ApiRequest#buildFormParams() 
	 */
	@Override
	protected List buildFormParams() {
		List param = new ArrayList();

		// An unset flag leaves a null value in this pair.
		param.add(new BasicNameValuePair("nonageFlg", nonageFlag));

		return param;
	}

	/**
	 * @param nonageFlag セットする nonageFlag
	 */
	public void setNonageFlag(String nonageFlag) {
		this.nonageFlag = nonageFlag;
	}
}
