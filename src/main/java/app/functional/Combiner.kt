/*
 * A two-argument function from D and E to V that also supplies a matching Transformer.
 */
package app.functional

interface Combiner<D, E, V> : Valued<V>, Function2<D, E, V> {
    fun transformer(): Transformer<D, E, V>

    fun apply(first: D, second: E): V

    interface Transformer<D, E, V> : Function2<D, E, V>, ResultFunction<V>
}
