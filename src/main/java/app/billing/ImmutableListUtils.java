package app.billing;

import java.util.Collections;
import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

public abstract class ImmutableListUtils {

  /**
   * Returns an unmodifiable list of the given elements in order; null elements are rejected.
   */
  public static List listOf(Object[] ele) {
    // The list is copied first and then wrapped, so later changes to the array do not reach the
    // returned list.
    List list = new ArrayList(ele.length);
    for (Object e : ele) {
      // Fails on the first null element, so a partial list is never returned.
      list.add(Objects.requireNonNull(e));
    }
    return Collections.unmodifiableList(list);
  }
}
