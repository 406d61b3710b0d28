package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.foundation.pager.PagerState

/**
 * Suspends until the scroll animation ends, so it must run in a coroutine.
 */
private suspend fun scrollToPage(pagerState: PagerState, page: Int) {
    pagerState.animateScrollToPage(page)
}

internal suspend fun scrollToPage(
    pagerState: PagerState,
    index: Int
) {
    // Suspends until the animated scroll finishes.
    pagerState.animateScrollToPage(index)
}
