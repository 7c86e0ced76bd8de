/*
 * Joins VarargFunction with Kotlin's Function type, both returning R.
 */
package app.functional

interface ResultFunction<R> : VarargFunction<R>, Function<R>
