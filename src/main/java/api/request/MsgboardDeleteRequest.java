/*
 * Deletes a message-board comment through ApiEndpoint.MSGBOARD_DELETE. The caller sets the three
 * public fields, and buildFormParams sends each one as its decimal string under accountId,
 * responseFlg and commentId.
 */
package api.request;

import app.api.ApiEndpoint;
import app.base.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * メッセージ削除APIを実行するリクエスト 
 * 
 *
 */
public abstract class MsgboardDeleteRequest extends ApiRequest {

	/**
	 * アカウントID
	 */
	public int accountId;

	/**
	 * レスポンスフラグ
	 */
	public int responseFlag;
	/**
	 * 削除対象のコメントID
	 */
	public long commentId;

	/**
	 * コンストラクタ
	 * @param activity 呼び出し先Activity
	 */
	public MsgboardDeleteRequest(BaseActivity activity) {
		super(activity, ApiEndpoint.MSGBOARD_DELETE);
	}

	/* (非 Javadoc) 
	 * @see api.request.ApiRequest#buildFormParams() 
	 */
	@Override
	protected List buildFormParams() {
		List param = new ArrayList();

		param.add(new BasicNameValuePair("accountId", String.valueOf(accountId)));
		// The key is spelled responseFlg though the field is responseFlag; unset int and long
		// fields go out as "0".
		param.add(new BasicNameValuePair("responseFlg", String.valueOf(responseFlag)));
		param.add(new BasicNameValuePair("commentId", String.valueOf(commentId)));

		return param;
	}

}
