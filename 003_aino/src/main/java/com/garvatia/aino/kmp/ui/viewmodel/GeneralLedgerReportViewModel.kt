/*
 * Drives a general ledger report screen by holding top filters, per-column filters, account search
 * text and the selected account ids as Compose state, and turning them into two paged flows. Each
 * flow starts from snapshotFlow, so it re-runs its request builder whenever state read inside it
 * changes, and flatMapLatest then drops the older paging stream. When the account list loads, it
 * reports the ids it found; these prune the selection, and that in turn reloads the report flow.
 * Print and Excel export build the same report request on demand and publish loading and result
 * states. Top-level extensions turn the filter map into request objects, parsing each text value
 * by its target type.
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
import com.garvatia.aino.data.model.GeneralLedgerAccountItemResponse
import com.garvatia.aino.data.model.GeneralLedgerReportExportExcelRequest
import com.garvatia.aino.data.model.GeneralLedgerReportPrintRequest
import com.garvatia.aino.data.model.LedgerReportItemResponse
import com.garvatia.aino.data.model.LedgerReportOrderColumn
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.ReportRepository
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportFilter
import io.github.kormium.decimal.Decimal
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import com.garvatia.aino.data.model.GeneralLedgerAccountListRequest
import com.garvatia.aino.data.model.GeneralLedgerReportRequest
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.model.columns.JournalReportStatusFilter
import com.garvatia.aino.utils.toDate
import com.garvatia.aino.utils.toDecimal
import com.garvatia.aino.utils.toDecimalOrNull
import kotlinx.datetime.LocalDate

/**
 * Screen state lives in Compose MutableState holders so that snapshotFlow observes writes made by
 * the public update methods.
 */
class GeneralLedgerReportViewModel(
    private val reportRepository: ReportRepository,
) : ViewModel() {
    val filters: MutableState<SourceDetailFilterState> = mutableStateOf(SourceDetailFilterState())
    /**
     * Only these ids are sent in report, print and export requests; an empty set means no report
     * data and no print or export call.
     */
    val selectedAccountIds = mutableStateOf<Set<Long>>(emptySet())
    /**
     * Written only by the account list callback with the ids the repository reports for the
     * current account query.
     */
    val availableAccountIds = mutableStateOf<Set<Long>>(emptySet())
    val accountSearchText = mutableStateOf("")
    /**
     * Summary values are written by the report callback and zeroed by clearSummary before each new
     * report request.
     */
    val totalCount = mutableStateOf(0)
    val totalDebtor = mutableStateOf(Decimal.ZERO)
    val totalCreditor = mutableStateOf(Decimal.ZERO)
    val endingBalance = mutableStateOf(Decimal.ZERO)
    val endingDiagnosis = mutableStateOf("")
    /**
     * Stays State.Empty until print is first called, then goes to Loading and then to each state
     * the repository emits.
     */
    val printData = mutableStateOf<State<FileResult>>(State.Empty)
    val exportExcelData = mutableStateOf<State<FileResult>>(State.Empty)

    /**
     * Every value is stored as text and parsed when a request is built. Order defaults to
     * "DATE_ASC" and status to "ALL". Number-style columns default to EQUALS and text columns to
     * CONTAINS.
     */
    val filterConfigs: Map<LedgerReportFilter, FilterMutableItem> = mutableStateMapOf<LedgerReportFilter, FilterMutableItem>().apply {
        this[LedgerReportFilter.OrderColumn] = FilterMutableItem(value = mutableStateOf("DATE_ASC"))
        this[LedgerReportFilter.Status] = FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS), value = mutableStateOf("ALL"))
        this[LedgerReportFilter.Date] = generalLedgerNumberFilter()
        this[LedgerReportFilter.DocumentNumber] = generalLedgerNumberFilter()
        this[LedgerReportFilter.Account] = generalLedgerTextFilter()
        this[LedgerReportFilter.Detail] = generalLedgerTextFilter()
        this[LedgerReportFilter.Description] = generalLedgerTextFilter()
        this[LedgerReportFilter.Debtor] = generalLedgerNumberFilter()
        this[LedgerReportFilter.Creditor] = generalLedgerNumberFilter()
        this[LedgerReportFilter.Balance] = generalLedgerNumberFilter()
        this[LedgerReportFilter.Diagnosis] = generalLedgerTextFilter()
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    val accountDataPaging: Flow<PagingData<GeneralLedgerAccountItemResponse>> = snapshotFlow {
        filterConfigs.toGeneralLedgerAccountListRequest(
            topFilters = filters.value,
            searchText = accountSearchText.value,
        )
    }.flatMapLatest { request ->
        reportRepository.getGeneralLedgerAccounts(request = request) { ids ->
            availableAccountIds.value = ids
            // Selected ids not in the new list are dropped, e.g. selected {1, 2, 5} with ids {1,
            // 5, 7} gives {1, 5}. This write also re-triggers reportPaging.
            selectedAccountIds.value = selectedAccountIds.value.intersect(ids)
        }
    }.cachedIn(viewModelScope)

    @OptIn(ExperimentalCoroutinesApi::class)
    val reportPaging: Flow<PagingData<LedgerReportItemResponse>> = snapshotFlow {
        // Building the request reads every filterConfigs entry, so any column filter change, as
        // well as changes to top filters or the selection, starts a new report load.
        filterConfigs.toGeneralLedgerReportRequest(
            topFilters = filters.value,
            selectedAccountIds = selectedAccountIds.value,
        )
    }.flatMapLatest { request ->
        clearSummary()
        // With no accounts selected, the flow emits an empty page without calling the repository,
        // and the summary stays at the zeros just set.
        if (request.accountIds.isEmpty()) {
            flowOf(PagingData.empty())
        } else {
            // The callback hands back totals in the order count, debtor, creditor, balance,
            // diagnosis, and each is copied into its state.
            reportRepository.getGeneralLedgerReport(request = request) { count, debtor, creditor, balance, diagnosis ->
                totalCount.value = count
                totalDebtor.value = debtor
                totalCreditor.value = creditor
                endingBalance.value = balance
                endingDiagnosis.value = diagnosis
            }
        }
    }.cachedIn(viewModelScope)

    /**
     * Both paged flows read filters, so replacing them reloads the accounts and the report.
     */
    fun updateFilters(value: SourceDetailFilterState) {
        filters.value = value
    }

    fun updateAccountSearch(value: String) {
        accountSearchText.value = value
    }

    /**
     * add returns false when the id is already present, so the call removes it instead: {3}
     * toggling 3 gives {}, and toggling 4 gives {3, 4}. A new set is assigned so state observers
     * see a changed value.
     */
    fun toggleAccount(accountId: Long) {
        val nextIds = selectedAccountIds.value.toMutableSet()
        if (!nextIds.add(accountId)) {
            nextIds.remove(accountId)
        }
        selectedAccountIds.value = nextIds
    }

    /**
     * Replaces the selection rather than merging with it. Ids are only pruned against available
     * ones when the account list next reports its ids.
     */
    fun selectAllAccounts(accountIds: Collection<Long>) {
        selectedAccountIds.value = accountIds.toSet()
    }

    fun clearAccountSelection() {
        selectedAccountIds.value = emptySet()
    }

    /**
     * The order is stored as its normalized name, so any column other than DATE_DESC is saved as
     * DATE_ASC.
     */
    fun updateOrderColumn(value: LedgerReportOrderColumn) {
        filterConfigs[LedgerReportFilter.OrderColumn]?.value?.value = value.toGeneralLedgerDateOrder().name
    }

    /**
     * Values are copied into the existing state holders rather than replacing entries, so keys
     * absent from filterConfigs are skipped and observers keep the same holders.
     */
    fun updateColumnFilters(values: Map<LedgerReportFilter, FilterMutableItem>) {
        values.forEach { (key, value) ->
            filterConfigs[key]?.value?.value = value.value.value
            filterConfigs[key]?.secondValue?.value = value.secondValue.value
            filterConfigs[key]?.filterType?.value = value.filterType.value
        }
    }

    /**
     * Builds the request from the state at call time and silently does nothing when no account is
     * selected. onStart sets Loading before the first emitted state, and each emission replaces
     * printData.
     */
    fun print(pageType: PageType, printColumnList: List<PrintColumn>) {
        val request = filterConfigs.toGeneralLedgerReportRequest(
            topFilters = filters.value,
            selectedAccountIds = selectedAccountIds.value,
        )
        if (request.accountIds.isEmpty()) return
        viewModelScope.launch {
            reportRepository.generalLedgerReportPrint(
                GeneralLedgerReportPrintRequest(
                    filters = request,
                    pageType = pageType,
                    printColumnList = printColumnList,
                )
            )
                .onStart { printData.value = State.Loading }
                .collect {
                    printData.value = it
                }
        }
    }

    /**
     * Follows the same pattern as print, without page type or column settings, and publishes into
     * exportExcelData.
     */
    fun exportExcel() {
        val request = filterConfigs.toGeneralLedgerReportRequest(
            topFilters = filters.value,
            selectedAccountIds = selectedAccountIds.value,
        )
        if (request.accountIds.isEmpty()) return
        viewModelScope.launch {
            reportRepository.generalLedgerReportExportExcel(
                GeneralLedgerReportExportExcelRequest(
                    filters = request,
                )
            )
                .onStart { exportExcelData.value = State.Loading }
                .collect {
                    exportExcelData.value = it
                }
        }
    }

    /**
     * Resets every summary field to its initial value so totals from an earlier request are not
     * shown with new results.
     */
    private fun clearSummary() {
        totalCount.value = 0
        totalDebtor.value = Decimal.ZERO
        totalCreditor.value = Decimal.ZERO
        endingBalance.value = Decimal.ZERO
        endingDiagnosis.value = ""
    }
}

/**
 * Used for date, document number and amount columns, defaulting their filter type to EQUALS.
 */
private fun generalLedgerNumberFilter() = FilterMutableItem(mutableStateOf(FilterType.EQUALS))

/**
 * Used for account, detail, description and diagnosis columns, defaulting their filter type to
 * CONTAINS.
 */
private fun generalLedgerTextFilter() = FilterMutableItem(mutableStateOf(FilterType.CONTAINS))

/**
 * Only the Status column filter is used here. The search text is trimmed, and blank text becomes
 * null, e.g. "  cash " gives "cash" and "   " gives null.
 */
fun Map<LedgerReportFilter, FilterMutableItem>.toGeneralLedgerAccountListRequest(
    topFilters: SourceDetailFilterState,
    searchText: String = "",
): GeneralLedgerAccountListRequest {
    // Status text is matched against JournalReportStatusFilter names; an unknown name is caught by
    // runCatching and gives a null status.
    val status = this[LedgerReportFilter.Status]?.value?.value
        ?.let { runCatching { JournalReportStatusFilter.valueOf(it) }.getOrNull()?.status }

    return GeneralLedgerAccountListRequest(
        name = searchText.trim().takeIf { it.isNotBlank() },
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        projectId = topFilters.projectId,
        status = status,
    )
}

fun Map<LedgerReportFilter, FilterMutableItem>.toGeneralLedgerReportRequest(
    topFilters: SourceDetailFilterState,
    selectedAccountIds: Set<Long>,
): GeneralLedgerReportRequest {
    // Snapshots each filter's current type, value and second value into plain FilterItem objects.
    val filterMap = mapValues { (_, filter) ->
        FilterItem(
            filter.filterType.value,
            filter.value.value,
            filter.secondValue.value,
        )
    }
    // Re-keyed by enum name, because getFilterType and the filterValue helpers look entries up by
    // string. filterValue uses filter.toString(), which must match these name keys.
    val genericFilters = filterMap.mapKeys { it.key.name }.toMutableMap()

    val status = filterMap[LedgerReportFilter.Status]?.value
        ?.let { runCatching { JournalReportStatusFilter.valueOf(it) }.getOrNull()?.status }
    // A missing or unknown order name falls back to DATE_ASC, and a valid one is normalized to the
    // supported date orders.
    val orderColumn = filterMap[LedgerReportFilter.OrderColumn]?.value
        ?.let { runCatching { LedgerReportOrderColumn.valueOf(it) }.getOrNull() }
        ?.toGeneralLedgerDateOrder()
        ?: LedgerReportOrderColumn.DATE_ASC

    // Account ids are sorted, so the same selection always gives the same list order in the
    // request.
    return GeneralLedgerReportRequest(
        accountIds = selectedAccountIds.sorted(),
        orderColumn = orderColumn,
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        projectId = topFilters.projectId,
        status = status,
        date = genericFilters.filterValue<LocalDate>(LedgerReportFilter.Date),
        secondDate = genericFilters.filterSecondValue<LocalDate>(LedgerReportFilter.Date),
        dateFilterType = genericFilters.getFilterType(LedgerReportFilter.Date),
        documentNumber = genericFilters.filterValue<Long>(LedgerReportFilter.DocumentNumber),
        secondDocumentNumber = genericFilters.filterSecondValue<Long>(LedgerReportFilter.DocumentNumber),
        documentNumberFilterType = genericFilters.getFilterType(LedgerReportFilter.DocumentNumber),
        account = genericFilters.filterValue<String>(LedgerReportFilter.Account),
        accountFilterType = genericFilters.getFilterType(LedgerReportFilter.Account),
        description = genericFilters.filterValue<String>(LedgerReportFilter.Description),
        descriptionFilterType = genericFilters.getFilterType(LedgerReportFilter.Description),
        debtor = genericFilters.filterDecimal(LedgerReportFilter.Debtor),
        secondDebtor = genericFilters.filterSecondDecimal(LedgerReportFilter.Debtor),
        debtorFilterType = genericFilters.getFilterType(LedgerReportFilter.Debtor),
        creditor = genericFilters.filterDecimal(LedgerReportFilter.Creditor),
        secondCreditor = genericFilters.filterSecondDecimal(LedgerReportFilter.Creditor),
        creditorFilterType = genericFilters.getFilterType(LedgerReportFilter.Creditor),
        balance = genericFilters.filterDecimal(LedgerReportFilter.Balance),
        secondBalance = genericFilters.filterSecondDecimal(LedgerReportFilter.Balance),
        balanceFilterType = genericFilters.getFilterType(LedgerReportFilter.Balance),
        diagnosis = genericFilters.filterValue<String>(LedgerReportFilter.Diagnosis),
        diagnosisFilterType = genericFilters.getFilterType(LedgerReportFilter.Diagnosis),
    )
}

// Only date ordering is supported here; anything other than DATE_DESC falls back to ascending.
fun LedgerReportOrderColumn.toGeneralLedgerDateOrder(): LedgerReportOrderColumn =
    if (this == LedgerReportOrderColumn.DATE_DESC) {
        LedgerReportOrderColumn.DATE_DESC
    } else {
        LedgerReportOrderColumn.DATE_ASC
    }

/**
 * Parses through the Decimal branch of parseFilterValue, so text that is not a number gives null.
 */
private fun Map<String, FilterItem>.filterDecimal(filter: LedgerReportFilter): Decimal? =
    filterValue<Decimal>(filter)?.toDecimal()

private fun Map<String, FilterItem>.filterSecondDecimal(filter: LedgerReportFilter): Decimal? =
    filterSecondValue<Decimal>(filter)?.toDecimal()

/**
 * Returns null when the key is absent or its value is null, before any parsing.
 */
private inline fun <reified T : Any> Map<String, FilterItem>.filterValue(filter: LedgerReportFilter): T? =
    this[filter.toString()]?.value.parseFilterValue<T>()

private inline fun <reified T : Any> Map<String, FilterItem>.filterSecondValue(filter: LedgerReportFilter): T? =
    this[filter.toString()]?.secondValue.parseFilterValue<T>()

/**
 * Picks a parser from the reified type and returns null for any other type. The unchecked casts
 * hold because each branch yields the type it is matched on, e.g. "42" as Long gives 42 and "4a"
 * gives null.
 */
private inline fun <reified T : Any> String?.parseFilterValue(): T? {
    val value = this ?: return null

    return when (T::class) {
        Long::class -> value.toLongOrNull() as T?
        Decimal::class -> value.toDecimalOrNull() as T?
        String::class -> value as T?
        kotlinx.datetime.LocalDate::class -> value.toDate() as T?
        else -> null
    }
}
