/*
 * Requests a message-board comment list from MSGBOARD_LIST, expecting ResponseMsgBoardList.
 * Callers set the four public fields before execute, and createParameter sends each one as a
 * decimal string.
 */
package com.velvitro.prod.apollo.net.request;

import com.velvitro.prod.apollo.common.CommonActivity;
import com.velvitro.prod.apollo.core.config.ApiConfig;
import com.velvitro.prod.apollo.net.RequestBase;
import com.velvitro.prod.apollo.net.response.ResponseMsgBoardList;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 掲示板コメント一覧取得リクエストクラス
 *
 */
public class RequestMsgBoardList extends RequestBase<ResponseMsgBoardList> {

	/** アカウントID */
	public int accountId;

	/** 親コメントID */
	public long parentCommentId;

	/** 現在のリストで一番古いコメントID */
	public long oldestCommentId;

	/** 現在のリストで一番古い更新日時 */
	public long oldestUpdateDate;

	/**
	 * コンストラクタ
	 *
	 * @param context
	 */
	public RequestMsgBoardList(CommonActivity context) {
		super(context, ApiConfig.MSGBOARD_LIST);
	}

	@Override
	protected List<NameValuePair> createParameter() {

		List<NameValuePair> param = new ArrayList<>();
		// Unset fields are sent as 0; the long fields keep their full range in the decimal text,
		// so no value is cut down to int.
		param.add(new BasicNameValuePair("accountId", String.valueOf(accountId)));
		param.add(new BasicNameValuePair("parentCommentId", String.valueOf(parentCommentId)));
		param.add(new BasicNameValuePair("oldestCommentId", String.valueOf(oldestCommentId)));
		param.add(new BasicNameValuePair("oldestUpdateDate", String.valueOf(oldestUpdateDate)));
		return param;
	}
}
