/*
 * Sets showProductData to State.Loading when invoke is called.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

class ShowProductsLoading(private val viewModel: ProductViewModel) {
    fun invoke() {
        viewModel.showProductData.value = State.Loading
    }
}
