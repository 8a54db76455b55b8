/*
 * An AIR native extension function that sends a Mobage conversion through the shared AdManager,
 * creating it on first use. One argument is taken as the app key, and two as the app key and a
 * product id. Any other count is only logged, and null is returned in every case.
 */
package jp.peldeVan.android.ane.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

//-----------------------------------------------------------------------
// SendConversion Mobage Function
//-----------------------------------------------------------------------

/**********************************************************************************************************************/
public final
class SendConversionMobageFunction implements FREFunction {

    // Package /////////////////////////////////////////////////////////////////////////////////////////////////////////

    /******************************************************************************************************************/
    final
    AdManagerHolder owner;

    public
    SendConversionMobageFunction(final AdManagerHolder owner) {
        super();
        this.owner = owner;
    }

    /******************************************************************************************************************/
    @Override
    public final
    FREObject call(final FREContext context, final FREObject[] args) {

        FREObject ret = null;

        try {

            // Creating the manager before the switch means even an unsupported argument count
            // builds it.
            AdManagerHolder.ensureAdManager(context);

            switch (args.length) {
                case 1:{

                    final String appKey = args[0].getAsString();

                    AdManagerHolder.adManager.sendConversionForMobage(appKey);

                break;}
                // Only a length of exactly 2 selects the product id form; longer lists fall to the
                // default branch.
                case 2:{

                    final String appKey    = args[0].getAsString();
                    final String productId = args[1].getAsString();

                    AdManagerHolder.adManager.sendConversionForMobage(appKey, productId);

                break;}
                default:{
                    // Example: zero arguments log the message ending in args[]:0.
                    Log.e("F.O.X", "Method not found sendConversionForMobage args[]:" + args.length);
                break;}
            }

        } catch (final Exception e) {
            // Conversion or send failures are printed with their cause instead of reaching the
            // caller.
            e.printStackTrace();
            if (e.getCause() != null) {
                e.getCause().printStackTrace();
            }
        }

        return ret;
    }
}
