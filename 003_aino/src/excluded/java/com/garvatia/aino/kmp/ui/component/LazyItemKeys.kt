/*
 * Returns the keys in the same order, keeping each key's first occurrence and renaming later
 * repeats so that every returned key is distinct.
 */
package com.garvatia.aino.kmp.ui.component

internal fun uniqueLazyItemKeys(keys: List<Any>): List<Any> {
    val usedKeys = keys.toMutableSet()
    val seenCounts = mutableMapOf<Any, Int>()
    return keys.map { key ->
        val seen = seenCounts[key] ?: 0
        seenCounts[key] = seen + 1
        if (seen == 0) {
            key
        } else {
            // A third "a" gets the suffix ":2"; if that string clashes with an original or earlier
            // key, colons are appended until it is unused.
            var candidate = "$internalDuplicateKeyPrefix$key:$seen"
            while (!usedKeys.add(candidate)) {
                candidate = "$candidate:"
            }
            candidate
        }
    }
}

private const val internalDuplicateKeyPrefix = "aino.table.duplicate:"
