/*
 * Sends a conversion through sendConversionWithCAReward on the shared AdManager, created on first
 * use. One argument is the uid, two are the uid and a product id, and other counts are only
 * logged. Null is returned whatever happens.
 */
package jp.peldeVan.android.ane.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

//-----------------------------------------------------------------------
// SendConversion Reward Function
//-----------------------------------------------------------------------

/**********************************************************************************************************************/
public final
class SendConversionRewardFunction implements FREFunction {

    // Package /////////////////////////////////////////////////////////////////////////////////////////////////////////

    /******************************************************************************************************************/
    final
    AdManagerHolder owner;

    public
    SendConversionRewardFunction(final AdManagerHolder owner) {
        super();
        this.owner = owner;
    }

    /******************************************************************************************************************/
    @Override
    public final
    FREObject call(final FREContext context, final FREObject[] args) {

        FREObject ret = null;

        try {

            // The manager is ensured before the count check, so a call with a bad count still
            // creates it.
            AdManagerHolder.ensureAdManager(context);

            switch (args.length) {
                case 1:{

                    final String uid = args[0].getAsString();

                    AdManagerHolder.adManager.sendConversionWithCAReward(uid);

                break;}
                case 2: {

                    // If converting either argument throws, no conversion is sent.
                    final String uid       = args[0].getAsString();
                    final String productId = args[1].getAsString();

                    AdManagerHolder.adManager.sendConversionWithCAReward(uid, productId);

                    break;
                }
                default:{
                    // Example: no arguments log args[]:0 and return.
                    Log.e("F.O.X", "Method not found sendConversionWithCAReward args[]:" + args.length);
                break;}
            }

        } catch (final Exception e) {
            // Exceptions stop here after printing, along with any cause; the caller gets no error.
            e.printStackTrace();
            if (e.getCause() != null) {
                e.getCause().printStackTrace();
            }
        }

        return ret;
    }
}
