/*
 * Sets salaryDetailData to State.Loading before salary detail arrives;
 * SalaryOperationDataLoadingLambda does the same to that field.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.OperationSalaryRequest
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

/**
 * A suspend function for loading state in salaryDetail.
 */
class SalaryDetailLoadingLambda(private val viewModel: SalaryViewModel) : suspend (FlowCollector<State<OperationSalaryRequest>>) -> Unit {
    /**
     * The collector argument is not used, and nothing is emitted through it.
     */
    override suspend fun invoke(collector: FlowCollector<State<OperationSalaryRequest>>) {
        viewModel.salaryDetailData.value = State.Loading
    }
}
