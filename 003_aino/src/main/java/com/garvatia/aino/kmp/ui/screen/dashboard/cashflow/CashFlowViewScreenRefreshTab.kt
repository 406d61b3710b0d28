package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

// Refreshes the content belonging to the newly selected tab.
internal fun refreshTabForSelection(
    selectedTab: Int,
    refreshDetails: () -> Unit,
    refreshTransactions: () -> Unit,
) {
    // Passes its arguments unchanged to refreshTab and adds no logic of its own.
    refreshTab(
        refreshDetails = refreshDetails,
        refreshTransactions = refreshTransactions,
        tab = selectedTab,
    )
}
