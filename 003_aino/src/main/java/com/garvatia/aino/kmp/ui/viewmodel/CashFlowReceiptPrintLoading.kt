/*
 * Sets the receipt print holder to loading.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

private fun CashFlowViewModel.showCashFlowReceiptPrintLoading() {
    cashFlowReceiptPrintData.value = State.Loading
}
