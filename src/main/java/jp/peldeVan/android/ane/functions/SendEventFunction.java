/*
 * Sends a simple event to AnalyticsManager.sendEvent with the activity of the PeldeVanContext and
 * four arguments: affiliate id, source id, event type and an integer revenue. It returns null in
 * all cases.
 */
package jp.peldeVan.android.ane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import jp.peldeVan.android.AnalyticsManager;
import jp.peldeVan.android.ane.PeldeVanContext;

//-----------------------------------------------------------------------
// SendEventFunction
//-----------------------------------------------------------------------

/**********************************************************************************************************************/
public final
class SendEventFunction implements FREFunction {

    // Package /////////////////////////////////////////////////////////////////////////////////////////////////////////

    final
    AnalyticsFunctionGroup holder;

    public
    SendEventFunction(final AnalyticsFunctionGroup holder) {
        super();
        this.holder = holder;
    }

    @Override
    public final
    FREObject call(final FREContext freContext, final FREObject[] args) {
        FREObject ret = null;

        try {

            // Arguments are positional; fewer than four throw before the send.
            final String  affiliateId              = args[0].getAsString();
            final String  sourceId                 = args[1].getAsString();
            final String  eventType                = args[2].getAsString();
            // Revenue is read as an int, so a value that does not convert throws and no event is
            // sent.
            final int     revenue                  = args[3].getAsInt();

            AnalyticsManager.sendEvent(((PeldeVanContext)freContext).getActivity(), affiliateId, sourceId, eventType,
                    revenue);

        } catch (final Exception e) {
            // Short argument lists, conversion errors and send failures all end here, printed with
            // their cause.
            e.printStackTrace();
            if (e.getCause() != null) {
                e.getCause().printStackTrace();
            }
        }

        return ret;
    }
}
