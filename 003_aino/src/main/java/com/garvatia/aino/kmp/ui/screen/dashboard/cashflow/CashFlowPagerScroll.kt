/*
 * Suspends while animating the given Compose pager to the page at index.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.foundation.pager.PagerState

suspend fun scrollPagerToIndex(
    pagerState: PagerState,
    index: Int,
) {
    pagerState.animateScrollToPage(index)
}
