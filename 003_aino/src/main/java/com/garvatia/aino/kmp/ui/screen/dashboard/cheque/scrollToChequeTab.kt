package com.garvatia.aino.kmp.ui.screen.dashboard.cheque

import androidx.compose.foundation.pager.PagerState

/** Scrolls pager to the given tab index. */
internal suspend fun scrollToChequeTab(pagerState: PagerState, tabIndex: Int) {
    // Suspends until the animation ends and stops early if the caller is cancelled.
    pagerState.animateScrollToPage(tabIndex)
}
