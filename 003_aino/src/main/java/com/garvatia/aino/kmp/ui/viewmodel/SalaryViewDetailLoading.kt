/*
 * Puts the view model's salary detail state into loading whenever run is called.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State

internal class SalaryViewDetailLoading(
    private val viewModel: SalaryViewModel
) {
    fun run() {
        viewModel.salaryViewDetailData.value = State.Loading
    }
}
