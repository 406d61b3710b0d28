package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.tooling.preview.Preview
import androidx.navigation.NavHostController
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.SalaryIdRequest
import com.garvatia.aino.data.model.SalaryItemResponse
import com.garvatia.aino.data.model.SalaryMultiIdRequest
import com.garvatia.aino.data.model.SalaryOrderColumn
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.model.columns.SalaryColumn
import com.garvatia.aino.kmp.ui.model.columns.SalaryFilter
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintBottomSheet
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.viewmodel.SalaryViewModel
import com.garvatia.aino.platform.PreferencesHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Preview
@Composable
private fun Preview() {
    AinoTheme {
    }
}

private fun printDataValue(printData: MutableState<State<FileResult>>): State<FileResult> = printData.value


private fun exportExcelDataValue(exportExcelData: MutableState<State<FileResult>>): State<FileResult> = exportExcelData.value


private fun denyInviteDataValue(denyInviteData: MutableState<State<String>>): State<String> = denyInviteData.value

private fun onViewTypeChange(
    coroutineScope: CoroutineScope,
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
) = { viewType: ListViewType ->
    coroutineScope.launch {
        // The preference write runs in coroutineScope, so the callback returns at once. The
        // trailing Unit keeps the lambda's result from being the launched Job.
        setListViewType(
            preferencesHelper = preferencesHelper,
            preferencesFKeys = preferencesFKeys,
            viewType = viewType
        )
    }

    Unit
}

private fun onSortChange(
    coroutineScope: CoroutineScope,
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
) = { sort: SalaryOrderColumn ->
    coroutineScope.launch {
        setSort(
            preferencesHelper = preferencesHelper,
            preferencesFKeys = preferencesFKeys,
            currentSortColumn = sort
        )
    }

    Unit
}

private fun onSalaryItemClick(browseNavController: NavHostController) = { item: SalaryItemResponse ->
    browseNavController.navigate(Routes.SalaryView(salaryId = item.id))

    Unit
}

private fun onOpenFile(
    browseNavController: NavHostController,
) = { documentId: Long ->
    browseNavController.navigate(Routes.DocumentView(documentId = documentId))

    Unit
}

private fun onOpenInvoice(mainNavController: NavHostController) = { sourceId: Long ->
    mainNavController.navigate(Routes.OperationSalary(sourceId = sourceId))

    Unit
}

// Edits the given salary, or the only selected one when no id is given.
private fun onEditSalary(
    selectedIds: SnapshotStateList<Long>,
    mainNavController: NavHostController,
) = { id: Long? ->
    (id ?: selectedIds.singleOrNull())?.let {
        // Does nothing when no id is given and the selection is empty or holds more than one id.
        mainNavController.navigate(
            Routes.OperationSalary(
                salaryId = it
            )
        )
    }
    Unit
}

/**
 * Only opens the dialog and records the id. A null id leaves the dialog to use the current
 * selection.
 */
private fun onDeleteSalary(
    showDeleteDialog: MutableState<Boolean>,
    selectedId: MutableState<Long?>,
) = { id: Long? ->
    showDeleteDialog.value = true
    selectedId.value = id

    Unit
}

@Composable
private fun SalaryScreenSheets(
    showFilterBottomSheet: MutableState<Boolean>,
    filter: Map<Filter, FilterMutableItem>,
    showPrintBottomSheet: MutableState<Boolean>,
    preferencesFKeys: PreferencesFKeys,
    isPrintButtonLoading: MutableState<PrintType?>,
    viewModel: SalaryViewModel,
    selectedIds: SnapshotStateList<Long>,
    showDeleteDialog: MutableState<Boolean>,
    salaryList: LazyPagingItems<SalaryItemResponse>,
    printType: MutableState<PrintType?>,
    pageType: MutableState<PageType?>,
    selectedId: MutableState<Long?>,
) {
    FilterBottomSheet(
        showFilterBottomSheet = showFilterBottomSheet,
        filterList = SalaryFilter.entries.filterNot { it.filterType == FilterFiledType.NONE }.toMutableList(),
        filter = filter.toMutableMap(),
        onCurrentFilterChange = remember(filter) {
            { filterValues: Map<Filter, FilterMutableItem> ->
                // Copy the chosen values into the screen's filter states
                filterValues.forEach { (name, filterValue) ->
                    filter[name]?.value?.value = filterValue.value.value
                    filter[name]?.secondValue?.value = filterValue.secondValue.value
                    filter[name]?.filterType?.value = filterValue.filterType.value
                }
            }
        },
    )

    PrintBottomSheet(
        showBottomSheet = showPrintBottomSheet,
        printList = SalaryColumn.entries.toMutableList(),
        savedPrintList = preferencesFKeys.salaryListPrintColumns,
        savedPrintPageType = preferencesFKeys.salaryListPrintPageType,
        "A4_LANDSCAPE",
        isPrintButtonLoading = isPrintButtonLoading.value,
        clickPrint = remember(viewModel, selectedIds) {
            { type: PrintType, pType: PageType, printColumnList: List<*> ->
                printType.value = type
                pageType.value = pType
                // The print type and page type are stored before the print starts. The selected
                // ids go with the column list.
                viewModel.salaryPrint(pType, printColumnList, selectedIds)
            }
        }
    )

    // With no multi-selection the request carries only the id stored by onDeleteSalary. Otherwise
    // it carries every selected id and ignores selectedId.
    DeleteSalaryDialog(
        showDeleteDialog = showDeleteDialog,
        salaryMultiIdRequest = SalaryMultiIdRequest(
            salaries = (if (selectedIds.isEmpty())
                listOf(SalaryIdRequest(selectedId.value)) else
                selectedIds.map(::SalaryIdRequest)).toMutableList()
        ),
        cancel = remember(selectedIds, salaryList) {
            {
                // The selection is cleared before the reload, so no selected id is left pointing
                // at a row the refreshed list may no longer hold.
                selectedIds.clear()
                salaryList.refresh()
            }
        }
    )
}

/**
 * No-op callbacks for places where the action is not wired.
 */
private fun emptyViewTypeChange() = { _: ListViewType ->

}

private fun emptySortChange() = { _: SalaryOrderColumn -> }

private fun emptyItemClick(
) = { _: SalaryItemResponse ->

}

private fun emptyOpenFile(
) = { _: Long ->

}

private fun emptyOpenInvoice(
) = { _: Long ->

}

private fun emptyEdit(
) = { _: Long? ->

}

private fun emptyDelete(
) = { _: Long? ->

}

/**
 * Checks only the items loaded in the current snapshot. Placeholders map to null and never match.
 * Each call scans the whole snapshot.
 */
private fun isSalaryListItem(
    salaryList: LazyPagingItems<SalaryItemResponse>,
) = { item: Long ->
    salaryList.itemSnapshotList.map { it?.id }.contains(item)

}

private fun isEditMenuItem() = { item: PopUpMenuItem -> item.id == PopUpItem.EDIT }

private fun isSelectionMenuItem(
) = { item: PopUpMenuItem ->
    item.id in arrayOf(PopUpItem.SELECT_NONE, PopUpItem.EDIT, PopUpItem.DELETE)

}
