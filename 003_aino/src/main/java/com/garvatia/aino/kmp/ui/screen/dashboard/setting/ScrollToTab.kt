/*
 * Jumps the pager directly to the page at index without animation, suspending until done.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.pager.PagerState

internal suspend fun ScrollToTab(
    pagerState: PagerState,
    index: Int
) {
    pagerState.scrollToPage(index)
}
