/*
 * Calls ApiEndpoint.PRODUCT_PACK_INFO with no form parameters and keeps no fields of its own.
 */
package api.request;

import app.api.ApiEndpoint;
import app.base.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * パック商品情報API
 *
 */
public abstract class ProductPackInfoRequest extends ApiRequest {
	/**
	 * コンストラクタ
	 * @param activity 呼び出し先Activity
	 */
	public ProductPackInfoRequest(BaseActivity activity) {
		super(activity, ApiEndpoint.PRODUCT_PACK_INFO);
	}

	/* (非 Javadoc) 
	 * @see api.request.ApiRequest#buildFormParams() 
	 */
	@Override
	protected List buildFormParams() {
		// Returns a new empty list on each call, so no form fields are sent.
		return new ArrayList();
	}

}
