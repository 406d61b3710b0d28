/*
 * Copies the pager's settled page, the page it rests on once scrolling ends, into currentTab.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState

internal suspend fun syncTabWithSettledPage(currentTab: MutableState<Int>, pagerState: PagerState) {
    currentTab.value = pagerState.settledPage
}
