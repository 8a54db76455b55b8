/*
 * Function subtype whose static identity() returns p.a.
 */
package j$.util.function;

public interface UnaryOperator extends Function {
    static UnaryOperator identity() {
        return p.a;
    }
}
