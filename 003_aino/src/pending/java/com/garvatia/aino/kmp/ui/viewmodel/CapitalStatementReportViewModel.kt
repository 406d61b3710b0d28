package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.garvatia.aino.data.model.CapitalStatementReportExportExcelRequest
import com.garvatia.aino.data.model.CapitalStatementReportItemResponse
import com.garvatia.aino.data.model.CapitalStatementReportOrderColumn
import com.garvatia.aino.data.model.CapitalStatementReportPrintRequest
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.ReportRepository
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.CapitalStatementReportFilter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class CapitalStatementReportViewModel(
    private val reportRepository: ReportRepository,
) : ViewModel() {
    val filters = mutableStateOf(SourceDetailFilterState())
    val totalCount = mutableStateOf(0)
    val printData = mutableStateOf<State<FileResult>>(State.Empty)
    val exportExcelData = mutableStateOf<State<FileResult>>(State.Empty)

    /**
     * Ordering is kept as a string, starting from DATE_ASC, and Date, Person, Description and
     * Amount start with their own default match type.
     */
    val filterConfigs: Map<CapitalStatementReportFilter, FilterMutableItem> = mutableStateMapOf(
        CapitalStatementReportFilter.OrderColumn to FilterMutableItem(
            value = mutableStateOf(CapitalStatementReportOrderColumn.DATE_ASC.toString()),
        ),
        CapitalStatementReportFilter.Date to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
        ),
        CapitalStatementReportFilter.Person to FilterMutableItem(
            filterType = mutableStateOf(FilterType.CONTAINS),
        ),
        CapitalStatementReportFilter.Description to FilterMutableItem(
            filterType = mutableStateOf(FilterType.CONTAINS),
        ),
        CapitalStatementReportFilter.Amount to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
        ),
    )

    // Reloads the paged report whenever the filters change, resetting the total count first
    val reportPaging: Flow<PagingData<CapitalStatementReportItemResponse>> = snapshotFlow {
        // Every snapshot state read while building the request is tracked, so changing filters or
        // any filter item's value, second value or type emits a new request.
        filterConfigs.toCapitalStatementReportRequest(filters.value)
    }.flatMapLatest { request ->
        totalCount.value = 0
        reportRepository.getCapitalStatementReport(
            request = request,
            onCountUpdate = { totalCount.value = it }
        )
    }.cachedIn(viewModelScope)

    fun updateFilters(value: SourceDetailFilterState) {
        filters.value = value
    }

    fun updateOrderColumn(value: CapitalStatementReportOrderColumn) {
        filterConfigs[CapitalStatementReportFilter.OrderColumn]?.value?.value = value.toString()
    }

    fun updateColumnFilters(values: Map<CapitalStatementReportFilter, FilterMutableItem>) {
        values.forEach {
            // Each incoming item must have non-null value, secondValue and filterType holders, or
            // the !! throws. Keys absent from filterConfigs change nothing.
            filterConfigs[it.key]?.value?.value = it.value.value!!.value
            filterConfigs[it.key]?.secondValue?.value = it.value.secondValue!!.value
            filterConfigs[it.key]?.filterType?.value = it.value.filterType!!.value
        }
    }

    fun print(
        pageType: PageType,
        printColumnList: List<PrintColumn>,
    ) {
        viewModelScope.launch {
            reportRepository.capitalStatementReportPrint(
                CapitalStatementReportPrintRequest(
                    request = filterConfigs.toCapitalStatementReportRequest(filters.value),
                    pageType = pageType,
                    printColumnList = printColumnList
                )
            ).onStart {
                // Shows Loading before the first result, replacing the outcome of any earlier
                // print.
                printData.value = State.Loading
            }.collect {
                printData.value = it
            }
        }
    }

    fun exportExcel() {
        viewModelScope.launch {
            reportRepository.capitalStatementReportExportExcel(
                CapitalStatementReportExportExcelRequest(
                    filterConfigs.toCapitalStatementReportRequest(filters.value)
                )
            ).onStart {
                exportExcelData.value = State.Loading
            }.collect {
                exportExcelData.value = it
            }
        }
    }
}
