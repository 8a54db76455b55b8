/*
 * Deletes one board comment: the inherited request sends it, and on success the activity's loading
 * dialog is hidden and the comment's row removed.
 */
package com.velvitro.prod.apollo.scenes.main;

import api.request.GuildTalkDeleteRequest;
import api.response.BaseResponse;

import app.base.ui.BaseActivity;

class DeleteCommentRequest extends GuildTalkDeleteRequest {
	final private GuildTalkActivity activity;
	final private GuildTalkActivity.DeleteCommentEvent event;

	DeleteCommentRequest(GuildTalkActivity activity, BaseActivity baseActivity, GuildTalkActivity.DeleteCommentEvent event) {
		super(baseActivity);
		this.activity = activity;
		this.event = event;
	}

	@Override
	protected void onSuccess(BaseResponse response) {
		activity.hideLoading();  // エラーの有無にかかわらずダイアログ表示は消す

		// コメントを削除する
		activity.items.remove(event.position);
		activity.adapter.notifyDataSetChanged();
	}
}
