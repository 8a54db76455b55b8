/*
 * Posts accountId, responseFlg and commentId to the MSGBOARD_TRANSLATE endpoint, expecting
 * ResponseMsgBoardTranslate; the parameters match RequestMsgBoardDelete's.
 */
package com.velvitro.prod.apollo.net.request;

import com.velvitro.prod.apollo.common.CommonActivity;
import com.velvitro.prod.apollo.core.config.ApiConfig;
import com.velvitro.prod.apollo.net.RequestBase;
import com.velvitro.prod.apollo.net.response.ResponseMsgBoardTranslate;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 掲示板コメント翻訳リクエストクラス
 *
 */
public class RequestMsgBoardTranslate extends RequestBase<ResponseMsgBoardTranslate> {

	/** アカウントID */
	public int accountId;

	/** レスポンスフラグ */
	public int responseFlg;

	/** コメントID */
	public long commentId;

	/**
	 * コンストラクタ
	 *
	 * @param context
	 */
	public RequestMsgBoardTranslate(CommonActivity context) {
		// The constructor fixes the endpoint; unlike the parameters, it cannot be changed
		// afterwards.
		super(context, ApiConfig.MSGBOARD_TRANSLATE);
	}

	@Override
	protected List<NameValuePair> createParameter() {

		List<NameValuePair> param = new ArrayList<>();
		// Values are read when execute runs, so assign the public fields first; any field left
		// unset is sent as 0.
		param.add(new BasicNameValuePair("accountId", String.valueOf(accountId)));
		param.add(new BasicNameValuePair("responseFlg", String.valueOf(responseFlg)));
		param.add(new BasicNameValuePair("commentId", String.valueOf(commentId)));
		return param;
	}
}
