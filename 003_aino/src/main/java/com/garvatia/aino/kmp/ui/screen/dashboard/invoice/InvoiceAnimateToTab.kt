/*
 * Suspends until the pager's animated scroll to the given page ends, so it must be called from a
 * coroutine.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import androidx.compose.foundation.pager.PagerState

private suspend fun invoiceAnimateToTab(pagerState: PagerState, position: Int) {
    pagerState.animateScrollToPage(position)
}
