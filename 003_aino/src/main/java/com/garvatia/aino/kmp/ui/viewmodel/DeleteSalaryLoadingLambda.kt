/*
 * Sets deleteSalaryData to State.Loading to mark the delete operation as in progress.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

/**
 * A suspend function for loading state in deleteSalary.
 */
class DeleteSalaryLoadingLambda(private val viewModel: SalaryViewModel) : suspend (FlowCollector<State<String>>) -> Unit {
    /**
     * The collector goes unused, and nothing is emitted downstream.
     */
    override suspend fun invoke(collector: FlowCollector<State<String>>) {
        viewModel.deleteSalaryData.value = State.Loading
    }
}
