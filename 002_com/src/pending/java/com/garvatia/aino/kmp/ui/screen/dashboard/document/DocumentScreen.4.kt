package com.garvatia.aino.kmp.ui.screen.dashboard.document

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.tooling.preview.Preview
import androidx.navigation.NavHostController
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.DocumentIdRequest
import com.garvatia.aino.data.model.DocumentItemResponse
import com.garvatia.aino.data.model.DocumentLockRequest
import com.garvatia.aino.data.model.DocumentOrderColumn
import com.garvatia.aino.data.model.DocumentStatus
import com.garvatia.aino.data.model.DocumentType
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.PrintAccountingDocumentRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.viewmodel.DocumentViewModel
import com.garvatia.aino.platform.PreferencesHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun readDocumentType(documentTypeState: MutableState<DocumentStatus?>): DocumentStatus? =
    documentTypeState.value

private fun readPrintData(printDataState: MutableState<State<FileResult>>): State<FileResult> =
    printDataState.value

private fun readAccountingDocumentPrintData(
    accountingDocumentPrintDataState: MutableState<State<FileResult>>,
): State<FileResult> = accountingDocumentPrintDataState.value

private fun readExportExcelData(exportExcelDataState: MutableState<State<FileResult>>): State<FileResult> =
    exportExcelDataState.value

private fun readChangeDocumentLockData(changeDocumentLockDataState: MutableState<State<String>>): State<String> =
    changeDocumentLockDataState.value

private fun readDenyInviteData(denyInviteDataState: MutableState<State<String>>): State<String> =
    denyInviteDataState.value

// Picks the paging list that matches the status shown on the given tab.
private fun selectForTabIndex(
    tabIndex: Int,
    documentAllData: LazyPagingItems<*>,
    documentConfirmedData: LazyPagingItems<*>,
    documentDraftData: LazyPagingItems<*>,
    documentAutomaticData: LazyPagingItems<*>,
    documentNormalData: LazyPagingItems<*>,
): LazyPagingItems<*> = when (documentTypeForTab(tabIndex)) {
    // A null status stands for the tab that lists every document.
    null -> documentAllData
    DocumentStatus.MANUAL -> documentNormalData
    DocumentStatus.DRAFT -> documentDraftData
    DocumentStatus.CONFIRMED -> documentConfirmedData
    DocumentStatus.AUTOMATIC -> documentAutomaticData
}

private fun DocumentViewModel.updateDocumentType(type: DocumentStatus?) {
    setDocumentType(type)
}

private fun CoroutineScope.onViewingModeChanged(
    preferencesHelper: PreferencesHelper,
    preferences: PreferencesFKeys,
    newViewType: ListViewType,
) {
    launch {
        // Saved by enum name, so renaming a ListViewType constant leaves a saved value that no
        // longer matches any constant.
        preferencesHelper.putString(preferences.viewingType, newViewType.name)
    }
}

private fun CoroutineScope.onSortingModeChanged(
    viewModel: DocumentViewModel,
    documentType: MutableState<DocumentStatus?>,
    preferencesHelper: PreferencesHelper,
    preferences: PreferencesFKeys,
    newSorting: DocumentOrderColumn,
) {
    // The sort is applied to the list for the currently selected status. The preference write is
    // launched afterwards, so the list reorders without waiting for storage.
    viewModel.setOrderColumn(readDocumentType(documentType), newSorting)
    launch {
        // Stored by enum name, so renaming a DocumentOrderColumn constant leaves a saved value
        // that no longer matches any constant.
        preferencesHelper.putString(preferences.documentSortBy, newSorting.name)
    }
}

// Only unlocked manual documents can be edited.
private fun NavHostController.openManualDocument(data: DocumentItemResponse) {
    // Any other document is ignored without feedback. Locked or non-manual items never open the
    // edit screen.
    if (data.type == DocumentType.MANUAL && !data.lock) {
        navigate(Routes.OperationDocument(dataId = data.id)) {
            // Repeated taps do not push duplicate copies of the edit screen onto the back stack.
            launchSingleTop = true
        }
    }
}

private fun NavHostController.openOperation(id: Long) {
    navigate(Routes.OperationDocument(operationId = id)) {
        launchSingleTop = true
    }
}

private fun NavHostController.openDocumentView(data: DocumentItemResponse) {
    navigate(Routes.DocumentView(data.id)) {
        launchSingleTop = true
    }
}

private fun showDeleteDialogFor(
    showDeleteDialog: MutableState<Boolean>,
    selectedId: MutableState<Long?>,
    id: Long?,
) {
    showDeleteDialog.value = true
    // The id may be null. The dialog is still shown in that case.
    selectedId.value = id
}

private fun DocumentViewModel.changeLock(documentId: Long, locked: Boolean) {
    // A single document is sent as a one-element list, in the same request shape as a bulk change.
    changeDocumentLock(DocumentLockRequest(locked, mutableListOf(DocumentIdRequest(documentId))))
}

private fun DocumentViewModel.changeSelectedLock(selectedIds: SnapshotStateList<Long>, locked: Boolean) {
    // An empty selection still sends a request, with an empty id list.
    val list = selectedIds.map { DocumentIdRequest(it) }.toMutableList()
    changeDocumentLock(DocumentLockRequest(locked, list))
}

private fun DocumentViewModel.applyFilters(
    documentType: MutableState<DocumentStatus?>,
    filterValues: Map<String, Any?>,
) {
    // Filters apply only to the list for the currently selected status.
    updateFilters(readDocumentType(documentType), filterValues)
}

private fun DocumentViewModel.printSelectedDocuments(
    printType: MutableState<PrintType?>,
    pageType: MutableState<PageType?>,
    selectedIds: SnapshotStateList<Long>,
    type: PrintType,
    pType: PageType,
    printColumnList: List<String>,
) {
    // Both choices are kept in state, but only pType and the ids reach the print call. The type
    // argument itself is not sent.
    printType.value = type
    pageType.value = pType
    documentPrint(pType, printColumnList, selectedIds)
}

private fun DocumentViewModel.printAccountingDocuments(
    accountingDocumentPrintType: MutableState<PrintType?>,
    accountingDocumentPageType: MutableState<PageType?>,
    type: PrintType,
    request: PrintAccountingDocumentRequest,
) {
    accountingDocumentPrintType.value = type
    // The page type comes from the request rather than from a separate argument, so the two always
    // match.
    accountingDocumentPageType.value = request.pageType
    printAccountingDocuments(request)
}

@Preview
@Composable
private fun Preview() {
    AinoTheme {
    }
}
