/*
 * Fetches message-board comments from ApiEndpoint.MSGBOARD_LIST. The caller sets four public
 * numeric fields, for the account, the parent comment, and the oldest comment ID and update date,
 * and each is sent as a decimal string.
 */
package api.request;

import app.api.ApiEndpoint;
import app.base.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * メッセージ一覧取得APIを実行するリクエスト 
 * 
 *
 */
public abstract class MsgboardListRequest extends ApiRequest {

	/**
	 * アカウントID
	 */
	public int accountId;

	/**
	 * 親コメントID
	 */
	public long parentCommentId;

	/**
	 * 最古のコメントID
	 */
	public long oldestCommentId;

	/**
	 * 最古の更新日時
	 */
	public long oldestUpdateDate;

	/**
	 * コンストラクタ
	 * @param activity 呼び出し先Activity
	 */
	public MsgboardListRequest(BaseActivity activity) {
		super(activity, ApiEndpoint.MSGBOARD_LIST);
	}

	/* (非 Javadoc) 
	 * @see api.request.ApiRequest#buildFormParams() 
	 */
	@Override
	protected List buildFormParams() {
		List param = new ArrayList();

		param.add(new BasicNameValuePair("accountId", String.valueOf(accountId)));
		param.add(new BasicNameValuePair("parentCommentId", String.valueOf(parentCommentId)));
		param.add(new BasicNameValuePair("oldestCommentId", String.valueOf(oldestCommentId)));
		// oldestUpdateDate is a long written by String.valueOf, so for example 1500 becomes "1500"
		// and an unset field becomes "0".
		param.add(new BasicNameValuePair("oldestUpdateDate", String.valueOf(oldestUpdateDate)));

		return param;
	}
}
