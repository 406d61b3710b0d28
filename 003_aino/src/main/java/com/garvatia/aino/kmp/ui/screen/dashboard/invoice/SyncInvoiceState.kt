/*
 * Copies the invoice detail load state into two screen states: the cached invoice and the
 * refreshing flag.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import androidx.compose.runtime.MutableState

import com.garvatia.aino.data.model.InvoiceDetailResponse
import com.garvatia.aino.data.model.State

// Keeps the last successfully loaded invoice and ends refreshing once loading is over.
suspend fun syncInvoiceState(
    cachedInvoice: MutableState<InvoiceDetailResponse?>,
    isRefreshing: MutableState<Boolean>,
    invoiceDetailStateDelegate: MutableState<State<InvoiceDetailResponse>>
) {
    // A Success replaces the cached invoice. Any other state keeps the earlier value, so an error
    // after a success still shows the old invoice.
    val data = invoiceDetailStateDelegate.value.let { state ->
        (state as? State.Success)?.data ?: cachedInvoice.value
    }
    cachedInvoice.value = data
    // Every state except Loading clears the flag.
    if (invoiceDetailStateDelegate.value !is State.Loading) {
        isRefreshing.value = false
    }
}
