/*
 * Animates a pager to the given tab page, suspending until scrolling finishes.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.foundation.pager.PagerState

internal suspend fun animateToCashFlowTab(
    pagerState: PagerState,
    tabIndex: Int,
) {
    pagerState.animateScrollToPage(tabIndex)
}
