/*
 * Sets invoicePrintData, not printData, to State.Loading, replacing its earlier state.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

private suspend fun InvoiceViewModel.setInvoicesPrintLoading() {
    invoicePrintData.value = State.Loading
}
