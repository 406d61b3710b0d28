package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import androidx.compose.runtime.MutableState

import com.garvatia.aino.data.model.InvoiceTransactionSummaryResponse
import com.garvatia.aino.data.model.State

// Keeps the last successfully loaded summary so it stays visible while a new load is pending.
internal fun updateCachedInvoiceTransactionSummary(
    cachedInvoiceTransactionSummary: MutableState<InvoiceTransactionSummaryResponse?>,
    invoiceTransactionSummaryState: MutableState<State<InvoiceTransactionSummaryResponse?>?>,
) {
    // Loading, error or null states keep the cached value, and a success carrying null data also
    // leaves the previous summary.
    val summary =
        (invoiceTransactionSummaryState.value as? State.Success)?.data
            ?: cachedInvoiceTransactionSummary.value
    cachedInvoiceTransactionSummary.value = summary
}
