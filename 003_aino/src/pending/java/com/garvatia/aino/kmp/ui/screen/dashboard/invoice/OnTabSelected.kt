package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import androidx.paging.compose.LazyPagingItems

import com.garvatia.aino.data.model.InvoiceProductItemResponse

suspend fun onTabSelected(
    selectedTab: Int,
    loadInvoiceDetail: () -> Unit,
    invoiceProductList: LazyPagingItems<InvoiceProductItemResponse>,
    loadInvoicePayments: () -> Unit
) {
    // Every tab selection reloads through refreshTab, with the tab index passed last.
    refreshTab(
        loadInvoiceDetail,
        invoiceProductList,
        loadInvoicePayments,
        selectedTab
    )
}
