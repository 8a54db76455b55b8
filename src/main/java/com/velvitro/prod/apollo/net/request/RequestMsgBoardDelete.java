/*
 * Posts accountId, responseFlg and commentId to the MSGBOARD_DELETE endpoint; the reply is parsed
 * as a plain ResponseBase, so only resultCd, token and message are available.
 */
package com.velvitro.prod.apollo.net.request;

import com.velvitro.prod.apollo.common.CommonActivity;
import com.velvitro.prod.apollo.core.config.ApiConfig;
import com.velvitro.prod.apollo.net.RequestBase;
import com.velvitro.prod.apollo.net.data.ResponseBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 掲示板コメント削除リクエストクラス
 *
 */
public class RequestMsgBoardDelete extends RequestBase<ResponseBase> {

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
	public RequestMsgBoardDelete(CommonActivity context) {
		super(context, ApiConfig.MSGBOARD_DELETE);
	}

	@Override
	protected List<NameValuePair> createParameter() {

		List<NameValuePair> param = new ArrayList<>();
		// The public fields are read at execute time and converted with String.valueOf; a field
		// never set goes out as 0, for example commentId=0.
		param.add(new BasicNameValuePair("accountId", String.valueOf(accountId)));
		param.add(new BasicNameValuePair("responseFlg", String.valueOf(responseFlg)));
		param.add(new BasicNameValuePair("commentId", String.valueOf(commentId)));
		return param;
	}
}
