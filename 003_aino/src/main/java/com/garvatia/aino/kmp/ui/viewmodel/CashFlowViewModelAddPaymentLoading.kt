/*
 * Sets addPaymentData to State.Loading; the add-payment collector's next emission replaces it.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

internal suspend fun CashFlowViewModel.emitAddPaymentLoading() {
    addPaymentData.value = State.Loading
}
