/*
 * Resets productOtherAccountListData to State.Loading; ProductOtherAccountsCollector later fills
 * the same field.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

class ProductOtherAccountsLoading(private val viewModel: ProductViewModel) {

    fun load() {
        viewModel.productOtherAccountListData.value = State.Loading
    }
}
