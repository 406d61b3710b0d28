/*
 * Sets salaryDetailData to State.Loading for the salary operation load, the same field and value
 * that SalaryDetailLoadingLambda writes.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.OperationSalaryRequest
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

/**
 * A suspend function for loading state in salaryOperationData.
 */
class SalaryOperationDataLoadingLambda(private val viewModel: SalaryViewModel) : suspend (FlowCollector<State<OperationSalaryRequest>>) -> Unit {
    /**
     * The collector is ignored, so the Loading state bypasses the flow.
     */
    override suspend fun invoke(collector: FlowCollector<State<OperationSalaryRequest>>) {
        viewModel.salaryDetailData.value = State.Loading
    }
}
