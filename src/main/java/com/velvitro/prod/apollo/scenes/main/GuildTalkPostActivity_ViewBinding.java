/*
 * Binds GuildTalkPostActivity's views and handlers in the same Butter Knife way. The constructor
 * fills the title, edit box, post button and counter fields. It forwards edit-box text changes to
 * onEditTextChanged and post and close clicks to onClickPost and onClickClose, and keeps those
 * three views for unbind. unbind clears the four fields and the listeners, and throws if called a
 * second time.
 */
package com.velvitro.prod.apollo.scenes.main;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvitro.prod.apollo.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class GuildTalkPostActivity_ViewBinding implements Unbinder
{
	private GuildTalkPostActivity target;

	private View viewEdit;
	private TextWatcher viewEditTextWatcher;
	private View viewPost;
	private View viewClose;

	/**
	 * target is final because the anonymous listeners below capture it and call into the activity
	 * after the constructor returns.
	 */
	public GuildTalkPostActivity_ViewBinding( final GuildTalkPostActivity target, View source )
	{
		this.target = target;

		View view;
		target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
		view = Utils.findRequiredView(source, R.id.edit, "field 'edit' and method 'onEditTextChanged'");
		target.edit = Utils.castView(view, R.id.edit, "field 'edit'", EditText.class);
		viewEdit = view;
		viewEditTextWatcher = new TextWatcher() {
			public void afterTextChanged( Editable editable ){}

			public void beforeTextChanged( CharSequence s, int start, int count, int after ){}

			public void onTextChanged( CharSequence s, int start, int before, int count )
			{
				target.onEditTextChanged(s, start, before, count);
			}
		};
		((TextView)view).addTextChangedListener(viewEditTextWatcher);
		view = Utils.findRequiredView(source, R.id.btn_post, "field 'btnPost' and method 'onClickPost'");
		// The post button is cast to ImageView to match the activity's field type; a view of any
		// other type makes the cast fail during binding.
		target.btnPost = Utils.castView(view, R.id.btn_post, "field 'btnPost'", ImageView.class);
		viewPost = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick( View v )
			{
				target.onClickPost();
			}
		});
		target.textTextCount = Utils.findRequiredViewAsType(source, R.id.text_count, "field 'textTextCount'", TextView.class);
		// The close button gets only a click handler, so no activity field is set for it.
		view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClickClose'");
		viewClose = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			public void doClick( View v )
			{
				target.onClickClose();
			}
		});
	}

	@Override
	public void unbind()
	{
		GuildTalkPostActivity target = this.target;
		if( target == null )
		{
			throw new IllegalStateException("Bindings already cleared.");
		}
		// Nulling target first turns any later unbind call into the exception above.
		this.target = null;

		target.title = null;
		target.edit = null;
		target.btnPost = null;
		target.textTextCount = null;

		((TextView)viewEdit).removeTextChangedListener(viewEditTextWatcher);
		viewEditTextWatcher = null;
		viewEdit = null;
		viewPost.setOnClickListener(null);
		viewPost = null;
		viewClose.setOnClickListener(null);
		viewClose = null;
	}
}
