/*
 * Copies each State emitted by a delete-salary flow, whose payload is a String, into the view
 * model's deleteSalaryData.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

/**
 * A FlowCollector for deleteSalary data.
 */
class DeleteSalaryCollector(private val viewModel: SalaryViewModel) : FlowCollector<State<String>> {
    override suspend fun emit(value: State<String>) {
        viewModel.deleteSalaryData.value = value
    }
}
