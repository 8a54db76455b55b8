// Stand-in for Adobe AIR's com.adobe.fre.FREObject: an ActionScript value handed to a native function.
package com.adobe.fre;

/** An ActionScript String, int or Number; reading it as another type throws, as in the AIR runtime. */
public class FREObject {

    /**
     * Holds no Boolean: AIR's FREObject also has newObject(boolean) and getAsBool().
     */
    private final Object value;

    private FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    public static FREObject newObject(int value) {
        return new FREObject(value);
    }

    public static FREObject newObject(double value) {
        return new FREObject(value);
    }

    public String getAsString() throws FRETypeMismatchException {
        if (value instanceof String) {
            return (String) value;
        }
        throw new FRETypeMismatchException();
    }

    public int getAsInt() throws FRETypeMismatchException {
        if (value instanceof Integer) {
            return (Integer) value;
        }
        throw new FRETypeMismatchException();
    }

    /** An int is a Number too. */
    public double getAsDouble() throws FRETypeMismatchException {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        throw new FRETypeMismatchException();
    }
}
