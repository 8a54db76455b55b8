/*
 * An AIR native extension function that sends a conversion through the shared AdManager, creating
 * it on first use. It sends the uid alone or the uid and a product id, depending on how many
 * arguments arrive, and always returns null.
 */
package jp.peldeVan.android.ane.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

//-----------------------------------------------------------------------
// SendConversionFunction
//-----------------------------------------------------------------------

/**********************************************************************************************************************/
public final
class SendConversionFunction implements FREFunction {

    // Package /////////////////////////////////////////////////////////////////////////////////////////////////////////

    /******************************************************************************************************************/
    final
    AdManagerHolder owner;

    public
    SendConversionFunction(final AdManagerHolder owner) {
        super();
        this.owner = owner;
    }

    /******************************************************************************************************************/
    @Override
    public final
    FREObject call(final FREContext context, final FREObject[] args) {

        FREObject ret = null;

        try {

            // This runs before the argument count is checked, so even a call with an unsupported
            // count creates the AdManager.
            AdManagerHolder.ensureAdManager(context);

            // One argument sends uid; two send uid and productId. Other counts are logged and
            // ignored.
            switch (args.length) {
                case 1:{

                    final String uid = args[0].getAsString();

                    AdManagerHolder.adManager.sendConversion(uid);

                break;}
                case 2: {

                    final String uid       = args[0].getAsString();
                    final String productId = args[1].getAsString();

                    // The two-argument overload is chosen by count alone; whatever string the
                    // second argument yields is passed through unchanged.
                    AdManagerHolder.adManager.sendConversion(uid, productId);

                    break;
                }
                default:{
                    // Example: three arguments log the message ending in args[]:3 and send
                    // nothing.
                    Log.e("F.O.X", "Method not found sendConversion args[]:" + args.length);
                break;}
            }

        } catch (final Exception e) {
            // Failures from getAsString, the context cast or the send are printed with their cause
            // and not rethrown.
            e.printStackTrace();
            if (e.getCause() != null) {
                e.getCause().printStackTrace();
            }
        }

        return ret;
    }
}
