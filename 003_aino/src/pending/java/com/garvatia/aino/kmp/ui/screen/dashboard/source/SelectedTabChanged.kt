package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.paging.compose.LazyPagingItems

import com.garvatia.aino.data.model.SourceTransactionItemResponse

private fun selectedTabChanged(
    loadSourceDetail: () -> Unit,
    sourceTransactionList: LazyPagingItems<SourceTransactionItemResponse>,
    selectedTab: Int,
) {
    // A tab switch reloads exactly as an explicit refresh does, through refreshTab.
    refreshTab(loadSourceDetail, sourceTransactionList, selectedTab)
}
