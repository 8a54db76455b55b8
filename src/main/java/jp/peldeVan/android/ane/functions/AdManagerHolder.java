package jp.peldeVan.android.ane.functions;

import com.adobe.fre.FREContext;

import fingerprint.FunctionGroup;
import jp.peldeVan.android.AdManager;
import jp.peldeVan.android.ane.PeldeVanContext;

//-----------------------------------------------------------------------
// AdManagerHolder
//-----------------------------------------------------------------------

/**********************************************************************************************************************/
public final
class AdManagerHolder implements FunctionGroup {

    // Internal ////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static
    AdManager adManager = null;

    /**
     * Lazily creates the shared AdManager from the context's activity; later calls reuse it until
     * clearAdManager resets the field. The cast fails if the context is not an PeldeVanContext.
     */
    static
    void ensureAdManager(final FREContext freContext) {

        if (adManager == null) {
            adManager = new AdManager(((PeldeVanContext)freContext).getActivity());
        }
    }

    public
    AdManagerHolder() {}

    public static
    void clearAdManager() {
        // After this, the next ensureAdManager call builds a fresh AdManager.
        adManager = null;
    }
}
