/*
 * Wraps an array in an ArrayIterator starting at its first element.
 */
package app.runtime

public fun <T> iterator(array: Array<T>): Iterator<T> {
    return ArrayIterator(array)
}
