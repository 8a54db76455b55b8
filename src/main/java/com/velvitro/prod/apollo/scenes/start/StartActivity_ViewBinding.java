/*
 * Binds the spinner_environment view into StartActivity's spinnerEnvironment field when
 * constructed and clears that field again on unbind.
 */
package com.velvitro.prod.apollo.scenes.start;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvitro.prod.apollo.R;

public class StartActivity_ViewBinding implements Unbinder {
  private StartActivity target;

  public StartActivity_ViewBinding(StartActivity target, View source) {
    this.target = target;

    target.spinnerEnvironment = Utils.findRequiredViewAsType(source, R.id.spinner_environment, "field 'spinnerEnvironment'", Spinner.class);
  }

  @Override
  public void unbind() {
    StartActivity target = this.target;
    // A second unbind throws, since the target reference is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinnerEnvironment = null;
  }
}
