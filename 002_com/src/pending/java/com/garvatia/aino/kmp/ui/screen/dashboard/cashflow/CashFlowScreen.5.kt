/*
 * Builds the overlays of the cash flow screen from state the caller owns. Each sheet or dialog
 * reads a MutableState flag to decide whether it is visible. Their callbacks pass results,
 * together with the view model, to the cashFlowFilterChanged, cashFlowPrint and
 * cashFlowReceiptPrint helpers. The list type and isContactAllTable decide which filter and column
 * enums are offered. The selectedIds list is shared: both print sheets read it, and the delete
 * callback clears it.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowItemResponse
import com.garvatia.aino.data.model.CashFlowListType
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.model.columns.ContactCashFlowColumn
import com.garvatia.aino.kmp.ui.model.columns.ContactCashFlowFilter
import com.garvatia.aino.kmp.ui.model.columns.OtherCashFlowColumn
import com.garvatia.aino.kmp.ui.model.columns.OtherCashFlowFilter
import com.garvatia.aino.kmp.ui.model.columns.SourceCashFlowColumn
import com.garvatia.aino.kmp.ui.model.columns.SourceCashFlowFilter
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.CashFlowReceiptPrintBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintBottomSheet
import com.garvatia.aino.kmp.ui.viewmodel.CashFlowViewModel

// Sheets and dialog shown over the cash flow screen: filter, list print, receipt print and delete.
@Composable
private fun cashFlowScreenContent(
    showFilterBottomSheet: MutableState<Boolean>,
    isContactAllTable: Boolean,
    filter: Map<Any, Any?>?,
    viewModel: CashFlowViewModel,
    cashFlowTypeDelegate: MutableState<CashFlowType>,
    cashFlowListTypeDelegate: MutableState<CashFlowListType>,
    showPrintBottomSheet: MutableState<Boolean>,
    preferencesFKeys: PreferencesFKeys,
    direction: CashFlowDirection,
    isPrintButtonLoading: MutableState<PrintType?>,
    isAllTab: Boolean,
    selectedIds: androidx.compose.runtime.snapshots.SnapshotStateList<Long>,
    showReceiptPrintBottomSheet: MutableState<Boolean>,
    isReceiptPrintButtonLoading: MutableState<PrintType?>,
    showDeleteDialog: MutableState<Boolean>,
    activeCashFlowList: androidx.paging.compose.LazyPagingItems<CashFlowItemResponse>?,
    printType: MutableState<PrintType?>,
    pageType: MutableState<PageType>,
    receiptPrintType: MutableState<PrintType?>,
    receiptPageType: MutableState<PageType>,
    selectedId: MutableState<Long?>
) {
    // ITEMS is checked before isContactAllTable, so ITEMS with isContactAllTable true still gets
    // SourceCashFlowFilter. Entries whose filterType is NONE are dropped, so only fields that can
    // be filtered are listed.
    val filterItems = if (cashFlowListTypeDelegate.value == CashFlowListType.ITEMS) {
        SourceCashFlowFilter.entries.filter { it.filterType != FilterFiledType.NONE }.toMutableList()
    } else if (isContactAllTable) {
        ContactCashFlowFilter.entries.filter { it.filterType != FilterFiledType.NONE }.toMutableList()
    } else {
        OtherCashFlowFilter.entries.filter { it.filterType != FilterFiledType.NONE }.toMutableList()
    }

    // The helper receives both type delegates as states rather than as their current values.
    FilterBottomSheet(
        show = showFilterBottomSheet,
        items = filterItems,
        filter = filter,
        onFilterChanged = { filterValues ->
            cashFlowFilterChanged(viewModel, cashFlowTypeDelegate, cashFlowListTypeDelegate, filterValues)
        }
    )

    // This uses the same three-way choice as filterItems, so printed columns match the filtered
    // table. Unlike the filter list, every column entry is kept.
    val printColumns = if (cashFlowListTypeDelegate.value == CashFlowListType.ITEMS) {
        SourceCashFlowColumn.entries.toMutableList()
    } else if (isContactAllTable) {
        ContactCashFlowColumn.entries.toMutableList()
    } else {
        OtherCashFlowColumn.entries.toMutableList()
    }

    // The saved columns and page type are looked up by direction, type and list type, so each
    // combination keeps its own print settings. The paper size is always the string A4_LANDSCAPE.
    PrintBottomSheet(
        show = showPrintBottomSheet,
        printColumns = printColumns,
        selectedItems = preferencesFKeys.cashFlowListPrintColumns(direction, cashFlowTypeDelegate.value, cashFlowListTypeDelegate.value),
        selectedPageType = preferencesFKeys.cashFlowListPrintPageType(direction, cashFlowTypeDelegate.value, cashFlowListTypeDelegate.value),
        sourcePaperSize = "A4_LANDSCAPE",
        isButtonLoading = isPrintButtonLoading.value,
        onPrint = { type, pageValue, items ->
            cashFlowPrint(printType, pageType, viewModel, isAllTab, selectedIds, type, pageValue, items)
        }
    )

    // toList passes a plain copy of the current selection rather than the snapshot list itself.
    // Receipt settings are keyed by direction and type only, not by list type.
    CashFlowReceiptPrintBottomSheet(
        show = showReceiptPrintBottomSheet,
        selectedIds = selectedIds.toList(),
        direction = direction,
        type = cashFlowTypeDelegate.value,
        initialSettings = preferencesFKeys.cashFlowReceiptPrintSettings(direction, cashFlowTypeDelegate.value),
        isLoading = isReceiptPrintButtonLoading.value,
        onPrint = { type, request ->
            cashFlowReceiptPrint(receiptPrintType, receiptPageType, viewModel, type, request)
        }
    )

    // With no multi-selection, this falls back to the single selectedId. For example, selectedIds
    // empty and selectedId 7 gives [7], and both empty gives an empty list. After a delete, the
    // selection is cleared and the active paged list refreshes; a null list skips the refresh.
    DeleteCashFlowDialog(
        show = showDeleteDialog,
        direction = direction,
        type = cashFlowTypeDelegate.value,
        selectedIds = selectedIds.toMutableList()
            .ifEmpty { selectedId.value?.let { mutableListOf(it) } ?: ArrayList() },
        onDelete = {
            selectedIds.clear()
            activeCashFlowList?.refresh()
        }
    )
}
/**
 * This returns null for every index.
 */
private fun cashFlowContentPagingItems(it: Int): LazyPagingItems<CashFlowItemResponse>? = null
/**
 * This and the handlers that follow have empty bodies, so calling them changes no state.
 */
private fun cashFlowContentListTypeChanged(it: com.garvatia.aino.data.model.CashFlowListType) {}
private fun cashFlowContentViewTypeChanged(it: ListViewType) {}
private fun cashFlowContentOrderChanged(it: com.garvatia.aino.data.model.CashFlowOrderColumn) {}
private fun cashFlowContentItemClicked(it: com.garvatia.aino.data.model.CashFlowItemResponse) {}
private fun cashFlowContentLong6(it: Long) {}
private fun cashFlowContentLong7(it: Long) {}
private fun cashFlowContentLong8(it: Long) {}
private fun cashFlowContentBoxedLong9(it: Long?) {}
private fun cashFlowContentLong10(it: Long) {}
private fun cashFlowContentLong11(it: Long) {}
/**
 * This is true when item appears in currentIds, found by a linear scan. For example, [3, 5] with 5
 * gives true.
 */
private fun cashFlowContentContains(currentIds: List<Long>, item: Long) = currentIds.contains(item)
