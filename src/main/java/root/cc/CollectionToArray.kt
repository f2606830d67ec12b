/*
 * Copies a collection into an array by walking its iterator, so the result holds exactly the
 * elements the iterator produced even if the size no longer matches. Both functions size the
 * buffer from size. They grow it by about half when the iterator outlasts it, and trim it or mark
 * its end when the iterator stops early. The one-argument form returns EMPTY for empty input. The
 * two-argument form fills the caller's array when it is big enough, and otherwise allocates one of
 * the same component type.
 */
@file:JvmName("CollectionToArray")

package root.cc

import java.lang.reflect.Array as JavaArray

/**
 * Shared empty array that toArray() returns for every empty collection.
 */
@JvmField
public val EMPTY: Array<Any?> = arrayOfNulls<Any?>(0)

public fun Collection<*>.toArray(): Array<out Any?> {
    val size = size
    if (size == 0) return EMPTY
    val iterator = iterator()
    // Covers a collection whose size was nonzero but whose iterator yields nothing.
    if (!iterator.hasNext()) return EMPTY
    var result = arrayOfNulls<Any>(size)
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) {
                break
            }
            // Grow by about half; past the overflow point use the largest allowed size
            val newSize = (i * 3 + 1).ushr(1)
            if (newSize > i) {
                result = result.copyOf(newSize)
            } else if (i < Int.MAX_VALUE - 2) {
                result = result.copyOf(Int.MAX_VALUE - 2)
            } else {
                throw OutOfMemoryError()
            }
        } else if (!iterator.hasNext()) {
            // The iterator ended before size was reached, e.g. size 5 with 3 elements gives an
            // array of length 3.
            result = result.copyOf(i)
            break
        }
    }
    return result
}

public fun <T> Collection<T>.toArray(array: Array<T?>): Array<T?> {
    val size = size
    // The caller's array comes back, with its first slot nulled to mark where the contents end.
    if (size == 0) return array.also { if (it.isNotEmpty()) it[0] = null }
    val iterator = iterator()
    if (!iterator.hasNext()) return array.also { if (it.isNotEmpty()) it[0] = null }
    var result = if (size <= array.size) {
        array
    } else {
        // Reflection keeps the runtime component type of the caller's array in the new, larger
        // array.
        JavaArray.newInstance(array.javaClass.componentType, size) as Array<T?>
    }
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) {
                break
            }
            // Grow by about half; past the overflow point use the largest allowed size
            val newSize = (i * 3 + 1).ushr(1)
            if (newSize > i) {
                result = result.copyOf(newSize)
            } else if (i < Int.MAX_VALUE - 2) {
                result = result.copyOf(Int.MAX_VALUE - 2)
            } else {
                throw OutOfMemoryError()
            }
        } else if (!iterator.hasNext()) {
            if (result === array) {
                // A null right after the last element marks the end, e.g. 3 elements in a
                // length-10 array set array[3] to null.
                array[i] = null
                return array
            } else {
                // An allocated or grown array is trimmed to the element count instead.
                return result.copyOf(i)
            }
        }
    }
    return result
}
