/*
 * Marks the view model's printData as State.Loading, discarding its previous value.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

class ProductPrintLoading(private val viewModel: ProductViewModel) {

    fun load() {
        viewModel.printData.value = State.Loading
    }
}
