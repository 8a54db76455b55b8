/*
 * Requests the guild talk list from ApiEndpoint.GUILD_TALK_LIST, passing one form field,
 * oldestCommentId, which the caller sets on the public field before parameters are built.
 */
package api.request;

import app.api.ApiEndpoint;
import app.base.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * ギルドトーク一括取得APIを実行するリクエスト 
 * 
 *
 */
public abstract class GuildTalkListRequest extends ApiRequest {

	/**
	 * 最古のコメントID
	 */
	public long oldestCommentId;

	/**
	 * コンストラクタ
	 * @param activity 呼び出し先Activity
	 */
	public GuildTalkListRequest(BaseActivity activity) {
		super(activity, ApiEndpoint.GUILD_TALK_LIST);
	}

	/* (非 Javadoc) 
	 * @see api.request.ApiRequest#buildFormParams() 
	 */
	@Override
	protected List buildFormParams() {
		List param = new ArrayList();

		// Left unset, the field goes out as "0" via String.valueOf.
		param.add(new BasicNameValuePair("oldestCommentId", String.valueOf(oldestCommentId)));

		return param;
	}
}
