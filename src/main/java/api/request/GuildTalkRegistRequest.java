/*
 * Posts a new guild talk message to ApiEndpoint.GUILD_TALK_REGIST; the caller fills the public
 * body field, which buildFormParams sends as the single body parameter.
 */
package api.request;

import app.api.ApiEndpoint;
import app.base.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * ギルドトーク登録APIを実行するリクエスト 
 * 
 *
 */
public abstract class GuildTalkRegistRequest extends ApiRequest {

	/**
	 * 本文
	 */
	public String body;

	/**
	 * コンストラクタ
	 * @param activity 呼び出し先Activity
	 */
	public GuildTalkRegistRequest(BaseActivity activity) {
		super(activity, ApiEndpoint.GUILD_TALK_REGIST);
	}

	/* (非 Javadoc) 
	 * @see api.request.ApiRequest#buildFormParams() 
	 */
	@Override
	protected List buildFormParams() {
		List param = new ArrayList();

		// body is passed through without String.valueOf conversion, unlike the numeric fields in
		// the sibling requests.
		param.add(new BasicNameValuePair("body", body));

		return param;
	}

}
