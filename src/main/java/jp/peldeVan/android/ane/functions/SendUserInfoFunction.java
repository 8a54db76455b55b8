/*
 * Passes six string arguments, listed in the signature comment below, together with the
 * PeldeVanContext's activity to AnalyticsManager.sendUserInfo, and returns null. It creates no
 * shared manager and reports no failure to the caller.
 */
package jp.peldeVan.android.ane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import jp.peldeVan.android.AnalyticsManager;
import jp.peldeVan.android.ane.PeldeVanContext;

//-----------------------------------------------------------------------
// SendUserInfoFunction
//-----------------------------------------------------------------------

/**********************************************************************************************************************/
public final
class SendUserInfoFunction implements FREFunction {

    // Package /////////////////////////////////////////////////////////////////////////////////////////////////////////

    final
    AnalyticsFunctionGroup holder;

    public
    SendUserInfoFunction(final AnalyticsFunctionGroup holder) {
        super();
        this.holder = holder;
    }

    @Override
    public final
    FREObject call(final FREContext freContext, final FREObject[] args) {
        FREObject ret = null;

        try {

            //** F(affiliateId:String, sourceId:String, uId:String, firstName:String, lastName:String, gender:String)
            final String      affiliateId            = args[0].getAsString();
            // All six values are read before sending, so an argument list shorter than six throws
            // here and nothing is sent.
            final String      sourceId               = args[1].getAsString();
            final String      uId                    = args[2].getAsString();
            final String      firstName              = args[3].getAsString();
            final String      lastName               = args[4].getAsString();
            final String      gender                 = args[5].getAsString();

            // The cast to PeldeVanContext happens at send time; a context of another type throws
            // and is caught below.
            AnalyticsManager.sendUserInfo(((PeldeVanContext)freContext).getActivity(), affiliateId, sourceId, uId,
                    firstName, lastName, gender);

        } catch (final Exception e) {
            // The error and its cause are printed; the caller still gets null.
            e.printStackTrace();
            if (e.getCause() != null) {
                e.getCause().printStackTrace();
            }
        }

        return ret;
    }
}
