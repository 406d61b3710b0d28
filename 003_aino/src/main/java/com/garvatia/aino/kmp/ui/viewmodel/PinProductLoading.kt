/*
 * Puts pinProductData into State.Loading; PinProductCollector later overwrites it with emitted
 * states.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

class PinProductLoading(private val viewModel: ProductViewModel) {

    fun load() {
        viewModel.pinProductData.value = State.Loading
    }
}
