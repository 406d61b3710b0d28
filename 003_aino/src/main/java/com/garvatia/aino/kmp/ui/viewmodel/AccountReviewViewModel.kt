/*
 * Holds the account review screen's state: the top filters, a breadcrumb trail of opened parent
 * accounts, and one mutable cell per grid column. reportPaging reads all three inside a
 * snapshotFlow, turns them into an AccountReviewRequest with toAccountReviewRequest, and switches
 * the paged grid to a new repository query when that state changes. Print and Excel export build
 * the same request from the current state and publish Loading and then each result the repository
 * emits. toTransactionsRoute maps a grid row and the top filters into navigation arguments.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.garvatia.aino.data.model.AccountReviewExportExcelRequest
import com.garvatia.aino.data.model.AccountReviewItemResponse
import com.garvatia.aino.data.model.AccountReviewOrderColumn
import com.garvatia.aino.data.model.AccountReviewPrintRequest
import com.garvatia.aino.data.model.AccountReviewRequest
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.ReportRepository
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.AccountReviewFilter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import com.garvatia.aino.data.model.AccountReviewAmountColumn
import com.garvatia.aino.data.model.AccountReviewAmountFilter
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.utils.toDecimal
import com.garvatia.aino.utils.toDecimalOrNull

/**
 * One level of the account review trail: the parent account whose children are listed.
 */
data class AccountReviewBreadcrumbItem(val id: Long, val name: String)

class AccountReviewViewModel(
    private val reportRepository: ReportRepository,
) : ViewModel() {

    // ── Filters ────────────────────────────────────────────────────────────
    val filters = mutableStateOf(SourceDetailFilterState())

    /**
     * Replacing the value is enough to reload the grid, because reportPaging reads filters.value
     * inside its snapshot block.
     */
    fun updateFilters(value: SourceDetailFilterState) { filters.value = value }

    // ── Breadcrumb navigation ──────────────────────────────────────────────
    val breadcrumbs = mutableStateOf<List<AccountReviewBreadcrumbItem>>(emptyList())

    /**
     * Pushing a non-detail account makes its id the last crumb, which becomes parentAccountId, so
     * the grid reloads with that account's children.
     */
    fun openAccount(item: AccountReviewItemResponse) {
        if (item.isDetail) return // detail accounts stay at current level
        breadcrumbs.value = breadcrumbs.value + AccountReviewBreadcrumbItem(item.id, item.name)
    }

    /**
     * A negative index clears the trail back to the root level; otherwise crumbs after the index
     * are dropped, so with trail [A, B, C] an index of 0 leaves [A] and the grid shows A's
     * children.
     */
    fun navigateToBreadcrumb(index: Int) {
        breadcrumbs.value = if (index < 0) emptyList()
        else breadcrumbs.value.take(index + 1)
    }

    // ── Table counts ───────────────────────────────────────────────────────
    val totalCount = mutableStateOf(0)

    // ── Column filters ─────────────────────────────────────────────────────
    val filterConfigs: Map<AccountReviewFilter, FilterMutableItem> = mutableStateMapOf(
        AccountReviewFilter.OrderColumn       to FilterMutableItem(value = mutableStateOf("ACCOUNT_ASC")),
        AccountReviewFilter.Account           to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)),
        AccountReviewFilter.TurnoverDebit     to amountFilter(),
        AccountReviewFilter.TurnoverCredit    to amountFilter(),
        AccountReviewFilter.BalanceDebit      to amountFilter(),
        AccountReviewFilter.BalanceCredit     to amountFilter(),
    )

    /**
     * The order is kept as the enum name string and parsed back with valueOf when the request is
     * built.
     */
    fun updateOrderColumn(value: AccountReviewOrderColumn) {
        filterConfigs[AccountReviewFilter.OrderColumn]?.value?.value = value.name
    }

    /**
     * This copies values into the existing state holders rather than replacing them, so the
     * snapshotFlow keeps observing the same objects; keys missing from filterConfigs are skipped
     * by the safe calls.
     */
    fun updateColumnFilters(values: Map<AccountReviewFilter, FilterMutableItem>) {
        values.forEach { (column, itemDetails) ->
            filterConfigs[column]?.value?.value = itemDetails.value!!.value
            filterConfigs[column]?.secondValue?.value = itemDetails.secondValue!!.value
            filterConfigs[column]?.filterType?.value = itemDetails.filterType!!.value
        }
    }

    // ── Grid paging ────────────────────────────────────────────────────────
    val reportPaging: Flow<PagingData<AccountReviewItemResponse>> = snapshotFlow {
        // Every state read here is tracked, so a change to a column cell, the top filters or the
        // trail produces a new request.
        filterConfigs.toAccountReviewRequest(filters.value, breadcrumbs.value.lastOrNull()?.id)
    }.flatMapLatest { request ->
        totalCount.value = 0
        // totalCount is reset to 0 before each new query and set again when the repository reports
        // a count; flatMapLatest stops collecting the previous query's flow.
        reportRepository.getAccountReviewReport(request) { totalCount.value = it }
    }.cachedIn(viewModelScope)

    /**
     * Both stay Empty until the first print or export is started.
     */
    val printData = mutableStateOf<State<FileResult>>(State.Empty)
    val exportExcelData = mutableStateOf<State<FileResult>>(State.Empty)

    /**
     * onStart sets Loading before the repository emits anything, and each emitted state then
     * replaces the previous one.
     */
    fun print(pageType: PageType, printColumnList: List<PrintColumn>) {
        viewModelScope.launch {
            reportRepository.accountReviewReportPrint(
                AccountReviewPrintRequest(currentRequest(), pageType, printColumnList)
            )
                .onStart { printData.value = State.Loading }
                .collect { printData.value = it }
        }
    }

    fun exportExcel() {
        viewModelScope.launch {
            reportRepository.accountReviewReportExportExcel(
                AccountReviewExportExcelRequest(currentRequest())
            ).onStart { exportExcelData.value = State.Loading }
                .collect { exportExcelData.value = it }
        }
    }

    /**
     * This uses the same builder and inputs as reportPaging, so printed and exported data match
     * the grid being shown.
     */
    private fun currentRequest(): AccountReviewRequest =
        filterConfigs.toAccountReviewRequest(filters.value, breadcrumbs.value.lastOrNull()?.id)
}

fun AccountReviewItemResponse.toTransactionsRoute(
    topFilters: SourceDetailFilterState,
    parentAccountName: String? = null
): Routes.AccountTransactions {
    // A detail row takes its account name from the parent and sends its own name as detailName;
    // for other rows the row name is the account name and detailName is empty.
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
 * Amount cells start with FilterType.EQUALS.
 */
private fun amountFilter(): FilterMutableItem = FilterMutableItem(mutableStateOf(FilterType.EQUALS))

fun Map<AccountReviewFilter, com.garvatia.aino.kmp.ui.model.FilterMutableItem>.toAccountReviewRequest(
    topFilters: com.garvatia.aino.kmp.ui.model.SourceDetailFilterState,
    parentAccountId: Long?
): AccountReviewRequest {
    // Each mutable cell is read into a plain FilterItem, so the request does not depend on later
    // edits.
    val values = mapValues { (_, v) ->
        com.garvatia.aino.kmp.ui.model.FilterItem(
            filterType = v.filterType.value,
            value = v.value.value,
            secondValue = v.secondValue.value
        )
    }
    // Entries are keyed by name, and later lookups use column.toString(), so each column's
    // toString must equal that name for its filter to be found.
    val stringMap = values.mapKeys { it.key.name }.toMutableMap()
    val amountColumns = listOf(
        AccountReviewFilter.TurnoverDebit to AccountReviewAmountColumn.TURNOVER_DEBIT,
        AccountReviewFilter.TurnoverCredit to AccountReviewAmountColumn.TURNOVER_CREDIT,
        AccountReviewFilter.BalanceDebit to AccountReviewAmountColumn.BALANCE_DEBIT,
        AccountReviewFilter.BalanceCredit to AccountReviewAmountColumn.BALANCE_CREDIT,
    )
    // A missing or unknown order string falls back to ACCOUNT_ASC, so a value such as "FOO" sorts
    // by account ascending.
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
            // A column is added only when its first value parses, so a TurnoverDebit value of
            // "abc" adds no filter; the second value is parsed the same way and stays null when it
            // is absent or does not parse.
            AccountReviewAmountFilter(
                column = dto,
                value = from,
                secondValue = stringMap[column.toString()]?.secondValue?.toDecimalOrNull()?.toDecimal(),
                filterType = stringMap.getFilterType(column),
            )
        },
    )
}
