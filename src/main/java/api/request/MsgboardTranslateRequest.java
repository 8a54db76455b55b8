/*
 * Asks ApiEndpoint.MSGBOARD_TRANSLATE to translate one message-board comment. It sends the same
 * three fields as MsgboardDeleteRequest: accountId, responseFlg and commentId, each taken from a
 * public field and turned into a decimal string.
 */
package api.request;

import app.api.ApiEndpoint;
import app.base.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * メッセージ翻訳API
 * 
 *
 */
public abstract class MsgboardTranslateRequest extends ApiRequest {

	/**
	 * アカウントID
	 */
	public int accountId;

	/**
	 * レスポンスフラグ
	 */
	public int responseFlag;
	/**
	 * 翻訳対象のコメントID
	 */
	public long commentId;
	
	/**
	 * コンストラクタ
	 * @param activity 呼び出し先Activity
	 */
	public MsgboardTranslateRequest(BaseActivity activity) {
		super(activity, ApiEndpoint.MSGBOARD_TRANSLATE);
	}

	/* (非 Javadoc) 
	 * @see api.request.ApiRequest#buildFormParams() 
	 */
	@Override
	protected List buildFormParams() {
		List param = new ArrayList();

		param.add(new BasicNameValuePair("accountId", String.valueOf(accountId)));
		// Sent under responseFlg although the field is named responseFlag.
		param.add(new BasicNameValuePair("responseFlg", String.valueOf(responseFlag)));
		param.add(new BasicNameValuePair("commentId", String.valueOf(commentId)));

		return param;
	}

}
