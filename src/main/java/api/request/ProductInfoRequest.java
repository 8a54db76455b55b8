/*
 * Queries ApiEndpoint.PRODUCT_INFO with one form field, nonageFlg, whose value the caller supplies
 * through setNonageFlag before parameters are built.
 */
package api.request;

import app.api.ApiEndpoint;
import app.base.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 商品情報API
 * 
 *
 */
public abstract class ProductInfoRequest extends ApiRequest {
	/**
	 * 未成年フラグ
	 */
	private String nonageFlag;

	/**
	 * コンストラクタ
	 * @param activity 呼び出し先Activity
	 */
	public ProductInfoRequest(BaseActivity activity) {
		super(activity, ApiEndpoint.PRODUCT_INFO);
	}

	/**
	 * @param nonageFlag セットする nonageFlag
	 */
	public void setNonageFlag(String nonageFlag) {
		this.nonageFlag = nonageFlag;
	}

	/* (非 Javadoc) 
	 * @see api.request.ApiRequest#buildFormParams() 
	 */
	@Override
	protected List buildFormParams() {
		List param = new ArrayList();

		// If setNonageFlag was never called, this pair carries a null value rather than an empty
		// string.
		param.add(new BasicNameValuePair("nonageFlg", nonageFlag));

		return param;
	}


}
