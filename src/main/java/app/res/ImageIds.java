/*
 * Holds one int constant, set in a static initializer, for other code to read.
 */
package app.res;

public abstract class ImageIds {

    public static final int imageResId;

    static {
        imageResId = 2131231164;
    }

}
