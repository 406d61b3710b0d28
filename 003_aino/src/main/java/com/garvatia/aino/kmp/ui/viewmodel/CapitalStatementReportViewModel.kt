/*
 * Keeps the filter state for a capital statement report and turns it into repository requests for
 * paging, printing and Excel export. Top-bar filters and per-column filter items are Compose
 * state. The paging flow reads them inside a snapshot flow, so writes to them rebuild the request
 * and restart loading. Print and export read the same state when they are called, through the
 * shared request builder. Each of those two results goes to its own State holder, which is set to
 * Loading before the repository emits.
 */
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
import com.garvatia.aino.data.model.CapitalStatementReportRequest
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.utils.toDate
import com.garvatia.aino.utils.toDecimal
import com.garvatia.aino.utils.toDecimalOrNull

class CapitalStatementReportViewModel(
    private val reportRepository: ReportRepository,
) : ViewModel() {
    val filters = mutableStateOf(SourceDetailFilterState())
    /**
     * Set back to 0 for each new request, then filled in by the repository's onSummary callback.
     */
    val totalCount = mutableStateOf(0)
    val printData = mutableStateOf<State<FileResult>>(State.Empty)
    val exportExcelData = mutableStateOf<State<FileResult>>(State.Empty)

    /**
     * The keys are fixed here. The update methods look items up with safe calls, so they write
     * into existing entries and never add keys. The order column starts as the DATE_ASC string
     * because the request builder parses it back with valueOf.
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
        // Inside this block, every state read, the top filters and each item's value, secondValue
        // and filterType, is tracked, so a change to any of them emits a new request.
        filterConfigs.toCapitalStatementReportRequest(filters.value)
    }.flatMapLatest { request ->
        totalCount.value = 0
        // flatMapLatest cancels the previous repository flow when a new request arrives. The count
        // is cleared first, so it reads 0 until onSummary reports the new total. cachedIn keeps
        // loaded pages in viewModelScope, so collecting again reuses them.
        reportRepository.getCapitalStatementReport(
            request = request,
            onSummary = { totalCount.value = it }
        )
    }.cachedIn(viewModelScope)

    /**
     * Replacing the top filters restarts paging. Print and export pick up the new value the next
     * time they run.
     */
    fun updateFilters(value: SourceDetailFilterState) {
        filters.value = value
    }

    fun updateOrderColumn(value: CapitalStatementReportOrderColumn) {
        // The constant is stored as text. It only survives the round trip through valueOf while
        // the enum's toString returns the constant name.
        filterConfigs[CapitalStatementReportFilter.OrderColumn]?.value?.value = value.toString()
    }

    /**
     * For each given key, value, secondValue and filterType are copied into the existing item.
     * Keys that filterConfigs lacks are ignored.
     */
    fun updateColumnFilters(values: Map<CapitalStatementReportFilter, FilterMutableItem>) {
        values.forEach {
            filterConfigs[it.key]?.value?.value = it.value.value!!.value
            filterConfigs[it.key]?.secondValue?.value = it.value.secondValue!!.value
            filterConfigs[it.key]?.filterType?.value = it.value.filterType!!.value
        }
    }

    fun print(
        pageType: PageType,
        printColumnList: List<PrintColumn>,
    ) {
        // Every call starts a separate collection. If two prints overlap, both write printData,
        // and the last emission wins.
        viewModelScope.launch {
            reportRepository.capitalStatementReportPrint(
                CapitalStatementReportPrintRequest(
                    filters = filterConfigs.toCapitalStatementReportRequest(filters.value),
                    pageType = pageType,
                    printColumnList = printColumnList
                )
            ).onStart {
                // Loading is set before the repository's first emission, so the UI can show
                // progress during the wait.
                printData.value = State.Loading
            }.collect {
                printData.value = it
            }
        }
    }

    /**
     * Works the same way as print, but only the filters go into the request.
     */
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

fun Map<CapitalStatementReportFilter, FilterMutableItem>.toCapitalStatementReportRequest(
    topFilters: SourceDetailFilterState
): CapitalStatementReportRequest {
    // Copies the mutable state into plain FilterItem values keyed by each filter's toString name.
    // Lookups below must use that same name.
    val fields = this.mapValues {
        FilterItem(
            it.value.filterType.value,
            it.value.value.value,
            it.value.secondValue.value
        )
    }.mapKeys { it.key.toString() }.toMutableMap()
    // A missing key gives null fields. An amount whose text makes toDecimalOrNull return null is
    // sent as null, and dates go through toDate. secondDate and secondAmount come from
    // secondValue.
    return CapitalStatementReportRequest(
        orderColumn = fields[CapitalStatementReportFilter.OrderColumn.toString()]?.value?.let {
            CapitalStatementReportOrderColumn.valueOf(
                it
            )
        } ?: CapitalStatementReportOrderColumn.DATE_ASC,
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        projectId = topFilters.projectId,

        date = fields[CapitalStatementReportFilter.Date.toString()]?.value?.toDate(),
        secondDate = fields[CapitalStatementReportFilter.Date.toString()]?.secondValue?.toDate(),
        dateFilterType = fields.getFilterType(CapitalStatementReportFilter.Date),

        person = fields[CapitalStatementReportFilter.Person.toString()]?.value,
        personFilterType = fields.getFilterType(CapitalStatementReportFilter.Person),

        description = fields[CapitalStatementReportFilter.Description.toString()]?.value,
        descriptionFilterType = fields.getFilterType(CapitalStatementReportFilter.Description),

        amount = fields[CapitalStatementReportFilter.Amount.toString()]?.value?.toDecimalOrNull()
            ?.toDecimal(),
        secondAmount = fields[CapitalStatementReportFilter.Amount.toString()]?.secondValue?.toDecimalOrNull()
            ?.toDecimal(),
        amountFilterType = fields.getFilterType(CapitalStatementReportFilter.Amount),
    )
}
