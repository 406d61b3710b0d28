/*
 * Sets editPaymentData to State.Loading; the edit-payment collector's next emission replaces it.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

internal suspend fun CashFlowViewModel.emitEditPaymentLoading() {
    editPaymentData.value = State.Loading
}
