/*
 * Animates a pager to a given page.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerState

@OptIn(ExperimentalFoundationApi::class)
private suspend fun scrollToProductPage(pagerState: PagerState, index: Int) {
    // Suspends until the animation ends, so the caller must be in a coroutine.
    pagerState.animateScrollToPage(index)
}
