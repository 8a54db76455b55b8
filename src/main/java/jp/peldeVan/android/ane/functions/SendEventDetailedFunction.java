/*
 * Reads nine positional arguments and passes them, with the activity from the PeldeVanContext, to
 * AnalyticsManager.sendEvent. Unlike the conversion functions it creates no shared manager. It
 * returns null whether or not the event was sent.
 */
package jp.peldeVan.android.ane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import jp.peldeVan.android.AnalyticsManager;
import jp.peldeVan.android.ane.PeldeVanContext;

//-----------------------------------------------------------------------
// SendEventDetailedFunction
//-----------------------------------------------------------------------

/**********************************************************************************************************************/
public final
class SendEventDetailedFunction implements FREFunction {

    // Package /////////////////////////////////////////////////////////////////////////////////////////////////////////

    final
    AnalyticsFunctionGroup holder;

    public
    SendEventDetailedFunction(final AnalyticsFunctionGroup holder) {
        super();
        this.holder = holder;
    }

    @Override
    public final
    FREObject call(final FREContext freContext, final FREObject[] args) {
        FREObject ret = null;

        try {

            //** F(affiliateId:String, sourceId:String, eventType:String, productId:String, currencyCode:String, price:String, priceLocal:double, quantity:int, uId:String)
            final String      affiliateId           = args[0].getAsString();
            // Arguments are read in the order of the signature comment above. Reading stops at the
            // first failure, so nothing is sent for a short or mistyped list.
            final String      sourceId              = args[1].getAsString();
            final String      eventType             = args[2].getAsString();
            final String      productId             = args[3].getAsString();
            final String      currencyCode          = args[4].getAsString();
            final String      price                 = args[5].getAsString();
            // Slot 6 must convert to a double and slot 7 to an int; a value of the wrong type
            // makes the conversion throw.
            final double      priceLocal            = args[6].getAsDouble();
            final int         quantity              = args[7].getAsInt();
            final String      uId                   = args[8].getAsString();

            AnalyticsManager.sendEvent(((PeldeVanContext)freContext).getActivity(), affiliateId, sourceId, eventType,
                    productId, currencyCode, price, priceLocal, quantity, uId);

        } catch (final Exception e) {
            // Any exception, including a cast failure for a context that is not a PeldeVanContext,
            // is printed with its cause and swallowed.
            e.printStackTrace();
            if (e.getCause() != null) {
                e.getCause().printStackTrace();
            }
        }

        return ret;
    }
}
