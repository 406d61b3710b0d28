/*
 * Sets the view model's unpinProductData to State.Loading, overwriting any earlier state.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

internal suspend fun ProductViewModel.setUnpinProductLoading() {
    unpinProductData.value = State.Loading
}
