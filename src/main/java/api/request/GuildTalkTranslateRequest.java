/*
 * Asks ApiEndpoint.GUILD_TALK_TRANSLATE to translate one guild talk comment, identified by the
 * public commentId that the caller sets before parameters are built.
 */
package api.request;

import app.api.ApiEndpoint;
import app.base.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * ギルドトーク翻訳API
 * 
 *
 */
public abstract class GuildTalkTranslateRequest extends ApiRequest {

	/**
	 * 翻訳対象のコメントID
	 */
	public long commentId;

	/**
	 * コンストラクタ
	 * @param activity 呼び出し先Activity
	 */
	public GuildTalkTranslateRequest(BaseActivity activity) {
		super(activity, ApiEndpoint.GUILD_TALK_TRANSLATE);
	}

	/* (非 Javadoc) 
	 * @see api.request.ApiRequest#buildFormParams() 
	 */
	@Override
	protected List buildFormParams() {
		List param = new ArrayList();

		// commentId is converted with String.valueOf, so an unset field is sent as "0".
		param.add(new BasicNameValuePair("commentId", String.valueOf(commentId)));

		return param;
	}
	
}
