/*
 * Builds a print request for one salary record, then runs either the Excel export flow or the
 * print flow. Each result goes to the matching view model field.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.data.model.SalaryListPrintRequest
import kotlinx.coroutines.CoroutineScope
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.SalaryFilter

/**
 * A suspend function for exportSalaryDetail operation.
 */
class ExportSalaryDetailLambda(
    private val id: Long,
    private val pageType: PageType,
    private val columns: List<PrintColumn>,
    private val excel: Boolean,
    private val viewModel: SalaryViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The filter map is empty, so the request is derived with no filter entries.
        val salaryRequest = mutableMapOf<SalaryFilter, FilterMutableItem>().getSalaryRequest()
        // The single id is wrapped in a one-element list.
        val salaryPrintRequest = SalaryListPrintRequest(
            true,
            salaryRequest,
            pageType,
            columns,
            mutableListOf(id),
        )
        // collect suspends until the chosen flow completes, so invoke returns only after the last
        // State has been written.
        if (excel) {
            viewModel.salaryRepository.salaryListExportExcel(salaryPrintRequest)
                .collect(ExportSalaryDetailExcelCollector(viewModel))
        } else {
            viewModel.salaryRepository.salaryListPrint(salaryPrintRequest)
                .collect(ExportSalaryDetailPrintCollector(viewModel))
        }
    }
}
