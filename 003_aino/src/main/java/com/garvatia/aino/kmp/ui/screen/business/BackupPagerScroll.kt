/*
 * Suspends while the given pager animates to the target page index, so it must run inside a
 * coroutine.
 */
package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.foundation.pager.PagerState

internal suspend fun animateBackupPagerToPage(pagerState: PagerState, targetIndex: Int) {
    pagerState.animateScrollToPage(targetIndex)
}
