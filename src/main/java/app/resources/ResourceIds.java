/*
 * Holds three fixed int id constants; being abstract, the class can't be instantiated.
 */
package app.resources;

public abstract class ResourceIds
{
    public static final int idFirst = 2131230936;
    public static final int idSecond = 2131231076;
    public static final int idThird = 2131231168;
}
