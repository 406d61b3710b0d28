/*
 * Sets the view model's print state to loading whenever run is called.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

internal class PrintLoading(
    private val viewModel: SalaryViewModel
) {
    fun run() {
        viewModel.printData.value = State.Loading
    }
}
