/*
 * Reacts to a source tab switch by reloading only the newly selected tab's data through
 * refreshTab.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.paging.compose.LazyPagingItems

import com.garvatia.aino.data.model.SourceTransactionItemResponse

/**
 * Kept separate from refreshTab so the tab-change handler stays a single named entry point.
 */
private fun selectedTabChanged(
    loadSourceDetail: () -> Unit,
    sourceTransactionList: LazyPagingItems<SourceTransactionItemResponse>,
    selectedTab: Int,
) {
    refreshTab(loadSourceDetail, sourceTransactionList, selectedTab)
}

// Tab 0 shows the source's details, tab 1 its transactions; other tabs are not refreshed.
private fun refreshTab(
    loadSourceDetail: () -> Unit,
    sourceTransactionList: LazyPagingItems<SourceTransactionItemResponse>,
    selectedTab: Int,
) = when (selectedTab) {
    0 -> loadSourceDetail()
    // refresh() makes the paging list reload from its first page.
    1 -> sourceTransactionList.refresh()
    else -> Unit
}
