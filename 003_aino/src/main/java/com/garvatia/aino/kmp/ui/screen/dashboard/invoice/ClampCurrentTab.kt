package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState

import com.garvatia.aino.kmp.ui.model.TabItem

// Moves the selection to the last tab when the tab list no longer contains the current one.
internal suspend fun clampCurrentTab(
    currentTab: MutableState<Int>,
    tabList: List<TabItem>,
    pagerState: PagerState,
) {
    // Only an index past the end is moved.
    if (currentTab.value <= tabList.lastIndex) return

    currentTab.value = tabList.lastIndex
    // The pager is scrolled too, so the page shown matches.
    pagerState.scrollToPage(tabList.lastIndex)
}
