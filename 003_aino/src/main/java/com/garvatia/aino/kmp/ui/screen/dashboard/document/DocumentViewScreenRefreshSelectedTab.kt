package com.garvatia.aino.kmp.ui.screen.dashboard.document

internal suspend fun refreshDocumentViewSelectedTab(loadDocumentDetail: () -> Unit, loadDocumentTransactions: () -> Unit, selectedTab: Int) {
    // Loaders are passed uninvoked, so refreshTab decides whether and which to call.
    refreshTab(loadDocumentDetail, loadDocumentTransactions, selectedTab)
}

/** Reloads what the selected tab shows: 0 the details, any other the transactions. */
internal fun refreshTab(loadDocumentDetail: () -> Unit, loadDocumentTransactions: () -> Unit, selectedTab: Int) =
    if (selectedTab == 0) loadDocumentDetail() else loadDocumentTransactions()
