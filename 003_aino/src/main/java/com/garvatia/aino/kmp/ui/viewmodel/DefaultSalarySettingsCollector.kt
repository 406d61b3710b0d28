/*
 * Copies each State emitted by a default salary settings flow into defaultSalarySettingsData, a
 * separate field from the salarySettingsData that SalarySettingsCollector writes.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.SalarySettingsResponse
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

/**
 * A FlowCollector for defaultSalarySettings data.
 */
class DefaultSalarySettingsCollector(private val viewModel: SalaryViewModel) : FlowCollector<State<SalarySettingsResponse>> {
    override suspend fun emit(value: State<SalarySettingsResponse>) {
        viewModel.defaultSalarySettingsData.value = value
    }
}
