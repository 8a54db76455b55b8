/*
 * Binds the comment row's views to the holder's fields and routes taps on its selfie image to the
 * holder's click handler; unbind undoes both. The constructor looks up each view in the row.
 * Required views must exist in the row layout, while views found with optional lookups or plain
 * findViewById may be absent and are then left null, so layouts that lack them still bind. unbind
 * may run only once: it nulls every field and detaches the click listener.
 */
package com.velvitro.prod.apollo.scenes.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvitro.prod.apollo.R;

public class GuildTalkActivity$MsgBoardListAdapter$ItemCommentViewHolder_ViewBinding implements Unbinder {
  private GuildTalkActivity.MsgBoardListAdapter.ItemCommentViewHolder target;

  /**
   * Kept so that unbind can detach the click listener set on it.
   */
  private View selfyImageView;

  public GuildTalkActivity$MsgBoardListAdapter$ItemCommentViewHolder_ViewBinding(
      final GuildTalkActivity.MsgBoardListAdapter.ItemCommentViewHolder target, View source) {
    this.target = target;

    View view;
    // This lookup and the plain findViewById calls yield null when the layout lacks the view; the
    // adapter checks guildArea for null before using it.
    target.pin = Utils.findOptionalViewAsType(source, R.id.pin, "field 'pin'", ImageView.class);
    target.outer = source.findViewById(R.id.outer);
    target.innerBg = source.findViewById(R.id.innerBg);
    // Required lookups throw when the view is missing, naming the field in the message.
    target.frame = Utils.findRequiredView(source, R.id.frame, "field 'frame'");
    target.textViewDisplayName = Utils.findRequiredViewAsType(source, R.id.textDisplayName, "field 'textViewDisplayName'", TextView.class);
    target.guildArea = source.findViewById(R.id.guildArea);
    target.guildName = Utils.findOptionalViewAsType(source, R.id.guildName, "field 'guildName'", TextView.class);
    target.textViewBody = Utils.findRequiredViewAsType(source, R.id.textBody, "field 'textViewBody'", TextView.class);
    // Looked up once and used both as the image field and as the tap target that opens the
    // profile.
    view = Utils.findRequiredView(source, R.id.imageViewSelfy, "field 'imageViewSelfy' and method 'onClickSelfyImage'");
    target.imageViewSelfy = Utils.castView(view, R.id.imageViewSelfy, "field 'imageViewSelfy'", ImageView.class);
    selfyImageView = view;
    // The debouncing listener drops rapid repeat taps before calling the holder.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSelfyImage();
      }
    });
    target.translateBodyArea = Utils.findRequiredView(source, R.id.translateBodyArea, "field 'translateBodyArea'");
    target.textViewTranslateBody = Utils.findRequiredViewAsType(source, R.id.textTranslateBody, "field 'textViewTranslateBody'", TextView.class);
    target.btnTranslate = Utils.findRequiredView(source, R.id.btnTranslate, "field 'btnTranslate'");
    target.translateArea = source.findViewById(R.id.translateArea);
    target.translateProgress = Utils.findRequiredView(source, R.id.translateProgress, "field 'translateProgress'");
    target.textViewTime = Utils.findRequiredViewAsType(source, R.id.textTime, "field 'textViewTime'", TextView.class);
    target.otherArea = source.findViewById(R.id.otherArea);
    target.textViewCommentNum = Utils.findOptionalViewAsType(source, R.id.commentText, "field 'textViewCommentNum'", TextView.class);
    target.commentBadge = source.findViewById(R.id.commentBadge);
  }

  @Override
  public void unbind() {
    GuildTalkActivity.MsgBoardListAdapter.ItemCommentViewHolder target = this.target;
    // A second unbind is rejected, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pin = null;
    target.outer = null;
    target.innerBg = null;
    target.frame = null;
    target.textViewDisplayName = null;
    target.guildArea = null;
    target.guildName = null;
    target.textViewBody = null;
    target.imageViewSelfy = null;
    target.translateBodyArea = null;
    target.textViewTranslateBody = null;
    target.btnTranslate = null;
    target.translateArea = null;
    target.translateProgress = null;
    target.textViewTime = null;
    target.otherArea = null;
    target.textViewCommentNum = null;
    target.commentBadge = null;

    // Detaching the listener drops the view's reference to the holder.
    selfyImageView.setOnClickListener(null);
    selfyImageView = null;
  }
}
