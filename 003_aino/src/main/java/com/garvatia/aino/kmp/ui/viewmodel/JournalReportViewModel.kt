/*
 * Builds the journal report screen's data from two filter sources: the top filter state and a
 * fixed map of per-column filter states. Both are read inside a snapshot flow, so a change to
 * either produces a new request, and the repository returns a new paging stream for it. The
 * repository reports the row count and the debtor and creditor totals through a callback, which
 * writes them into observable state. Print and Excel export build the same request from the
 * current filters and publish the repository's emitted states, starting with Loading.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.JournalReportExportExcelRequest
import com.garvatia.aino.data.model.JournalReportItemResponse
import com.garvatia.aino.data.model.JournalReportOrderColumn
import com.garvatia.aino.data.model.JournalReportPrintRequest
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.ReportRepository
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.JournalReportFilter
import io.github.kormium.decimal.Decimal
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import com.garvatia.aino.data.model.JournalReportRequest
import com.garvatia.aino.kmp.ui.component.getFilterSecondValue
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.component.getFilterValue
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.model.columns.JournalReportStatusFilter
import com.garvatia.aino.utils.toDecimal

class JournalReportViewModel(
    private val reportRepository: ReportRepository,
) : ViewModel() {

    /**
     * Top-level filters; only startDate, endDate and projectId are read from it when building a
     * request. Replacing it through updateFilters starts a new report query.
     */
    val filters: MutableState<SourceDetailFilterState> = mutableStateOf(
        SourceDetailFilterState()
    )

    /**
     * Summary totals written by the repository callback and reset to zero before each new query.
     */
    val totalCount: MutableState<Int> = mutableStateOf(0)
    val totalDebtor: MutableState<Decimal> = mutableStateOf(Decimal.ZERO)
    val totalCreditor: MutableState<Decimal> = mutableStateOf(Decimal.ZERO)

    /**
     * Starts as Empty, becomes Loading when a print request starts, then holds each state the
     * repository emits.
     */
    val printData: MutableState<State<FileResult>> = mutableStateOf<State<FileResult>>(State.Empty)

    val exportExcelData: MutableState<State<FileResult>> = mutableStateOf<State<FileResult>>(State.Empty)

    /**
     * Per-column filter state with fixed keys. OrderColumn defaults to the name DATE_ASC and
     * Status to ALL with EQUALS. Date, document number, debtor and creditor default to EQUALS, and
     * text columns default to CONTAINS. The update methods write into these existing items and
     * skip any key that is absent here.
     */
    val filterConfigs: Map<JournalReportFilter, FilterMutableItem> = mutableStateMapOf(
        JournalReportFilter.OrderColumn to FilterMutableItem(
            value = mutableStateOf("DATE_ASC")
        ),
        JournalReportFilter.Status to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
            value = mutableStateOf("ALL")
        ),
        JournalReportFilter.Date to numberFilter(),
        JournalReportFilter.DocumentNumber to numberFilter(),
        JournalReportFilter.Account to textFilter(),
        JournalReportFilter.Detail to textFilter(),
        JournalReportFilter.Description to textFilter(),
        JournalReportFilter.Debtor to numberFilter(),
        JournalReportFilter.Creditor to numberFilter(),
    )

    /**
     * The block reads filters and every value, second value and filter-type state in the map, so
     * the snapshot flow emits again when any of them changes. flatMapLatest drops the previous
     * paging stream, and cachedIn keeps the loaded pages in viewModelScope for later collectors.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val reportPaging: Flow<PagingData<JournalReportItemResponse>> = snapshotFlow {
        filterConfigs.toJournalReportRequest(filters.value)
    }.flatMapLatest {
        // Resets the totals so the previous query's numbers are not shown while the new query's
        // callback is pending.
        clearSummary()
        reportRepository.getJournalReport(it) { count, debtor, creditor ->
            totalCount.value = count
            totalDebtor.value = debtor
            totalCreditor.value = creditor
        }
    }.cachedIn(viewModelScope)

    private fun clearSummary() {
        totalCount.value = 0
        totalDebtor.value = Decimal.ZERO
        totalCreditor.value = Decimal.ZERO
    }

    fun updateFilters(
        value: SourceDetailFilterState
    ) {
        filters.value = value
    }

    fun updateOrderColumn(value: JournalReportOrderColumn) {
        // Stores the enum name as a string, and toJournalReportRequest parses it back with
        // valueOf.
        filterConfigs[JournalReportFilter.OrderColumn]?.value?.value = value.name
    }

    /**
     * Copies values into the existing state objects instead of replacing the map entries, so the
     * snapshot flow keeps observing the same states. Each write is a separate state change.
     */
    fun updateColumnFilters(values: Map<JournalReportFilter, FilterMutableItem>) {
        values.forEach { (type, value) ->
            filterConfigs[type]?.value?.value = value.value.value
            filterConfigs[type]?.secondValue?.value = value.secondValue.value
            filterConfigs[type]?.filterType?.value = value.filterType.value
        }
    }

    fun print(
        pageType: PageType,
        printColumnList: List<PrintColumn>
    ) {
        // Each call launches its own coroutine. A call made while another is still collecting
        // leaves both writing printData.
        viewModelScope.launch {
            // Filters are read once when the call is made and are not observed afterwards.
            reportRepository.journalReportPrint(
                JournalReportPrintRequest(
                    filters = filterConfigs.toJournalReportRequest(filters.value),
                    pageType = pageType,
                    printColumnList = printColumnList
                )
            ).onStart {
                printData.value = State.Loading
            }.collect {
                printData.value = it
            }
        }
    }

    fun exportExcel() {
        viewModelScope.launch {
            // Same flow as print, but the request carries only the filters and the result goes to
            // exportExcelData.
            reportRepository.journalReportExportExcel(
                JournalReportExportExcelRequest(
                    filters = filterConfigs.toJournalReportRequest(filters.value)
                )
            ).onStart {
                exportExcelData.value = State.Loading
            }.collect {
                exportExcelData.value = it
            }
        }
    }
}

/**
 * Passes the filter-type state as the first argument; number columns default to EQUALS matching.
 */
private fun numberFilter() = FilterMutableItem(mutableStateOf(FilterType.EQUALS))

private fun textFilter() = FilterMutableItem(mutableStateOf(FilterType.CONTAINS))

/**
 * Turns the state map into plain FilterItems keyed by the enum name, then fills the request column
 * by column.
 */
fun Map<JournalReportFilter, FilterMutableItem>.toJournalReportRequest(
    topFilters: SourceDetailFilterState
): JournalReportRequest {
    val filters = mapValues {
        // Reading every state here is what makes the snapshot flow react to a change in any
        // column.
        FilterItem(it.value.filterType.value, it.value.value.value, it.value.secondValue.value)
    }.mapKeys {
        it.key.name
    }.toMutableMap()

    // Reads the column's first value as Decimal, then converts it to Decimal with toDecimal; the
    // result is null when the value is null.
    fun decimal(filter: JournalReportFilter) = filters.getFilterValue<Decimal>(filter)?.toDecimal()

    fun secondDecimal(filter: JournalReportFilter) = filters.getFilterSecondValue<Decimal>(filter)?.toDecimal()

    // Unknown stored names fall back instead of failing
    val status = filters[JournalReportFilter.Status.name]?.value?.let {
        // A name that does not parse gives a null status. A name that parses contributes that
        // entry's status property.
        runCatching { JournalReportStatusFilter.valueOf(it) }.getOrNull()?.status
    }
    val orderColumn = filters[JournalReportFilter.OrderColumn.name]?.value?.let {
        // For example, the default "DATE_ASC" parses to DATE_ASC, while an unparsable or null
        // value also ends up as DATE_ASC.
        runCatching { JournalReportOrderColumn.valueOf(it) }.getOrNull()
    } ?: JournalReportOrderColumn.DATE_ASC
    // Only date, document number, debtor and creditor send a second value. Account, detail and
    // description send just a value and a match type.
    val request = JournalReportRequest(
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        orderColumn = orderColumn,
        projectId = topFilters.projectId,
        status = status,
        date = filters.getFilterValue(JournalReportFilter.Date),
        dateFilterType = filters.getFilterType(JournalReportFilter.Date),
        secondDate = filters.getFilterSecondValue(JournalReportFilter.Date),
        documentNumber = filters.getFilterValue(JournalReportFilter.DocumentNumber),
        documentNumberFilterType = filters.getFilterType(JournalReportFilter.DocumentNumber),
        secondDocumentNumber = filters.getFilterSecondValue(JournalReportFilter.DocumentNumber),
        account = filters.getFilterValue(JournalReportFilter.Account),
        accountFilterType = filters.getFilterType(JournalReportFilter.Account),
        detail = filters.getFilterValue(JournalReportFilter.Detail),
        detailFilterType = filters.getFilterType(JournalReportFilter.Detail),
        description = filters.getFilterValue(JournalReportFilter.Description),
        descriptionFilterType = filters.getFilterType(JournalReportFilter.Description),
        debtor = decimal(JournalReportFilter.Debtor),
        secondDebtor = secondDecimal(JournalReportFilter.Debtor),
        debtorFilterType = filters.getFilterType(JournalReportFilter.Debtor),
        creditor = decimal(JournalReportFilter.Creditor),
        secondCreditor = secondDecimal(JournalReportFilter.Creditor),
        creditorFilterType = filters.getFilterType(JournalReportFilter.Creditor),
    )
    return request
}
