/*
 * Hides and shows system UI through the view's system UI visibility flags instead of window flags.
 * The constructor turns flags into two sets: uiFlags, applied by hideSystemUi, and visibleFlags,
 * applied by showSystemUi. setup must run first to attach SystemUiVisibilityListener. That
 * listener reads visibleFlags and listenerMask and is the only path in this class that notifies
 * the listener.
 */
package jp.obvanex.sdk.android.view.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class VisibilityUiController extends FlagsUiController {

  // Public //////////////////////////////////////////////////////////////////////////////////////////////////////////////

  /******************************************************************************************************************/
  @Override
  public
  void
  setup() {
    // put our listener on the view; it reacts to system ui visibility changes.
    view.setOnSystemUiVisibilityChangeListener(visibilityListener);
  }
  /******************************************************************************************************************/
  @Override
  public
  void
    hideSystemUi() {
    // hides system ui so users can view the full screen content.
    view.setSystemUiVisibility(this.uiFlags);
  }
  /******************************************************************************************************************/
  @Override
  public
  void
  showSystemUi() {
    // shows system ui.
    view.setSystemUiVisibility(visibleFlags);
  }

  // Protected ///////////////////////////////////////////////////////////////////////////////////////////////////////////

  /******************************************************************************************************************/
  protected
  VisibilityUiController(final Activity activity, final View view, final int flags) {
    super(activity, view, flags);
    // Field initializers have already run at this point, so with the value-2 bit set these
    // assignments replace the defaults of 0 and LOW_PROFILE.
    if ((this.flags & 2) != 0) {
      visibleFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
      uiFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
    }
    // Mask 6 tests the value-2 and value-4 bits together. Example: flags 4 gives visibleFlags
    // LAYOUT_HIDE_NAVIGATION and uiFlags LOW_PROFILE plus both navigation flags. Flags 2 also
    // enters here and adds the navigation flags to the fullscreen sets.
    if ((this.flags & 6) != 0) {
      visibleFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
      uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
      listenerMask = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }
  }

  // Private /////////////////////////////////////////////////////////////////////////////////////////////////////////////

  boolean visibleState = true;

  int visibleFlags = 0;
  private int uiFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;

  int listenerMask = View.SYSTEM_UI_FLAG_LOW_PROFILE;

  private View.OnSystemUiVisibilityChangeListener visibilityListener = new SystemUiVisibilityListener(this);
}
