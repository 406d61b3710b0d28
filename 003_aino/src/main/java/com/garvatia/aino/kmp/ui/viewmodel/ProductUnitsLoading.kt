/*
 * Puts productUnitData into State.Loading without touching the unit suggestions.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

class ProductUnitsLoading(private val viewModel: ProductViewModel) {

    fun load() {
        viewModel.productUnitData.value = State.Loading
    }
}
