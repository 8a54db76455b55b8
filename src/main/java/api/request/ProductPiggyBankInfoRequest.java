/*
 * Calls ApiEndpoint.PRODUCT_PIGGY_BANK_INFO with an empty form and stores nothing beyond what the
 * constructor hands its parent.
 */
package api.request;

import app.api.ApiEndpoint;
import app.base.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 貯金箱拡張 
 * 
 *
 */
public abstract class ProductPiggyBankInfoRequest extends ApiRequest {
	/**
	 * コンストラクタ
	 * @param activity 呼び出し先Activity
	 */
	public ProductPiggyBankInfoRequest(BaseActivity activity) {
		super(activity, ApiEndpoint.PRODUCT_PIGGY_BANK_INFO);
	}

	/* (非 Javadoc) 
	 * @see api.request.ApiRequest#buildFormParams() 
	 */
	@Override
	protected List buildFormParams() {
		// A new empty list on each call means no fields are posted.
		return new ArrayList();
	}

}
