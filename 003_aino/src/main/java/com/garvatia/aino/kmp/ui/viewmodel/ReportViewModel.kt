/*
 * Keeps Compose-observable state for two reports, profit and loss and balance sheet, each with a
 * filter, a report result, a print file result and an Excel export result. Callers set a filter
 * through its update method, then call load, print or export. Each of those builds its request
 * from the current filter, launches a coroutine in viewModelScope and collects a repository flow.
 * When the flow starts, the matching state is set to Loading, and each emitted State then replaces
 * it. The two report families share only the repository.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.garvatia.aino.data.model.BalanceSheetReportExportExcelRequest
import com.garvatia.aino.data.model.BalanceSheetReportPrintRequest
import com.garvatia.aino.data.model.BalanceSheetReportRequest
import com.garvatia.aino.data.model.BalanceSheetReportResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.ProfitLossReportExportExcelRequest
import com.garvatia.aino.data.model.ProfitLossReportPrintRequest
import com.garvatia.aino.data.model.ProfitLossReportRequest
import com.garvatia.aino.data.model.ProfitLossReportResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.ReportRepository
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.onStart

class ReportViewModel(
    private val reportRepository: ReportRepository,
) : ViewModel() {
    /**
     * Stays Empty until loadProfitLossReport runs; after that it holds Loading or the latest State
     * the repository emitted.
     */
    val profitLossReportData: MutableState<State<ProfitLossReportResponse>> =
        mutableStateOf<State<ProfitLossReportResponse>>(State.Empty)
    val profitLossPrintData: MutableState<State<FileResult>> = mutableStateOf<State<FileResult>>(State.Empty)
    val profitLossExportExcelData: MutableState<State<FileResult>> = mutableStateOf<State<FileResult>>(State.Empty)
    /**
     * Nothing observes this to trigger requests, so changing filters leaves loaded data untouched
     * until a load, print or export is called again.
     */
    val profitLossFilters: MutableState<SourceDetailFilterState> = mutableStateOf(SourceDetailFilterState())

    val balanceSheetReportData: MutableState<State<BalanceSheetReportResponse>> =
        mutableStateOf<State<BalanceSheetReportResponse>>(State.Empty)
    val balanceSheetPrintData: MutableState<State<FileResult>> = mutableStateOf<State<FileResult>>(State.Empty)
    val balanceSheetExportExcelData: MutableState<State<FileResult>> = mutableStateOf<State<FileResult>>(State.Empty)
    val balanceSheetFilters: MutableState<SourceDetailFilterState> = mutableStateOf(SourceDetailFilterState())

    /**
     * Only stores the filter; no request is sent here.
     */
    fun updateProfitLossFilters(filters: SourceDetailFilterState) {
        profitLossFilters.value = filters
    }

    fun updateBalanceSheetFilters(filters: SourceDetailFilterState) {
        balanceSheetFilters.value = filters
    }

    /**
     * Each call starts a separate collection, and collections still running from earlier calls
     * keep writing to the same state, so the last emission from any of them is what remains.
     */
    fun loadProfitLossReport() {
        viewModelScope.launch {
            reportRepository.getProfitLossReport(currentProfitLossRequest())
                .onStart { profitLossReportData.value = State.Loading }
                .collect { profitLossReportData.value = it }
        }
    }

    /**
     * The print request wraps the current profit and loss request with the page type and the
     * expanded item ids, so the printed file reflects the same filters as an on-screen load.
     */
    fun profitLossPrint(pageType: PageType, expandedItemIds: List<Long>) {
        viewModelScope.launch {
            reportRepository.profitLossReportPrint(
                ProfitLossReportPrintRequest(
                    currentProfitLossRequest(),
                    pageType,
                    expandedItemIds,
                ),
            )
                .onStart { profitLossPrintData.value = State.Loading }
                .collect { profitLossPrintData.value = it }
        }
    }

    /**
     * Builds the same request as printing, but with no page type, and writes only to
     * profitLossExportExcelData.
     */
    fun profitLossExportExcel(expandedItemIds: List<Long>) {
        viewModelScope.launch {
            reportRepository.profitLossReportExportExcel(
                ProfitLossReportExportExcelRequest(
                    currentProfitLossRequest(),
                    expandedItemIds,
                ),
            )
                .onStart { profitLossExportExcelData.value = State.Loading }
                .collect { profitLossExportExcelData.value = it }
        }
    }

    /**
     * Mirrors loadProfitLossReport, but reads balanceSheetFilters and writes
     * balanceSheetReportData.
     */
    fun loadBalanceSheetReport() {
        viewModelScope.launch {
            reportRepository.getBalanceSheetReport(currentBalanceSheetRequest())
                .onStart { balanceSheetReportData.value = State.Loading }
                .collect { balanceSheetReportData.value = it }
        }
    }

    fun balanceSheetPrint(pageType: PageType, expandedItemIds: List<Long>) {
        viewModelScope.launch {
            reportRepository.balanceSheetReportPrint(
                BalanceSheetReportPrintRequest(
                    currentBalanceSheetRequest(),
                    pageType,
                    expandedItemIds,
                ),
            )
                .onStart { balanceSheetPrintData.value = State.Loading }
                .collect { balanceSheetPrintData.value = it }
        }
    }

    fun balanceSheetExportExcel(expandedItemIds: List<Long>) {
        viewModelScope.launch {
            reportRepository.balanceSheetReportExportExcel(
                BalanceSheetReportExportExcelRequest(
                    currentBalanceSheetRequest(),
                    expandedItemIds,
                ),
            )
                .onStart { balanceSheetExportExcelData.value = State.Loading }
                .collect { balanceSheetExportExcelData.value = it }
        }
    }

    /**
     * Called inside the launched coroutines, so the filter is read when each coroutine begins
     * rather than stored per screen.
     */
    private fun currentProfitLossRequest(): ProfitLossReportRequest {
        val filters = profitLossFilters.value
        return ProfitLossReportRequest(
            filters.startDate,
            filters.endDate,
            filters.projectId,
        )
    }

    /**
     * Only the start and end dates are passed; any projectId held in the balance sheet filter does
     * not reach the request.
     */
    private fun currentBalanceSheetRequest(): BalanceSheetReportRequest {
        val filters = balanceSheetFilters.value
        return BalanceSheetReportRequest(
            filters.startDate,
            filters.endDate,
        )
    }
}
