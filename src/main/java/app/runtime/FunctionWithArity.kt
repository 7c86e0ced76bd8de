/*
 * A Function that also reports its arity as an integer property.
 */
package app.runtime

public interface FunctionWithArity<out R> : Function<R> {
    public val arity: Int
}
