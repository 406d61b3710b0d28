/*
 * Adapts a per-item content-type function to the index-based form lazy layouts call.
 */
package com.garvatia.aino.kmp.notifications

internal fun itemContentTypeAt(
    items: List<Any?>,
    contentType: (Any?) -> Any?
): (Int) -> Any? {
    return { index ->
        contentType(items[index])
    }
}
