/*
 * Posts a new message-board comment to ApiEndpoint.MSGBOARD_REGIST. The caller sets accountId,
 * parentCommentId and body on the public fields; the two numbers are sent as decimal strings and
 * body as given.
 */
package api.request;

import app.api.ApiEndpoint;
import app.base.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * メッセージ登録APIを実行するリクエスト 
 * 
 *
 */
public abstract class MsgboardRegistRequest extends ApiRequest {

	
	/**
	 * アカウントID
	 */
	public int accountId;
	
	/**
	 * 親メッセージ番号
	 */
	public long parentCommentId;
	
	/**
	 * 本文
	 */
	public String body;
	
	/**
	 * コンストラクタ
	 * @param activity 呼び出し先Activity
	 */
	public MsgboardRegistRequest(BaseActivity activity) {
		super(activity, ApiEndpoint.MSGBOARD_REGIST);
	}

	/* (非 Javadoc) 
	 * @see api.request.ApiRequest#buildFormParams() 
	 */
	@Override
	protected List buildFormParams() {
		List param = new ArrayList();

		param.add(new BasicNameValuePair("accountId", String.valueOf(accountId)));
		// An unset parentCommentId goes out as "0", since String.valueOf of the long default is
		// "0".
		param.add(new BasicNameValuePair("parentCommentId", String.valueOf(parentCommentId)));
		param.add(new BasicNameValuePair("body", body));
		
		return param;
	}

}
