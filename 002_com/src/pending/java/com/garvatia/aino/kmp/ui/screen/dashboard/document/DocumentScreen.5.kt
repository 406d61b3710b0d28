package com.garvatia.aino.kmp.ui.screen.dashboard.document

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation.NavHostController
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.DocumentIdRequest
import com.garvatia.aino.data.model.DocumentItemResponse
import com.garvatia.aino.data.model.DocumentMultiIdRequest
import com.garvatia.aino.data.model.DocumentOrderColumn
import com.garvatia.aino.data.model.DocumentStatus
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.PrintAccountingDocumentRequest
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.model.columns.DocumentColumn
import com.garvatia.aino.kmp.ui.model.columns.DocumentFilter
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.AccountingDocumentPrintBottomSheet
import com.garvatia.aino.kmp.ui.viewmodel.DocumentViewModel
import com.garvatia.aino.platform.PreferencesHelper

/**
 * Hosts the filter, list-print, document-print and delete overlays; each opens and closes through
 * its own MutableState flag.
 */
@Composable
private fun documentScreenLambda44(
    showFilterBottomSheet: MutableState<Boolean>,
    filter: Map<DocumentFilter, Any?>,
    viewModel: DocumentViewModel,
    documentTypeDelegate: MutableState<Any?>,
    showPrintBottomSheet: MutableState<Boolean>,
    preferencesFKeys: PreferencesFKeys,
    isPrintButtonLoading: MutableState<PrintType?>,
    selectedIds: SnapshotStateList<Long>,
    showAccountingDocumentPrintBottomSheet: MutableState<Boolean>,
    isAccountingDocumentPrintButtonLoading: MutableState<PrintType?>,
    showDeleteDialog: MutableState<Boolean>,
    activeDocumentList: LazyPagingItems<*>?,
    printType: MutableState<PrintType?>,
    pageType: MutableState<PageType?>,
    accountingDocumentPrintType: MutableState<PrintType?>,
    accountingDocumentPageType: MutableState<PageType?>,
    selectedId: MutableState<Long?>
) {
    // The change callback is remembered against viewModel and documentTypeDelegate, so it is
    // rebuilt only when one of them changes.
    FilterBottomSheet(
        openBottomSheet = showFilterBottomSheet,
        filterList = DocumentFilter.entries.filter { it.filterType != FilterFiledType.NONE }.toMutableList(),
        filter = filter.toMutableMap(),
        onChangeFilter = remember(viewModel, documentTypeDelegate) {
            { it: Map<DocumentFilter, Any?> ->
                documentScreenLambda44Filter(viewModel, documentTypeDelegate, it)
            }
        }
    )

    PrintBottomSheet(
        openBottomSheet = showPrintBottomSheet,
        printColumnList = DocumentColumn.entries.toMutableList(),
        selectedPrintList = preferencesFKeys.documentListPrintColumns,
        selectedPrintPageType = preferencesFKeys.documentListPrintPageType,
        "A4_LANDSCAPE",
        isPrintButtonLoading = isPrintButtonLoading.value,
        onPrint = remember(viewModel, selectedIds) {
            { type: PrintType, pType: PageType, printColumnList: List<DocumentColumn> ->
                documentScreenLambda44Print(
                    printType = printType,
                    pageType = pageType,
                    viewModel = viewModel,
                    selectedIds = selectedIds,
                    type = type,
                    pType = pType,
                    printColumnList = printColumnList
                )
            }
        }
    )

    AccountingDocumentPrintBottomSheet(
        openBottomSheet = showAccountingDocumentPrintBottomSheet,
        selectedIds = selectedIds.toList(),
        selectedPrintSettings = preferencesFKeys.documentPrintSettings,
        isPrintButtonLoading = isAccountingDocumentPrintButtonLoading.value,
        onPrint = remember(viewModel) {
            { type: PrintType, request: PrintAccountingDocumentRequest ->
                documentScreenLambda44AccountingPrint(
                    accountingDocumentPrintType = accountingDocumentPrintType,
                    accountingDocumentPageType = accountingDocumentPageType,
                    viewModel = viewModel,
                    type = type,
                    request = request
                )
            }
        }
    )

    DeleteDocumentDialog(
        openDeleteDialog = showDeleteDialog,
        // Without a multi-selection, the single selected document is deleted
        documentIdRequest = DocumentMultiIdRequest(
            selectedIds.map {
                DocumentIdRequest(it)
            }.ifEmpty {
                // With no multi-selection, the request holds exactly one entry built from
                // selectedId, so a single-item delete and a bulk delete share one dialog and one
                // request type.
                listOf(DocumentIdRequest(selectedId.value))
            }.toMutableList()
        ),
        onSuccess = remember(selectedIds, activeDocumentList) {
            {
                // The selection is cleared before the refresh, so ids of deleted documents are
                // never kept as selected against the reloaded list.
                selectedIds.clear()
                // The list may be null, in which case only the selection is reset and nothing is
                // reloaded.
                activeDocumentList?.refresh()
            }
        }
    )
}

@Composable
private fun documentScreenLambda46(
    viewModel: DocumentViewModel,
    browseNavController: NavHostController,
    mainNavController: NavHostController,
    businessValue: BusinessValue,
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    mySnackBar: StackedSnakbarHostState,
) {
    DocumentScreen(
        viewModel = viewModel,
        browseNavController = browseNavController,
        mainNavController = mainNavController,
        businessValue = businessValue,
        preferencesHelper = preferencesHelper,
        preferencesFKeys = preferencesFKeys,
        mySnackBar = mySnackBar,
    )
}

/**
 * Always yields null, whatever the index.
 */
private fun documentContentLambda00(it: Int) = null as LazyPagingItems<*>?

private fun documentContentLambda10(it: DocumentStatus) {

}

private fun documentContentLambda20(it: ListViewType) {

}

private fun documentContentLambda30(it: DocumentOrderColumn) {

}

private fun documentContentLambda40(it: DocumentItemResponse) {

}

private fun documentContentLambda50(it: Long) {

}

private fun documentContentLambda70(it: DocumentItemResponse) {

}

private fun documentContentLambda80(it: Long?) {

}

private fun documentContentLambda100(l: Long, z: Boolean) {

}

private fun documentContentLambda110(it: Boolean) {

}

/**
 * True when item is already in currentIds; this is a linear scan over the list.
 */
private fun documentContentLambda17092(currentIds: List<Long>, item: Long) =
    currentIds.contains(item)
