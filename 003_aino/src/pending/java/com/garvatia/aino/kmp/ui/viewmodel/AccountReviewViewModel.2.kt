package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.mutableStateOf
import com.garvatia.aino.data.model.AccountReviewAmountColumn
import com.garvatia.aino.data.model.AccountReviewAmountFilter
import com.garvatia.aino.data.model.AccountReviewItemResponse
import com.garvatia.aino.data.model.AccountReviewOrderColumn
import com.garvatia.aino.data.model.AccountReviewRequest
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.AccountReviewFilter
import com.garvatia.aino.utils.toDecimal
import com.garvatia.aino.utils.toDecimalOrNull

fun AccountReviewItemResponse.toTransactionsRoute(
    topFilters: SourceDetailFilterState,
    parentAccountName: String? = null
): Routes.AccountTransactions {
    // A detail row opens under its parent account's name, or "" if none is given, and its own name
    // goes to detailName.
    val accountName = if (isDetail) parentAccountName.orEmpty() else name
    return Routes.AccountTransactions(
        accountId = accountId,
        accountName = accountName,
        startDate = topFilters.startDate?.toString(),
        endDate = topFilters.endDate?.toString(),
        projectId = topFilters.projectId,
        projectName = topFilters.projectName,
        detailType = detailType?.name,
        detailId = detailId,
        detailName = if (isDetail) name else ""
    )
}

/**
 * Every amount filter starts as EQUALS.
 */
internal fun amountFilter(): FilterMutableItem = FilterMutableItem(mutableStateOf(FilterType.EQUALS))

fun Map<AccountReviewFilter, com.garvatia.aino.kmp.ui.model.FilterMutableItem>.toAccountReviewRequest(
    topFilters: com.garvatia.aino.kmp.ui.model.SourceDetailFilterState,
    parentAccountId: Long?
): AccountReviewRequest {
    // Reads the current state values into plain FilterItems for the request.
    val values = mapValues { (_, v) ->
        com.garvatia.aino.kmp.ui.model.FilterItem(
            filterType = v.filterType.value,
            value = v.value.value,
            secondValue = v.secondValue.value
        )
    }
    // Keys become names here, but lookups below use toString(), so the two must match.
    val stringMap = values.mapKeys { it.key.name }.toMutableMap()
    val amountColumns = listOf(
        AccountReviewFilter.TurnoverDebit to AccountReviewAmountColumn.TURNOVER_DEBIT,
        AccountReviewFilter.TurnoverCredit to AccountReviewAmountColumn.TURNOVER_CREDIT,
        AccountReviewFilter.BalanceDebit to AccountReviewAmountColumn.BALANCE_DEBIT,
        AccountReviewFilter.BalanceCredit to AccountReviewAmountColumn.BALANCE_CREDIT,
    )
    // An unrecognised or absent order value falls back to ACCOUNT_ASC, because valueOf throws on
    // unknown names.
    val orderColumn = values[AccountReviewFilter.OrderColumn]?.value
        ?.let { runCatching { AccountReviewOrderColumn.valueOf(it) }.getOrNull() }
        ?: AccountReviewOrderColumn.ACCOUNT_ASC

    return AccountReviewRequest(
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        orderColumn = orderColumn,
        projectId = topFilters.projectId,
        parentAccountId = parentAccountId,
        accountNameFilter = stringMap[AccountReviewFilter.Account.toString()]?.value,
        accountNameFilterType = stringMap.getFilterType(AccountReviewFilter.Account),
        amountFilterList = amountColumns.mapNotNull { (column, dto) ->
            val from = stringMap[column.toString()]?.value?.toDecimalOrNull()?.toDecimal() ?: return@mapNotNull null
            // Only columns whose first value parses as a decimal get a filter, so an empty amount
            // filter is omitted; an unparsable second value is sent as null.
            AccountReviewAmountFilter(
                amountColumn = dto,
                filterValue = from,
                filterSecondValue = stringMap[column.toString()]?.secondValue?.toDecimalOrNull()?.toDecimal(),
                filterType = stringMap.getFilterType(column),
            )
        },
    )
}
