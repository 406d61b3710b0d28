/*
 * Sets productPriceListData to State.Loading, replacing whatever result it held before.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

class ProductPriceListLoading(private val viewModel: ProductViewModel) {

    fun load() {
        viewModel.productPriceListData.value = State.Loading
    }
}
