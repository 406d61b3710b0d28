package com.garvatia.aino.kmp.ui.screen.dashboard.cheque

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.ChequeItemResponse
import com.garvatia.aino.data.model.ChequeOrderColumn
import com.garvatia.aino.data.model.ChequeStatus
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.model.columns.PaymentChequeColumn
import com.garvatia.aino.kmp.ui.model.columns.ReceiveChequeColumn
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintBottomSheet
import com.garvatia.aino.kmp.ui.viewmodel.ChequeViewModel
import com.garvatia.aino.platform.PreferencesHelper

// Filter and print bottom sheets of the cheque screen.
@Composable
fun ChequeScreen(
    direction: CashFlowDirection,
    initialChequeType: ChequeStatus,
    viewModel: ChequeViewModel,
    browseNavController: NavHostController,
    mainNavController: NavHostController,
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    businessValue: BusinessValue,
    mySnackBar: StackedSnakbarHostState
) {
    // Both sheets choose their columns and saved preference keys from direction, so payment and
    // receipt lists keep separate print settings.
    @Composable
    fun ChequeBottomSheets(
        showFilterBottomSheet: MutableState<Boolean>,
        direction: CashFlowDirection,
        filter: MutableMap<String, Any?>,
        showPrintBottomSheet: MutableState<Boolean>,
        preferencesFKeys: PreferencesFKeys,
        isPrintButtonLoading: MutableState<PrintType?>,
        viewModel: ChequeViewModel,
        printType: MutableState<PrintType?>,
        pageType: MutableState<PageType?>
    ) {
        // Filter
        FilterBottomSheet(
            showBottomSheet = showFilterBottomSheet,
            filterOptions = chequeFilterOptions(direction),
            initialFilters = filter.toMutableMap(),
            onFilterChange = remember(filter) {
                { filterValues: Map<String, Any> ->
                    filter.clear()
                    // The old entries are cleared first so filters removed in the sheet do not
                    // linger. The map is changed in place, so anything holding this same map sees
                    // the new values.
                    filter.putAll(filterValues)
                }
            }
        )
        // Print
        PrintBottomSheet(
            showBottomSheet = showPrintBottomSheet,
            printColumns = when (direction) {
                // These are fresh mutable copies of the enum entries, so the sheet can reorder or
                // drop columns without touching the enums.
                CashFlowDirection.PAYMENT -> PaymentChequeColumn.entries.toMutableList()
                CashFlowDirection.RECEIVE -> ReceiveChequeColumn.entries.toMutableList()
            },
            savedPrintColumns = when (direction) {
                // The paid keys go with PAYMENT and the received keys with RECEIVE, so each list
                // restores its own saved columns and page type.
                CashFlowDirection.PAYMENT -> preferencesFKeys.paidChequeListPrintColumns
                CashFlowDirection.RECEIVE -> preferencesFKeys.receivedChequeListPrintColumns
            },
            savedPageType = when (direction) {
                CashFlowDirection.PAYMENT -> preferencesFKeys.paidChequeListPrintPageType
                CashFlowDirection.RECEIVE -> preferencesFKeys.receivedChequeListPrintPageType
            },
            moduleType = "A4_LANDSCAPE",
            isPrintButtonLoading = isPrintButtonLoading.value,
            onPrint = remember(viewModel) {
                { type, pType, printColumnList ->
                    printType.value = type
                    // The type and page are stored before the event is sent, so whatever handles
                    // the result can read them.
                    pageType.value = pType
                    // Only PRINT prints; every other type sends the share-as-PDF event.
                    if (type == PrintType.PRINT)
                        viewModel.onSetDataEvent(PrintChequeDataSetEvent(printColumnList))
                    else
                        viewModel.onSetDataEvent(SharePdfChequeDataSetEvent(printColumnList))
                }
            }
        )
    }

}

/**
 * Every parameter defaults to a no-op, and pagingItems returns null, so callers pass only what
 * they use.
 */
@Composable
fun ChequeContent(
    pagingItems: (Int) -> LazyPagingItems<ChequeItemResponse>? = { null },
    onChequeStatusChange: (ChequeStatus?) -> Unit = {},
    onListViewTypeChange: (ListViewType) -> Unit = {},
    onSortItemClick: (ChequeOrderColumn) -> Unit = {},
    onItemClick: (ChequeItemResponse) -> Unit = {},
    onFirstIdClick: (Long) -> Unit = {},
    onSecondIdClick: (Long) -> Unit = {}
) {
    // The sort list hands back generic order columns; on this screen they are always cheque columns
    val onOrderColumnClick: (OrderColumn) -> Unit = { onSortItemClick(it as ChequeOrderColumn) }
}
