/*
 * Publishes each salary-detail state to the view model, then caches successful, non-null results
 * under the salary id given at construction.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.SalaryDetailsDataResponse
import com.garvatia.aino.data.model.State

import kotlinx.coroutines.flow.FlowCollector

internal class SalaryViewDetailCollector constructor(
    private val viewModel: SalaryViewModel,
    private val salaryId: Long
) : FlowCollector<State<SalaryDetailsDataResponse>> {

    override suspend fun emit(value: State<SalaryDetailsDataResponse>) {
        this.viewModel.salaryViewDetailData.value = value
        val state: State<SalaryDetailsDataResponse> = value
        if (state is State.Success) {
            val data = state.data
            // A success with null data leaves any earlier cached entry for this id untouched.
            if (data != null) {
                // Cache successful responses by salary id
                this.viewModel.salaryViewDetailCache[this.salaryId] = data
            }
        }
    }
}
