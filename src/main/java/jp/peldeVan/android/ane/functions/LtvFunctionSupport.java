/*
 * Holds the shared LtvManager and builds it on top of the AdManager kept in AdManagerHolder.
 * ensureManagers creates whichever of the two is missing, AdManager first. sendLtvConversion sends
 * a conversion through the LtvManager and then clears its parameters.
 */
package jp.peldeVan.android.ane.functions;

import com.adobe.fre.FREContext;

import jp.peldeVan.android.AdManager;
import jp.peldeVan.android.LtvManager;
import jp.peldeVan.android.ane.PeldeVanContext;

//-----------------------------------------------------------------------
// LtvFunctionSupport
//-----------------------------------------------------------------------

/**********************************************************************************************************************/
public final
class LtvFunctionSupport {

    // Internal ////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static
    LtvManager ltvManager = null;

    private static
    void clearManagers() {
        AdManagerHolder.clearAdManager();
        LtvFunctionSupport.ltvManager = null;
    }

    static
    void ensureManagers(final FREContext freContext) {

        // The activity comes from casting the context to PeldeVanContext; any other context type
        // throws ClassCastException to the caller.
        if (AdManagerHolder.adManager == null) {
            AdManagerHolder.adManager = new AdManager(((PeldeVanContext)freContext).getActivity());
        }

        // ltvManager is rebuilt only when it is null. It keeps the AdManager it was made with even
        // if AdManagerHolder.clearAdManager alone resets the shared one.
        if (LtvFunctionSupport.ltvManager == null) {
            LtvFunctionSupport.ltvManager = new LtvManager(AdManagerHolder.adManager);
        }
    }

    private static
    void sendLtvConversion(final FREContext context,
                           final int        cumulativeAmount,
                           final String     currencyCode) {

        //** Ensure managers.
        //**
        LtvFunctionSupport.ensureManagers(context);

        if (currencyCode == null) {
            LtvFunctionSupport.ltvManager.sendLtvConversion(cumulativeAmount);
        } else {
            LtvFunctionSupport.ltvManager.sendLtvConversion(cumulativeAmount, currencyCode);
        }

        LtvFunctionSupport.ltvManager.clearParam();
    }
}
