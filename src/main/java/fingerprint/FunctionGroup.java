package fingerprint;

/**
 * Marks a class that holds the shared state of a group of extension functions.
 */
public interface FunctionGroup {
}
