package jp.obvanex.sdk.android.view.util;

/**
 * Receives the visibility changes of the system UI that a SystemUiController reports.
 */
public interface UiListener {
  /**
   * This receives the visibility after the change, where true means visible.
   */
  void onVisibilityChanged(boolean visible);
}
