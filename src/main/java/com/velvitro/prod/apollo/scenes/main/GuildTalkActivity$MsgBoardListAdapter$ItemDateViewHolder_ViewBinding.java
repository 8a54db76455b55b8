/*
 * Binds the date header row's text view to its holder field and clears it on unbind; the view is
 * required, so a row layout without it fails at bind time.
 */
package com.velvitro.prod.apollo.scenes.main;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvitro.prod.apollo.R;

public class GuildTalkActivity$MsgBoardListAdapter$ItemDateViewHolder_ViewBinding implements Unbinder {
  private GuildTalkActivity.MsgBoardListAdapter.ItemDateViewHolder target;

  public GuildTalkActivity$MsgBoardListAdapter$ItemDateViewHolder_ViewBinding(
      GuildTalkActivity.MsgBoardListAdapter.ItemDateViewHolder target, View source) {
    this.target = target;

    target.textDate = Utils.findRequiredViewAsType(source, R.id.textDate, "field 'textDate'", TextView.class);
  }

  @Override
  public void unbind() {
    GuildTalkActivity.MsgBoardListAdapter.ItemDateViewHolder target = this.target;
    // Throws if unbind is called a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textDate = null;
  }
}
