package com.garvatia.aino.kmp.ui.screen.dashboard.document

internal suspend fun refreshDocumentViewSelectedTab(loadDocumentDetail: () -> Unit, loadDocumentTransactions: () -> Unit, selectedTab: Int) {
    // Loaders are passed uninvoked, so refreshTab decides whether and which to call.
    refreshTab(loadDocumentDetail, loadDocumentTransactions, selectedTab)
}
