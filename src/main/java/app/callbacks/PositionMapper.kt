/*
 * Converts one position into another, with null as a possible result.
 */
package app.callbacks

interface PositionMapper {
    fun mapPosition(position: Int): Int?
}
