/*
 * Mutable holder pairing an Int array with a single Int position.
 */
package ads

class FixedPositions(
    var fixedPositions: Array<Int>,
    var position: Int
)
