/*
 * Supplies paged salary items for a list request by pulling the repository's paging flow into a
 * given collector.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.paging.PagingData

import com.garvatia.aino.data.model.SalaryItemResponse
import com.garvatia.aino.data.model.SalaryListRequest

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class SalaryListTransform(
    private val viewModel: SalaryViewModel
) {
    suspend fun transform(
        collector: FlowCollector<PagingData<SalaryItemResponse>>,
        parameters: SalaryListRequest
    ) {
        // emitAll suspends until the repository flow completes or the collecting coroutine is
        // cancelled.
        collector.emitAll(viewModel.salaryRepository.getSalaryData(parameters))
    }
}
