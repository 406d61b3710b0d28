/*
 * Turns a per-item key function into an index-based lookup over the captured list.
 */
package com.garvatia.aino.kmp.notifications

internal fun itemKeyAt(
    items: List<Any?>,
    key: (Any?) -> Any
): (Int) -> Any {
    return { index ->
        key(items[index])
    }
}
