/*
 * Copies each State emitted by a salary settings flow into salarySettingsData, distinct from the
 * defaultSalarySettingsData that DefaultSalarySettingsCollector sets.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.SalarySettingsResponse
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

/**
 * A FlowCollector for salarySettings data.
 */
class SalarySettingsCollector(private val viewModel: SalaryViewModel) : FlowCollector<State<SalarySettingsResponse>> {
    override suspend fun emit(value: State<SalarySettingsResponse>) {
        viewModel.salarySettingsData.value = value
    }
}
