/*
 * Callable with any number of nullable arguments of any type, giving R.
 */
package app.functional

interface VarargFunction<R> {
    operator fun invoke(vararg objects: Any?): R
}
