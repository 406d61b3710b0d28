/*
 * Maps a tab index to the reload for that tab. onTabSelected is the suspend entry point and
 * forwards the index to refreshTab, which runs one of three actions.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import androidx.paging.compose.LazyPagingItems

import com.garvatia.aino.data.model.InvoiceProductItemResponse

suspend fun onTabSelected(
    selectedTab: Int,
    loadInvoiceDetail: () -> Unit,
    invoiceProductList: LazyPagingItems<InvoiceProductItemResponse>,
    loadInvoicePayments: () -> Unit
) {
    // The index is passed last here, to match refreshTab's parameter order.
    refreshTab(
        loadInvoiceDetail,
        invoiceProductList,
        loadInvoicePayments,
        selectedTab
    )
}

/** Reloads what the selected tab shows: 0 the details, 1 the product lines, 2 the payments. */
internal fun refreshTab(
    loadInvoiceDetail: () -> Unit,
    invoiceProductList: LazyPagingItems<InvoiceProductItemResponse>,
    loadInvoicePayments: () -> Unit,
    selectedTab: Int,
) = when (selectedTab) {
    0 -> loadInvoiceDetail()
    // Refreshing the paging items reloads the product pages instead of calling a lambda. Any index
    // other than 0 or 1, including a negative one, loads the payments.
    1 -> invoiceProductList.refresh()
    else -> loadInvoicePayments()
}
