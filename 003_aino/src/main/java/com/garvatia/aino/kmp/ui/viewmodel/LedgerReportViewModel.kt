/*
 * Drives a ledger report screen by holding the top filters, the account and detail selection, and
 * the per-column filters as Compose state. Whenever these produce a different request, the paging
 * flow cancels the previous load, zeroes the summary totals, and streams a new report. If no
 * account is chosen, it emits empty paging data instead. The repository callback fills the totals
 * for the loaded report. Print and Excel export build the same request on demand and publish
 * Loading and then each result into their own state. The request builder converts the column
 * filters and routes the single detail id by detail type.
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
import com.garvatia.aino.data.model.AccountItemResponse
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
import io.github.kormium.decimal.Decimal
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transformLatest
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.data.model.LedgerReportRequest
import com.garvatia.aino.kmp.ui.component.getFilterSecondValue
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.component.getFilterValue
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.model.columns.JournalReportStatusFilter
import com.garvatia.aino.kmp.ui.utils.emptyPagingData
import com.garvatia.aino.utils.toDecimal
import kotlinx.datetime.LocalDate

/**
 * Holds all report state as Compose state objects, so the screen and the paging flow both react to
 * writes made through the methods below.
 */
class LedgerReportViewModel(
    private val reportRepository: ReportRepository,
) : ViewModel() {
    /**
     * Supplies startDate, endDate and projectId to every request built from this view model.
     */
    val filters: MutableState<SourceDetailFilterState> = mutableStateOf(SourceDetailFilterState())

    /**
     * Carries the chosen account and optional detail, and accountId gates both loading and
     * exporting.
     */
    val selection: MutableState<LedgerSelectionState> = mutableStateOf(LedgerSelectionState())

    /**
     * These summary fields are written only by the repository callback and reset together by
     * clearSummary.
     */
    val totalCount: MutableState<Int> = mutableStateOf(0)
    val totalQuantity: MutableState<Decimal> = mutableStateOf(Decimal.ZERO)
    val totalDebtor: MutableState<Decimal> = mutableStateOf(Decimal.ZERO)
    val totalCreditor: MutableState<Decimal> = mutableStateOf(Decimal.ZERO)
    val endingBalance: MutableState<Decimal> = mutableStateOf(Decimal.ZERO)
    val endingDiagnosis: MutableState<String> = mutableStateOf("")

    /**
     * Starts as Empty, becomes Loading when a print flow starts, and then holds each value that
     * flow emits.
     */
    val printData: MutableState<State<FileResult>> = mutableStateOf(State.Empty)
    val exportExcelData: MutableState<State<FileResult>> = mutableStateOf(State.Empty)

    /**
     * The entries are fixed here and never added or removed; later changes mutate the MutableState
     * fields inside each item, so only these keys can ever carry a filter value.
     */
    val filterConfigs: Map<LedgerReportFilter, FilterMutableItem> = mutableStateMapOf(
        LedgerReportFilter.OrderColumn to FilterMutableItem(
            value = mutableStateOf<String?>("DATE_ASC")
        ),
        LedgerReportFilter.Status to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
            value = mutableStateOf<String?>("ALL")
        ),
        LedgerReportFilter.Date to ledgerNumberFilter(),
        LedgerReportFilter.DocumentNumber to ledgerNumberFilter(),
        LedgerReportFilter.Account to ledgerTextFilter(),
        LedgerReportFilter.Detail to ledgerTextFilter(),
        LedgerReportFilter.Description to ledgerTextFilter(),
        LedgerReportFilter.Debtor to ledgerNumberFilter(),
        LedgerReportFilter.Creditor to ledgerNumberFilter(),
        LedgerReportFilter.Balance to ledgerNumberFilter(),
        LedgerReportFilter.Diagnosis to ledgerTextFilter(),
    )

    /**
     * snapshotFlow re-reads filterConfigs, filters and selection on every snapshot change and
     * emits only when the built request differs. cachedIn keeps the loaded pages across collectors
     * within viewModelScope.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val reportPaging: Flow<PagingData<LedgerReportItemResponse>> = snapshotFlow {
        filterConfigs.toLedgerReportRequest(filters.value, selection.value)
    }.transformLatest { request ->
        clearSummary()
        // No account means no repository call, so the totals stay at the zeros set just above.
        val flow = if (request.accountId == null) {
            flowOf(emptyPagingData())
        } else {
            // The lambda receives the six summary figures for this request and copies them into
            // the state fields in one pass.
            reportRepository.getLedgerReport(request) { count, quantity, debtor, creditor, balance, diagnosis ->
                totalCount.value = count
                totalQuantity.value = quantity
                totalDebtor.value = debtor
                totalCreditor.value = creditor
                endingBalance.value = balance
                endingDiagnosis.value = diagnosis
            }
        }
        // transformLatest cancels this emission when a newer request arrives, so only the latest
        // report keeps streaming.
        emitAll(flow)
    }.cachedIn(viewModelScope)

    private fun clearSummary() {
        totalCount.value = 0
        totalQuantity.value = Decimal.ZERO
        totalDebtor.value = Decimal.ZERO
        totalCreditor.value = Decimal.ZERO
        endingBalance.value = Decimal.ZERO
        endingDiagnosis.value = ""
    }

    fun updateFilters(value: SourceDetailFilterState) {
        filters.value = value
    }

    /**
     * Builds a fresh selection from only the account fields, so any previously chosen detail is
     * dropped with the old account.
     */
    fun selectAccount(account: AccountItemResponse) {
        selection.value = LedgerSelectionState(
            account.id,
            account.name,
            account.detailType,
        )
    }

    fun clearAccount() {
        selection.value = LedgerSelectionState()
    }

    /**
     * Keeps the account and its detailType, which decides below whether this id becomes a product,
     * contact or source id.
     */
    fun selectDetail(id: Long, name: String) {
        selection.value = selection.value.copy(detailId = id, detailName = name)
    }

    fun clearDetail() {
        selection.value = selection.value.copy(detailId = null, detailName = "")
    }

    /**
     * Stores the enum name because toLedgerReportRequest parses it back with valueOf.
     */
    fun updateOrderColumn(value: LedgerReportOrderColumn) {
        filterConfigs[LedgerReportFilter.OrderColumn]?.value?.value = value.name
    }

    /**
     * Copies values into the existing entries rather than replacing them. Keys missing from
     * filterConfigs are skipped by the safe calls.
     */
    fun updateColumnFilters(values: Map<LedgerReportFilter, FilterMutableItem>) {
        values.forEach { (key, value) ->
            filterConfigs[key]?.value?.value = value.value?.value
            filterConfigs[key]?.secondValue?.value = value.secondValue?.value
            filterConfigs[key]?.filterType?.value = value.filterType.value
        }
    }

    /**
     * Without an account it returns before launching, so printData keeps its previous state.
     */
    fun print(pageType: PageType, printColumnList: List<PrintColumn>) {
        val request = filterConfigs.toLedgerReportRequest(filters.value, selection.value)
        if (request.accountId == null) return

        viewModelScope.launch {
            reportRepository.ledgerReportPrint(
                LedgerReportPrintRequest(
                    request,
                    pageType,
                    printColumnList.toMutableList(),
                )
            )
                .onStart { printData.value = State.Loading }
                .collect { printData.value = it }
        }
    }

    /**
     * Mirrors print: the same request is wrapped for export, and nothing happens without an
     * account.
     */
    fun exportExcel() {
        val request = filterConfigs.toLedgerReportRequest(filters.value, selection.value)
        if (request.accountId == null) return

        viewModelScope.launch {
            reportRepository.ledgerReportExportExcel(LedgerReportExportExcelRequest(request))
                .onStart { exportExcelData.value = State.Loading }
                .collect { exportExcelData.value = it }
        }
    }
}

/**
 * Reads every filter item once, so the request reflects a single moment of the state.
 */
fun Map<LedgerReportFilter, FilterMutableItem>.toLedgerReportRequest(
    topFilters: SourceDetailFilterState,
    selection: LedgerSelectionState
): LedgerReportRequest {
    // Unwraps each MutableState into a plain FilterItem, so later lookups don't read live state.
    val values = mapValues {
        FilterItem(it.value.filterType.value, it.value.value.value, it.value.secondValue.value)
    }
    // Re-keys the items by filter name, because the getFilter helpers look values up by name.
    val filters = values.mapKeys { it.key.name }.toMutableMap()

    // Reads a filter value as Decimal and then applies toDecimal; a missing value gives null.
    fun decimal(filter: LedgerReportFilter): Decimal? = filters.getFilterValue<Decimal>(filter)?.toDecimal()

    fun secondDecimal(filter: LedgerReportFilter): Decimal? =
        filters.getFilterSecondValue<Decimal>(filter)?.toDecimal()

    // Unknown status names are ignored instead of failing the request
    val status = values[LedgerReportFilter.Status]?.value
        ?.let { runCatching { JournalReportStatusFilter.valueOf(it) }.getOrNull() }
        ?.status
    // Example: detail id 7 with type CASH gives sourceId 7 and null product and contact ids, while
    // a null detailId leaves all three null.
    val detailId = selection.detailId
    // The one detail id goes to one of product, contact or source, chosen by detail type: every
    // type outside the product and source groups picks a contact, as the detail picker does.
    val productId = detailId.takeIf {
        selection.detailType == DetailType.PRODUCT || selection.detailType == DetailType.SERVICE
    }
    val contactId = detailId.takeIf {
        selection.detailType !in listOf(DetailType.PRODUCT, DetailType.SERVICE, DetailType.BANK, DetailType.CASH, DetailType.WALLET)
    }
    val sourceId = detailId.takeIf {
        selection.detailType == DetailType.BANK ||
            selection.detailType == DetailType.CASH ||
            selection.detailType == DetailType.WALLET
    }
    // A missing or unparsable order name falls back to DATE_ASC. For example, DATE_DESC survives,
    // and any other parsed column is narrowed by toLedgerDateOrder.
    return LedgerReportRequest(
        orderColumn = values[LedgerReportFilter.OrderColumn]?.value
            ?.let { runCatching { LedgerReportOrderColumn.valueOf(it) }.getOrNull() }
            ?.toLedgerDateOrder()
            ?: LedgerReportOrderColumn.DATE_ASC,
        accountId = selection.accountId,
        productId = productId,
        contactId = contactId,
        sourceId = sourceId,
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        projectId = topFilters.projectId,
        status = status,
        date = filters.getFilterValue<LocalDate>(LedgerReportFilter.Date),
        secondDate = filters.getFilterSecondValue<LocalDate>(LedgerReportFilter.Date),
        dateFilterType = filters.getFilterType(LedgerReportFilter.Date),
        documentNumber = filters.getFilterValue<Long>(LedgerReportFilter.DocumentNumber),
        secondDocumentNumber = filters.getFilterSecondValue<Long>(LedgerReportFilter.DocumentNumber),
        documentNumberFilterType = filters.getFilterType(LedgerReportFilter.DocumentNumber),
        account = filters.getFilterValue<String>(LedgerReportFilter.Account),
        accountFilterType = filters.getFilterType(LedgerReportFilter.Account),
        detail = filters.getFilterValue<String>(LedgerReportFilter.Detail),
        detailFilterType = filters.getFilterType(LedgerReportFilter.Detail),
        description = filters.getFilterValue<String>(LedgerReportFilter.Description),
        descriptionFilterType = filters.getFilterType(LedgerReportFilter.Description),
        debtor = decimal(LedgerReportFilter.Debtor),
        secondDebtor = secondDecimal(LedgerReportFilter.Debtor),
        debtorFilterType = filters.getFilterType(LedgerReportFilter.Debtor),
        creditor = decimal(LedgerReportFilter.Creditor),
        secondCreditor = secondDecimal(LedgerReportFilter.Creditor),
        creditorFilterType = filters.getFilterType(LedgerReportFilter.Creditor),
        balance = decimal(LedgerReportFilter.Balance),
        secondBalance = secondDecimal(LedgerReportFilter.Balance),
        balanceFilterType = filters.getFilterType(LedgerReportFilter.Balance),
        diagnosis = filters.getFilterValue<String>(LedgerReportFilter.Diagnosis),
        diagnosisFilterType = filters.getFilterType(LedgerReportFilter.Diagnosis),
    )
}

// Only date ordering is supported; any other column falls back to ascending date
fun LedgerReportOrderColumn.toLedgerDateOrder(): LedgerReportOrderColumn = when (this) {
    LedgerReportOrderColumn.DATE_DESC -> LedgerReportOrderColumn.DATE_DESC
    else -> LedgerReportOrderColumn.DATE_ASC
}

/**
 * Number-style filters, including Date and DocumentNumber, start with EQUALS and are then read
 * with an optional second value for range-type filters.
 */
private fun ledgerNumberFilter(): FilterMutableItem =
    FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS))

/**
 * Text filters start with CONTAINS, so typing part of an account, detail, description or diagnosis
 * matches.
 */
private fun ledgerTextFilter(): FilterMutableItem =
    FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS))
