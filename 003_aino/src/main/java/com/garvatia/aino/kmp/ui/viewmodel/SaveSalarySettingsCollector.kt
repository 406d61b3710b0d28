/*
 * Passes each state from a salary-settings save flow straight into the view model's save-settings
 * state, with no caching or filtering.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.SalarySettingsResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class SaveSalarySettingsCollector(
    private val viewModel: SalaryViewModel
) : FlowCollector<State<SalarySettingsResponse>> {

    override suspend fun emit(value: State<SalarySettingsResponse>) {
        viewModel.saveSalarySettingsData.value = value
    }
}
