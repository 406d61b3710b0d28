/*
 * Writes each salary operation State into salaryDetailData rather than a field of its own, so its
 * results and salary-detail results overwrite each other.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.OperationSalaryRequest
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

/**
 * A FlowCollector for salaryOperationData.
 */
class SalaryOperationDataCollector(private val viewModel: SalaryViewModel) : FlowCollector<State<OperationSalaryRequest>> {
    override suspend fun emit(value: State<OperationSalaryRequest>) {
        viewModel.salaryDetailData.value = value
    }
}
