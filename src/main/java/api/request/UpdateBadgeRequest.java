/*
 * Binds ApiEndpoint.UPDATE_BADGE through its constructor and overrides no ApiRequest method.
 */
package api.request;

import app.api.ApiEndpoint;
import app.base.ui.BaseActivity;

/**
 * 
 * バッヂ更新APIを実行するリクエスト 
 * 
 *
 */
public abstract class UpdateBadgeRequest extends ApiRequest {

	
	/**
	 * コンストラクタ
	 * 
	 * @param activity 呼び出し先Activity
	 */
	public UpdateBadgeRequest(BaseActivity activity) {
		super(activity, ApiEndpoint.UPDATE_BADGE);
	}
}
