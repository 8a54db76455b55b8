/*
 * An AIR native extension function that adds a key and value string pair to the shared LtvManager,
 * creating the managers first if needed, and returns null to the caller.
 */
package jp.peldeVan.android.ane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

//-----------------------------------------------------------------------
// AddParamFunction
//-----------------------------------------------------------------------

/**********************************************************************************************************************/
public final
class AddParamFunction implements FREFunction {

    // Package /////////////////////////////////////////////////////////////////////////////////////////////////////////

    final
    LtvFunctionSupport owner;

    public
    AddParamFunction(final LtvFunctionSupport owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final
    FREObject call(final FREContext freContext, final FREObject[] args) {
        FREObject ret = null;

        try {

            //** Ensure managers.
            //**
            LtvFunctionSupport.ensureManagers(freContext);

            // Fewer than two arguments throw here; the catch below logs the error and nothing is
            // added.
            final String key   = args[0].getAsString();
            final String param = args[1].getAsString();

            LtvFunctionSupport.ltvManager.addParam(key, param);

        } catch (final Exception e) {
            // Errors are printed with their cause rather than passed back, so the caller cannot
            // tell failure from success.
            e.printStackTrace();
            if (e.getCause() != null) {
                e.getCause().printStackTrace();
            }
        }

        return ret;
    }
}
