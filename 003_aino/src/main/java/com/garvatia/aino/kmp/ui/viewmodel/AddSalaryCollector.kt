/*
 * Copies each State emitted by an add-salary flow into the view model's addSalaryData field,
 * replacing whatever value it held before.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

/**
 * A FlowCollector for addSalary data.
 */
class AddSalaryCollector(private val viewModel: SalaryViewModel) : FlowCollector<State<IdResponse>> {
    override suspend fun emit(value: State<IdResponse>) {
        viewModel.addSalaryData.value = value
    }
}
