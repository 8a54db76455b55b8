/*
 * Holds fixed int attribute arrays and index constants for them; each array lists its values in
 * ascending order, and being abstract, the class can't be instantiated.
 */
package app.resources;

public abstract class StyleAttrs
{
    /**
     * Positions 0 to 2 within an attribute array; the next pair repeats 0 and 1 under other names.
     */
    public static final int zeroIndex = 0;
    public static final int oneIndex = 1;
    public static final int twoIndex = 2;

    public static final int firstIndex = 0;
    public static final int secondIndex = 1;

    public static final int[] firstAttrs = new int[]
    {
        16843173,
        16843551,
        16844359,
        2130903083,
        2130903223
    };

    public static final int[] secondAttrs = new int[]
    {
        2130903194,
        2130903195,
        2130903196,
        2130903197,
        2130903198,
        2130903199,
        2130903200
    };

    public static final int[] thirdAttrs = new int[]
    {
        16844082,
        16844083,
        16844095,
        16844143,
        16844144,
        2130903192,
        2130903201,
        2130903202,
        2130903203,
        2130903433
    };

    public static final int[] fourthAttrs = new int[]
    {
        16842755,
        16842960,
        16842961
    };

    /**
     * Repeats the first and last values of fourthAttrs, leaving out its middle one.
     */
    public static final int[] fifthAttrs = new int[]
    {
        16842755,
        16842961
    };

    public static final int[] sixthAttrs = new int[]
    {
        16843165,
        16843166,
        16843169,
        16843170,
        16843171,
        16843172,
        16843265,
        16843275,
        16844048,
        16844049,
        16844050,
        16844051
    };

    /**
     * Its first value is also the first value of firstAttrs.
     */
    public static final int[] seventhAttrs = new int[]
    {
        16843173,
        16844052
    };
}
