/*
 * Binds the load row's progress view and read-more view to the holder and routes taps on the row's
 * outer view to the holder's click handler; unbind clears both fields and detaches that listener.
 */
package com.velvitro.prod.apollo.scenes.main;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvitro.prod.apollo.R;

public class GuildTalkActivity$MsgBoardListAdapter$ItemLoadViewHolder_ViewBinding implements Unbinder {
  private GuildTalkActivity.MsgBoardListAdapter.ItemLoadViewHolder target;

  private View outerView;

  public GuildTalkActivity$MsgBoardListAdapter$ItemLoadViewHolder_ViewBinding(
      final GuildTalkActivity.MsgBoardListAdapter.ItemLoadViewHolder target, View source) {
    this.target = target;

    View view;
    target.progressBar = Utils.findRequiredView(source, R.id.progress, "field 'progressBar'");
    // Read-more may be absent from a row layout and is then null.
    target.textReadmore = source.findViewById(R.id.textReadmore);
    // The outer view is required only as a click target and is not stored on the holder.
    view = Utils.findRequiredView(source, R.id.outer, "method 'onClick'");
    outerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    GuildTalkActivity.MsgBoardListAdapter.ItemLoadViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.textReadmore = null;

    outerView.setOnClickListener(null);
    outerView = null;
  }
}
