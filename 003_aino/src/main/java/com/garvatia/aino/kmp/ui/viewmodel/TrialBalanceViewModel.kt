/*
 * Holds the trial balance report screen's state: the date and project filters, the column count,
 * display and level selection, the per-column filters and which account rows are expanded or
 * collapsed. On construction it restores this state from a preferences string, and it writes the
 * state back whenever it changes. Any change to the state that currentRequest reads re-runs the
 * paged report query through snapshotFlow and flatMapLatest. Print and Excel export build the same
 * request and report their progress into their own State holders. Top-level helpers convert
 * between the persisted TrialBalancePageState and the live state, and turn the filter map into a
 * TrialBalanceRequest.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.TrialBalanceDisplay
import com.garvatia.aino.data.model.TrialBalanceExportExcelRequest
import com.garvatia.aino.data.model.TrialBalanceItemResponse
import com.garvatia.aino.data.model.TrialBalanceLevelMode
import com.garvatia.aino.data.model.TrialBalanceOrderColumn
import com.garvatia.aino.data.model.TrialBalancePrintRequest
import com.garvatia.aino.data.model.TrialBalanceRequest
import com.garvatia.aino.data.model.TrialBalanceTotalsResponse
import com.garvatia.aino.kmp.data.repository.ReportRepository
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.TrialBalanceFilter
import com.garvatia.aino.platform.PreferencesHelper
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import androidx.compose.runtime.mutableStateMapOf
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.TrialBalanceAmountColumn
import com.garvatia.aino.data.model.TrialBalanceAmountFilter
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.utils.localJson
import com.garvatia.aino.utils.toDecimal
import com.garvatia.aino.utils.toDecimalOrNull

/**
 * Properties initialize in declaration order, so restoredPageState must stay first and
 * filterConfigs must precede reportPaging and the init block, which both read it.
 */
class TrialBalanceViewModel(
    private val reportRepository: ReportRepository,
    private val preferencesHelper: PreferencesHelper,
    private val pageStatePreferenceKey: String,
) : ViewModel() {
    /**
     * Read synchronously during construction. A blank or unparseable string gives null, and then
     * every field below falls back to its default.
     */
    private val restoredPageState = preferencesHelper.getBlockingString(
        pageStatePreferenceKey,
    ).toTrialBalancePageStateOrNull()

    /**
     * Once true, initializeDateRange does nothing, so restored or user-chosen dates are not
     * replaced by the screen's defaults.
     */
    private val dateRangeInitialized: MutableState<Boolean> =
        mutableStateOf(restoredPageState?.dateRangeInitialized == true)

    val filters: MutableState<SourceDetailFilterState> =
        mutableStateOf(restoredPageState?.toTopFilters() ?: SourceDetailFilterState())

    val selection: MutableState<TrialBalanceSelectionState> =
        mutableStateOf(restoredPageState?.toSelection() ?: TrialBalanceSelectionState())

    val expandedAccountIds: MutableState<Set<Long>> =
        mutableStateOf(restoredPageState?.expandedAccountIds.orEmpty())

    val collapsedAccountIds: MutableState<Set<Long>> =
        mutableStateOf(restoredPageState?.collapsedAccountIds.orEmpty())

    /**
     * Not persisted; reset and refilled by the repository callback on every new query.
     */
    val totalCount: MutableState<Int> = mutableStateOf(0)

    val totals: MutableState<TrialBalanceTotalsResponse> = mutableStateOf(TrialBalanceTotalsResponse())

    val printData: MutableState<State<FileResult>> = mutableStateOf(State.Empty)

    val exportExcelData: MutableState<State<FileResult>> = mutableStateOf(State.Empty)

    /**
     * Entries are snapshot state objects mutated in place, so currentRequest reading them inside
     * snapshotFlow makes edits trigger a new query.
     */
    val filterConfigs: Map<TrialBalanceFilter, FilterMutableItem> =
        trialBalanceFilterConfigs(restoredPageState?.filterValues.orEmpty())

    @OptIn(ExperimentalCoroutinesApi::class)
    val reportPaging: Flow<PagingData<TrialBalanceItemResponse>> = snapshotFlow {
        currentRequest()
    }.flatMapLatest { request ->
        totals.value = TrialBalanceTotalsResponse()
        totalCount.value = 0
        // The callback fills count and totals for this request; a null summary becomes empty
        // totals rather than keeping old values.
        reportRepository.getTrialBalanceReport(request) { count, summary ->
            totalCount.value = count
            totals.value = summary ?: TrialBalanceTotalsResponse()
        }
    }.cachedIn(viewModelScope)

    init {
        // Persist the page state whenever it changes so it can be restored later.
        viewModelScope.launch {
            // The first collection writes the restored or default state immediately; after that,
            // only consecutive states that differ are saved.
            snapshotFlow { currentPageState() }
                .distinctUntilChanged()
                .collect {
                    preferencesHelper.setString(pageStatePreferenceKey, it.toPersistableString())
                }
        }
    }

    /**
     * Only the first call applies, e.g. default period dates supplied by the screen; later calls
     * and restored states win.
     */
    fun initializeDateRange(startDate: LocalDate?, endDate: LocalDate?) {
        if (dateRangeInitialized.value) return

        filters.value = filters.value.copy(startDate = startDate, endDate = endDate)
        dateRangeInitialized.value = true
    }

    /**
     * Marking the range initialized here stops a later initializeDateRange call from overwriting
     * the user's choice.
     */
    fun updateFilters(value: SourceDetailFilterState) {
        filters.value = value
        dateRangeInitialized.value = true
    }

    /**
     * After shrinking the column count, the current order column may refer to a hidden column, in
     * which case ordering resets to ACCOUNT_ASC.
     */
    fun updateColumnCount(value: Int) {
        selection.value = selection.value.copy(columnCount = value)
        val currentOrderColumn = filterConfigs[TrialBalanceFilter.OrderColumn]
            ?.value?.value
            ?.let { name -> runCatching { TrialBalanceOrderColumn.valueOf(name) }.getOrNull() }
        // Opening columns need 8 columns, prior columns 6 and balance columns 4;
        // otherwise fall back to ordering by account.
        val isOrderColumnSupported = when {
            // A missing or unrecognized order name counts as unsupported and is reset.
            currentOrderColumn == null -> false
            // With 8 columns every order column is shown.
            value == 8 -> true
            // Example: count 6 with OPENING_DEBIT reaches this branch and resets; count 4 with
            // PRIOR_CREDIT fails at the PRIOR_ check below.
            currentOrderColumn.name.startsWith("OPENING_") -> false
            value >= 6 -> true
            currentOrderColumn.name.startsWith("PRIOR_") -> false
            value >= 4 -> true
            // Count 2 shows only turnover columns, so balance ordering resets, while TURNOVER_
            // names fall through to true.
            currentOrderColumn.name.startsWith("BALANCE_") -> false
            else -> true
        }
        if (!isOrderColumnSupported) {
            updateOrderColumn(TrialBalanceOrderColumn.ACCOUNT_ASC)
        }
    }

    fun updateDisplay(value: TrialBalanceDisplay) {
        selection.value = selection.value.copy(display = value)
    }

    /**
     * ALL always clears the level; other modes keep the given level, which may be null.
     */
    fun updateLevel(mode: TrialBalanceLevelMode, level: Int?) {
        val nextSelection = selection.value.copy(
            levelMode = mode,
            level = when (mode) {
                TrialBalanceLevelMode.ALL -> null
                else -> level
            },
        )
        // The expansion sets are cleared only on a real change, because a new level or mode
        // changes which rows exist.
        if (nextSelection != selection.value) {
            selection.value = nextSelection
            expandedAccountIds.value = emptySet()
            collapsedAccountIds.value = emptySet()
        }
    }

    fun updateOrderColumn(value: TrialBalanceOrderColumn) {
        // Writing into the existing state holder is what makes reportPaging refetch with the new
        // order.
        filterConfigs[TrialBalanceFilter.OrderColumn]?.value?.value = value.name
    }

    /**
     * Copies the three fields into the existing holders instead of replacing entries, so readers
     * of filterConfigs keep observing the same objects; keys absent from filterConfigs are
     * ignored.
     */
    fun updateColumnFilters(values: Map<TrialBalanceFilter, FilterMutableItem>) {
        values.forEach { (field, value) ->
            filterConfigs[field]?.value?.value = value.value.value
            filterConfigs[field]?.secondValue?.value = value.secondValue.value
            filterConfigs[field]?.filterType?.value = value.filterType.value
        }
    }

    /**
     * Removing from one set while adding to the other keeps each account in at most one of them.
     */
    fun expandAccount(accountId: Long) {
        collapsedAccountIds.value = collapsedAccountIds.value - accountId
        expandedAccountIds.value = expandedAccountIds.value + accountId
    }

    /**
     * The bulk counterpart of expandAccount, with the same rule of keeping the two sets disjoint.
     */
    fun collapseAccounts(accountIds: Set<Long>) {
        collapsedAccountIds.value = collapsedAccountIds.value + accountIds
        expandedAccountIds.value = expandedAccountIds.value - accountIds
    }

    /**
     * The expandedAccountIds parameter shadows the property, so the caller decides which rows
     * print expanded.
     */
    fun print(
        pageType: PageType,
        printColumnList: List<PrintColumn>,
        expandedAccountIds: Set<Long>,
    ) {
        // Each call starts its own collection; onStart publishes Loading before the repository's
        // first emission.
        viewModelScope.launch {
            reportRepository.trialBalanceReportPrint(
                TrialBalancePrintRequest(
                    filters = currentRequest(),
                    pageType = pageType,
                    printColumnList = printColumnList,
                    expandedAccountIds = expandedAccountIds.toList(),
                )
            ).onStart {
                printData.value = State.Loading
            }.collect {
                printData.value = it
            }
        }
    }

    /**
     * Works like print, but the result goes to exportExcelData.
     */
    fun exportExcel(expandedAccountIds: Set<Long>) {
        viewModelScope.launch {
            reportRepository.trialBalanceReportExportExcel(
                TrialBalanceExportExcelRequest(
                    filters = currentRequest(),
                    expandedAccountIds = expandedAccountIds.toList(),
                )
            ).onStart {
                exportExcelData.value = State.Loading
            }.collect {
                exportExcelData.value = it
            }
        }
    }

    /**
     * Reads snapshot state, so calling it inside snapshotFlow registers every filter and selection
     * value as a dependency.
     */
    private fun currentRequest(): TrialBalanceRequest {
        return filterConfigs.toTrialBalanceRequest(filters.value, selection.value)
    }

    /**
     * Dates are stored as ISO strings and enums by name so that toTopFilters and toSelection can
     * parse them back.
     */
    private fun currentPageState(): TrialBalancePageState = TrialBalancePageState(
        dateRangeInitialized = dateRangeInitialized.value,
        startDate = filters.value.startDate?.toString(),
        endDate = filters.value.endDate?.toString(),
        projectId = filters.value.projectId,
        projectName = filters.value.projectName,
        columnCount = selection.value.columnCount,
        display = selection.value.display.name,
        levelMode = selection.value.levelMode.name,
        level = selection.value.level,
        filterValues = filterConfigs.mapKeys { it.key.name }
            .mapValues { (_, value) ->
                TrialBalanceSavedFilter(
                    filterType = value.filterType.value.name,
                    value = value.value.value,
                    secondValue = value.secondValue.value,
                )
            },
        expandedAccountIds = expandedAccountIds.value,
        collapsedAccountIds = collapsedAccountIds.value,
    )
}

fun TrialBalancePageState.toPersistableString(): String {
    return localJson.encodeToString(TrialBalancePageState.serializer(), this)
}

/**
 * Blank or malformed JSON yields null, so a corrupt preference gives a fresh default state instead
 * of a crash.
 */
fun String.toTrialBalancePageStateOrNull(): TrialBalancePageState? {
    if (isBlank()) return null
    return runCatching {
        localJson.decodeFromString(TrialBalancePageState.serializer(), this)
    }.getOrNull()
}

/**
 * Each date is parsed on its own; an invalid string drops only that date to null.
 */
internal fun TrialBalancePageState.toTopFilters(): SourceDetailFilterState {
    return SourceDetailFilterState(
        startDate = startDate?.let { runCatching { LocalDate.parse(it) }.getOrNull() },
        endDate = endDate?.let { runCatching { LocalDate.parse(it) }.getOrNull() },
        projectId = projectId,
        projectName = projectName
    )
}

/**
 * Normalizes stored values: an unknown name becomes ALL, and a column count outside 2, 4, 6 and 8
 * becomes 4 (e.g. 5 gives 4).
 */
internal fun TrialBalancePageState.toSelection(): TrialBalanceSelectionState {
    val restoredLevelMode = runCatching {
        TrialBalanceLevelMode.valueOf(levelMode)
    }.getOrDefault(TrialBalanceLevelMode.ALL)
    val restoredColumnCount = columnCount
        .takeIf { it in setOf(2, 4, 6, 8) }
        ?: 4
    val restoredDisplay = runCatching {
        TrialBalanceDisplay.valueOf(display)
    }.getOrDefault(TrialBalanceDisplay.ALL)
    // The level exists only for non-ALL modes; a stored level outside 1..6, or null, becomes 1,
    // e.g. 9 gives 1.
    val restoredLevel = if (restoredLevelMode == TrialBalanceLevelMode.ALL) {
        null
    } else {
        (level?.takeIf { it in 1..6 } ?: 1)
    }
    return TrialBalanceSelectionState(
        columnCount = restoredColumnCount,
        display = restoredDisplay,
        levelMode = restoredLevelMode,
        level = restoredLevel
    )
}

/**
 * Defaults: order ACCOUNT_ASC, account CONTAINS and eight amount filters using EQUALS. These are
 * then overlaid with the saved values.
 */
internal fun trialBalanceFilterConfigs(
    savedFilters: Map<String, TrialBalanceSavedFilter>
): Map<TrialBalanceFilter, FilterMutableItem> = mutableStateMapOf(
    TrialBalanceFilter.OrderColumn to FilterMutableItem(value = mutableStateOf("ACCOUNT_ASC")),
    TrialBalanceFilter.Account to FilterMutableItem(
        filterType = mutableStateOf(FilterType.CONTAINS)
    ),
    TrialBalanceFilter.OpeningDebit to amountFilter(),
    TrialBalanceFilter.OpeningCredit to amountFilter(),
    TrialBalanceFilter.PriorDebit to amountFilter(),
    TrialBalanceFilter.PriorCredit to amountFilter(),
    TrialBalanceFilter.TurnoverDebit to amountFilter(),
    TrialBalanceFilter.TurnoverCredit to amountFilter(),
    TrialBalanceFilter.BalanceDebit to amountFilter(),
    TrialBalanceFilter.BalanceCredit to amountFilter()
).apply {
    // Restore saved filters, skipping unknown names and invalid values
    savedFilters.forEach { (filterName, savedFilter) ->
        val filter = runCatching { TrialBalanceFilter.valueOf(filterName) }.getOrNull() ?: return@forEach
        // A valid filter name without a default entry is skipped.
        val target = this[filter] ?: return@forEach
        target.value.value = if (filter == TrialBalanceFilter.OrderColumn) {
            // An order column name that no longer parses keeps the default ACCOUNT_ASC.
            savedFilter.value?.let { runCatching { TrialBalanceOrderColumn.valueOf(it) }.getOrNull()?.name }
                ?: target.value.value
        } else {
            // A null saved value keeps the default rather than clearing it.
            savedFilter.value ?: target.value.value
        }
        // Unlike value, secondValue is always overwritten, including with null.
        target.secondValue.value = savedFilter.secondValue
        // An unknown filter type name leaves the default type in place.
        savedFilter.filterType
            ?.let { runCatching { FilterType.valueOf(it) }.getOrNull() }
            ?.let { target.filterType.value = it }
    }
}

private fun amountFilter() = FilterMutableItem(
    filterType = mutableStateOf(FilterType.EQUALS)
)

/**
 * Builds the server request; column filters for hidden columns and non-numeric amounts are left
 * out.
 */
fun Map<TrialBalanceFilter, FilterMutableItem>.toTrialBalanceRequest(
    topFilters: SourceDetailFilterState,
    selection: TrialBalanceSelectionState
): TrialBalanceRequest {
    val values = mapValues { (_, item) ->
        FilterItem(
            filterType = item.filterType.value,
            value = item.value.value,
            secondValue = item.secondValue.value
        )
    }
    // This copy is keyed by name string for the getFilterType lookups.
    val itemMap = values.mapKeys { it.key.name }.toMutableMap()
    // Amount columns visible for the selected column count
    val amountColumns = buildList {
        if (selection.columnCount == 8) {
            add(TrialBalanceFilter.OpeningDebit to TrialBalanceAmountColumn.OPENING_DEBIT)
            add(TrialBalanceFilter.OpeningCredit to TrialBalanceAmountColumn.OPENING_CREDIT)
        }
        if (selection.columnCount >= 6) {
            add(TrialBalanceFilter.PriorDebit to TrialBalanceAmountColumn.PRIOR_DEBIT)
            add(TrialBalanceFilter.PriorCredit to TrialBalanceAmountColumn.PRIOR_CREDIT)
        }
        add(TrialBalanceFilter.TurnoverDebit to TrialBalanceAmountColumn.TURNOVER_DEBIT)
        add(TrialBalanceFilter.TurnoverCredit to TrialBalanceAmountColumn.TURNOVER_CREDIT)
        if (selection.columnCount >= 4) {
            add(TrialBalanceFilter.BalanceDebit to TrialBalanceAmountColumn.BALANCE_DEBIT)
            add(TrialBalanceFilter.BalanceCredit to TrialBalanceAmountColumn.BALANCE_CREDIT)
        }
    }
    // A missing or invalid name sends ACCOUNT_ASC.
    val orderColumn = values[TrialBalanceFilter.OrderColumn]?.value
        ?.let { runCatching { TrialBalanceOrderColumn.valueOf(it) }.getOrNull() }
        ?: TrialBalanceOrderColumn.ACCOUNT_ASC
    val accountCode = itemMap[TrialBalanceFilter.Account.toString()]?.value
    val accountFilterType = itemMap.getFilterType(TrialBalanceFilter.Account)
    // A column whose value is blank or not numeric is dropped; a non-numeric secondValue is sent
    // as null while the filter is kept.
    val amountFilters = amountColumns.mapNotNull { (filter, column) ->
        val value = itemMap[filter.toString()]?.value?.toDecimalOrNull()?.toDecimal()
            ?: return@mapNotNull null
        TrialBalanceAmountFilter(
            column = column,
            value = value,
            secondValue = itemMap[filter.toString()]?.secondValue?.toDecimalOrNull()?.toDecimal(),
            filterType = itemMap.getFilterType(filter)
        )
    }
    return TrialBalanceRequest(
        orderColumn = orderColumn,
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        projectId = topFilters.projectId,
        columnCount = selection.columnCount,
        display = selection.display,
        levelMode = selection.levelMode,
        level = selection.level,
        account = accountCode,
        accountFilterType = accountFilterType,
        amountFilters = amountFilters
    )
}
