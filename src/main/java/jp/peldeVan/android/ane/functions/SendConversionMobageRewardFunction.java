/*
 * Sends a Mobage conversion through sendConversionForMobageWithCAReward on the shared AdManager,
 * created on first use. The argument count selects the overload: one gives the app key, two give
 * the app key and a product id, and any other count is logged. The result is always null.
 */
package jp.peldeVan.android.ane.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

//-----------------------------------------------------------------------
// SendConversion Mobage Reward Function
//-----------------------------------------------------------------------

/**********************************************************************************************************************/
public final
class SendConversionMobageRewardFunction implements FREFunction {

    // Package /////////////////////////////////////////////////////////////////////////////////////////////////////////

    /******************************************************************************************************************/
    final
    AdManagerHolder owner;

    public
    SendConversionMobageRewardFunction(final AdManagerHolder owner) {
        super();
        this.owner = owner;
    }

    /******************************************************************************************************************/
    @Override
    public final
    FREObject call(final FREContext context, final FREObject[] args) {

        FREObject ret = null;

        try {

            // The cast inside ensureAdManager fails for a context that is not a PeldeVanContext;
            // that exception is caught below.
            AdManagerHolder.ensureAdManager(context);

            switch (args.length) {
                case 1:{

                    final String appKey = args[0].getAsString();

                    AdManagerHolder.adManager.sendConversionForMobageWithCAReward(appKey);

                break;}
                case 2: {

                    final String appKey    = args[0].getAsString();
                    final String productId = args[1].getAsString();

                    // Both strings are read before the send, so a failed read sends nothing.
                    AdManagerHolder.adManager.sendConversionForMobageWithCAReward(appKey, productId);

                    break;
                }
                default:{
                    // Example: four arguments log args[]:4 and make no send.
                    Log.e("F.O.X", "Method not found sendConversionForMobageWithCAReward args[]:" + args.length);
                break;}
            }

        } catch (final Exception e) {
            // Errors are printed with their cause and swallowed, so the caller only ever sees
            // null.
            e.printStackTrace();
            if (e.getCause() != null) {
                e.getCause().printStackTrace();
            }
        }

        return ret;
    }
}
