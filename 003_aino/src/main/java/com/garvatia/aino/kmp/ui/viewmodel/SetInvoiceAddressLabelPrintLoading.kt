/*
 * Sets invoiceAddressLabelPrintData to State.Loading, replacing whatever state it held.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

private suspend fun InvoiceViewModel.setInvoiceAddressLabelPrintLoading() {
    invoiceAddressLabelPrintData.value = State.Loading
}
