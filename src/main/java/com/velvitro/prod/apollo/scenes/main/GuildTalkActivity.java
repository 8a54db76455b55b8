/*
 * Shows a paged board of comments in a list: the first page is scrolled to its last row, and
 * further pages are added above when the user scrolls to the first row or taps the top load row.
 * requestComments is the single loader. It sends the cursor oldestCommentId, merges the reply into
 * items, the list backing the adapter, and inserts date headers between days. Posting, deleting,
 * translating, reloading and opening a profile travel as EventBus events from rows and buttons to
 * this activity's subscriber methods, which send the matching requests. onCreate must build the
 * adapter before the first load, since every response handler updates it.
 */
package com.velvitro.prod.apollo.scenes.main;

import app.api.ApiEndpoint;
import app.base.ui.BaseActivity;
import app.config.PreferenceKey;
import com.velvitro.prod.apollo.core.constant.ResultCode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.util.CookieStore;

import api.request.GuildTalkListRequest;
import api.request.GuildTalkRegistRequest;
import api.request.GuildTalkTranslateRequest;
import api.response.BaseResponse;
import api.response.ValueResponse;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import androidx.core.util.Pair;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.velvitro.prod.apollo.R;
import com.velvitro.prod.apollo.net.response.MsgBoardCommentData;
import com.velvitro.prod.apollo.net.response.ResponseMsgBoardList;
import com.velvitro.prod.apollo.net.response.ResponseMsgBoardTranslate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class GuildTalkActivity extends BaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SwipeRefreshLayout.OnRefreshListener {
	final private int initialMode = 1;
	private String nickname = "";
	/**
	 * Board owner's account from the intent; 0 when absent, and the first list reply then fills in
	 * the login account.
	 */
	private int accountId = 0;
	private long initialCommentId = 0;
	/**
	 * Refreshed from every list reply and compared with accountId and each comment's author to
	 * decide ownership and delete rights.
	 */
	private int loginAccountId = 0;
	/**
	 * Only ever set false in this class; it picks the close animations and footer height and
	 * limits deleting to responses.
	 */
	private boolean replyMode = false;
	/**
	 * Body returned by the post screen, held until onResume sends it.
	 */
	private String pendingPostBody = null;

	/**
	 * Backs the adapter directly, so every change needs notifyDataSetChanged, and indices here
	 * equal adapter positions.
	 */
	final List<ListItem> items = new LinkedList<ListItem>();
	MsgBoardListAdapter adapter = null;
	/**
	 * Paging cursor copied into each list request; reset to 0 by resetAndLoad and set from the
	 * last entry of each successful page.
	 */
	private volatile long oldestCommentId = 0;
	private volatile long lastRequestedId = 0;
	/**
	 * True while a list request is outstanding; it starts true because onCreate loads at once, and
	 * it blocks scroll paging.
	 */
	private volatile boolean loading = true;
	/**
	 * Set once a page returns fewer than 20 entries; it stops scroll paging and keeps the top load
	 * row from being added back.
	 */
	private volatile boolean reachedEnd = false;

	@BindView(R.id.title) TextView title;
	@BindView(R.id.btnBack) View btnBack;
	@BindView(R.id.btnClose) View btnClose;
	@BindView(R.id.listview) ListView listView;
	@BindView(R.id.empty) View emptyView;
	@BindView(R.id.btnReload) View btnReload;
	@BindView(R.id.editArea) View editArea;
	@BindView(R.id.editComment) EditText edit;
	@BindView(R.id.btnPost) View btnPost;
	@BindView(R.id.postArea) View postArea;
	@BindView(R.id.refreshLayout) SwipeRefreshLayout refreshLayout;

	/**
	 * Sets the inherited navigating flag, finishes, then picks the exit animation pair by
	 * replyMode; overridePendingTransition follows finish so it applies to this close.
	 */
	private  void closeWithAnimation() {
		navigating = true;
		finish();
		if (replyMode) {
			overridePendingTransition(R.anim.talk_reply_close_enter, R.anim.talk_reply_close_exit);
		}else {
			overridePendingTransition(R.anim.talk_close_enter, R.anim.talk_close_exit);
		}
	}

	@OnClick({R.id.btnBack, R.id.btnClose})
	void onClickClose()
	{
		closeWithAnimation();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		closeWithAnimation();
	}

	@OnClick(R.id.btnReload)
	void onClickReload()
	{
		resetAndLoad();
	}

	@OnClick(R.id.btnGoPost)
	void onClickGoPost()
	{
		navigating = true;
		startActivityForResult(new Intent(this, MsgBoardPostActivity.class), 1);
		overridePendingTransition(R.anim.talk_post_enter, R.anim.talk_post_exit);
	}

	@OnTextChanged(R.id.editComment)
	void onEditTextChanged(CharSequence charSequence, int start, int before, int count) {
		// Posting is enabled only for 1 to MAX_LENGTH characters, so empty text keeps the button
		// off.
		btnPost.setEnabled(charSequence.length() > 0 && charSequence.length() <= MsgBoardPostActivity.MAX_LENGTH);
	}

	@OnClick(R.id.btnPost)
	void onClickPost() {
		// Goes through the event bus like bodies from the post screen, so both reach the same
		// subscriber.
		postComment(edit.getText().toString());
	}

	// 書き込み
	@Subscribe
	public void onEventMainThread(PostCommentEvent event) {
		GuildTalkRegistRequest request = new GuildTalkRegistRequest(this) {
			@Override
			protected void onSuccess(BaseResponse response) {
				// On success the saved draft is cleared outside reply mode and the list reloaded
				// from scratch, which also empties the edit box; any other result code shows the
				// server's message.
				if (response.resultCd == ResultCode.OK.getCode()) {
					// 書き込み内容をクリア
					if (!replyMode) {
						CookieStore.setStringPref(PreferenceKey.DRAFT_OF_POST, "");
					}

					// 再読込
					hideLoading();  // エラーの有無にかかわらずダイアログ表示は消す
					resetAndLoad();
				} else {
					hideLoading();
					showErrorDialog(response.message);
				}
			}
		};
		request.body = event.body;
		request.send(true);
	}

	private void onMenuItemChosen(final List<Pair<String, Integer>> menuItems, final CommentItem item, final int position, DialogInterface dialog, int which) {
		// which is the index of the tapped entry, and the pair's second value names the action, so
		// entries stay matched when delete is absent: for a non-owner the menu is only copy, index
		// 0, value 0.
		int value = menuItems.get(which).second;
		switch (value) {
			case 0: {
				onClipboard(item.body);
				break;
			}
			case 1: {
				// Deleting goes through the event bus to a confirmation dialog before any request
				// is sent.
				DeleteCommentEvent event = new DeleteCommentEvent();
				event.comment = item;
				event.position = position;
				EventBus.getDefault().post(event);
				break;
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The blank footer row below the list has no item.
		if (position >= adapter.getCount()) {
			return false;
		}
		final ListItem item = (ListItem) adapter.getItem(position);
		// Only comment and response rows get a menu; date and load rows return false, leaving the
		// long press unconsumed.
		if (item.getType() == ListItem.ItemType.COMMENT || item.getType() == ListItem.ItemType.RESPONSE_LEFT || item.getType() == ListItem.ItemType.RESPONSE_RIGHT) {
			final CommentItem commentItem = (CommentItem)item;
			// Board owners may delete any comment and authors their own; in reply mode top-level
			// comments are never deletable.
			boolean allowDelete = accountId == loginAccountId || commentItem.isMine;
			if (replyMode && !commentItem.isResponse) {
				allowDelete = false;
			}
			final List<Pair<String, Integer>> menuItems = new ArrayList<Pair<String, Integer>>();
			menuItems.add(Pair.create(getString(R.string.copy), 0));

			if (allowDelete) {
				menuItems.add(Pair.create(getString(R.string.delete), 1));
			}

			// setItems takes plain labels, so the texts are copied out in menu order.
			final String[] itemTexts = new String[menuItems.size()];
			for (int i = 0; i < itemTexts.length; ++i) {
				itemTexts[i] = menuItems.get(i).first;
			}

			new AlertDialog.Builder(this)
					.setItems(itemTexts, (dialog, which) -> onMenuItemChosen(menuItems, commentItem, position, dialog, which))
					.create().show();
			return true;
		}
		return false;
	}

	/**
	 * Shrinks the list to one spinning load row and clears the cursor, end flag and edit box
	 * before loading the first page again; loading is set true so onScroll cannot start a second
	 * request meanwhile.
	 */
	private void resetAndLoad() {
		edit.setText("");
		oldestCommentId = 0;
		lastRequestedId = 0;
		loading = true;
		reachedEnd = false;
		items.clear();
		items.add(new LoadItem(false, true));
		adapter.notifyDataSetChanged();

		requestComments();
	}

	@Override
	public void onRefresh() {
		resetAndLoad();
	}

	/**
	 * Each row kind maps to one ItemType, whose ordinal the adapter uses as its view type.
	 */
	interface ListItem {
		ItemType getType();

		enum ItemType {
			COMMENT,
			RESPONSE_LEFT,
			RESPONSE_RIGHT,
			LOAD,
			LOAD_FOR_THREAD,
			DATE
		}
	}

	static class DateItem implements ListItem {
		long date;
		@Override
		public ItemType getType() {
			return ItemType.DATE;
		}
	}

	/**
	 * forThread rows sit at the top and load the next page on tap; the other kind is the full-list
	 * spinner shown during the first load or a reset.
	 */
	static class LoadItem implements ListItem {
		public boolean forThread;
		/**
		 * Remembers the spinner state so a redraw of the row keeps it.
		 */
		public boolean showProgress;

		public LoadItem(boolean forThread, boolean showProgress) {
			this.forThread = forThread;
			this.showProgress = showProgress;
		}

		@Override
		public ItemType getType() {
			return forThread ? ItemType.LOAD_FOR_THREAD : ItemType.LOAD;
		}
	}

	static class CommentItem implements ListItem {
		public String body;
		public String translatedBody;
		public String imageUrl;
		public String guildName;
		public String displayName;
		public int accountId = 0;
		public long commentId = 0;
		public long updateDate = 0;
		public long createDate = 0;
		public int responseNum = 0;
		public boolean isResponse = false;
		public boolean isMine = false;

		@Override
		public ItemType getType() {
			// Responses split by author, mine on the right and others on the left; top-level
			// comments are COMMENT whatever their author.
			return isResponse ? isMine ? ItemType.RESPONSE_RIGHT : ItemType.RESPONSE_LEFT : ItemType.COMMENT;
		}
	}

	/**
	 * One view type per ItemType means a recycled view is only handed back to rows of the same
	 * kind.
	 */
	static class MsgBoardListAdapter extends ArrayAdapter {
		public boolean ownAccount = false;
		public boolean replyMode = false;

		public MsgBoardListAdapter(Context context, int resource, List objects) {
			super(context, resource, objects);
		}

		@Override
		public int getItemViewType(int position) {
			return ((ListItem)getItem(position)).getType().ordinal();
		}

		@Override
		public int getViewTypeCount() {
			return ListItem.ItemType.values().length;
		}

		static class ItemDateViewHolder {
			@BindView(R.id.textDate) TextView textDate;
		}

		/**
		 * Serves both comment layouts; fields bound with optional lookups may be null in a layout
		 * that lacks them.
		 */
		static class ItemCommentViewHolder {
			public CommentItem item;
			@BindView(R.id.pin) ImageView pin;
			@BindView(R.id.outer) View outer;
			@BindView(R.id.innerBg) View innerBg;
			@BindView(R.id.frame) View frame;
			@BindView(R.id.textDisplayName) TextView textViewDisplayName;
			@BindView(R.id.guildArea) View guildArea;
			@BindView(R.id.guildName) TextView guildName;
			@BindView(R.id.textBody) TextView textViewBody;
			@BindView(R.id.textTime) TextView textViewTime;
			@BindView(R.id.imageViewSelfy) ImageView imageViewSelfy;
			@BindView(R.id.translateBodyArea) View translateBodyArea;
			@BindView(R.id.textTranslateBody) TextView textViewTranslateBody;
			@BindView(R.id.btnTranslate) View btnTranslate;
			@BindView(R.id.translateArea) View translateArea;
			@BindView(R.id.translateProgress) View translateProgress;
			@BindView(R.id.otherArea) View otherArea;
			@BindView(R.id.commentText) TextView textViewCommentNum;
			@BindView(R.id.commentBadge) View commentBadge;
			public int position;

			@OnClick(R.id.imageViewSelfy)
			void onClickSelfyImage() {
				OpenProfileEvent event = new OpenProfileEvent();
				event.accountId = item.accountId;
				EventBus.getDefault().post(event);
			}

			/**
			 * Ends a translation by stopping the spinner and showing the text; used for cached
			 * translations and when a request returns.
			 */
			public void showTranslation(String translatedText) {
				translateProgress.setVisibility(View.GONE);
				translateProgress.clearAnimation();
				translateBodyArea.setVisibility(View.VISIBLE);
				textViewTranslateBody.setText(translatedText);
			}
		}

		/**
		 * Uses a holder stored in the view's tag if there is one, otherwise binds a new one to the
		 * view.
		 */
		static ItemCommentViewHolder getCommentViewHolder(View view) {
			ItemCommentViewHolder vh = (ItemCommentViewHolder)view.getTag();
			if (vh == null) {
				vh = new ItemCommentViewHolder();
				ButterKnife.bind(vh, view);
			}
			return vh;
		}

		/**
		 * Starts the spinner and hides the button so it cannot be tapped again, then hands the
		 * holder and comment to the activity's translate subscriber.
		 */
		private static void onTranslateClicked(final ItemCommentViewHolder holder, final CommentItem item, View view) {
			holder.translateProgress.setVisibility(View.VISIBLE);
			Animation rotateAnimation = AnimationUtils.loadAnimation(holder.translateProgress.getContext(), R.anim.progress_rotate);
			holder.translateProgress.startAnimation(rotateAnimation);
			holder.btnTranslate.setVisibility(View.INVISIBLE);

			final GuildTalkActivity.TranslateEvent event = new GuildTalkActivity.TranslateEvent();
			event.comment = item;
			event.holder = holder;
			EventBus.getDefault().post(event);
		}

		static class ItemLoadViewHolder {
			public LoadItem item;
			@BindView(R.id.textReadmore) View textReadmore;
			@BindView(R.id.progress) View progressBar;

			@OnClick(R.id.outer)
			void onClick() {
				// Only the top load row reacts to taps; the visibility check keeps a second tap
				// from posting another reload while one is running.
				if (!item.forThread) {
					return;
				}
				if (progressBar.getVisibility() != View.VISIBLE) {
					// showProgress keeps the spinner across redraws until stopLoadRowProgress
					// clears it or the reply removes the row.
					item.showProgress = true;
					progressBar.setVisibility(View.VISIBLE);
					Animation rotateAnimation = AnimationUtils.loadAnimation(progressBar.getContext(), R.anim.progress_rotate);
					progressBar.startAnimation(rotateAnimation);
					GuildTalkActivity.ReloadEvent event = new GuildTalkActivity.ReloadEvent();
					EventBus.getDefault().post(event);
				}
			}
		}

		static ItemLoadViewHolder getLoadViewHolder(View view) {
			ItemLoadViewHolder vh = (ItemLoadViewHolder) view.getTag();
			if (vh == null) {
				vh = new ItemLoadViewHolder();
				ButterKnife.bind(vh, view);
			}
			return vh;
		}

		static ItemDateViewHolder getDateViewHolder(View view) {
			ItemDateViewHolder vh = (ItemDateViewHolder) view.getTag();
			if (vh == null) {
				vh = new ItemDateViewHolder();
				ButterKnife.bind(vh, view);
			}
			return vh;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Load and date rows reuse convertView, which the view-type mapping ensures came from
			// a row of the same kind.
			final ListItem listItem = (ListItem) getItem(position);
			switch(listItem.getType()) {
				case LOAD_FOR_THREAD:
				case LOAD: {
					LoadItem item = (LoadItem)listItem;
					View view = convertView != null ? convertView :
							LayoutInflater.from(getContext()).inflate(item.forThread ? R.layout.talk_row_load_thread : R.layout.talk_row_load, null);
					ItemLoadViewHolder vh = getLoadViewHolder(view);
					if (item.showProgress) {
						vh.progressBar.setVisibility(View.VISIBLE);
						Animation rotateAnimation = AnimationUtils.loadAnimation(vh.progressBar.getContext(), R.anim.progress_rotate);
						vh.progressBar.startAnimation(rotateAnimation);
					} else {
						vh.progressBar.setVisibility(View.GONE);
						vh.progressBar.clearAnimation();
					}
					vh.item = item;
					return view;
				}
				case DATE: {
					DateItem item = (DateItem)listItem;
					View view = convertView != null ? convertView :
							LayoutInflater.from(getContext()).inflate(R.layout.talk_row_date, null);
					ItemDateViewHolder vh = getDateViewHolder(view);
					// The header time is in milliseconds, shown as month and day.
					vh.textDate.setText(DateFormat.format("MM/dd", item.date));
					return view;
				}
				case RESPONSE_LEFT:
				case RESPONSE_RIGHT:
				case COMMENT: {
					CommentItem item = (CommentItem)listItem;
					// Comment rows always inflate a fresh view from the mine or the others'
					// layout, ignoring convertView.
					View view = LayoutInflater.from(getContext()).inflate(item.isMine ? R.layout.talk_row_comment_mine : R.layout.talk_row_comment, null);

					ItemCommentViewHolder vh = getCommentViewHolder(view);
					vh.item = item;
					vh.position = position;
					vh.btnTranslate.setVisibility(View.VISIBLE);
					vh.textViewDisplayName.setText(item.displayName);
					vh.textViewBody.setText(item.body);

					// With a stored translation the spinner starts and showTranslation stops it at
					// once, leaving the text shown and the button hidden; otherwise the button is
					// shown and the translation area hidden.
					if (!TextUtils.isEmpty(item.translatedBody)) {
						vh.translateProgress.setVisibility(View.VISIBLE);
						Animation rotateAnimation = AnimationUtils.loadAnimation(vh.translateProgress.getContext(), R.anim.progress_rotate);
						vh.translateProgress.startAnimation(rotateAnimation);
						vh.btnTranslate.setVisibility(View.INVISIBLE);
						vh.showTranslation(item.translatedBody);
					} else {
						vh.translateBodyArea.setVisibility(View.GONE);
						vh.translateProgress.setVisibility(View.GONE);
						vh.translateProgress.clearAnimation();
						vh.btnTranslate.setVisibility(View.VISIBLE);
					}

					// ギルドが存在すれば表示する
					if (vh.guildArea != null) {
						// The outer check skips layouts that lack guildArea.
						if (!TextUtils.isEmpty(item.guildName)) {
							vh.guildArea.setVisibility(View.VISIBLE);
							vh.guildName.setText(item.guildName);
						} else {
							vh.guildArea.setVisibility(View.GONE);
						}
					}

					// The default image shows until the loader delivers the selfie.
					vh.imageViewSelfy.setImageResource(R.drawable.talk_selfy_default);
					vh.textViewTime.setText(DateFormat.format("kk:mm", item.createDate));

					// Others' responses load the image without binding the loader to the view,
					// sized to the view's current dimensions, and show only the central 80%: a 500
					// by 500 bitmap is cut from 50,50 at 400 by 400.
					if (listItem.getType() == ListItem.ItemType.RESPONSE_LEFT) {
						ImageSize imageSize = new ImageSize(vh.imageViewSelfy.getWidth(), vh.imageViewSelfy.getHeight());
						NonViewAware imageAware = new NonViewAware(imageSize, ViewScaleType.CROP);
						ImageLoader.getInstance().displayImage("http://" + item.imageUrl, imageAware, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								Bitmap croppedBmp  =  Bitmap.createBitmap(loadedImage, (int)(loadedImage.getWidth()*0.1), (int)(loadedImage.getHeight()*0.1)
										, (int)(loadedImage.getWidth()*0.8), (int)(loadedImage.getHeight()*0.8));
								vh.imageViewSelfy.setImageBitmap(croppedBmp);
							}
						});
					} else {
						ImageLoader.getInstance().displayImage("http://" + item.imageUrl, vh.imageViewSelfy);
					}

					// The listener captures this holder and item, so the translation lands on this
					// row and is cached on this item for redraws.
					vh.btnTranslate.setOnClickListener(v -> onTranslateClicked(vh, item, v));
					return view;
				}
			}
			return convertView;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Reaching the top pages in the comments older than the oldest shown, once per cursor.
		if (firstVisibleItem == 0 && !loading && !reachedEnd && lastRequestedId != oldestCommentId) {
			// loading and lastRequestedId are set before sending so the scroll callbacks that
			// follow do not send the same request again.
			loading = true;
			lastRequestedId = oldestCommentId;
			requestComments();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	private void requestComments() {
		GuildTalkListRequest request = new GuildTalkListRequest(this) {
			@Override
			protected void onSuccess(BaseResponse response) {
				handleResponse((ResponseMsgBoardList)response);
			}

			@Override
			protected void handleError(ValueResponse response) {
				super.handleError(response);
				// Clears the loading flag, the pull spinner and the load-older row's progress on
				// failure so later loads are not blocked and the row takes taps again.
				refreshLayout.setRefreshing(false);
				loading = false;
				stopLoadRowProgress();
			}

			protected void handleResponse(ResponseMsgBoardList response) {
				// Every reply stops the pull-to-refresh spinner, whatever its result code.
				refreshLayout.setRefreshing(false);
				// A board opened without an owner id becomes the login account's own board; the
				// nickname likewise falls back to the login nickname.
				if (accountId == 0) {
					accountId = response.loginAccountId;
				}
				if (StringUtils.isEmpty(nickname)) {
					nickname = response.loginAccountNickname;
				}
				loginAccountId = response.loginAccountId;

				// Ownership is recomputed on each reply because loginAccountId is refreshed from
				// it.
				adapter.ownAccount = accountId == loginAccountId;

				adapter.replyMode = replyMode;
				if (response.resultCd == ResultCode.OK.getCode()) {
					// All load rows are removed first; the branches below add a top load row back
					// unless the end was reached.
					for (Iterator<ListItem> i = items.iterator(); i.hasNext();) {
						ListItem item = i.next();
						if (item.getType() == ListItem.ItemType.LOAD ||
								item.getType() == ListItem.ItemType.LOAD_FOR_THREAD) {
							i.remove();
						}
					}
					// A page under 20 entries is the last; with none at all only the load rows go
					// away and the method returns, and reachedEnd already stops further scroll
					// loads.
					if (response.commentDataList.size() < 20) {
						reachedEnd = true;
						if (response.commentDataList.isEmpty()) {
							adapter.notifyDataSetChanged();
							return;
						}
					}

					// Entries are inserted at the front, reversing the server order, so the last
					// entry becomes the first row, next to the load row.
					final List<CommentItem> newItems = new LinkedList<CommentItem>();
					for (MsgBoardCommentData data : response.commentDataList) {
						CommentItem item = new CommentItem();
						item.body = data.body;
						item.createDate = data.createDate;
						item.updateDate = data.updateDate;
						item.responseNum = data.responseNum;
						item.guildName = data.guildName;
						item.displayName = data.displayName;
						item.imageUrl = data.selfyImage;
						item.accountId = data.accountId;
						item.commentId = data.commentId;
						item.isResponse = data.responseFlg;
						item.isMine = item.accountId == loginAccountId;

						if (!item.isResponse) {
							if (oldestCommentId == 0) {
								oldestCommentId = item.commentId;
							}else {
								oldestCommentId = Math.min(oldestCommentId, item.commentId);
							}
						}

						newItems.add(0, item);
					}
					// Overrides the minimum computed above with the last entry's id, responses
					// included, as the activity's cursor for the next page (inside this request the
					// bare name is the request's own oldestCommentId field).
					GuildTalkActivity.this.oldestCommentId = response.commentDataList.get(response.commentDataList.size()-1).commentId;

					// Walks the first lastIndex rows present before the walk and puts a date
					// header before each comment whose month and day differ from the previous
					// comment's; load and date rows are skipped, and the first comment gets none.
					// Rows load, A on the 1st, B on the 1st, C on the 2nd become load, A, B,
					// header, C.
					class DateHeaderInserter {
						void insertDateHeaders(int lastIndex) {
							int idx = 0;
							int count = items.size();
							CharSequence lastDate = null;
							// inserted headers move idx on but do not count toward lastIndex
							for (int visited = 0; idx < count && visited < lastIndex; ++idx, ++visited) {
								ListItem item = items.get(idx);
								if (item.getType() == ListItem.ItemType.COMMENT || item.getType() == ListItem.ItemType.RESPONSE_LEFT || item.getType() == ListItem.ItemType.RESPONSE_RIGHT) {
									CommentItem ci = (CommentItem) item;
									CharSequence date = DateFormat.format("MM/dd", ci.createDate);
									if (lastDate != null && !lastDate.equals(date)) {
										DateItem dateItem = new DateItem();
										dateItem.date = ci.createDate;
										items.add(idx, dateItem); // DateItem
										idx++;
										count++;
									}
									lastDate = date;
								}
							}
						}
					};
					DateHeaderInserter inserter = new DateHeaderInserter();

					// First page or reset: the load row goes on top, headers are added over the
					// whole list, the load row is dropped again if this was the last page, and the
					// list scrolls to its last row.
					if (items.isEmpty()) {
						items.addAll(newItems);
						items.add(0, new LoadItem(true, false));
						inserter.insertDateHeaders(items.size());
						if (reachedEnd) {
							items.remove(0);
						}

						adapter.notifyDataSetChanged();
						listView.setSelection(items.size());
					} else {
						// Next page: the new rows go between a fresh top load row and the old
						// rows.
						int index = listView.getFirstVisiblePosition();
						items.add(0, new LoadItem(true, false));
						// A date header just under the load row is removed so the re-scan can
						// place headers only where the day changes.
						if (items.size() > 3 && items.get(1).getType() == ListItem.ItemType.DATE) {
							items.remove(1);
						}
						items.addAll(1, newItems);
						// Scans the load row, the new rows and two old rows, which reaches the
						// seam between the new and old pages.
						inserter.insertDateHeaders(3+newItems.size());
						if (reachedEnd) {
							items.remove(0);
						}

						adapter.notifyDataSetChanged();
						// Shifting the selection by the new row count keeps the previously first
						// visible row near the top; inserted headers are not counted. First
						// visible 2 with 20 new rows selects row 22.
						listView.setSelection(index + newItems.size());
					}
					loading = false;
				} else {
					// A non-OK result shows the server message and clears the loading state the
					// same way the error handler does.
					showErrorDialog(response.message);
					loading = false;
					stopLoadRowProgress();
				}
			}
		};
		request.oldestCommentId = oldestCommentId;
		request.send(false);
	}

	/**
	 * Turns off the spinner of any top load row so it takes taps again, then redraws.
	 */
	private void stopLoadRowProgress() {
		for (ListItem item : items) {
			if (item.getType() == ListItem.ItemType.LOAD_FOR_THREAD) {
				((LoadItem) item).showProgress = false;
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Carries a body from the edit box or the post screen to the posting subscriber.
	 */
	public static class PostCommentEvent {
		public String body;
	}
	/**
	 * holder lets the reply update the row that asked for the translation.
	 */
	public static class TranslateEvent {
		public MsgBoardListAdapter.ItemCommentViewHolder holder;
		public CommentItem comment;
	}
	public static class ReloadEvent {
	}
	/**
	 * position is the row's adapter index at long-press time and is used later to remove the row.
	 */
	public static class DeleteCommentEvent {
		public CommentItem comment;
		public int position;
	}

	private void postComment(String body) {
		PostCommentEvent event = new PostCommentEvent();
		event.body = body;
		EventBus.getDefault().post(event);
	}

	public static class OpenProfileEvent {
		public int accountId;
	}

	// プロフィールを開く
	@Subscribe
	public void onEventMainThread(GuildTalkActivity.OpenProfileEvent event) {
		// Opens the profile in the main activity with a URL built from the account id; CLEAR_TOP
		// closes any screens above an existing main activity instance.
		Intent intent = new Intent(this, MainActivity.class);
		Map<String, String> params = new HashMap<>();
		params.put("accountId", String.valueOf(event.accountId));
		intent.putExtra("openUrl", ApiEndpoint.OTHER_SHOW.buildUrl(params));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Subscribe
	public void onEventMainThread(GuildTalkActivity.ReloadEvent event) {
		// Loads the next page with the current cursor; loading and lastRequestedId are left
		// untouched.
		requestComments();
	}

	// ほんやく
	@Subscribe
	public void onEventMainThread(GuildTalkActivity.TranslateEvent event) {
		GuildTalkTranslateRequest request = new GuildTalkTranslateRequest(this) {
			@Override
			protected void onSuccess(BaseResponse response) {
				handleTranslate((ResponseMsgBoardTranslate)response);
			}

			protected void handleTranslate(ResponseMsgBoardTranslate response) {
				String translatedBody = response.translateBody;
				// Caching the translation on the comment lets a later redraw of the row show it
				// without another request.
				event.comment.translatedBody = translatedBody ;
				event.holder.showTranslation(translatedBody);
			}
		};
		request.commentId = event.comment.commentId;
		request.send(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 0 when absent, which the first list reply then replaces with the login
		// account.
		accountId = this.getIntent().getIntExtra("accountId", 0);
		initialCommentId = this.getIntent().getLongExtra("commentId", 0);
		replyMode = false;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_guild_talk);
		ButterKnife.bind(this);

		nickname = this.getIntent().getStringExtra("nickname");

		btnClose.setVisibility(View.GONE);

		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeColors(0xffce78df);

		btnPost.setEnabled(false);

		// The adapter wraps items itself, so the spinner row added after it still appears.
		adapter = new MsgBoardListAdapter(this, 0, items);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		items.add(new LoadItem(false, true));

		// Footer height in dp, converted to pixels and rounded: 96 dp at density 2.0 gives 192
		// pixels, a blank band below the last row.
		float displayScale = getResources().getDisplayMetrics().density;
		final int height = (int) (((replyMode ? 64 : 96) * displayScale) + 0.5f);
		View footer = new View(this);
		footer.setMinimumHeight(height);
		listView.addFooterView(footer);

		listView.setEmptyView(emptyView);

		// The first load runs with cursor 0 and loading already true.
		requestComments();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the post screen, request code 1, returns a body here; it is sent from onResume,
		// which runs after this.
		if (resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();
			switch (requestCode) {
				case 1:
					// 投稿
					pendingPostBody = extras.getString("body");
					break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (pendingPostBody != null) {
			postComment(pendingPostBody);
			pendingPostBody = null;
		}
	}

	private void confirmDelete(final DeleteCommentEvent event, DialogInterface dialog, int which) {
		// The activity is passed twice, once as the owner of items and adapter and once as the
		// base activity the request needs.
		DeleteCommentRequest request = new DeleteCommentRequest(this, this, event);
		request.commentId = event.comment.commentId;
		request.send(true);
	}

	@Subscribe
	public void onEventMainThread(DeleteCommentEvent event) {
		// Asks for confirmation; only OK sends the delete, and cancel just closes the dialog.
		new AlertDialog.Builder(this)
				.setTitle(android.R.string.dialog_alert_title)
				.setMessage(R.string.delete_confirm)
				.setPositiveButton(R.string.button_ok, (dialog, which) -> confirmDelete(event, dialog, which))
				.setNegativeButton(R.string.button_cancel, null)
				.create()
				.show();
	}
}
