/*
 * A Named type that also gives a text label.
 */
package app.functional

interface NamedValue<T> : Named {
    fun getLabel(): String
}
