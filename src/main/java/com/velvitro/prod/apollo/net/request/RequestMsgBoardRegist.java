/*
 * Posts a new comment to MSGBOARD_REGIST with the account, parent comment and body; the reply is
 * parsed as a plain ResponseBase.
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
 * 掲示板コメント登録リクエストクラス
 *
 */
public class RequestMsgBoardRegist extends RequestBase<ResponseBase> {

	/** アカウントID */
	public int accountId;

	/** 親コメントID */
	public long parentCommentId;

	/** コメント内容 */
	public String body;
	/**
	 * コンストラクタ
	 *
	 * @param context
	 */
	public RequestMsgBoardRegist(CommonActivity context) {
		super(context, ApiConfig.MSGBOARD_REGIST);
	}

	@Override
	protected List<NameValuePair> createParameter() {

		List<NameValuePair> param = new ArrayList<>();
		// The numeric fields are read at execute time and sent through String.valueOf, so unset
		// ones go out as 0.
		param.add(new BasicNameValuePair("accountId", String.valueOf(accountId)));
		param.add(new BasicNameValuePair("parentCommentId", String.valueOf(parentCommentId)));
		// body is sent as the raw string; RequestBase's UTF-8 form encoding carries non-ASCII
		// text.
		param.add(new BasicNameValuePair("body", body));
		return param;
	}
}
