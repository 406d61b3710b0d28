/*
 * Adapts a per-item grid span function to an index-based one, passing the span scope through and
 * reading the captured list on each call.
 */
package com.garvatia.aino.kmp.notifications

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal fun itemSpanAt(
    items: List<Any?>,
    span: (LazyGridItemSpanScope, Any?) -> GridItemSpan
): (LazyGridItemSpanScope, Int) -> GridItemSpan {
    return { scope, index ->
        span(scope, items[index])
    }
}
