/*
 * Wires the message-board screen's views to the activity. The constructor looks up each required
 * view in the source hierarchy, stores it in the activity's fields, and routes text changes and
 * clicks to the activity's handlers. It also keeps its own reference to every view that got a
 * listener, so that unbind can detach those listeners later. unbind clears the activity's view
 * fields and all listeners, and it throws if the bindings were already cleared. The back and close
 * buttons both call the same close handler.
 */
package com.velvitro.prod.apollo.scenes.main;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvitro.prod.apollo.R;

public class MsgBoardActivity_ViewBinding implements Unbinder {
  /**
   * The activity that receives the views and callbacks. It is set to null by unbind, which is how
   * a second unbind call is detected.
   */
  private MsgBoardActivity target;

  private View viewEdit;

  /**
   * Kept so that unbind can pass this exact watcher instance to removeTextChangedListener.
   */
  private TextWatcher viewEditTextWatcher;

  private View viewBtnPost;

  private View viewBtnBack;

  private View viewBtnClose;

  private View viewBtnReload;

  private View viewBtnGoPost;

  public MsgBoardActivity_ViewBinding(final MsgBoardActivity target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", ListView.class);
    // Looked up as a plain View first, so the same view can be cast into the EditText field and
    // also get the text watcher.
    view = Utils.findRequiredView(source, R.id.edit, "field 'edit' and method 'onEditTextChanged'");
    target.edit = Utils.castView(view, R.id.edit, "field 'edit'", EditText.class);
    viewEdit = view;
    // Only onTextChanged is forwarded to the activity; the before and after callbacks do nothing.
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
    target.postArea = Utils.findRequiredView(source, R.id.postArea, "field 'postArea'");
    target.editArea = Utils.findRequiredView(source, R.id.editArea, "field 'editArea'");
    view = Utils.findRequiredView(source, R.id.btnPost, "field 'btnPost' and method 'onClickPost'");
    target.btnPost = view;
    viewBtnPost = view;
    // The debouncing listener filters out clicks that arrive in quick succession, so fast repeated
    // taps do not each call onClickPost.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickPost();
      }
    });
    target.emptyView = Utils.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'onClickClose'");
    target.btnBack = view;
    viewBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnClose, "field 'btnClose' and method 'onClickClose'");
    target.btnClose = view;
    viewBtnClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnReload, "field 'btnReload' and method 'onClickReload'");
    target.btnReload = view;
    viewBtnReload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickReload();
      }
    });
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    // Only a click handler is bound here and the activity gets no field for this button, so
    // viewBtnGoPost is the only reference unbind has for it.
    view = Utils.findRequiredView(source, R.id.btnGoPost, "method 'onClickGoPost'");
    viewBtnGoPost = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickGoPost();
      }
    });
  }

  @Override
  public void unbind() {
    MsgBoardActivity target = this.target;
    // A second unbind call fails here and does not touch the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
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

    ((TextView) viewEdit).removeTextChangedListener(viewEditTextWatcher);
    viewEditTextWatcher = null;
    viewEdit = null;
    // Listeners are detached through the views held in this binding, because the activity's fields
    // were already set to null above.
    viewBtnPost.setOnClickListener(null);
    viewBtnPost = null;
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
    viewBtnClose.setOnClickListener(null);
    viewBtnClose = null;
    viewBtnReload.setOnClickListener(null);
    viewBtnReload = null;
    viewBtnGoPost.setOnClickListener(null);
    viewBtnGoPost = null;
  }
}
