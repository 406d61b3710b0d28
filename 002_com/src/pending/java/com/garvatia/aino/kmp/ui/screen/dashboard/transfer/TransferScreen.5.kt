package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.tooling.preview.Preview
import androidx.navigation.NavHostController
import androidx.paging.compose.LazyPagingItems
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.TransferIdRequest
import com.garvatia.aino.data.model.TransferItemResponse
import com.garvatia.aino.data.model.TransferMultiIdRequest
import com.garvatia.aino.data.model.TransferOrderColumn
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.model.columns.TransferColumn
import com.garvatia.aino.kmp.ui.model.columns.TransferFilter
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintBottomSheet
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.viewmodel.TransferViewModel
import com.garvatia.aino.platform.PreferencesHelper
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope

@Preview
@Composable
private fun Preview() {
    AinoTheme {
    }
}

private fun printDataValue(printData: MutableState<State<FileResult>>): State<FileResult> {
    return printData.value
}

private fun exportExcelDataValue(exportExcelData: MutableState<State<FileResult>>): State<FileResult> {
    return exportExcelData.value
}

private fun denyInviteDataValue(denyInviteData: MutableState<State<String>>): State<String> {
    return denyInviteData.value
}

private fun onViewTypeSelected(
    coroutineScope: CoroutineScope,
    preferencesHelper: PreferencesHelper?,
    preferencesFKeys: PreferencesFKeys,
    viewType: ListViewType
) {
    // The preference is written inside a coroutine so the selection callback returns right away.
    coroutineScope.launch { setViewTypePreference(preferencesHelper, preferencesFKeys, viewType) }
}

private fun onSortSelected(
    coroutineScope: CoroutineScope,
    preferencesHelper: PreferencesHelper?,
    preferencesFKeys: PreferencesFKeys,
    sort: TransferOrderColumn
) {
    coroutineScope.launch { setSortPreference(preferencesHelper, preferencesFKeys, sort) }
}

private fun onTransferItemClick(
    browseNavController: NavHostController,
    item: TransferItemResponse
) {
    browseNavController.navigate(Routes.TransferView(item.id))
}

private fun onDocumentClick(
    browseNavController: NavHostController,
    documentId: Long
) {
    browseNavController.navigate(Routes.DocumentView(documentId))
}

private fun onSourceClick(
    browseNavController: NavHostController,
    sourceId: Long
) {
    browseNavController.navigate(Routes.SourceView(sourceId))
}

private fun onEditClick(
    selectedIds: SnapshotStateList<Long>,
    mainNavController: NavHostController,
    id: Long?
) {
    // An explicit id wins. Otherwise the edit opens only when exactly one row is selected; with
    // zero or several selected nothing happens.
    val transferId = id ?: selectedIds.singleOrNull()
    if (transferId != null) {
        mainNavController.navigate(Routes.OperationTransfer(transferId))
    }
}

private fun onDeleteRequest(
    showDeleteDialog: MutableState<Boolean>,
    selectedId: MutableState<Long?>,
    id: Long?
) {
    // The id may be null when the delete applies to the multi-selection. The overlay uses
    // selectedId only when selectedIds is empty.
    showDeleteDialog.value = true
    selectedId.value = id
}

private fun applyFilterValues(
    filter: Map<Filter, FilterMutableItem>,
    filterValues: Map<Filter, FilterMutableItem>
) {
    // Only keys present in filterValues are copied, and keys missing from filter are skipped.
    // Values are written into the existing MutableStates rather than replacing map entries, so
    // anything reading filterData sees the change.
    filterValues.forEach { (key, value) ->
        filter[key]?.value?.value = value.value.value
        filter[key]?.secondValue?.value = value.secondValue.value
        filter[key]?.filterType?.value = value.filterType.value
    }
}

private fun onPrint(
    printType: MutableState<PrintType?>,
    pageType: MutableState<PageType?>,
    transferViewModel: TransferViewModel,
    selectedIds: SnapshotStateList<Long>,
    type: PrintType,
    pType: PageType,
    printColumnList: List<TransferColumn?>
) {
    // Print and page type are recorded before the request is issued, so they are already set
    // whenever the print result is handled.
    printType.value = type
    pageType.value = pType
    transferViewModel.transferPrint(pType, printColumnList, selectedIds)
}

@Composable
private fun TransferScreenOverlays(
    showFilterBottomSheet: MutableState<Boolean>,
    filterData: Map<Filter, FilterMutableItem>,
    showPrintBottomSheet: MutableState<Boolean>,
    preferencesFKeys: PreferencesFKeys,
    printType: MutableState<PrintType?>,
    transferViewModel: TransferViewModel,
    selectedIds: SnapshotStateList<Long>,
    showDeleteDialog: MutableState<Boolean>,
    transferList: LazyPagingItems<TransferItemResponse>,
    isPrintButtonLoading: MutableState<PrintType?>,
    pageType: MutableState<PageType?>,
    selectedId: MutableState<Long?>
) {
    FilterBottomSheet(
        dismiss = showFilterBottomSheet,
        availableList = TransferFilter.entries.filter { it.filterType != FilterFiledType.NONE }
            .toMutableList(),
        filter = filterData.toMutableMap(),
        onFilterIt = remember(filterData) {
            { filterValues -> applyFilterValues(filterData, filterValues) }
        }
    )

    PrintBottomSheet(
        dismiss = showPrintBottomSheet,
        availableList = TransferColumn.entries.toMutableList(),
        mColumns = preferencesFKeys.transferListPrintColumns,
        mPageType = preferencesFKeys.transferListPrintPageType,
        mDefaultPageType = "A4_LANDSCAPE",
        isLoading = isPrintButtonLoading.value,
        onPrint = remember(transferViewModel, selectedIds) {
            { type, pType, printColumnList ->
                onPrint(
                    printType = printType,
                    pageType = pageType,
                    transferViewModel = transferViewModel,
                    selectedIds = selectedIds,
                    type = type,
                    pType = pType,
                    printColumnList = printColumnList
                )
            }
        }
    )

    // Without a multi-selection, the single id chosen from the item menu is deleted
    val snapshotItems = selectedIds
        .map { TransferIdRequest(id = it) }
        .ifEmpty { listOf(TransferIdRequest(id = selectedId.value)) }

    DeleteTransferDialog(
        showDeleteDialog = showDeleteDialog,
        transferIds = TransferMultiIdRequest(transferIds = snapshotItems.toMutableList()),
        onConfirm = remember(selectedIds, transferList) {
            {
                // The selection is cleared before the refresh, so ids of deleted rows do not stay
                // selected against the reloaded list.
                selectedIds.clear()
                transferList.refresh()
            }
        }
    )
}

@Composable
private fun renderTransferScreen(
    transferViewModel: TransferViewModel,
    browseNavController: NavHostController,
    mainNavController: NavHostController,
    businessValue: BusinessValue?,
    preferencesHelper: PreferencesHelper?,
    preferencesFKeys: PreferencesFKeys,
    mySnackBar: StackedSnakbarHostState?
) {
    TransferScreen(
        transferViewModel = transferViewModel,
        browseNavController = browseNavController,
        mainNavController = mainNavController,
        businessValue = businessValue,
        preferencesHelper = preferencesHelper,
        preferencesFKeys = preferencesFKeys,
        mySnackBar = mySnackBar
    )
}

/**
 * These no-op handlers match the shapes of the real callbacks.
 */
private fun ignoreViewType(viewType: ListViewType) = Unit

private fun ignoreSort(sort: TransferOrderColumn) = Unit

private fun ignoreItem(item: TransferItemResponse) = Unit

private fun ignoreDocumentId(documentId: Long) = Unit

private fun ignoreSourceId(sourceId: Long) = Unit

private fun ignoreFirstId(id: Long?) = Unit

private fun ignoreSecondId(id: Long?) = Unit

private fun isItemInSnapshot(
    transferList: LazyPagingItems<TransferItemResponse>,
    item: Long
): Boolean {
    val snapshot = transferList.itemSnapshotList
    // itemSnapshotList holds nulls for placeholders of pages not yet loaded, so an id that is not
    // loaded yet gives false.
    return snapshot.map { it?.id }.contains(item)
}

private fun isEditItem(item: PopUpMenuItem): Boolean = item.id == PopUpItem.EDIT

private fun isEditableItem(item: PopUpMenuItem): Boolean {
    // Only these three menu entries pass this check; every other entry returns false.
    return item.id in arrayOf(
        PopUpItem.SELECT_NONE,
        PopUpItem.EDIT,
        PopUpItem.DELETE
    )
}
