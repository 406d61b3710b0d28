/*
 * Pages the ledger transactions of one selected account, optionally narrowed to a detail, using
 * Compose state for the top filters, the selection and the per-column filters. snapshotFlow
 * rebuilds the request whenever the state it reads changes. flatMapLatest then drops the previous
 * page stream, zeroes the totals, and asks the repository for pages, whose callback refills the
 * totals. While the request has no account id, an empty page stream is shown and printing and
 * exporting do nothing. Print and export rebuild the same request from the current state and
 * publish Loading and then each result into their own state holders.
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
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.LedgerReportExportExcelRequest
import com.garvatia.aino.data.model.LedgerReportItemResponse
import com.garvatia.aino.data.model.LedgerReportOrderColumn
import com.garvatia.aino.data.model.LedgerReportPrintRequest
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.ReportRepository
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportFilter
import com.garvatia.aino.kmp.ui.utils.emptyPagingData
import io.github.kormium.decimal.Decimal
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class AccountTransactionsViewModel(
    private val reportRepository: ReportRepository,
) : ViewModel() {
    val filters = mutableStateOf(SourceDetailFilterState())
    val selection = mutableStateOf(LedgerSelectionState())
    val totalCount = mutableStateOf(0)
    val totalQuantity = mutableStateOf(Decimal.ZERO)
    val totalDebtor = mutableStateOf(Decimal.ZERO)
    val totalCreditor = mutableStateOf(Decimal.ZERO)
    val endingBalance = mutableStateOf(Decimal.ZERO)
    val endingDiagnosis = mutableStateOf("")
    val printData: MutableState<State<FileResult>> = mutableStateOf(State.Empty)
    val exportExcelData: MutableState<State<FileResult>> = mutableStateOf(State.Empty)
    /**
     * Holds the last selection passed to initialize, compared with ==, so repeated calls with
     * equal arguments leave filters the user has since changed untouched.
     */
    private var initializedSelection: LedgerSelectionState? = null

    /**
     * Each entry holds its own mutable states, so editing a value in place changes the request
     * without replacing the map entry. Defaults are order DATE_ASC, status CONFIRMED with EQUALS,
     * EQUALS for the number-style columns and CONTAINS for the text columns.
     */
    val filterConfigs: Map<LedgerReportFilter, FilterMutableItem> = mutableStateMapOf(
        LedgerReportFilter.OrderColumn to FilterMutableItem(value = mutableStateOf("DATE_ASC")),
        LedgerReportFilter.Status to FilterMutableItem(
            value = mutableStateOf("CONFIRMED"),
            filterType = mutableStateOf(FilterType.EQUALS),
        ),
        LedgerReportFilter.Date to transactionNumberFilter(),
        LedgerReportFilter.DocumentNumber to transactionNumberFilter(),
        LedgerReportFilter.Account to transactionTextFilter(),
        LedgerReportFilter.Detail to transactionTextFilter(),
        LedgerReportFilter.Description to transactionTextFilter(),
        LedgerReportFilter.Debtor to transactionNumberFilter(),
        LedgerReportFilter.Creditor to transactionNumberFilter(),
        LedgerReportFilter.Balance to transactionNumberFilter(),
        LedgerReportFilter.Diagnosis to transactionTextFilter(),
    )

    /**
     * cachedIn keeps the loaded pages in viewModelScope, so a new collector reuses them instead of
     * starting the query again.
     */
    val reportPaging: Flow<PagingData<LedgerReportItemResponse>> =
        snapshotFlow { filterConfigs.toLedgerReportRequest(filters.value, selection.value) }
            .flatMapLatest { baseRequest ->
                // Totals are reset for every new request and refilled by the repository callback.
                clearSummary()
                // Without an account the list stays empty and the totals stay at the zeros set by
                // clearSummary.
                if (baseRequest.accountId == null) {
                    flowOf(emptyPagingData())
                } else {
                    // The callback writes all six totals for the current request; clearSummary
                    // runs before it so totals from an earlier request are not carried over.
                    reportRepository.getTrialBalanceTransactions(baseRequest) { count, quantity, debtor, creditor, balance, diagnosis ->
                        totalCount.value = count
                        totalQuantity.value = quantity
                        totalDebtor.value = debtor
                        totalCreditor.value = creditor
                        endingBalance.value = balance
                        endingDiagnosis.value = diagnosis
                    }
                }
            }
            .cachedIn(viewModelScope)

    fun initialize(
        accountId: Long,
        accountName: String,
        topFilters: SourceDetailFilterState,
        detailType: DetailType? = null,
        detailId: Long? = null,
        detailName: String = "",
    ) {
        val nextSelection = LedgerSelectionState(accountId, accountName, detailType, detailId, detailName)
        // An unchanged selection returns early, so topFilters are applied only when the account or
        // detail changes.
        if (initializedSelection == nextSelection) return
        initializedSelection = nextSelection
        selection.value = nextSelection
        filters.value = topFilters
    }

    fun updateFilters(value: SourceDetailFilterState) {
        filters.value = value
    }

    fun updateOrderColumn(value: LedgerReportOrderColumn) {
        // Stores the enum's name as the order value; if the map has no OrderColumn entry, the safe
        // calls make this do nothing.
        filterConfigs[LedgerReportFilter.OrderColumn]?.value?.value = value.name
    }

    /**
     * Copies the value, second value and filter type into the existing state objects, keeping the
     * instances that the request builder reads. Keys that are absent from filterConfigs are
     * skipped.
     */
    fun updateColumnFilters(values: Map<LedgerReportFilter, FilterMutableItem>) {
        values.forEach { (key, value) ->
            filterConfigs[key]?.value?.value = value.value?.value
            filterConfigs[key]?.secondValue?.value = value.secondValue?.value
            filterConfigs[key]?.filterType?.value = value.filterType.value
        }
    }

    fun print(pageType: PageType, printColumnList: List<PrintColumn>) {
        val request = filterConfigs.toLedgerReportRequest(filters.value, selection.value)
        if (request.accountId == null) return
        // Each call starts its own collector, and earlier ones are not cancelled, so overlapping
        // calls all write to printData.
        viewModelScope.launch {
            reportRepository.trialBalanceTransactionsPrint(LedgerReportPrintRequest(request, pageType, printColumnList.toMutableList()))
                .onStart { printData.value = State.Loading }
                .collect { printData.value = it }
        }
    }

    fun exportExcel() {
        val request = filterConfigs.toLedgerReportRequest(filters.value, selection.value)
        if (request.accountId == null) return
        viewModelScope.launch {
            reportRepository.trialBalanceTransactionsExportExcel(LedgerReportExportExcelRequest(request))
                .onStart { exportExcelData.value = State.Loading }
                .collect { exportExcelData.value = it }
        }
    }

    /**
     * Resets the totals to zero and the diagnosis to an empty string before each new request.
     */
    private fun clearSummary() {
        totalCount.value = 0
        totalQuantity.value = Decimal.ZERO
        totalDebtor.value = Decimal.ZERO
        totalCreditor.value = Decimal.ZERO
        endingBalance.value = Decimal.ZERO
        endingDiagnosis.value = ""
    }
}

/**
 * Filter item with only an EQUALS match type; it is used for Date as well as the amount and number
 * columns.
 */
private fun transactionNumberFilter() = FilterMutableItem(
    filterType = mutableStateOf(FilterType.EQUALS)
)

/**
 * Filter item with only a CONTAINS match type, used for the free-text columns.
 */
private fun transactionTextFilter() = FilterMutableItem(
    filterType = mutableStateOf(FilterType.CONTAINS)
)
