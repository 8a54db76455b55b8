/*
 * A UiListener that ignores every visibility change; it serves as the default listener.
 */
package jp.obvanex.sdk.android.view.util;

final
class NoOpUiListener implements UiListener {
  @Override
  public void onVisibilityChanged(final boolean visible) {}
}
