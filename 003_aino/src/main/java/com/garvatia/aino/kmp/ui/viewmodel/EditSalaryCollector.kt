/*
 * Copies each State emitted by an edit-salary flow into editSalaryData; it has the same IdResponse
 * payload as the add path but writes a separate field.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.State
import kotlinx.coroutines.flow.FlowCollector

/**
 * A FlowCollector for editSalary data.
 */
class EditSalaryCollector(private val viewModel: SalaryViewModel) : FlowCollector<State<IdResponse>> {
    override suspend fun emit(value: State<IdResponse>) {
        viewModel.editSalaryData.value = value
    }
}
