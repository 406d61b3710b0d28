/*
 * Animates the list back to its first item and suspends until the scroll ends.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToTop(lazyListState: LazyListState) {

    lazyListState.animateScrollToItem(0)
}
