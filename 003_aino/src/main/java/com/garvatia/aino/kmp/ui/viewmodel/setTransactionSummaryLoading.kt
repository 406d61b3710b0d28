/*
 * Sets the transaction summary state to Loading and leaves its cache untouched.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

internal fun InvoiceViewModel.setTransactionSummaryLoading() {
    invoiceTransactionSummaryData.value = State.Loading
}
