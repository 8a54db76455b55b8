/*
 * A lifecycle owner that also exposes a saved-state registry.
 */
package ui.lifecycle;

import androidx.lifecycle.LifecycleOwner;

public interface SavedStateOwner extends LifecycleOwner {
    SavedStateRegistry getSavedStateRegistry();
}
