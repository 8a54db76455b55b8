// Stand-in for Adobe AIR's com.adobe.fre.FREFunction: a native function the ActionScript side calls.
package com.adobe.fre;

/** A function of a native extension; it returns the ActionScript result, or null for none. */
public interface FREFunction {

    FREObject call(FREContext context, FREObject[] args);
}
