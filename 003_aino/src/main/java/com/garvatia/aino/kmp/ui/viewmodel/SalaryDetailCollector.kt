/*
 * Copies each State emitted by a salary-detail flow into salaryDetailData.
 * SalaryOperationDataCollector writes the same field, so the most recent write wins.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.OperationSalaryRequest
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

/**
 * A FlowCollector for salaryDetail data.
 */
class SalaryDetailCollector(private val viewModel: SalaryViewModel) : FlowCollector<State<OperationSalaryRequest>> {
    override suspend fun emit(value: State<OperationSalaryRequest>) {
        viewModel.salaryDetailData.value = value
    }
}
