/*
 * Sets the view model's productBulkPriceUpdateData to State.Loading, overwriting any earlier
 * state.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

internal suspend fun ProductViewModel.setProductBulkPriceUpdateLoading() {
    productBulkPriceUpdateData.value = State.Loading
}
