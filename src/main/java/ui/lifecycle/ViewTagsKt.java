package ui.lifecycle;

import android.view.View;

public abstract class ViewTagsKt {

    /**
     * Set the savedStateOwner associated with the view.
     */
    public static final void set(View view, SavedStateOwner savedStateOwner) {
        // Stored under TagIds.viewTagId, so readers of the tag must use the same key.
        view.setTag(TagIds.viewTagId, savedStateOwner);
    }
}
