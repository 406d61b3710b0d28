/*
 * Marks hideProductData as State.Loading; HideProductsCollector's later emissions replace that
 * value.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

class HideProductsLoading(private val viewModel: ProductViewModel) {

    fun load() {
        viewModel.hideProductData.value = State.Loading
    }
}
