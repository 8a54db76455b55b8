/*
 * Holds three fixed int constants, assigned once in the static initializer.
 */
package app.res;

public abstract class ResourceIds {
	
	public static final int idOne;
	public static final int idTwo;
	public static final int idThree;
	
	// Raw resource IDs
	static {
		idOne = 2131099739;
		idTwo = 2131099740;
		idThree = 2131099741;
	}

}
