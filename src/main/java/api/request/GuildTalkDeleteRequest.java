/*
 * Sends a guild talk delete call to ApiEndpoint.GUILD_TALK_DELETE with the public commentId field
 * as its only form parameter, set by the caller before parameters are built.
 */
package api.request;

import app.api.ApiEndpoint;
import app.base.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * ギルドトークデリートAPIを実行するリクエスト 
 * 
 *
 */
public abstract class GuildTalkDeleteRequest extends ApiRequest {


	/**
	 * 削除対象のギルドトークID
	 */
	public long commentId;

	/**
	 * コンストラクタ
	 * @param activity 呼び出し先Activity
	 */
	public GuildTalkDeleteRequest(BaseActivity activity) {
		super(activity, ApiEndpoint.GUILD_TALK_DELETE);
	}

	/* (非 Javadoc) 
	 * @see api.request.ApiRequest#buildFormParams() 
	 */
	@Override
	protected List buildFormParams() {
		List param = new ArrayList();

		// A commentId that was never set is sent as "0", the long default.
		param.add(new BasicNameValuePair("commentId", String.valueOf(commentId)));

		return param;
	}
}
