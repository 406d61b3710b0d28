package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import androidx.compose.foundation.pager.PagerState

/**
 * Animates the pager to index and suspends until the scroll ends.
 */
suspend fun scrollToPage(pagerState: PagerState, index: Int) {
    pagerState.animateScrollToPage(index)
}
