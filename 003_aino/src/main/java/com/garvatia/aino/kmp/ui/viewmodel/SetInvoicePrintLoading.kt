/*
 * Sets printData to State.Loading, replacing whatever state it held before.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

private suspend fun InvoiceViewModel.setInvoicePrintLoading() {
    printData.value = State.Loading
}
