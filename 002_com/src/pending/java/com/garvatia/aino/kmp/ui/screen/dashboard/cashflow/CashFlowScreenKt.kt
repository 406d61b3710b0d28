/*
 * Helpers behind the cash flow list screen that turn user actions into view-model calls,
 * preference writes and navigation. A tab index picks which of two paged lists is shown, and the
 * view model is told about sort and filter changes synchronously. Preference writes run afterwards
 * in launched coroutines, keyed by direction and, for sort, by the current cash flow type and list
 * type. Print helpers store the chosen print and page type in Compose state before the view model
 * is asked to print, and the getters read the current value of the state they are passed.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.tooling.preview.Preview
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowItemResponse
import com.garvatia.aino.data.model.CashFlowListType
import com.garvatia.aino.data.model.CashFlowOrderColumn
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.PrintCashFlowReceiptRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.viewmodel.CashFlowViewModel
import com.garvatia.aino.platform.PreferencesHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The tab is first mapped to a list type by cashFlowListTypeForTab, and the when must cover every
 * list type because its value is returned, so a new list type needs a branch here.
 */
private fun pagingItemsForTab(allCashFlowList: LazyPagingItems<CashFlowItemResponse>, itemsCashFlowList: LazyPagingItems<CashFlowItemResponse>, tab: Int): LazyPagingItems<CashFlowItemResponse> {
    val listType = cashFlowListTypeForTab(tab)
    return when (listType) {
        CashFlowListType.ALL -> allCashFlowList
        CashFlowListType.ITEMS -> itemsCashFlowList
    }
}

private fun onCashFlowListTypeChange(viewModel: CashFlowViewModel, type: CashFlowListType) {
    viewModel.setCashFlowListType(type)
}

/**
 * The write is launched so the caller returns at once; the key depends on direction, so receive
 * and payment lists each keep their own view type, stored as the enum name.
 */
private fun onViewTypeChange(coroutineScope: CoroutineScope, preferencesHelper: PreferencesHelper, preferencesFKeys: PreferencesFKeys, direction: CashFlowDirection, viewType: ListViewType) {
    coroutineScope.launch {
        preferencesHelper.putString(preferencesFKeys.cashFlowListViewType(direction), viewType.name)
    }
}

private fun onSortChange(viewModel: CashFlowViewModel, coroutineScope: CoroutineScope, cashFlowTypeDelegate: MutableState<CashFlowType>, cashFlowListTypeDelegate: MutableState<CashFlowListType>, preferencesHelper: PreferencesHelper, preferencesFKeys: PreferencesFKeys, direction: CashFlowDirection, sort: CashFlowOrderColumn) {
    // The cash flow type and list type are read from the delegates here and read again when the
    // coroutine runs, so the saved key reflects the state at that later moment.
    viewModel.setOrderColumn(getCashFlowType(cashFlowTypeDelegate), getCashFlowListType(cashFlowListTypeDelegate), sort)
    coroutineScope.launch {
        preferencesHelper.putString(
            preferencesFKeys.cashFlowOrderColumn(direction, getCashFlowType(cashFlowTypeDelegate), getCashFlowListType(cashFlowListTypeDelegate)),
            sort.name
        )
    }
}

private fun openCashFlowView(browseNavController: NavHostController, direction: CashFlowDirection, item: CashFlowItemResponse) {
    // The route carries the item id plus the direction and the item's type as enum names.
    browseNavController.navigate(Routes.CashFlowView(item.id, direction.name, item.type.name))
}

private fun openDocumentView(browseNavController: NavHostController, documentId: Long) {
    browseNavController.navigate(Routes.DocumentView(documentId))
}

private fun openInvoiceView(browseNavController: NavHostController, invoiceId: Long) {
    browseNavController.navigate(Routes.InvoiceView(invoiceId))
}

private fun openContactView(browseNavController: NavHostController, contactId: Long) {
    browseNavController.navigate(Routes.ContactView(contactId))
}

/**
 * Both values are Compose state, so the dialog flag and the pending id change together; a null id
 * is stored as is.
 */
private fun requestDelete(showDeleteDialog: MutableState<Boolean>, selectedId: MutableState<Long?>, id: Long?) {
    showDeleteDialog.value = true
    selectedId.value = id
}

/**
 * Only RECEIVE opens the receive screen; every other direction opens the payment screen.
 */
private fun openOperation(direction: CashFlowDirection, mainNavController: NavHostController, id: Long) {
    if (direction == CashFlowDirection.RECEIVE) {
        mainNavController.navigate(Routes.OperationReceive(id))
    } else {
        mainNavController.navigate(Routes.OperationPayment(id))
    }
}

/**
 * With launchSingleTop set, navigating to a destination already on top of the back stack does not
 * push a second copy.
 */
private fun openOperationSingleTop(direction: CashFlowDirection, mainNavController: NavHostController, id: Long) {
    // The id goes into the route's second argument here, not the first
    if (direction == CashFlowDirection.RECEIVE) {
        mainNavController.navigate(Routes.OperationReceive(null, id)) { singleTopReceiveOptions(this) }
    } else {
        mainNavController.navigate(Routes.OperationPayment(null, id)) { singleTopPaymentOptions(this) }
    }
}

/**
 * Both option helpers set the same single flag, one per route kind.
 */
private fun singleTopReceiveOptions(navOptions: NavOptionsBuilder) {
    navOptions.launchSingleTop = true
}

private fun singleTopPaymentOptions(navOptions: NavOptionsBuilder) {
    navOptions.launchSingleTop = true
}

/**
 * The filter map is passed unchanged, scoped to the type and list type current at call time.
 */
private fun applyFilters(viewModel: CashFlowViewModel, cashFlowTypeDelegate: MutableState<CashFlowType>, cashFlowListTypeDelegate: MutableState<CashFlowListType>, filterValues: Map<String, String>) {
    viewModel.updateFilters(getCashFlowType(cashFlowTypeDelegate), getCashFlowListType(cashFlowListTypeDelegate), filterValues)
}

/**
 * Print and page type are recorded before the request is made; tabs other than all send a fresh
 * empty list.
 */
private fun printCashFlows(printType: MutableState<PrintType>, pageType: MutableState<PageType>, viewModel: CashFlowViewModel, isAllTab: Boolean, selectedIds: SnapshotStateList<Long>, type: PrintType, pType: PageType, printColumnList: List<String>) {
    printType.value = type
    pageType.value = pType
    // Selected rows are only passed on from the all tab
    viewModel.cashFlowPrint(pType, printColumnList, if (isAllTab) selectedIds else ArrayList())
}

/**
 * Unlike printCashFlows, the page type here comes from the request itself rather than a separate
 * argument.
 */
private fun printReceipts(receiptPrintType: MutableState<PrintType>, receiptPageType: MutableState<PageType>, viewModel: CashFlowViewModel, type: PrintType, request: PrintCashFlowReceiptRequest) {
    receiptPrintType.value = type
    receiptPageType.value = request.pageType
    viewModel.printCashFlowReceipts(request)
}

/**
 * Reading value during composition subscribes the caller to later changes of this state.
 */
private fun getPrintData(printDataDelegate: MutableState<State<FileResult>>): State<FileResult> {
    return printDataDelegate.value
}

private fun getCashFlowReceiptPrintData(cashFlowReceiptPrintDataDelegate: MutableState<State<FileResult>>): State<FileResult> {
    return cashFlowReceiptPrintDataDelegate.value
}

private fun getExportExcelData(exportExcelDataDelegate: MutableState<State<FileResult>>): State<FileResult> {
    return exportExcelDataDelegate.value
}

/**
 * Internal rather than private, so other files in the module can read the current type the same
 * way.
 */
internal fun getCashFlowType(cashFlowTypeDelegate: MutableState<CashFlowType>): CashFlowType {
    return cashFlowTypeDelegate.value
}

internal fun getCashFlowListType(cashFlowListTypeDelegate: MutableState<CashFlowListType>): CashFlowListType {
    return cashFlowListTypeDelegate.value
}

private fun getDenyInviteData(denyInviteDataDelegate: MutableState<State<String>>): State<String> {
    return denyInviteDataDelegate.value
}

@Preview
@Composable
private fun Preview() {
    // The preview renders only the theme with empty content.
    AinoTheme {
    }
}
