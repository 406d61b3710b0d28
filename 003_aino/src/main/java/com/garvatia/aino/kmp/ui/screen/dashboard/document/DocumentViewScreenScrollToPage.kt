/*
 * Suspending helper that animates the pager to a page index and returns once the animated scroll
 * ends.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.document

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollDocumentViewPagerToPage(
    pagerState: PagerState,
    index: Int
) {
    pagerState.animateScrollToPage(index)
}
