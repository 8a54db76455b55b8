/*
 * Calls ApiEndpoint.PRODUCT_BEGINNER_INFO with no form parameters and holds no state of its own.
 */
package api.request;

import app.api.ApiEndpoint;
import app.base.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * ビギナー商品情報API
 * 
 *
 */
public abstract class ProductBeginnerInfoRequest extends ApiRequest {
	/**
	 * コンストラクタ
	 * @param activity 呼び出し先Activity
	 */
	public ProductBeginnerInfoRequest(BaseActivity activity) {
		super(activity, ApiEndpoint.PRODUCT_BEGINNER_INFO);
	}

	/* (非 Javadoc) 
	 * @see api.request.ApiRequest#buildFormParams() 
	 */
	@Override
	protected List buildFormParams() {
		// A fresh empty list is returned on each call, so the endpoint receives no form fields.
		return new ArrayList();
	}

}
