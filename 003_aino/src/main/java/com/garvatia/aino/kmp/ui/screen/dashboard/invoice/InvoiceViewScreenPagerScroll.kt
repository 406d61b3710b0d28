/*
 * Jumps the pager straight to the page held in currentTab, without animation, and skips the call
 * when that page is already shown.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState

internal suspend fun scrollPagerToCurrentTab(pagerState: PagerState, currentTab: MutableState<Int>) {
    if (pagerState.currentPage != currentTab.value) {
        pagerState.scrollToPage(currentTab.value)
    }
}
