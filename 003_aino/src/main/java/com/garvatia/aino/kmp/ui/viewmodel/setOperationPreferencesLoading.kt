/*
 * Sets the view model's operation preferences state to Loading.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

internal fun InvoiceViewModel.setOperationPreferencesLoading() {
    invoiceOperationPreferencesData.value = State.Loading
}
