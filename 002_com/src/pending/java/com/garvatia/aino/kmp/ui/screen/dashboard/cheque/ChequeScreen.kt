package com.garvatia.aino.kmp.ui.screen.dashboard.cheque

import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.ChequeOrderColumn
import com.garvatia.aino.data.model.ChequeStatus
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.model.TableSort
import com.garvatia.aino.kmp.ui.model.columns.PaymentChequeColumn
import com.garvatia.aino.kmp.ui.model.columns.PaymentChequeFilter
import com.garvatia.aino.kmp.ui.model.columns.PaymentChequeSort
import com.garvatia.aino.kmp.ui.model.columns.ReceiveChequeColumn
import com.garvatia.aino.kmp.ui.model.columns.ReceiveChequeFilter
import com.garvatia.aino.kmp.ui.model.columns.ReceiveChequeSort

// Cheque screen helpers: functions that map cheque directions and tabs, and build the
// table columns, filter options, sort options and hidden print column ids for the cheque list.

private fun chequeTabCount(direction: CashFlowDirection): Int = when (direction) {
    // Must equal the number of indices chequeTypeForTab handles, plus the "all" tab.
    CashFlowDirection.PAYMENT -> 3
    CashFlowDirection.RECEIVE -> 7
}

// Tab 0 is the "all" tab, used when no status is selected.
private fun chequeTabIndex(direction: CashFlowDirection, chequeType: ChequeStatus?): Int = when (direction) {
    // Payment cheques have no tab for REGULAR, IN_COLLECTION, RETURNED or SPENT, so those statuses
    // fall back to the "all" tab.
    CashFlowDirection.PAYMENT -> when (chequeType) {
        ChequeStatus.OVERDUE -> 1
        ChequeStatus.COLLECTED -> 2
        else -> 0
    }
    CashFlowDirection.RECEIVE -> when (chequeType) {
        ChequeStatus.OVERDUE -> 2
        ChequeStatus.COLLECTED -> 4
        ChequeStatus.REGULAR -> 1
        ChequeStatus.IN_COLLECTION -> 3
        ChequeStatus.RETURNED -> 5
        ChequeStatus.SPENT -> 6
        else -> 0
    }
}

/**
 * Must stay the inverse of chequeTabIndex for every status that has its own tab. Any other index,
 * including out-of-range ones, gives null, the "all" tab.
 */
private fun chequeTypeForTab(direction: CashFlowDirection, tabIndex: Int): ChequeStatus? = when (direction) {
    CashFlowDirection.PAYMENT -> when (tabIndex) {
        1 -> ChequeStatus.OVERDUE
        2 -> ChequeStatus.COLLECTED
        else -> null
    }
    // Receive tab order differs from the payment one: REGULAR is tab 1, so OVERDUE is tab 2 here
    // but tab 1 for payments.
    CashFlowDirection.RECEIVE -> when (tabIndex) {
        1 -> ChequeStatus.REGULAR
        2 -> ChequeStatus.OVERDUE
        3 -> ChequeStatus.IN_COLLECTION
        4 -> ChequeStatus.COLLECTED
        5 -> ChequeStatus.RETURNED
        6 -> ChequeStatus.SPENT
        else -> null
    }
}

/**
 * For example, action "edit" on a payment cheque gives "paid_cheque.edit".
 */
private fun chequePermissionKey(direction: CashFlowDirection, action: String): String = when (direction) {
    CashFlowDirection.PAYMENT -> "paid_cheque.$action"
    CashFlowDirection.RECEIVE -> "received_cheque.$action"
}

fun chequeTableColumns(
    direction: CashFlowDirection,
    displayConfig: ChequeListDisplayConfig = ChequeListDisplayConfig(),
): List<TableColumn> = when (direction) {
    CashFlowDirection.PAYMENT -> PaymentChequeColumn.entries
        .filterNot { displayConfig.hiddenPaymentColumns.contains(it) }
        .map { it as TableColumn }
        .toMutableList()
    CashFlowDirection.RECEIVE -> ReceiveChequeColumn.entries
        .filterNot { displayConfig.hiddenReceiveColumns.contains(it) }
        .map { it as TableColumn }
        .toMutableList()
}

fun chequeFilterOptions(
    direction: CashFlowDirection,
    displayConfig: ChequeListDisplayConfig = ChequeListDisplayConfig(),
): List<Filter> = when (direction) {
    // Entries whose filter type is NONE are never offered as filters, whatever the display config
    // says.
    CashFlowDirection.PAYMENT -> PaymentChequeFilter.entries
        .filter { it.filterType != FilterFiledType.NONE && !displayConfig.hiddenPaymentFilters.contains(it) }
        .map { it as Filter }
        .toMutableList()
    CashFlowDirection.RECEIVE -> ReceiveChequeFilter.entries
        .filter { it.filterType != FilterFiledType.NONE && !displayConfig.hiddenReceiveFilters.contains(it) }
        .map { it as Filter }
        .toMutableList()
}

fun chequeSortOptions(
    direction: CashFlowDirection,
    displayConfig: ChequeListDisplayConfig = ChequeListDisplayConfig(),
): List<TableSort> = when (direction) {
    CashFlowDirection.PAYMENT -> PaymentChequeSort.entries
        .filterNot { displayConfig.hiddenPaymentSorts.contains(it) }
        .map { it as TableSort }
        .toMutableList()
    CashFlowDirection.RECEIVE -> ReceiveChequeSort.entries
        .filterNot { displayConfig.hiddenReceiveSorts.contains(it) }
        .map { it as TableSort }
        .toMutableList()
}

/**
 * True when the column is offered in either sort direction by a visible sort option.
 */
fun isChequeOrderVisible(
    direction: CashFlowDirection,
    orderColumn: ChequeOrderColumn,
    displayConfig: ChequeListDisplayConfig = ChequeListDisplayConfig(),
): Boolean = chequeSortOptions(direction, displayConfig).any { sort ->
    sort.sortASC == orderColumn || sort.sortDESC == orderColumn
}

fun chequeHiddenPrintColumnIds(
    direction: CashFlowDirection,
    displayConfig: ChequeListDisplayConfig = ChequeListDisplayConfig(),
): Set<Int> = when (direction) {
    // Ids are ordinals within the full column enum, not positions in the filtered table list, so
    // reordering PaymentChequeColumn or ReceiveChequeColumn changes which print columns are
    // hidden.
    CashFlowDirection.PAYMENT -> displayConfig.hiddenPaymentColumns.map { it.ordinal }.toSet()
    CashFlowDirection.RECEIVE -> displayConfig.hiddenReceiveColumns.map { it.ordinal }.toSet()
}
