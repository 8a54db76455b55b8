/*
 * Screen for writing one message-board post. It opens with any saved draft and enables the post
 * button only while the text has 1 to 200 characters, showing how many characters are left.
 * Closing by back or the close button stores the current text as the draft. Posting instead
 * finishes with RESULT_OK and returns the text under the "body" key.
 */
package com.velvitro.prod.apollo.scenes.main;

import app.util.CookieStore;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.velvitro.prod.apollo.R;

import org.apache.commons.lang.StringUtils;

import app.base.ui.BaseActivity;
import app.config.PreferenceKey;

public class MsgBoardPostActivity extends BaseActivity {
  /**
   * Inclusive limit: 200 characters can be posted, 201 disables the post button.
   */
  static final int MAX_LENGTH = 200;

  @BindView(R.id.title) TextView title;
  @BindView(R.id.edit) EditText edit;
  @BindView(R.id.btnPost) ImageView btnPost;
  @BindView(R.id.textTextCount) TextView textTextCount;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_msgboard_post);
    ButterKnife.bind(this);

    // The button is disabled before the draft is restored. setText fires the bound text watcher,
    // which re-enables it for a draft of 1 to 200 characters. With an empty draft nothing fires,
    // so the button stays disabled and the counter is not set here.
    btnPost.setEnabled(false);
    String draft = CookieStore.getStringPref(PreferenceKey.DRAFT_OF_POST, "");
    if (!StringUtils.isEmpty(draft)) {
      edit.setText(draft);
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    saveDraftAndClose();
  }

  // Keeps the unsent text so it is restored the next time the screen opens.
  private void saveDraftAndClose() {
    CookieStore.setStringPref(PreferenceKey.DRAFT_OF_POST, edit.getText().toString());
    navigating = true;
    finish();
    overridePendingTransition(
        R.anim.in_from_top_animation,
        R.anim.out_to_bottom_animation
    );
  }

  @OnTextChanged(R.id.edit) void onEditTextChanged(CharSequence text, int start, int before, int count) {
    // Empty text disables posting. Above the limit the counter goes negative, for example "-5/200"
    // at 205 characters.
    btnPost.setEnabled(text.length() > 0 && text.length() <= MAX_LENGTH);
    // Shows the characters left against the limit, e.g. "163/200" after 37 characters.
    textTextCount.setText(String.format("%d/%d", MAX_LENGTH - text.length(), MAX_LENGTH));
  }

  @OnClick(R.id.btnClose) void onClickClose() {
    saveDraftAndClose();
  }

  @OnClick(R.id.btnPost) void onClickPost() {
    navigating = true;
    Intent intent = new Intent();
    Bundle bundle = new Bundle();
    // The caller reads the post text from the "body" extra. It is sent exactly as typed, without
    // trimming.
    bundle.putString("body", edit.getText().toString());
    intent.putExtras(bundle);
    setResult(RESULT_OK, intent);
    finish();
  }

}
