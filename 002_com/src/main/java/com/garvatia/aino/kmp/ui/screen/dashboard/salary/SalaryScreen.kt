/*
 * Shows the salary list as paged cards or as a table, with a shared multi-selection, sorting,
 * filtering, printing, Excel export and copy, edit and delete actions. SalaryScreen collects the
 * view model's paging, print and export states and the stored view and sort preferences, owns the
 * selection list and the sheet and dialog flags, and hands them down through SalaryContent to the
 * app bar menu and to SalaryContentBody's Table. Cards, table rows and menus all write into one
 * SnapshotStateList of ids, so a tick made anywhere is seen everywhere on the next recomposition.
 * View and sort choices are written to preferences and come back through collected state, and the
 * sort is also mirrored into the order filter entry. Deleting goes through a confirm dialog that
 * reacts once to each delete result, then clears the selection and refreshes the list.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import com.garvatia.aino.kmp.ui.model.TableSort
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.data.model.PrintColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.navigation.NavHostController
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.SalaryItemResponse
import com.garvatia.aino.data.model.SalaryOrderColumn
import com.garvatia.aino.kmp.LocalBrowseNavController
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.extentions.HandlePagingError
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.ui.component.HandleExcelState
import com.garvatia.aino.kmp.ui.component.HandlePrintState
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.model.columns.SalaryFilter
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.defaultListViewTypeForPlatform
import com.garvatia.aino.kmp.ui.utils.idSaver
import com.garvatia.aino.kmp.ui.viewmodel.SalaryViewModel
import com.garvatia.aino.platform.PlatformBackHandler
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.platform.getPlatform
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material3.Checkbox
import androidx.compose.ui.graphics.ColorFilter
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.kmp.ui.component.ClickBox
import com.garvatia.aino.kmp.ui.theme.LocalCalendar
import org.jetbrains.compose.resources.stringResource
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.setValue
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.SalaryMultiIdRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.model.DialogType
import com.garvatia.aino.kmp.ui.screen.dialog.ConfirmDialog
import com.garvatia.aino.kmp.ui.utils.errorMessage
import androidx.compose.ui.tooling.preview.Preview
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.data.model.SalaryIdRequest
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.model.columns.SalaryColumn
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintBottomSheet
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import kotlinx.coroutines.CoroutineScope
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.LaunchedEffect
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Copy
import com.adamglin.phosphoricons.regular.MicrosoftExcelLogo
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.Printer
import com.adamglin.phosphoricons.regular.SelectionAll
import com.adamglin.phosphoricons.regular.SelectionSlash
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.RowColumnCheckBoxContent
import com.garvatia.aino.kmp.ui.component.RowColumnLinkContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.RowContent
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.utils.DateTimeFormat
import sh.calvin.reorderable.ReorderableCollectionItemScope
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.unit.Dp
import com.adamglin.phosphoricons.regular.CalendarBlank
import com.adamglin.phosphoricons.regular.CheckSquare
import com.adamglin.phosphoricons.regular.DotsThreeOutline
import com.adamglin.phosphoricons.regular.Hash
import com.garvatia.aino.kmp.ui.component.ListItemInfoFlowRow
import com.garvatia.aino.kmp.ui.component.ListItemInfoSegment
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import com.garvatia.aino.kmp.ui.utils.stringResourceValue
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import com.garvatia.aino.kmp.ui.component.FilterButton
import com.garvatia.aino.kmp.ui.component.ShowButton
import com.garvatia.aino.kmp.ui.component.SortDropDown
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.columns.SalarySort

/**
 * Salary list screen: resolves its dependencies, holds the selection and
 * bottom-sheet state and wires the click handlers into [SalaryContent].
 */
@Composable
fun SalaryScreen(
    viewModel: SalaryViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    mainNavController: NavHostController = LocalMainNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesHelper: PreferencesHelper = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
) {
    // Paged salaries from the view model; the same LazyPagingItems object is refreshed on resume
    // and after a delete, retried from the table, and read by select all and by the app bar
    // actions to find loaded items.
    val salaryList = viewModel.salaryDataPaging.collectAsLazyPagingItems()
    // Delegated reads of the view model's print and export states, so this composable recomposes
    // whenever a new result arrives and the Handle calls below see it.
    val printDataState by viewModel.printData
    val exportExcelDataState by viewModel.exportExcelData
    // Filter entries keyed by Filter; the order entry is kept in step with the stored sort below,
    // and the filter sheet writes into these same item objects.
    val filter = viewModel.filterConfigs


    val coroutineScope = rememberCoroutineScope()
    // Ids of ticked salaries, restored through idSaver. An empty list means the screen is not in
    // selection mode; it is passed by reference to the menus, cards, rows, Excel export, print and
    // delete, so they all see the same selection.
    val salaryIdList = rememberSaveable(saver = idSaver()) { mutableStateListOf<Long>() }
    // Id of the one salary picked for deletion by a per-item action; the delete request uses it
    // only when no salaries are ticked.
    val selectedSalaryId = rememberSaveable { mutableStateOf<Long?>(null) }

    // Print type and page size last chosen in the print sheet. They are written before the print
    // request starts and read by HandlePrintState when the print result arrives; the A4_LANDSCAPE
    // start value matches the default page type the sheet is given.
    val printType = remember { mutableStateOf<PrintType?>(null) }
    val pageType = remember { mutableStateOf<PageType>(PageType.A4_LANDSCAPE) }
    // Which PrintType is currently loading, or null when none; HandlePrintState receives the state
    // itself so it can set and clear it.
    val isPrintButtonLoading = rememberSaveable { mutableStateOf<PrintType?>(null) }
    // True while an Excel export runs; HandleExcelState updates it and the app bar's more button
    // shows it as loading.
    val isExportExcelButtonLoading = rememberSaveable { mutableStateOf(false) }
    // Plain remember rather than rememberSaveable, so unlike the selection and loading flags above
    // these flags are not restored by saved-state restoration.
    val showFilterCompose = remember { mutableStateOf(false) }
    val showPrintCompose = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }

    /** back */
    val backClick = remember(salaryIdList, browseNavController){ {
        // Back first leaves selection mode: with ids [3, 8] ticked one press clears them, and only
        // a press with an empty selection navigates up.
        if (salaryIdList.isNotEmpty()) {
            salaryIdList.clear()
        } else {
            browseNavController.navigateUp()
        }
    } }
    // The system back goes through the same lambda as the app bar's back arrow, so both keep the
    // clear-then-leave order.
    PlatformBackHandler { backClick.invoke() }
    /** end */

    salaryList.HandlePagingError()

    // The print state handler receives the print type and page size chosen in the sheet, and
    // closes the print sheet through onDismiss.
    printDataState.HandlePrintState(
        isButtonLoading = isPrintButtonLoading,
        printType = printType.value,
        pageType = pageType.value,
        onDismiss = remember { { showPrintCompose.value = false } }
    )

    exportExcelDataState.HandleExcelState(
        isButtonLoading = isExportExcelButtonLoading
    )

    // The platform picks the default view type, which is used both as the preference default and
    // as the fallback.
    val platform =  getPlatform()
    val defaultListViewType = defaultListViewTypeForPlatform(platform)
    // Reads the stored view type name; collectAsState starts with the default name, so the first
    // frame uses the default until the stored value arrives. A stored "XYZ" makes valueOf throw,
    // runCatching turns that into null and the platform default is used.
    val savedListViewType = preferencesHelper.getString(preferencesFKeys.salaryListViewType,
        defaultListViewType.name).collectAsState(defaultListViewType.name).value
    // a missing, blank or unknown stored name falls back to the platform default
    val listViewType = savedListViewType
        ?.takeIf { it.isNotBlank() }
        ?.let { runCatching { ListViewType.valueOf(it) }.getOrNull() } ?: defaultListViewType
    // Only writes the new name to preferences; listViewType changes when the stored value flows
    // back through the read above. The final Unit makes the lambda return Unit instead of the
    // launched Job, so it fits (ListViewType) -> Unit.
    val listViewTypeChangeClick = remember(coroutineScope, preferencesHelper, preferencesFKeys) { { type: ListViewType ->
        coroutineScope.launch {
            BaseDataStore.setString(type.name, preferencesHelper, preferencesFKeys.salaryListViewType)
        }
        Unit
    } }

    // DATE_DESC is the sort used before the preference loads, when the stored name is blank or
    // unknown, and when the order filter holds no valid name.
    val defaultSortConfig = SalaryOrderColumn.DATE_DESC
    // Parsed the same way as the view type: a blank or unknown stored name becomes DATE_DESC.
    val savedSort = preferencesHelper.getString(preferencesFKeys.salaryListSort)
        .collectAsState(defaultSortConfig.name).value
    val savedSortType = savedSort
        ?.takeIf { it.isNotBlank() }
        ?.let { runCatching { SalaryOrderColumn.valueOf(it) }.getOrNull() } ?: defaultSortConfig
    // keep the order filter in line with the stored sort
    val filterItem = filter[SalaryFilter.OrderColumn]
    // Writes during composition only when the names differ, so once the filter holds the stored
    // sort, later recompositions leave it alone; with no OrderColumn entry in the map nothing is
    // synced.
    if (filterItem?.value?.value != savedSortType.name && filterItem != null) {
        filterItem.value?.value = savedSortType.name
    }

    // The sort shown in the dropdown is read back from the filter entry rather than from
    // savedSortType; after the sync above both agree whenever the entry exists, and otherwise this
    // falls back to DATE_DESC.
    val orderColumn = filter[SalaryFilter.OrderColumn]?.value?.value
        ?.takeIf { it.isNotBlank() }
        ?.let { runCatching { SalaryOrderColumn.valueOf(it) }.getOrNull() } ?: defaultSortConfig

    /** Button & handle click */
    val copyClick = remember(mainNavController) { { id: Long ->
        mainNavController.navigate(route = MainNavigation.NewSalary(id = id, isItCopy = true))
    } }

    val showPrintActionClick = remember(salaryIdList, mainNavController) { { id: Long ->
        if (salaryIdList.isEmpty()) {
            mainNavController.navigate(route = MainNavigation.SalaryDisplay(id = id))
        } else {
            if (salaryIdList.contains(id)) {
                salaryIdList.remove(id)
            } else {
                salaryIdList.add(id)
            }
        }
        Unit
    } }

    // Opens the delete dialog and records the id; SalaryScreenSheets builds the request from this
    // id only while the selection is empty, otherwise from every ticked id.
    val deleteClick = remember(selectedSalaryId) { { id: Long ->
        showDeleteDialog.value = true
        selectedSalaryId.value = id
        Unit
    } }

    // Opens the salary view through the browse controller with the clicked item's id.
    val itemOnClick = remember(browseNavController) { { preview: SalaryItemResponse  ->
        browseNavController.navigate(route = BrowseNavigation.SalaryDetail(id = preview.id))
    } }

    // Hands the live selection list to the export; the Excel menu entry is enabled only while that
    // list is non-empty.
    val exportExcelClick = remember(viewModel, salaryIdList) { {
        viewModel.salaryExportExcel(salaryIdList)
    } }

    // Edit and copy both open the salary form through MainNavigation.NewSalary; only the isItCopy
    // flag differs.
    val editClick = remember(mainNavController) { { id: Long ->
        mainNavController.navigate(route = MainNavigation.NewSalary(id = id, isItCopy = false))
    } }
    /** end */

    SalaryContent(
        salaryList = salaryList,
        salaryIdList = salaryIdList,
        listViewType = listViewType,
        orderColumn = orderColumn,
        showFilterCompose = showFilterCompose,
        showPrintCompose = showPrintCompose,
        isExportExcelButtonLoading = isExportExcelButtonLoading.value,
        canCopySalary = businessValue.accessProfile.hasPermission("salary_document.save"),
        canEditSalary = businessValue.accessProfile.hasPermission("salary_document.edit"),
        canDeleteSalary = businessValue.accessProfile.hasPermission("salary_document.delete"),
        canPrintSalary = businessValue.accessProfile.hasPermission("salary_document.print"),
        canExportExcelSalary = businessValue.accessProfile.hasPermission("salary_document.excel"),
        listViewTypeChangeClick = listViewTypeChangeClick,
        onSortChange = remember(coroutineScope, preferencesHelper, preferencesFKeys) { { config: SalaryOrderColumn ->
            coroutineScope.launch { BaseDataStore.setString(config.name, preferencesHelper, preferencesFKeys.salaryListSort) }
            // Stores the chosen sort name; the new order reaches the dropdown through savedSort,
            // the filter sync and orderColumn on the next recomposition. Unit keeps the lambda's
            // type (SalaryOrderColumn) -> Unit.
            Unit
        } },
        onBack = remember(backClick) { { backClick.invoke() } },
        itemOnClick = itemOnClick,
        editClick = editClick,
        copyClick = copyClick,
        displayActionClick = onOpenFile(browseNavController),
        deleteClick = deleteClick,
        exportExcelClick = exportExcelClick,
        bottomSheets = {
            SalaryScreenSheets(
                showFilterCompose, filter.toMap<Filter, FilterMutableItem>(), showPrintCompose, preferencesFKeys, isPrintButtonLoading, viewModel,
                salaryIdList, showDeleteDialog, salaryList, printType, pageType, selectedSalaryId,
            )
        },
        platform = platform
    )

    // Remembered on salaryList, so OnResume gets the same lambda until the paging items object
    // changes.
    val onResume: suspend () -> Unit = remember(salaryList) { {
        salaryList.refresh()
    } }
    OnResume(onResume = onResume) // when back or resume salaryList call api
}

// Asks for confirmation, runs the delete and reacts to its result.
@Composable
fun DeleteSalaryDialog(
    showDialog: MutableState<Boolean> = mutableStateOf(false),
    salaryMultiIdRequest: SalaryMultiIdRequest,
    viewModel: SalaryViewModel = koinViewModel(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    onDone: () -> Unit = {},
) {
    // Confirm-button spinner flag, set on Loading and cleared on Success or Error.
    var deleteBtnLoading by rememberSaveable {
        mutableStateOf(false)
    }
    // Name used in the confirm message: three ids give "3 " followed by the payroll text, and one
    // id gives the payroll text alone.
    val deletingName = if (salaryMultiIdRequest.list.size > 1) {
        "${salaryMultiIdRequest.list.size} ${stringResource(TextKey.payroll)}"
    } else {
        stringResource(TextKey.payroll)
    }
    val itemsDeletedSuccessfullyTitle =
        stringResource(TextKey.selected_items_deleted, stringResource(TextKey.salary_list))

    // The view model's delete result; each new State object recomposes this dialog and restarts
    // the effect below.
    val denyInviteData by viewModel.deleteSalaryData
    val state = denyInviteData
    val screenHelper: ScreenHelper = koinInject()
    val mainNavController = LocalRootNavController.current
    val errorSnackBar = LocalSnackBarHostState.current
    // An Error whose throwable is not an ErrorThrowable, or carries no errorResponse, is reported
    // with an UnKnown status; any other state gives null.
    val error = if (state is State.Error) {
        (state.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    // Empty text when there is no error; it is also a key of the effect below.
    val errorMessage = error?.let { it.errorMessage() } ?: ""
    // Empty is ignored, Loading only shows the spinner; Success stops it, closes the dialog, runs
    // onDone and shows the success snackbar, and Error stops it and closes the dialog.
    val onResult: (State<String>) -> Unit = { result ->
        when (result) {
            is State.Empty -> {}
            is State.Loading -> deleteBtnLoading = true
            is State.Success -> {
                deleteBtnLoading = false
                showDialog.value = false
                onDone()
                mySnackBar.showSuccessSnackbar(
                    itemsDeletedSuccessfullyTitle,
                    duration = StackedSnackbarDuration.Short
                )
            }
            is State.Error -> {
                deleteBtnLoading = false
                showDialog.value = false
            }
        }
    }
    // Keyed on the state and its message, so the effect runs again for each new result. The done
    // flag lives on the State object itself, so a later composition that sees the same finished
    // result does not close a newly opened dialog or repeat the snackbar.
    DisposableEffect(state, errorMessage) {
        when (state) {
            is State.Empty -> onResult(state)
            is State.Loading -> onResult(state)
            is State.Success -> {
                // Each result is handled only once
                if (!state.done) {
                    onResult(state)
                    state.done = true
                }
            }
            is State.Error -> {
                if (!state.done) {
                    // The error response is shown through the root nav controller and the snackbar
                    // before the dialog closes; with no error object nothing is shown.
                    error?.handleErrorResponse(screenHelper, mainNavController, errorSnackBar, errorMessage)
                    onResult(state)
                    state.done = true
                }
            }
        }
        // Nothing to release when the effect leaves.
        onDispose { }
    }
    // Confirm only starts the delete; the dialog stays open with its spinner until the view
    // model's state answers. Cancel hides it and leaves the selection as it is.
    ConfirmDialog(
        showDialog = showDialog,
        title = stringResource(TextKey.delete) + " " + stringResource(TextKey.payroll),
        message = stringResource(TextKey.confirm_delete_item, deletingName),
        confirmButtonText = stringResource(TextKey.delete),
        dismissButtonText = stringResource(TextKey.cancel),
        dialogType = DialogType.RED,
        confirmButtonLoading = deleteBtnLoading,
        onConfirm = {
            viewModel.deleteSalary(salaryMultiIdRequest)
        },
        onCancel = {
            showDialog.value = false
        }
    )
}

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

/**
 * Display action for a salary's linked document: navigates the browse controller to the document
 * view. It is reached only through documentId?.let, so salaries without a document do nothing.
 */
private fun onOpenFile(
    browseNavController: NavHostController,
) = { documentId: Long ->
    browseNavController.navigate(Routes.DocumentView(documentId = documentId))

    Unit
}

private fun onOpenInvoice(mainNavController: NavHostController) = { sourceId: Long ->
    mainNavController.navigate(Routes.OperationSalary(salaryId = sourceId))

    Unit
}

// Edits the given salary, or the only selected one when no id is given.
private fun onEditSalary(
    selectedIds: SnapshotStateList<Long>,
    mainNavController: NavHostController,
) = { id: Long? ->
    (id ?: selectedIds.singleOrNull())?.let {
        mainNavController.navigate(
            Routes.OperationSalary(
                salaryId = it
            )
        )
    }
    Unit
}

private fun onDeleteSalary(
    showDeleteDialog: MutableState<Boolean>,
    selectedId: MutableState<Long?>,
) = { id: Long? ->
    showDeleteDialog.value = true
    selectedId.value = id

    Unit
}

/**
 * Composes the filter sheet, the print sheet and the delete dialog in the scaffold's bottom bar
 * slot; each gets its own visibility state from SalaryScreen.
 */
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
    pageType: MutableState<PageType>,
    selectedId: MutableState<Long?>,
) {
    // Offers every SalaryFilter whose type is not NONE. toMutableMap copies only the map, so the
    // sheet works on the same FilterMutableItem objects as the screen.
    FilterBottomSheet(
        showFilterBottomSheet = showFilterBottomSheet,
        filterList = SalaryFilter.entries.filterNot { it.filterType == FilterFiledType.NONE }.toMutableList(),
        filter = filter.toMutableMap(),
        onCurrentFilterChange = remember(filter) {
            { filterValues: Map<Filter, FilterMutableItem> ->
                // Copy the chosen values into the screen's filter states
                filterValues.forEach { (name, filterValue) ->
                    filter[name]?.value?.value = filterValue.value.value
                    // Value, second value and filter type are copied together, so a range or
                    // comparison filter keeps its bounds and kind in step; names missing from the
                    // screen's map are skipped by the safe calls.
                    filter[name]?.secondValue?.value = filterValue.secondValue.value
                    filter[name]?.filterType?.value = filterValue.filterType.value
                }
            }
        },
    )

    // Offers every SalaryColumn and gives the sheet the preference keys under which it stores the
    // chosen columns and page type.
    PrintBottomSheet(
        showBottomSheet = showPrintBottomSheet,
        printList = SalaryColumn.entries.toMutableList(),
        savedPrintList = preferencesFKeys.salaryListPrintColumns,
        savedPrintPageType = preferencesFKeys.salaryListPrintPageType,
        "A4_LANDSCAPE",
        isPrintButtonLoading = isPrintButtonLoading.value,
        clickPrint = remember(viewModel, selectedIds) {
            { type: PrintType, pType: PageType, printColumnList: List<PrintColumn> ->
                printType.value = type
                // The type and page size are stored before the print starts so that
                // HandlePrintState already has them when the result arrives; the ticked ids decide
                // which salaries are printed.
                pageType.value = pType
                viewModel.salaryPrint(pType, printColumnList, selectedIds)
            }
        }
    )

    // With no ticks the request holds one SalaryIdRequest for selectedId, which is null if nothing
    // was picked; with ticks [4, 9] it holds both, whatever selectedId holds.
    DeleteSalaryDialog(
        showDeleteDialog = showDeleteDialog,
        salaryMultiIdRequest = SalaryMultiIdRequest(
            salaries = (if (selectedIds.isEmpty())
                listOf(SalaryIdRequest(selectedId.value)) else
                selectedIds.map(::SalaryIdRequest)).toMutableList()
        ),
        cancel = remember(selectedIds, salaryList) {
            {
                // Runs as the dialog's onDone, that is only after a successful delete: clears the
                // ticks and reloads the list so deleted rows disappear.
                selectedIds.clear()
                salaryList.refresh()
            }
        }
    )
}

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

private fun isSalaryListItem(
    salaryList: LazyPagingItems<SalaryItemResponse>,
) = { item: Long ->
    salaryList.itemSnapshotList.map { it?.id }.contains(item)

}

private fun isEditMenuItem() = { item: PopUpMenuItem -> item.id == PopUpItem.EDIT }

/**
 * Entries that act on a selection: deselect, edit and delete.
 */
private fun isSelectionMenuItem(
) = { item: PopUpMenuItem ->
    item.id in arrayOf(PopUpItem.SELECT_NONE, PopUpItem.EDIT, PopUpItem.DELETE)

}

// Action button and popup menu for the selected salaries, with its menu items and their handlers.
@Composable
private fun SalaryContentActions(
    selectedIds: SnapshotStateList<Long>,
    salaryList: LazyPagingItems<SalaryItemResponse>,
    canPrintSalary: Boolean,
    showPrintBottomSheet: MutableState<Boolean>,
    mySnackBar: StackedSnakbarHostState,
    emptyListExportWarning: String,
    canExportExcelSalary: Boolean,
    onExportExcelClick: () -> Unit,
    canCopySalary: Boolean,
    onCopyClick: (Long) -> Unit,
    canEditSalary: Boolean,
    onEditClick: (Long?) -> Unit,
    canDeleteSalary: Boolean,
    onDeleteClick: (Long?) -> Unit,
    moreButtonLoading: Boolean,
    showMenu: MutableState<Boolean>
) {
    // Horizontal offset in dp of the more button, starting at 0.
    val offsetX = remember { Animatable(0f) }
    // Keyed on whether anything is selected, so the slide runs only when the selection turns empty
    // or non-empty, not on every tick. With an empty selection at start it slides from 0 to 50
    // once.
    LaunchedEffect(selectedIds.isNotEmpty()) {
        if (selectedIds.isNotEmpty()) {
            offsetX.animateTo(
                targetValue = 0f,
                animationSpec = tween(
                    durationMillis = 200,
                    easing = FastOutSlowInEasing
                )
            )
        } else {
            // An empty selection pushes the button 50 dp to the right; any selection brings it
            // back to 0, both over 200 ms.
            offsetX.animateTo(
                targetValue = 50f,
                animationSpec = tween(
                    durationMillis = 200,
                    easing = FastOutSlowInEasing
                )
            )
        }
    }

    // Rebuilt on every composition from the current selection, so the entries always match what is
    // ticked.
    val menuItems = mutableListOf(
        PopUpMenuItem(
            id = 1,
            item = PopUpItem.SELECT_ALL,
            title = stringResource(TextKey.select_all),
            icon = PhosphorIcons.Regular.SelectionAll,
            titleColor = MaterialTheme.colorScheme.onSurface,
            iconTint = MaterialTheme.colorScheme.onSurface,
            enabled = selectedIds.isEmpty(),
            onClick = {
                for (i in 0 until salaryList.itemCount) {
                    // Items not yet loaded are null placeholders and are skipped: with 30 items
                    // counted and only 20 loaded, just those 20 ids are added.
                    val item = salaryList.itemSnapshotList[i] ?: continue
                    // The membership check keeps each id in the selection at most once.
                    if (!selectedIds.contains(item.id)) {
                        selectedIds.add(item.id)
                    }
                }
            }
        ),
        PopUpMenuItem(
            id = 3,
            item = PopUpItem.EXPORT_AND_PRINT,
            title = stringResource(TextKey.export_and_print),
            icon = PhosphorIcons.Regular.Printer,
            titleColor = MaterialTheme.colorScheme.onSurface,
            iconTint = MaterialTheme.colorScheme.onSurface,
            memberOnly = canPrintSalary,
            onClick = {
                if (salaryList.itemCount == 0) {
                    mySnackBar.showWarningSnackbar(
                        message = emptyListExportWarning,
                        duration = StackedSnackbarDuration.Short
                    )
                    // An empty list only shows the warning and returns from the click lambda
                    // without opening the print sheet.
                    return@PopUpMenuItem
                }
                showPrintBottomSheet.value = true
            }
        ),
        PopUpMenuItem(
            id = 4,
            item = PopUpItem.EXPORT_TO_EXCEL,
            title = stringResource(TextKey.export_to_excel),
            icon = PhosphorIcons.Regular.MicrosoftExcelLogo,
            titleColor = MaterialTheme.colorScheme.onSurface,
            iconTint = MaterialTheme.colorScheme.onSurface,
            enabled = selectedIds.isNotEmpty(),
            memberOnly = canExportExcelSalary,
            onClick = {
                if (salaryList.itemCount == 0) {
                    // Same empty-list guard as print; otherwise the export runs on the ticked ids.
                    mySnackBar.showWarningSnackbar(
                        message = emptyListExportWarning,
                        duration = StackedSnackbarDuration.Short
                    )
                    return@PopUpMenuItem
                }
                onExportExcelClick()
            }
        ),
    )

    // From here the entries depend on the selection size: one id adds copy and edit, and any
    // selection adds deselect and delete.
    if (selectedIds.isNotEmpty()) {
        // Deselect clears every selected id, loaded or not.
        menuItems.add(
            PopUpMenuItem(
                id = 2,
                item = PopUpItem.SELECT_NONE,
                title = stringResource(TextKey.deselect_all),
                icon = PhosphorIcons.Regular.SelectionSlash,
                titleColor = MaterialTheme.colorScheme.onSurface,
                iconTint = MaterialTheme.colorScheme.onSurface,
                enabled = true,
                onClick = {
                    selectedIds.clear()
                }
            )
        )

        // Copy and edit act on one salary: ticking [5] offers both for 5, while ticking [5, 6]
        // offers neither.
        if (selectedIds.count() == 1) {
            menuItems.add(
                PopUpMenuItem(
                    id = 7,
                    item = PopUpItem.COPY_DOCUMENT,
                    title = stringResource(TextKey.salary_copy),
                    icon = PhosphorIcons.Regular.Copy,
                    titleColor = MaterialTheme.colorScheme.onSurface,
                    iconTint = MaterialTheme.colorScheme.onSurface,
                    memberOnly = canCopySalary,
                    onClick = {
                        onCopyClick(selectedIds.single())
                    }
                )
            )
            menuItems.add(
                PopUpMenuItem(
                    id = 5,
                    item = PopUpItem.EDIT,
                    title = stringResource(TextKey.edit),
                    icon = PhosphorIcons.Regular.PencilSimple,
                    titleColor = MaterialTheme.colorScheme.onSurface,
                    iconTint = MaterialTheme.colorScheme.onSurface,
                    memberOnly = canEditSalary,
                    onClick = {
                        onEditClick(selectedIds.singleOrNull())
                    }
                )
            )
        } else {
            // With two or more ticked, the copy and edit entries stay out of the list.
            menuItems.removeAll { isCopyOrEditItem(it) }
        }

        // Delete passes null, which SalaryScreenContent turns into the whole selection.
        menuItems.add(
            PopUpMenuItem(
                id = 6,
                item = PopUpItem.DELETE,
                title = stringResource(TextKey.delete),
                icon = PhosphorIcons.Regular.Trash,
                titleColor = MaterialTheme.colorScheme.error,
                iconTint = MaterialTheme.colorScheme.error,
                memberOnly = canDeleteSalary,

                onClick = {
                    onDeleteClick(null)
                }
            )
        )
    } else {
        // With nothing ticked the list holds only select all, print and Excel, and Excel is
        // disabled.
        menuItems.removeAll { isSelectionRequiredItem(it) }
    }

    Box {
        // The button's offset follows the animation, and its colours switch to the primary
        // container while anything is ticked; it spins while the Excel export loads.
        AppBarButton(
            modifier = Modifier.offset(x = (offsetX.value + 0).dp),
            icon = DotsTwoOutlineVerticalBold,
            iconSize = 20.dp,

            containerColor = if (selectedIds.isEmpty())
                MaterialTheme.colorScheme.surfaceContainer
            else
                MaterialTheme.colorScheme.primaryContainer,
            contentColor = if (selectedIds.isEmpty())
                MaterialTheme.colorScheme.onSurface
            else
                MaterialTheme.colorScheme.onPrimaryContainer,
            onClick = { showMenu.value = true },
            isLoading = moreButtonLoading
        )

        // The menu opens from the button's click and closes by setting the same shared flag to
        // false.
        MyPopupMenu(
            menuItems = menuItems,
            expanded = showMenu.value,
            onDismissRequest = { showMenu.value = false },
        )
    }
}

/**
 * Holds the open flag of the app bar's more menu and places the selection actions in the bar; the
 * back arrow runs the screen's back lambda.
 */
@Composable
private fun SalaryAppBarContent(
    selectedIds: SnapshotStateList<Long>,
    salaryList: LazyPagingItems<SalaryItemResponse>,
    showPrintBottomSheet: MutableState<Boolean>,
    mySnackBar: StackedSnakbarHostState,
    emptyListExportWarning: String,
    canExportExcelSalary: Boolean,
    onExportExcelClick: () -> Unit,
    onBackClick: () -> Unit,
    canCopySalary: Boolean,
    onCopyClick: (SalaryItemResponse) -> Unit,
    canEditSalary: Boolean,
    onEditClick: (SalaryItemResponse) -> Unit,
    canDeleteSalary: Boolean,
    onDeleteClick: (SalaryItemResponse) -> Unit,
    canPrintSalary: Boolean,
    moreButtonLoading: Boolean
) {
    val showMenu = remember { mutableStateOf(false) }

    AppBar(
        title = stringResource(TextKey.salary_list),
        startBtn = true,
        onBackClick = remember(onBackClick) { { onBackClick() } }
    ) {
        SalaryScreenContent(
            selectedIds = selectedIds,
            salaryList = salaryList,
            canPrintSalary = canPrintSalary,
            showPrintBottomSheet = showPrintBottomSheet,
            mySnackBar = mySnackBar,
            emptyListExportWarning = emptyListExportWarning,
            canExportExcelSalary = canExportExcelSalary,
            onExportExcelClick = onExportExcelClick,
            canCopySalary = canCopySalary,
            onCopyClick = onCopyClick,
            canEditSalary = canEditSalary,
            onEditClick = onEditClick,
            canDeleteSalary = canDeleteSalary,
            onDeleteClick = onDeleteClick,
            moreButtonLoading = moreButtonLoading,
            showMenu = showMenu
        )
    }
}

/**
 * Callers must pass a SalaryOrderColumn: any other OrderColumn makes the cast throw
 * ClassCastException.
 */
private fun SalarySortItemClick(
    item: OrderColumn,
    onSortItemClick: (SalaryOrderColumn) -> Unit
) {
    onSortItemClick(item as SalaryOrderColumn)
}

/**
 * The salary's Long id as the list key.
 */
private fun SalaryItemId(item: SalaryItemResponse): Any = item.id

/**
 * Checking adds without testing membership, so callers pass true only for an unticked row, as
 * SalaryListItemContent does with !contains; unchecking removes one occurrence of the id.
 */
private fun SalaryItemChecked(selectedIds: SnapshotStateList<Long>, item: SalaryItemResponse, checked: Boolean) {
    if (checked) selectedIds.add(item.id) else selectedIds.remove(item.id)
}

/**
 * One table row: the selection checkbox, the running number and the salary's fields, in the same
 * column order as the header in SalaryContentBody.
 */
@Composable
private fun SalaryTableRow(
    selectedIds: SnapshotStateList<Long>,
    onItemClick: (SalaryItemResponse) -> Unit,
    onDocumentClick: (Long) -> Unit,
    itemScope: ReorderableCollectionItemScope,
    item: SalaryItemResponse,
    index: Int
) {
    // Read from the shared list, so the row's highlight and checkbox follow ticks made anywhere.
    val selected = selectedIds.contains(item.id)
    // A click on the row and on the number link both open the same item.
    val onRowClick = remember(onItemClick, item) { { onItemClick(item) } }
    val onCheckedChange = remember(selectedIds, item) { { checked: Boolean ->
        SalaryItemChecked(selectedIds, item, checked)
    } }
    val onOrderClick = remember(onItemClick, item) { { onItemClick(item) } }

    RowContent(
        selected = selected,
        onClick = onRowClick
    ) {
        RowColumnCheckBoxContent(
            checked = selected,
            onCheckedChange = onCheckedChange,
            column = SalaryColumn.Select
        )
        // Shows the position in the list, not an id: index 0 shows "1".
        RowColumnTextContent(
            text = (index + 1).toString(),
            column = SalaryColumn.Order,
        )
        RowColumnLinkContent(
            text = item.number.toString(),
            column = SalaryColumn.Number,
            onClick = onOrderClick
        )
        // The document number is a link only when the salary has a documentId; otherwise onClick
        // is null.
        RowColumnLinkContent(
            text = item.documentNumber.toString(),
            column = SalaryColumn.DocumentNumber,
            onClick = item.documentId?.let { id -> remember(onDocumentClick, id) { { onDocumentClick(id) } } }
        )
        // The table shows the date as YYYY_MM_DD, while the card shows DD_MN_YYYY.
        RowColumnTextContent(
            text = item.date.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD),
            column = SalaryColumn.Date
        )
        RowColumnTextContent(
            text = item.description,
            column = SalaryColumn.Description
        )
        RowColumnTextContent(
            text = item.amountPrice.formatCurrency(),
            column = SalaryColumn.AmountPrice
        )
        // Project is the last column and closes the row with an end divider.
        RowColumnTextContent(
            text = item.project,
            column = SalaryColumn.Project,
            showEndDivider = true
        )
    }
}

/**
 * List-view item for a salary: hands everything to SalaryListItemContent.
 */
@Composable
private fun SalaryTableItem(
    onEditClick: (SalaryItemResponse) -> Unit,
    onDeleteClick: (SalaryItemResponse) -> Unit,
    onCopyClick: (SalaryItemResponse) -> Unit,
    canCopySalary: Boolean,
    canEditSalary: Boolean,
    canDeleteSalary: Boolean,
    itemScope: ReorderableCollectionItemScope,
    item: SalaryItemResponse,
    selectedIds: SnapshotStateList<Long>,
    onItemClick: (SalaryItemResponse) -> Unit
) {
    SalaryListItemContent(
        selectedIds = selectedIds,
        item = item,
        onEditClick = onEditClick,
        onDeleteClick = onDeleteClick,
        onCopyClick = onCopyClick,
        canCopySalary = canCopySalary,
        canEditSalary = canEditSalary,
        canDeleteSalary = canDeleteSalary,
        onClick = onItemClick
    )
}

/**
 * Selection test and toggle used by Table, with the same add and remove rules as
 * SalaryItemChecked.
 */
private fun IsSalaryItemSelected(selectedIds: SnapshotStateList<Long>, item: SalaryItemResponse): Boolean = selectedIds.contains(item.id)

private fun SalaryItemSelectionChanged(selectedIds: SnapshotStateList<Long>, item: SalaryItemResponse, checked: Boolean) {
    if (checked) selectedIds.add(item.id) else selectedIds.remove(item.id)
}

/**
 * Card body: description, number and date, and total, with the more menu at the bottom end and the
 * selection checkbox while in selection mode.
 */
@Composable
private fun ColumnScope.SalaryListItemLayout(
    selectedIds: SnapshotStateList<Long>,
    item: SalaryItemResponse,
    canCopySalary: Boolean,
    onCopyClick: (Long) -> Unit,
    canEditSalary: Boolean,
    onEditClick: (Long) -> Unit,
    canDeleteSalary: Boolean,
    onDeleteClick: (Long) -> Unit,
    showMenu: MutableState<Boolean>,
    onCheckBoxClick: () -> Unit,
) {
    // The outer Box lets the menu and the checkbox sit over the text column.
    Box(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                text = item.description,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium,
            )
            ListItemInfoFlowRow(segments = listOf(
                ListItemInfoSegment(item.number.toString(), PhosphorIcons.Regular.Hash),
                ListItemInfoSegment(
                    item.date.getDateFormatCompose(format = DateTimeFormat.DD_MN_YYYY),
                    PhosphorIcons.Regular.CalendarBlank
                ),
            ))
            // The total uses formatCurrency with its unit, inside the total text.
            Text(
                text = stringResourceValue(
                    TextKey.total,
                    item.amountPrice.formatCurrency(showUnit = true)
                ),
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.onSurface,
            )
        }
        Box(modifier = Modifier.align(Alignment.BottomEnd)) {
            // The more button appears only while nothing is ticked, so per-item actions are
            // reachable only outside selection mode.
            if (selectedIds.isEmpty()) SquareIconButton(
                modifier = Modifier.offset(x = (-4).dp),
                icon = PhosphorIcons.Regular.DotsThreeOutline,
                size = 40.dp,
                iconSize = 22.dp,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                onClick = { showMenu.value = true })
            // Copy, select, edit and delete entries; edit and delete are disabled for locked
            // salaries as well as without permission. Select adds the id without a check, but its
            // menu opens only from the button shown while the selection is empty.
            val popupMenuList = mutableListOf(
                PopUpMenuItem(
                    id = 4,
                    value = PopUpItem.COPY_DOCUMENT,
                    name = stringResource(key = TextKey.salary_copy),
                    icon = PhosphorIcons.Regular.Copy,
                    textColor = MaterialTheme.colorScheme.onSurface,
                    iconColor = MaterialTheme.colorScheme.onSurface,
                    onClick = { onCopyClick(item.id) },
                    isShow = canCopySalary
                ),
                PopUpMenuItem(
                    id = 1,
                    value = PopUpItem.SELECT,
                    name = stringResource(key = TextKey.select),
                    icon = PhosphorIcons.Regular.CheckSquare,
                    textColor = MaterialTheme.colorScheme.onSurface,
                    iconColor = MaterialTheme.colorScheme.onSurface,
                    onClick = { selectedIds.add(item.id) }
                ),
                PopUpMenuItem(
                    id = 2,
                    value = PopUpItem.EDIT,
                    name = stringResource(key = TextKey.edit),
                    icon = PhosphorIcons.Regular.PencilSimple,
                    textColor = MaterialTheme.colorScheme.onSurface,
                    iconColor = MaterialTheme.colorScheme.onSurface,
                    onClick = { onEditClick(item.id) },
                    isShow = canEditSalary && !item.isLocked
                ),
                PopUpMenuItem(
                    id = 3,
                    value = PopUpItem.DELETE,
                    name = stringResource(key = TextKey.delete),
                    icon = PhosphorIcons.Regular.Trash,
                    textColor = MaterialTheme.colorScheme.error,
                    iconColor = MaterialTheme.colorScheme.error,
                    onClick = { onDeleteClick(item.id) },
                    isShow = canDeleteSalary && !item.isLocked
                ),
            )
            // Opens and closes on this card's own showMenu flag.
            MyPopupMenu(
                menuList = popupMenuList,
                showMenu = showMenu.value,
                onDismiss = { showMenu.value = false }
            )
        }
        // Selection checkbox is drawn without the minimum touch target size
        if (selectedIds.isNotEmpty())
            // Drawn last inside the Box, so the checkbox sits over the card at the Box's default
            // top-start position.
            CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides Dp.Unspecified) {
                SalaryListItemCheckBox(selectedIds, item, onCheckBoxClick)
            }
    }
}

// Body of the salary content under the scaffold padding: the filter and sort
// toolbar above the salary table.
@Composable
private fun SalaryContentBody(
    selectedIds: SnapshotStateList<Long>,
    salaryLazyListState: LazyListState,
    salaryLazyTableState: LazyListState,
    salaryList: LazyPagingItems<SalaryItemResponse>,
    listViewType: ListViewType,
    platform: Platform,
    showFilterBottomSheet: MutableState<Boolean>,
    popupSortShow: MutableState<Boolean>,
    orderColumn: SalaryOrderColumn,
    onSortItemClick: (OrderColumn) -> Unit,
    onViewChangeClick: (ListViewType) -> Unit,
    onItemClick: (SalaryItemResponse) -> Unit,
    onDocumentClick: (SalaryItemResponse) -> Unit,
    onEditClick: (SalaryItemResponse) -> Unit,
    onDeleteClick: (SalaryItemResponse) -> Unit,
    onCopyClick: (SalaryItemResponse) -> Unit,
    canCopySalary: Boolean,
    canEditSalary: Boolean,
    canDeleteSalary: Boolean,
    paddingValue: PaddingValues
) {

    // Applies the scaffold's padding so the toolbar and table start below the app bar.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValue),
    ) {
        // Toolbar aligned to the end: the filter button and the sort and view button.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 15.dp, end = 15.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row {
                Spacer(modifier = Modifier.width(8.dp))
                // Opens the filter sheet composed in SalaryScreenSheets.
                FilterButton(
                    onClick = { showFilterBottomSheet.value = true }
                )
                Spacer(modifier = Modifier.width(8.dp))
                Box {
                    // The button and the dropdown share popupSortShow, so the button opens the
                    // dropdown the flag controls.
                    ShowButton(onClick = { popupSortShow.value = true })
                    // Every SalarySort entry is offered, and the choice between list and table
                    // views sits in the same dropdown.
                    val orderItems = SalarySort.entries.toMutableList()
                    val viewItems = mutableListOf(ListViewType.LIST,ListViewType.TABLE)
                    // The selected order marks the current sort; choosing one goes to
                    // onSortItemClick, which casts it to SalaryOrderColumn and stores it.
                    SortDropDown(
                        popupSortShow = popupSortShow,
                        orders = orderItems,
                        views = viewItems,
                        orderSelected = orderColumn,
                        onItemSelected = { column ->
                            onSortColumnSelected(
                                onSortItemClick,
                                column
                            )
                        },
                        onViewSelected = onViewChangeClick,
                        viewSelected = listViewType
                    )
                }
            }
        }
        // Rows are keyed by salary id and the header lists Select, Order, Number, DocumentNumber,
        // Date, Description, AmountPrice and Project in the order SalaryTableRow draws its cells.
        // listRow gives the table view's rows and listActions gives the list view's cards.
        Table(
            items = salaryList,
            itemKey = ::salaryItemKey,
            columnsTable = SalaryColumn.entries.toMutableList(),
            listState = salaryLazyListState,
            tableState = salaryLazyTableState,
            type = listViewType,
            onRefresh = { salaryList.refresh() },
            onRetry = { salaryList.retry() },
            headerContent = {
                HeaderColumnContent(SalaryColumn.Select, true)
                HeaderColumnContent(SalaryColumn.Order)
                HeaderColumnContent(SalaryColumn.Number)
                HeaderColumnContent(SalaryColumn.DocumentNumber)
                HeaderColumnContent(SalaryColumn.Date)
                HeaderColumnContent(SalaryColumn.Description)
                HeaderColumnContent(SalaryColumn.AmountPrice)
                HeaderColumnContent(SalaryColumn.Project, isLast = true)
            },
            emptyData = stringResource(TextKey.no_salary_found),
            tableTitle = stringResource(TextKey.payroll),
            selectedDataCount = selectedIds.size,
            platform = platform,
            isItemSelected = { item -> isSalarySelected(selectedIds, item) },
            onItemSelectedChange = { item, checked ->
                onSalarySelectedChange(selectedIds, item, checked)
            },
            listRow = { scope, index, item ->
                salaryItemRow(
                    selectedIds = selectedIds,
                    onItemClick = onItemClick,
                    onDocumentClick = onDocumentClick,
                    scope = scope,
                    index = index,
                    item = item
                )
            },
            listActions = { scope, item ->
                salaryItemActions(
                    selectedIds = selectedIds,
                    onEditClick = onEditClick,
                    onDeleteClick = onDeleteClick,
                    onCopyClick = onCopyClick,
                    canCopySalary = canCopySalary,
                    canEditSalary = canEditSalary,
                    canDeleteSalary = canDeleteSalary,
                    onItemClick = onItemClick,
                    scope = scope,
                    item = item
                )
            }
        )
    }
}

// The calls above name these pieces' parameters otherwise; each form hands on to the piece.

@Composable
private fun FilterBottomSheet(
    showFilterBottomSheet: MutableState<Boolean>,
    filterList: List<Filter>,
    filter: Map<Filter, FilterMutableItem>,
    onCurrentFilterChange: (Map<Filter, FilterMutableItem>) -> Unit,
) = com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet(
    show = showFilterBottomSheet, filterList = filterList, filter = filter, onFilterChange = onCurrentFilterChange,
)

/**
 * Print sheet call; the default page type is passed as a name string.
 */
@Composable
private fun PrintBottomSheet(
    showBottomSheet: MutableState<Boolean>,
    printList: List<TableColumn>,
    savedPrintList: String,
    savedPrintPageType: String,
    defaultPageType: String,
    isPrintButtonLoading: PrintType?,
    clickPrint: (PrintType, PageType, List<PrintColumn>) -> Unit,
) = com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintBottomSheet(
    show = showBottomSheet, columns = printList, columnsPreferenceKey = savedPrintList,
    pageTypePreferenceKey = savedPrintPageType, defaultPageType = defaultPageType,
    isLoading = isPrintButtonLoading, onPrint = clickPrint,
)

/**
 * Named cancel, but wired to onDone, so it runs after a successful delete and not when the user
 * cancels.
 */
@Composable
private fun DeleteSalaryDialog(
    showDeleteDialog: MutableState<Boolean>,
    salaryMultiIdRequest: SalaryMultiIdRequest,
    cancel: () -> Unit,
) = DeleteSalaryDialog(showDialog = showDeleteDialog, salaryMultiIdRequest = salaryMultiIdRequest, onDone = cancel)

@Composable
private fun AppBarButton(
    modifier: Modifier,
    icon: ImageVector,
    iconSize: Dp,
    containerColor: Color,
    contentColor: Color,
    onClick: () -> Unit,
    isLoading: Boolean,
) = com.garvatia.aino.kmp.ui.component.AppBarButton(
    modifier = modifier, backgroundColor = containerColor, iconColor = contentColor, onClick = onClick,
    icon = icon, iconSize = iconSize, isLoading = isLoading,
)

/**
 * Compares the entry's PopUpItem id with copy and edit.
 */
private fun isCopyOrEditItem(item: PopUpMenuItem) = item.id == PopUpItem.COPY_DOCUMENT || item.id == PopUpItem.EDIT

// An entry whose show flag is off is disabled.
private fun PopUpMenuItem(
    id: Int,
    value: PopUpItem,
    name: String,
    icon: ImageVector?,
    textColor: Color,
    iconColor: Color,
    onClick: () -> Unit,
    isShow: Boolean = true,
) = PopUpMenuItem(order = id, id = value, label = name, icon = icon, color = textColor, iconColor = iconColor, enabled = isShow, action = onClick)

/**
 * Menu call with the names used by the card menu.
 */
@Composable
private fun MyPopupMenu(menuList: List<PopUpMenuItem>, showMenu: Boolean, onDismiss: () -> Unit) =
    com.garvatia.aino.kmp.ui.component.MyPopupMenu(menuItems = menuList, expanded = showMenu, onDismiss = onDismiss)

/**
 * Sort and view dropdown call, with the current sort and view passed for display.
 */
@Composable
private fun SortDropDown(
    popupSortShow: MutableState<Boolean>,
    orders: List<TableSort>,
    views: List<ListViewType>,
    orderSelected: OrderColumn,
    onItemSelected: (OrderColumn) -> Unit,
    onViewSelected: (ListViewType) -> Unit,
    viewSelected: ListViewType,
) = com.garvatia.aino.kmp.ui.component.SortDropDown(
    popupShow = popupSortShow, sortList = orders, listViewTypeList = views, currentSort = orderSelected,
    currentView = viewSelected, onSortClick = onItemSelected, onViewChangeClick = onViewSelected,
)

/**
 * Passes the chosen column on unchanged.
 */
private fun onSortColumnSelected(onSortItemClick: (OrderColumn) -> Unit, column: OrderColumn) = onSortItemClick(column)

/**
 * Table call. The key peeks without loading: a loaded item is keyed by its Long id and a
 * placeholder by its Int index, and a boxed Long never equals a boxed Int, so id 5 and index 5
 * give different keys. listRow feeds tableRow and listActions feeds listContent, each with the
 * component's scope.
 */
@Composable
private fun <T : Any> Table(
    items: LazyPagingItems<T>,
    itemKey: (T) -> Any,
    columnsTable: List<TableColumn>,
    listState: LazyListState,
    tableState: LazyListState,
    type: ListViewType,
    onRefresh: () -> Unit,
    onRetry: () -> Unit,
    headerContent: @Composable RowScope.() -> Unit,
    emptyData: String,
    tableTitle: String,
    selectedDataCount: Int,
    platform: Platform,
    isItemSelected: (T) -> Boolean,
    onItemSelectedChange: (T, Boolean) -> Unit,
    listRow: @Composable (ReorderableCollectionItemScope, Int, T) -> Unit,
    listActions: @Composable (ReorderableCollectionItemScope, T) -> Unit,
) = com.garvatia.aino.kmp.ui.component.Table(
    lazyListState = listState,
    lazyTableState = tableState,
    list = items,
    key = { index -> items.peek(index)?.let(itemKey) ?: index },
    columns = columnsTable.toMutableList(),
    listViewType = type,
    onRefresh = onRefresh,
    onRetry = onRetry,
    tableHeader = headerContent,
    tableRow = { index, item -> listRow(this, index, item) },
    listContent = { item -> listActions(this, item) },
    emptyTitle = emptyData,
    platform = platform,
    isItemSelected = isItemSelected,
    onItemSelectionChange = onItemSelectedChange,
)

// The list screen's call names; the more button shows the Excel export's loading, the display
// action opens a salary by id, and edit and delete act only on a given id.
@Composable
private fun SalaryContent(
    salaryList: LazyPagingItems<SalaryItemResponse>,
    salaryIdList: SnapshotStateList<Long>,
    listViewType: ListViewType,
    orderColumn: SalaryOrderColumn,
    showFilterCompose: MutableState<Boolean>,
    showPrintCompose: MutableState<Boolean>,
    isExportExcelButtonLoading: Boolean,
    canCopySalary: Boolean,
    canEditSalary: Boolean,
    canDeleteSalary: Boolean,
    canPrintSalary: Boolean,
    canExportExcelSalary: Boolean,
    listViewTypeChangeClick: (ListViewType) -> Unit,
    onSortChange: (SalaryOrderColumn) -> Unit,
    onBack: () -> Unit,
    itemOnClick: (SalaryItemResponse) -> Unit,
    editClick: (Long) -> Unit,
    copyClick: (Long) -> Unit,
    displayActionClick: (Long) -> Unit,
    deleteClick: (Long) -> Unit,
    exportExcelClick: () -> Unit,
    bottomSheets: @Composable () -> Unit,
    platform: Platform,
) {
    // Each view keeps its own scroll state; the sort popup's flag is shared by its button and menu.
    val popupSortShow = remember { mutableStateOf(false) }
    // Separate states for the list and the table, so switching views keeps each one's scroll
    // position.
    val salaryLazyListState = rememberLazyListState()
    val salaryLazyTableState = rememberLazyListState()
    // Fills the screen with the surface colour and centres the scaffold, which
    // screenContentMaxWidth keeps to a maximum width.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The top bar gets the item-based actions as lambdas that pass on the id; the bottom bar
        // slot holds the sheets and the delete dialog.
        Scaffold(
            modifier = Modifier.fillMaxHeight().screenContentMaxWidth(),
            topBar = {
                SalaryAppBarContent(
                    salaryIdList, salaryList, showPrintCompose, LocalSnackBarHostState.current,
                    stringResource(TextKey.empty_list), canExportExcelSalary, exportExcelClick, onBack,
                    canCopySalary, { copyClick(it.id) }, canEditSalary, { editClick(it.id) },
                    canDeleteSalary, { deleteClick(it.id) }, canPrintSalary, isExportExcelButtonLoading,
                )
            },
            bottomBar = bottomSheets,
            containerColor = MaterialTheme.colorScheme.background,
        ) { paddingValues ->
            SalaryContentBody(
                salaryIdList, salaryLazyListState, salaryLazyTableState, salaryList, listViewType, platform,
                showFilterCompose, popupSortShow, orderColumn,
                { column -> SalarySortItemClick(column, onSortChange) },
                listViewTypeChangeClick, itemOnClick, { it.documentId?.let(displayActionClick) },
                { editClick(it.id) }, { deleteClick(it.id) }, { copyClick(it.id) },
                canCopySalary, canEditSalary, canDeleteSalary, paddingValues,
            )
        }
    }
}

/**
 * True for deselect, edit and delete entries.
 */
private fun isSelectionRequiredItem(item: PopUpMenuItem) = isSelectionMenuItem()(item)

/**
 * Key used by Table for loaded salaries.
 */
private fun salaryItemKey(item: SalaryItemResponse): Any = SalaryItemId(item)

private fun isSalarySelected(selectedIds: SnapshotStateList<Long>, item: SalaryItemResponse) = IsSalaryItemSelected(selectedIds, item)

private fun onSalarySelectedChange(selectedIds: SnapshotStateList<Long>, item: SalaryItemResponse, checked: Boolean) =
    SalaryItemSelectionChanged(selectedIds, item, checked)

// The table row of one salary; its document link opens its journal entry.
@Composable
private fun salaryItemRow(
    selectedIds: SnapshotStateList<Long>,
    onItemClick: (SalaryItemResponse) -> Unit,
    onDocumentClick: (SalaryItemResponse) -> Unit,
    scope: ReorderableCollectionItemScope,
    index: Int,
    item: SalaryItemResponse,
) = SalaryTableRow(selectedIds, onItemClick, { onDocumentClick(item) }, scope, item, index)

/**
 * List-view card for one salary, reached through Table's listContent.
 */
@Composable
private fun salaryItemActions(
    selectedIds: SnapshotStateList<Long>,
    onEditClick: (SalaryItemResponse) -> Unit,
    onDeleteClick: (SalaryItemResponse) -> Unit,
    onCopyClick: (SalaryItemResponse) -> Unit,
    canCopySalary: Boolean,
    canEditSalary: Boolean,
    canDeleteSalary: Boolean,
    onItemClick: (SalaryItemResponse) -> Unit,
    scope: ReorderableCollectionItemScope,
    item: SalaryItemResponse,
) = SalaryTableItem(onEditClick, onDeleteClick, onCopyClick, canCopySalary, canEditSalary, canDeleteSalary, scope, item, selectedIds, onItemClick)

// The item's menu actions report the item itself.
@Composable
private fun SalaryListItemContent(
    selectedIds: SnapshotStateList<Long>,
    item: SalaryItemResponse,
    onEditClick: (SalaryItemResponse) -> Unit,
    onDeleteClick: (SalaryItemResponse) -> Unit,
    onCopyClick: (SalaryItemResponse) -> Unit,
    canCopySalary: Boolean,
    canEditSalary: Boolean,
    canDeleteSalary: Boolean,
    onClick: (SalaryItemResponse) -> Unit,
) {
    // Each card keeps its own menu flag, so opening one card's menu leaves the others closed.
    val showMenu = remember { mutableStateOf(false) }
    // A click anywhere on the card opens the salary, in selection mode too.
    Column(modifier = Modifier.fillMaxWidth().clickable { onClick(item) }) {
        // The checkbox toggles from the current membership: with id 42 not ticked it adds 42, and
        // a second click removes it.
        SalaryListItemLayout(
            selectedIds, item, canCopySalary, { onCopyClick(item) }, canEditSalary, { onEditClick(item) },
            canDeleteSalary, { onDeleteClick(item) }, showMenu,
        ) { SalaryItemChecked(selectedIds, item, !selectedIds.contains(item.id)) }
    }
}

/**
 * Shows whether the item is ticked and ignores the new value given by the Checkbox, leaving the
 * toggle to onCheckBoxClick.
 */
@Composable
private fun SalaryListItemCheckBox(selectedIds: SnapshotStateList<Long>, item: SalaryItemResponse, onCheckBoxClick: () -> Unit) =
    Checkbox(checked = selectedIds.contains(item.id), onCheckedChange = { onCheckBoxClick() })

// The app bar's actions; a menu action on an id reports the loaded salary with that id.
@Composable
private fun SalaryScreenContent(
    selectedIds: SnapshotStateList<Long>,
    salaryList: LazyPagingItems<SalaryItemResponse>,
    canPrintSalary: Boolean,
    showPrintBottomSheet: MutableState<Boolean>,
    mySnackBar: StackedSnakbarHostState,
    emptyListExportWarning: String,
    canExportExcelSalary: Boolean,
    onExportExcelClick: () -> Unit,
    canCopySalary: Boolean,
    onCopyClick: (SalaryItemResponse) -> Unit,
    canEditSalary: Boolean,
    onEditClick: (SalaryItemResponse) -> Unit,
    canDeleteSalary: Boolean,
    onDeleteClick: (SalaryItemResponse) -> Unit,
    moreButtonLoading: Boolean,
    showMenu: MutableState<Boolean>,
) {
    // Finds a loaded salary by id in the current snapshot; an id whose page is not loaded yields
    // null, and the action is then skipped.
    val loaded = { id: Long? -> salaryList.itemSnapshotList.firstOrNull { it != null && it.id == id } }
    // Copy and edit act only when the ticked salary is loaded. With ids [7, 12] ticked and only 12
    // loaded, delete reports salary 12; deleteClick records 12, but the request still holds both
    // ids because the selection is non-empty. If no ticked salary is loaded, delete does nothing.
    SalaryContentActions(
        selectedIds, salaryList, canPrintSalary, showPrintBottomSheet, mySnackBar, emptyListExportWarning,
        canExportExcelSalary, onExportExcelClick,
        canCopySalary, { id -> loaded(id)?.let(onCopyClick) },
        canEditSalary, { id -> loaded(id)?.let(onEditClick) },
        // Delete hands on null for the whole selection; the dialog then takes every ticked id.
        canDeleteSalary, { id -> (id?.let(loaded) ?: selectedIds.firstNotNullOfOrNull(loaded))?.let(onDeleteClick) },
        moreButtonLoading, showMenu,
    )
}

private suspend fun setListViewType(preferencesHelper: PreferencesHelper, preferencesFKeys: PreferencesFKeys, viewType: ListViewType) =
    saveSalaryListViewType(preferencesHelper, preferencesFKeys, viewType)

private suspend fun setSort(preferencesHelper: PreferencesHelper, preferencesFKeys: PreferencesFKeys, currentSortColumn: SalaryOrderColumn) =
    saveSalaryListSort(preferencesHelper, preferencesFKeys, currentSortColumn)

// The screen's route names: a new or copied salary opens the salary form, a display the salary view.
private object MainNavigation {
    // NewSalary(9, true) opens the form with copyFromSalaryId = 9; NewSalary(9, false) opens it
    // with salaryId = 9 for editing.
    fun NewSalary(id: Long, isItCopy: Boolean): Routes =
        if (isItCopy) Routes.OperationSalary(copyFromSalaryId = id) else Routes.OperationSalary(salaryId = id)

    // Opens the salary view for the id.
    fun SalaryDisplay(id: Long): Routes = Routes.SalaryView(id)
}

private object BrowseNavigation {
    /**
     * Same salary view as SalaryDisplay, used with the browse controller for item clicks.
     */
    fun SalaryDetail(id: Long): Routes = Routes.SalaryView(id)
}

private object BaseDataStore {
    /**
     * Takes the value first but passes the key first to setString.
     */
    suspend fun setString(value: String, preferencesHelper: PreferencesHelper, key: String) = preferencesHelper.setString(key, value)
}
