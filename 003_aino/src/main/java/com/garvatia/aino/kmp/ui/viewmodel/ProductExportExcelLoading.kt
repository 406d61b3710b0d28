/*
 * Marks the view model's exportExcelData as State.Loading and has no other effect.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

class ProductExportExcelLoading(private val viewModel: ProductViewModel) {

    fun load() {
        viewModel.exportExcelData.value = State.Loading
    }
}
