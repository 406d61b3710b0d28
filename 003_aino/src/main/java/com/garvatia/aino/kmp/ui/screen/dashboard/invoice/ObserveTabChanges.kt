/*
 * Reloads a tab whenever the user switches to it. A snapshot flow watches currentTab and hands
 * each new index, with the three loaders, to onTabSelected. Choosing the tab that is already
 * current triggers nothing, because snapshotFlow only emits when the value it reads changes.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import androidx.paging.compose.LazyPagingItems

import com.garvatia.aino.data.model.InvoiceProductItemResponse

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.drop

/**
 * Never returns on its own, because the snapshot flow does not complete; it stops only when the
 * calling coroutine is cancelled.
 */
suspend fun observeTabChanges(
    currentTab: MutableState<Int>,
    loadInvoiceDetail: () -> Unit,
    invoiceProductList: LazyPagingItems<InvoiceProductItemResponse>,
    loadInvoicePayments: () -> Unit
) {
    // Skip the initial tab value; only react to later tab changes.
    snapshotFlow { currentTab.value }
        .drop(1)
        .collectLatest { selectedTab ->
            onTabSelected(
                selectedTab = selectedTab,
                loadInvoiceDetail = loadInvoiceDetail,
                invoiceProductList = invoiceProductList,
                loadInvoicePayments = loadInvoicePayments
            )
        }
}
