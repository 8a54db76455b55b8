/*
 * Base for objects that hide and show an activity's system UI for one view and report changes to a
 * UiListener. create builds the concrete controller and setListener swaps the listener. setup,
 * hideSystemUi and showSystemUi are left to subclasses, which read the protected activity, view
 * and flags set by the constructor.
 */
package jp.obvanex.sdk.android.view.util;

import android.app.Activity;
import android.view.View;

public abstract class SystemUiController {

  // Public //////////////////////////////////////////////////////////////////////////////////////////////////////////////

  /******************************************************************************************************************/
  public static
  SystemUiController
  create(final Activity activity, final View view, final int flags) {
    // Whatever flags are passed, the factory returns a VisibilityUiController; FlagsUiController
    // is reached only as its superclass.
    return new VisibilityUiController(activity, view, flags);
  }
  /******************************************************************************************************************/
  public
  void
  setListener(final UiListener newListener) {
    // Null falls back to the shared no-op listener, so subclasses can call
    // listener.onVisibilityChanged without a null check. Passing null after a real listener
    // restores the no-op one.
    this.listener = (null == newListener) ? defaultListener : newListener;
  }
  /******************************************************************************************************************/
  public abstract
  void
  setup();
  /******************************************************************************************************************/
  public abstract
  void
  hideSystemUi();
  /******************************************************************************************************************/
  public abstract
  void
  showSystemUi();

  // Protected ///////////////////////////////////////////////////////////////////////////////////////////////////////////

  /******************************************************************************************************************/
  protected
  Activity activity;
  /******************************************************************************************************************/
  protected
  View view;
  /******************************************************************************************************************/
  protected
  int flags;
  /******************************************************************************************************************/
  protected
  UiListener listener = SystemUiController.defaultListener;
  /******************************************************************************************************************/
  protected
  SystemUiController(final Activity activity, final View view, final int flags) {
    super();
    this.activity = activity;
    this.view = view;
    // This class only stores the flag bits as given; subclasses interpret them.
    this.flags = flags;
  }

  // Private /////////////////////////////////////////////////////////////////////////////////////////////////////////////

  private static UiListener defaultListener = new NoOpUiListener();
}
