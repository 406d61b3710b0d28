package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.TrialBalanceAmountColumn
import com.garvatia.aino.data.model.TrialBalanceAmountFilter
import com.garvatia.aino.data.model.TrialBalanceDisplay
import com.garvatia.aino.data.model.TrialBalanceLevelMode
import com.garvatia.aino.data.model.TrialBalanceOrderColumn
import com.garvatia.aino.data.model.TrialBalanceRequest
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.TrialBalanceFilter
import com.garvatia.aino.utils.localJson
import com.garvatia.aino.utils.toDecimal
import com.garvatia.aino.utils.toDecimalOrNull
import kotlinx.datetime.LocalDate

fun TrialBalancePageState.toPersistableString(): String {
    return localJson.encodeToString(TrialBalancePageState.serializer(), this)
}

/**
 * Blank or malformed input yields null instead of throwing, so a caller can fall back to defaults.
 */
fun String.toTrialBalancePageStateOrNull(): TrialBalancePageState? {
    if (isBlank()) return null
    return runCatching {
        localJson.decodeFromString(TrialBalancePageState.serializer(), this)
    }.getOrNull()
}

/**
 * A date string that fails to parse becomes null, which leaves that bound unset.
 */
internal fun TrialBalancePageState.toTopFilters(): SourceDetailFilterState {
    return SourceDetailFilterState(
        startDate = startDate?.let { runCatching { LocalDate.parse(it) }.getOrNull() },
        endDate = endDate?.let { runCatching { LocalDate.parse(it) }.getOrNull() },
        projectId = projectId,
        projectTitle = projectName
    )
}

internal fun TrialBalancePageState.toSelection(): TrialBalanceSelectionState {
    // Unknown saved enum names fall back to ALL instead of failing the restore.
    val restoredLevelMode = runCatching {
        TrialBalanceLevelMode.valueOf(levelMode)
    }.getOrDefault(TrialBalanceLevelMode.ALL)
    // Any saved count other than 2, 4, 6 or 8 falls back to 4, so the column selection below
    // always matches one of its branches.
    val restoredColumnCount = columnCount
        .takeIf { it in setOf(2, 4, 6, 8) }
        ?: 4
    val restoredDisplay = runCatching {
        TrialBalanceDisplay.valueOf(display)
    }.getOrDefault(TrialBalanceDisplay.ALL)
    // Level applies only when a specific level mode is chosen. A missing level or one outside 1..6
    // becomes 1.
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
        val target = this[filter] ?: return@forEach
        // A saved order is kept only if it names a TrialBalanceOrderColumn. Otherwise the default
        // "ACCOUNT_ASC" stays.
        target.value.value = if (filter == TrialBalanceFilter.OrderColumn) {
            savedFilter.value?.let { runCatching { TrialBalanceOrderColumn.valueOf(it) }.getOrNull()?.name }
                ?: target.value.value
        } else {
            savedFilter.value ?: target.value.value
        }
        // Second value is always overwritten, so a saved null clears it.
        target.secondValue.value = savedFilter.secondValue
        savedFilter.filterType
            ?.let { runCatching { FilterType.valueOf(it) }.getOrNull() }
            ?.let { target.filterType.value = it }
    }
}

private fun amountFilter() = FilterMutableItem(
    filterType = mutableStateOf(FilterType.EQUALS)
)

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
    val itemMap = values.mapKeys { it.key.name }.toMutableMap()
    // Amount columns visible for the selected column count
    val amountColumns = buildList {
        // Column count picks the visible amount columns: 2 gives turnover only, 4 adds balance, 6
        // adds prior, and 8 adds opening. Filters on hidden columns are left out of the request
        // even when they hold a value.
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
    // An unknown or missing order falls back to ACCOUNT_ASC, matching the default in
    // trialBalanceFilterConfigs.
    val orderColumn = values[TrialBalanceFilter.OrderColumn]?.value
        ?.let { runCatching { TrialBalanceOrderColumn.valueOf(it) }.getOrNull() }
        ?: TrialBalanceOrderColumn.ACCOUNT_ASC
    val accountCode = itemMap[TrialBalanceFilter.Account.toString()]?.value
    val accountFilterType = itemMap.getFilterType(TrialBalanceFilter.Account)
    // An amount filter is sent only when its first value parses as a decimal. An unparseable
    // second value is sent as null rather than dropping the filter.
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
        accountCode = accountCode,
        accountCodeFilterType = accountFilterType,
        amountFilters = amountFilters
    )
}
