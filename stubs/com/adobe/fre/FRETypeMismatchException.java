// Stand-in for Adobe AIR's com.adobe.fre.FRETypeMismatchException: an FREObject read as a type it does not hold.
package com.adobe.fre;

/** Thrown when an FREObject is read as a type it does not hold. */
public class FRETypeMismatchException extends Exception {
}
