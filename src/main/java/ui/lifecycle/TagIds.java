/*
 * Holds the view tag key used to attach saved-state owners.
 */
package ui.lifecycle;

import com.velvitro.prod.apollo.R;

public abstract class TagIds {
    public static final int viewTagId = R.id.view_tree_saved_state_registry_owner;
}
