/*
 * Compose screen for a guild talk post. On create it restores any saved draft into the edit box,
 * and each text change updates the post button's enabled state and the length counter. Closing or
 * going back stores the text as a draft and fades out. Posting returns the text to the caller
 * under the "body" extra with RESULT_OK.
 */
package com.velvitro.prod.apollo.scenes.main;

import app.util.CookieStore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.ui.BaseActivity;
import app.config.PreferenceKey;

import com.velvitro.prod.apollo.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import org.apache.commons.lang.StringUtils;

public class GuildTalkPostActivity extends BaseActivity
{
	@BindView(R.id.title)
	TextView title;

	@BindView(R.id.edit)
	EditText edit;

	@BindView(R.id.btn_post)
	ImageView btnPost;

	@BindView(R.id.text_count)
	TextView textTextCount;

	@Override
	public void onBackPressed()
	{
		// The default back handling runs first; then the current text is saved as the draft and
		// the close transition is applied.
		super.onBackPressed();
		saveDraftAndClose();
	}

	@OnClick(R.id.btn_close)
	void onClickClose()
	{
		saveDraftAndClose();
	}

	private void saveDraftAndClose()
	{
		// Overwrites the draft on every close, so closing with an empty box stores an empty string
		// and nothing is restored next time.
		CookieStore.setStringPref(PreferenceKey.DRAFT_OF_POST, edit.getText().toString());

		navigating = true;
		finish();
		overridePendingTransition(R.anim.hold, R.anim.fade_out_fast);
	}

	@OnClick(R.id.btn_post)
	void onClickPost()
	{
		// Posting does not touch the stored draft; the caller reads the text from the "body"
		// extra.
		navigating = true;
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("body", edit.getText().toString());
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@OnTextChanged(value = R.id.edit, callback = OnTextChanged.Callback.TEXT_CHANGED)
	void onEditTextChanged(CharSequence s, int start, int before, int count)
	{
		// textが200文字以内ならpostを許可
		btnPost.setEnabled((s.length() > 0) && (s.length() <= MsgBoardPostActivity.MAX_LENGTH));
		// Shows the current length against the limit, e.g. "12/200" when MAX_LENGTH is 200.
		textTextCount.setText(String.format("%d/%d", s.length(), MsgBoardPostActivity.MAX_LENGTH));
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guild_talk_post);

		ButterKnife.bind(this);

		// The button starts disabled. Binding runs before this, so restoring a draft below fires
		// onEditTextChanged, which re-enables the button when the draft length is between 1 and
		// MAX_LENGTH.
		btnPost.setEnabled(false);

		String body = CookieStore.getStringPref(PreferenceKey.DRAFT_OF_POST, "");
		if(!StringUtils.isEmpty(body))
			edit.setText(body);
	}
}
