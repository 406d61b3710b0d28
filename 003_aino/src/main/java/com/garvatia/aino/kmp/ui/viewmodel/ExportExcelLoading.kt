/*
 * Marks the view model's Excel export state as loading whenever run is called.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

internal class ExportExcelLoading(
    private val viewModel: SalaryViewModel
) {
    fun run() {
        viewModel.exportExcelData.value = State.Loading
    }
}
