/*
 * An AIR native extension function that does nothing: it reads neither the context nor the
 * arguments, creates no manager, and returns null.
 */
package jp.peldeVan.android.ane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

//-----------------------------------------------------------------------
// NoOpFunction
//-----------------------------------------------------------------------

/**********************************************************************************************************************/
public final
class NoOpFunctionA implements FREFunction {

    // Package /////////////////////////////////////////////////////////////////////////////////////////////////////////

    final
    AdManagerHolder owner;

    public
    NoOpFunctionA(final AdManagerHolder owner) {
        super();
        // The owner AdManagerHolder is only stored; call never reads it.
        this.owner = owner;
    }

    /******************************************************************************************************************/
    @Override
    public final
    FREObject call(final FREContext context, final FREObject[] args) {

        // A null result gives the caller no value back, whatever arguments were passed.
        return null;
    }
}
