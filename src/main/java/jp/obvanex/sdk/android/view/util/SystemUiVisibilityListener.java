/*
 * Receives the view's system UI visibility callbacks for a VisibilityUiController and turns them
 * into visible or hidden reports to the owner's listener. It also stores the result in the owner's
 * visibleState.
 */
package jp.obvanex.sdk.android.view.util;

import android.view.View;

class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

  // Package /////////////////////////////////////////////////////////////////////////////////////////////////////////////

  /******************************************************************************************************************/
  SystemUiVisibilityListener(final VisibilityUiController owner) {
    super();
    this.owner = owner;
  }
  /******************************************************************************************************************/
  @Override
  public void onSystemUiVisibilityChange(int visibility) {

    boolean visible;

    // Any bit of listenerMask counts as hidden; with flags 0 the mask is LOW_PROFILE alone.
    if ((visibility & owner.listenerMask) != 0) {
      // System ui is hidden
      visible = false;
      owner.listener.onVisibilityChanged(visible);
    } else {
      // System ui is shown: reapply the visible flags
      owner.view.setSystemUiVisibility(owner.visibleFlags);
      visible = true;
      owner.listener.onVisibilityChanged(visible);
    }

    // visibleState is written after the listener call, so a listener that reads it still sees the
    // previous state.
    owner.visibleState = visible;
  }

  // Private /////////////////////////////////////////////////////////////////////////////////////////////////////////////

  final VisibilityUiController owner;
}
