/*
 * Request for the ApiConfig.UPDATE_BADGE endpoint with an empty form body, expecting
 * ResponseBadgeUpdate; all of its behavior, including ignoring success, comes from RequestBase.
 */
package com.velvitro.prod.apollo.net.request;

import com.velvitro.prod.apollo.common.CommonActivity;
import com.velvitro.prod.apollo.core.config.ApiConfig;
import com.velvitro.prod.apollo.net.RequestBase;
import com.velvitro.prod.apollo.net.response.ResponseBadgeUpdate;

/**
 * バッジ情報更新リクエストクラス
 *
 */
public class RequestBadgeUpdate extends RequestBase<ResponseBadgeUpdate> {

	/**
	 * コンストラクタ
	 * @param context
	 */
	public RequestBadgeUpdate(CommonActivity context) {
		super(context, ApiConfig.UPDATE_BADGE);
	}
}
