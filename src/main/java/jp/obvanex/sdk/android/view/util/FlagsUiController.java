/*
 * Shows and hides system UI through window flags. setup lets the window lay out over the whole
 * screen unless the value-1 bit of flags is set. hideSystemUi and showSystemUi set or clear the
 * fullscreen flag when the value-2 bit is set, then report the new state to the inherited
 * listener.
 */
package jp.obvanex.sdk.android.view.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public class FlagsUiController extends SystemUiController {

  // Public //////////////////////////////////////////////////////////////////////////////////////////////////////////////

  /******************************************************************************************************************/
  @Override
  public
  void
  setup() {
    // Flags 1 or 3 skip this step; flags 0 or 2 set both layout flags.
    if ((this.flags & 1) == 0) {
      // layout in screen, no limits
      activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }
  }
  /******************************************************************************************************************/
  @Override
  public
  void
  hideSystemUi() {
    if ((flags & 2) != 0) {
      // Passing the same value as the mask adds FLAG_FULLSCREEN without touching the other window
      // flags.
      activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // The listener is told even when the value-2 bit is clear and no window flag changed.
    listener.onVisibilityChanged(false);
    uiVisible = false;
  }
  /******************************************************************************************************************/
  @Override
  public
  void
  showSystemUi() {
    if ((flags & 2) != 0) {
      // A value of 0 under the FLAG_FULLSCREEN mask clears only that flag.
      activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    listener.onVisibilityChanged(true);
    uiVisible = true;
  }

  // Protected ///////////////////////////////////////////////////////////////////////////////////////////////////////////

  /******************************************************************************************************************/
  protected
  FlagsUiController(final Activity activity, final View view, final int flags) {
    super(activity, view, flags);
  }

  // Private /////////////////////////////////////////////////////////////////////////////////////////////////////////////

  private boolean uiVisible = true;
}
