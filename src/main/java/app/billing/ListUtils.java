package app.billing;

import java.util.List;

/**
 * Single-element form of ImmutableListUtils.listOf; a null element is rejected.
 */
public abstract class ListUtils {

  /**
   * Returns an unmodifiable list holding the single given element.
   */
  public static List listOf(Object e1) {
    return ImmutableListUtils.listOf(new Object[]{e1});
  }
}
