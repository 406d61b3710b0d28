/*
 * Sets addSalaryData to State.Loading to mark the add-salary operation as in progress.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

/**
 * A suspend function for loading state in addSalary.
 */
class AddSalaryLoadingLambda(private val viewModel: SalaryViewModel) : suspend (FlowCollector<State<IdResponse>>) -> Unit {
    /**
     * Ignores the collector, so Loading goes straight into the view model rather than through the
     * flow.
     */
    override suspend fun invoke(collector: FlowCollector<State<IdResponse>>) {
        viewModel.addSalaryData.value = State.Loading
    }
}
