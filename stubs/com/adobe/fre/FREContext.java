// Stand-in for Adobe AIR's com.adobe.fre.FREContext: the context of a native extension as the AIR runtime sees it.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

/** An extension's context: it names its functions for the host and gives the AIR app's Activity. */
public abstract class FREContext {

    private Activity activity;

    /** The functions the ActionScript side can call, by name. */
    public abstract Map<String, FREFunction> getFunctions();

    /** Called by the host when the ActionScript side disposes of the context. */
    public abstract void dispose();

    /**
     * Null until setActivity; in AIR the runtime supplies it.
     */
    public Activity getActivity() {
        return activity;
    }

    /** Host side: the runtime hands the context the Activity the AIR app runs in (the real runtime does this itself). */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
