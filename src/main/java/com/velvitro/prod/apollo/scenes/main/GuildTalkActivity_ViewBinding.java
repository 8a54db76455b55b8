/*
 * Wires the views of GuildTalkActivity's layout into the activity in the Butter Knife style. The
 * constructor finds each required view by ID under source, stores it in the activity's field, and
 * attaches listeners that forward text changes and clicks to the activity's handler methods. The
 * views that get a listener are also kept in this object's own fields, so unbind can detach those
 * listeners and clear every field it set. Construct it once per bind; unbind may run only once,
 * since a second call finds target cleared and throws.
 */
package com.velvitro.prod.apollo.scenes.main;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velvitro.prod.apollo.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class GuildTalkActivity_ViewBinding implements Unbinder
{
	/**
	 * Set in the constructor and nulled first in unbind, so it also marks whether the bindings are
	 * still live.
	 */
	private GuildTalkActivity target;

	/**
	 * Views that received a listener, held so unbind can remove it from the same view without
	 * looking the view up again.
	 */
	private View viewEdit;
	private TextWatcher viewEditTextWatcher;
	private View viewPost;
	private View viewBack;
	private View viewClose;
	private View viewReload;
	private View viewGoPost;

	public GuildTalkActivity_ViewBinding( GuildTalkActivity target, View source )
	{
		this.target = target;

		View view;
		// Each lookup throws an exception naming the quoted description if the ID is missing from
		// the layout, so a renamed view breaks binding here rather than later.
		target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
		target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
		view = Utils.findRequiredView(source, R.id.edit, "field 'edit' and method 'onEditTextChanged'");
		target.edit = Utils.castView(view, R.id.edit, "field 'edit'", EditText.class);
		viewEdit = view;
		// Only onTextChanged forwards to the activity, passing its four arguments unchanged; the
		// before and after callbacks do nothing.
		viewEditTextWatcher = new TextWatcher() {
			public void afterTextChanged( Editable editable ){}

			public void beforeTextChanged( CharSequence s, int start, int count, int after ){}

			public void onTextChanged( CharSequence s, int start, int before, int count )
			{
				target.onEditTextChanged(s, start, before, count);
			}
		};
		((TextView)view).addTextChangedListener(viewEditTextWatcher);
		target.postArea = Utils.findRequiredView(source, R.id.post_area, "field 'postArea'");
		target.editArea = Utils.findRequiredView(source, R.id.edit_area, "field 'editArea'");
		view = Utils.findRequiredView(source, R.id.btn_post, "field 'btnPost' and method 'onClickPost'");
		target.btnPost = view;
		viewPost = view;
		// Debounced listeners share one enabled flag, so after one click the others are ignored
		// until the flag is reset on the next main-thread post.
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick( View v )
			{
				target.onClickPost();
			}
		});
		target.emptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
		// The back and close buttons both call onClickClose, each through its own listener.
		view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onClickClose'");
		target.btnBack = view;
		viewBack = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick( View v )
			{
				target.onClickClose();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_close, "field 'btnClose' and method 'onClickClose'");
		target.btnClose = view;
		viewClose = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick( View v )
			{
				target.onClickClose();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_reload, "field 'btnReload' and method 'onClickReload'");
		target.btnReload = view;
		viewReload = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick( View v )
			{
				target.onClickReload();
			}
		});
		target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
		// The comment area is bound only for clicks, so the activity gets no field for it and
		// unbind has none to clear.
		view = Utils.findRequiredView(source, R.id.commentArea, "method 'onClickGoPost'");
		viewGoPost = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick( View v )
			{
				target.onClickGoPost();
			}
		});
	}

	@Override
	public void unbind()
	{
		GuildTalkActivity target = this.target;
		if( target == null )
		{
			throw new IllegalStateException("Bindings already cleared.");
		}
		// Clearing target before anything else makes a repeated unbind throw instead of touching
		// views that are already null.
		this.target = null;

		target.title = null;
		target.listView = null;
		target.edit = null;
		target.postArea = null;
		target.editArea = null;
		target.btnPost = null;
		target.emptyView = null;
		target.btnBack = null;
		target.btnClose = null;
		target.btnReload = null;
		target.refreshLayout = null;

		((TextView)viewEdit).removeTextChangedListener(viewEditTextWatcher);
		viewEditTextWatcher = null;
		viewEdit = null;
		viewPost.setOnClickListener(null);
		viewPost = null;
		viewBack.setOnClickListener(null);
		viewBack = null;
		viewClose.setOnClickListener(null);
		viewClose = null;
		viewReload.setOnClickListener(null);
		viewReload = null;
		viewGoPost.setOnClickListener(null);
		viewGoPost = null;
	}
}
