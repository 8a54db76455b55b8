/*
 * Wires the post-writing screen's views to its activity. The constructor finds each required view,
 * fills the title, edit, post-button and counter fields, and forwards text changes and clicks on
 * the post and close buttons to the activity's handlers. The views that get listeners are also
 * kept in this binding. unbind uses them to detach the listeners after clearing the activity's
 * fields, and it throws if called a second time.
 */
package com.velvitro.prod.apollo.scenes.main;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvitro.prod.apollo.R;

public class MsgBoardPostActivity_ViewBinding implements Unbinder {
  private MsgBoardPostActivity target;

  private View viewEdit;

  /**
   * Kept so the same watcher instance can be removed in unbind.
   */
  private TextWatcher viewEditTextWatcher;

  private View viewBtnPost;

  private View viewBtnClose;

  public MsgBoardPostActivity_ViewBinding(final MsgBoardPostActivity target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // Fetched untyped so one view can be cast into the EditText field and also receive the watcher
    // that calls onEditTextChanged.
    view = Utils.findRequiredView(source, R.id.edit, "field 'edit' and method 'onEditTextChanged'");
    target.edit = Utils.castView(view, R.id.edit, "field 'edit'", EditText.class);
    viewEdit = view;
    viewEditTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.onEditTextChanged(text, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(viewEditTextWatcher);
    view = Utils.findRequiredView(source, R.id.btnPost, "field 'btnPost' and method 'onClickPost'");
    // The post button is stored as an ImageView, so the activity can enable or disable it
    // directly.
    target.btnPost = Utils.castView(view, R.id.btnPost, "field 'btnPost'", ImageView.class);
    viewBtnPost = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickPost();
      }
    });
    target.textTextCount = Utils.findRequiredViewAsType(source, R.id.textTextCount, "field 'textTextCount'", TextView.class);
    // Close has a click handler but no activity field, so viewBtnClose is the only reference to it
    // that unbind can use.
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'onClickClose'");
    viewBtnClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickClose();
      }
    });
  }

  @Override
  public void unbind() {
    MsgBoardPostActivity target = this.target;
    // Nulling target marks the binding as cleared; a repeated call throws IllegalStateException
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.edit = null;
    target.btnPost = null;
    target.textTextCount = null;

    ((TextView) viewEdit).removeTextChangedListener(viewEditTextWatcher);
    viewEditTextWatcher = null;
    viewEdit = null;
    // Listeners are removed through the binding's own view references, since the activity's fields
    // are already null.
    viewBtnPost.setOnClickListener(null);
    viewBtnPost = null;
    viewBtnClose.setOnClickListener(null);
    viewBtnClose = null;
  }
}
