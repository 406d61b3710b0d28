package com.garvatia.aino.kmp.ui.component

import androidx.paging.ItemSnapshotList

// Placeholder items get an index-based key; duplicates are made unique afterwards
fun <T : Any> ItemSnapshotList<T>.pagingItemKeys(
    key: (T) -> Any
): List<Any> = uniqueLazyItemKeys(
    mapIndexed { index, item -> item?.let(key) ?: "aino.paging.placeholder:$index" }
)

/**
 * Keeps each key's first occurrence unchanged. Later repeats get a derived key, so the result has
 * the same size and order as the input.
 */
fun uniqueLazyItemKeys(keys: List<Any>): List<Any> {
    // Holds every key in use. Derived keys are added here too, so no derived key can match an
    // input key or another derived key.
    val originalKeys = keys.toMutableSet()
    val seen = LinkedHashMap<Any, Int>()
    return keys.map { key ->
        val occurrence = seen[key] ?: 0
        seen[key] = occurrence + 1
        if (occurrence == 0) {
            key
        } else {
            // Extend the derived key until it collides with no key in use
            var derivedKey: Any = "aino.table.duplicate:$key:$occurrence"
            // For example, with keys [a, a, "aino.table.duplicate:a:1"], the second a becomes
            // "aino.table.duplicate:a:1:".
            while (!originalKeys.add(derivedKey)) derivedKey = "$derivedKey:"
            derivedKey
        }
    }
}
