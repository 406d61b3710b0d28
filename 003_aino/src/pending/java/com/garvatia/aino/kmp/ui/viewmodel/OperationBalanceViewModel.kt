package com.garvatia.aino.kmp.ui.viewmodel

/**
 * Replaces the first element matching selector, else appends; always returns a new list.
 */
private fun <T> List<T>.upsert(
    item: T,
    selector: (T) -> Boolean
): List<T> {
    val mutable = toMutableList()
    val index = mutable.indexOfFirst(selector)
    if (index >= 0) {
        mutable[index] = item
    } else {
        mutable += item
    }
    return mutable
}
