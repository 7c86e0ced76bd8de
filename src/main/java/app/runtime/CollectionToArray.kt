/*
 * Copies a collection into an array, treating size only as a first guess because the iterator
 * decides the real count. Both methods grow the array by about half when more elements arrive and
 * trim it when fewer do, while toArrayInto reuses a large enough caller array.
 */
package app.runtime

object CollectionToArray {
    @JvmField
    val EMPTY: Array<Any?> = arrayOfNulls(0)

    @JvmStatic
    fun toArray(collection: Collection<*>): Array<Any?> {
        val size: Int = collection.size
        // A zero size, or an iterator with nothing to give, returns the shared EMPTY array, so
        // every empty result is the same instance.
        if (size == 0) return EMPTY

        val it: Iterator<*> = collection.iterator()
        if (!it.hasNext()) return EMPTY

        var result: Array<Any?> = arrayOfNulls(size)
        var index = 0
        while (true) {
            result[index++] = it.next()
            if (index >= result.size) {
                if (!it.hasNext()) return result
                // Growth is (index*3+1) ushr 1, so 4 gives 6. Because ushr reads the sum as
                // unsigned, newSize drops to index or below only when the sum wraps past 2^32, and
                // then the length is capped at Int.MAX_VALUE - 2.
                val newSize: Int = (index * 3 + 1).ushr(1)
                if (newSize <= index) {
                    if (index >= Int.MAX_VALUE - 2) {
                        throw OutOfMemoryError()
                    }
                    else {
                        result = result.copyOf(Int.MAX_VALUE - 2)
                    }
                }
                else {
                    result = result.copyOf(newSize)
                }
            }
            else if (!it.hasNext()) {
                // The iterator gave fewer elements than size, so only the filled prefix is
                // returned.
                return result.copyOf(index)
            }
        }
    }

    @JvmStatic
    fun  toArrayInto(collection: Collection<*>, a: Array<Any?>): Array<Any?> {
        val size: Int = collection.size
        if (size == 0) {
            if (a.size > 0)
                a[0] = null

            return a
        }

        val it: Iterator<*> = collection.iterator()
        if (!it.hasNext()) {
            if (a.size > 0)
                a[0] = null

            return a
        }

        // A new array keeps the component type of a, so an element of another type throws
        // ArrayStoreException.
        var result: Array<Any?> = if (size <= a.size) a else java.lang.reflect.Array.newInstance(
            a.javaClass.componentType, size
        ) as Array<Any?>
        var index = 0
        while (true) {
            result[index++] = it.next()
            if (index >= result.size) {
                if (!it.hasNext()) return result
                val newSize: Int = (index * 3 + 1).ushr(1)
                if (newSize <= index) {
                    if (index >= Int.MAX_VALUE - 2) {
                        throw OutOfMemoryError()
                    }
                    else {
                        result = result.copyOf(Int.MAX_VALUE - 2)
                    }
                }
                else {
                    result = result.copyOf(newSize)
                }
            }
            else if (!it.hasNext()) {
                if (result === a) {
                    // The null right after the last element marks where the copied elements end in
                    // the reused array.
                    a[index] = null
                    return result
                }
                else {
                    return result.copyOf(index)
                }
            }
        }
    }
}
