/*
 * Animates the given pager to a page and suspends until it settles.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.tabs

import androidx.compose.foundation.pager.PagerState

private suspend fun scrollToPage(pagerState: PagerState, index: Int) {
    pagerState.animateScrollToPage(index)
}
