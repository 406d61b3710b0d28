/*
 * Renders a paged list of transfers as a table or as cards. The list has a top bar overflow menu,
 * filter and sort controls, multi-selection, and print, Excel export, edit and delete actions.
 * TransferScreen gathers state from TransferViewModel, stored preferences and the access profile,
 * then hands values and callbacks down to TransferContent, which lays out the app bar, the filter
 * and sort row and the Table. One SnapshotStateList<Long> of selected ids is shared by the app bar
 * menu, table rows, list cards and the delete overlay, so adding or removing an id anywhere
 * updates them all. The filter sheet, print sheet and delete dialog sit in the Scaffold's bottom
 * bar slot and report back through MutableState flags and view model calls; a successful delete
 * clears the selection and refreshes the paging list.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

import androidx.compose.foundation.layout.Arrangement
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import androidx.compose.ui.graphics.vector.ImageVector
import io.github.kormium.decimal.Decimal
import com.garvatia.aino.data.model.PrintColumn
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.TransferOrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalBrowseNavController
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.extentions.HandlePagingError
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.ui.component.HandleExcelState
import com.garvatia.aino.kmp.ui.component.HandlePrintState
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.model.columns.TransferFilter
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.defaultListViewTypeForPlatform
import com.garvatia.aino.kmp.ui.utils.idSaver
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.TransferViewModel
import com.garvatia.aino.platform.PlatformBackHandler
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.platform.getPlatform
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.TransferItemResponse
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.kmp.ui.component.ClickBox
import com.garvatia.aino.kmp.ui.theme.LocalCalendar
import androidx.compose.runtime.DisposableEffect
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.TransferMultiIdRequest
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.model.DialogType
import com.garvatia.aino.kmp.ui.screen.dialog.ConfirmDialog
import com.garvatia.aino.kmp.ui.utils.errorMessage
import androidx.compose.ui.tooling.preview.Preview
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.data.model.TransferIdRequest
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.model.columns.TransferColumn
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintBottomSheet
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import kotlinx.coroutines.CoroutineScope
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.LaunchedEffect
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.MicrosoftExcelLogo
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.Printer
import com.adamglin.phosphoricons.regular.SelectionAll
import com.adamglin.phosphoricons.regular.SelectionSlash
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.text.style.TextAlign
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.RowColumnCheckBoxContent
import com.garvatia.aino.kmp.ui.component.RowColumnLinkContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.component.sourceDisplayName
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.kmp.ui.component.RowContent
import sh.calvin.reorderable.ReorderableCollectionItemScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import com.garvatia.aino.kmp.ui.component.FilterButton
import com.garvatia.aino.kmp.ui.component.ShowButton
import com.garvatia.aino.kmp.ui.component.SortDropDown
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.columns.TransferSort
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
import com.garvatia.aino.kmp.ui.component.ListItemLinkText
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import com.garvatia.aino.kmp.ui.utils.stringResourceValue
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon

/**
 * Wires the screen together. It reads paging data and filter configs from the view model, keeps
 * selection, dialog and print state, resolves the stored view type and sort, checks four
 * permissions, and passes all of it to TransferContent as values and callbacks. Every parameter
 * has a default from Koin or a composition local, so callers normally pass nothing.
 */
@Composable
fun TransferScreen(
    viewModel: TransferViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    mainNavController: NavHostController = LocalMainNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesHelper: PreferencesHelper = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current
) {
    // collectAsLazyPagingItems turns the view model's paging flow into LazyPagingItems. This one
    // object is shared by the table, the select-all action, the empty-list checks and the refresh
    // after a delete.
    val transferList = viewModel.transferDataPaging.collectAsLazyPagingItems()
    // Map of Filter to FilterMutableItem held by the view model. The order entry is written below
    // from the stored sort, and the filter sheet writes the other entries through
    // applyFilterValues.
    val filter = viewModel.filterConfigs

    // Scope for the preference writes of view type and sort, which run inside saveViewType and
    // saveSort.
    val coroutineScope = rememberCoroutineScope()
    // Ids of the selected transfers, saved through rememberSaveable with idSaver so the selection
    // can be restored with saved state. An empty list means selection mode is off, and many pieces
    // below switch their look or click behaviour on that.
    val selectedIds = rememberSaveable(saver = idSaver()) { mutableStateListOf<Long>() }
    // Id picked from a card's own delete menu. It is null when delete comes from the app bar menu,
    // where the whole selection supplies the ids instead.
    val deleteId = rememberSaveable { mutableStateOf<Long?>(null) }
    // Print type chosen in the print sheet. onPrint sets it just before the print request, so
    // HandlePrintState knows what to do with the resulting file.
    val printType = remember { mutableStateOf<PrintType?>(null) }
    // Page type of the last print. It starts at A4_LANDSCAPE, the same default the print sheet
    // receives by name as a string.
    val pageType = remember { mutableStateOf<PageType?>(PageType.A4_LANDSCAPE) }
    // Non-null while a print is running. HandlePrintState writes it and the print sheet reads it
    // as its loading flag.
    val printLoading = remember { mutableStateOf<PrintType?>(null) }
    // True while an Excel export runs; it becomes the loading state of the more-options button in
    // the app bar.
    val exportLoading = rememberSaveable { mutableStateOf(false) }
    // This flag and the next two make the filter sheet, the print sheet and the delete dialog
    // visible. Buttons in the content set them to true, and the overlays set them back to false.
    val showFilterSheet = remember { mutableStateOf(false) }
    val showPrintSheet = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }

    // Back leaves selection mode first and only navigates up when nothing is selected. For
    // example, with ids [3, 8] selected, the first back clears them and the second pops the browse
    // stack. The remember is keyed on both inputs, so the lambda is rebuilt if either instance
    // changes.
    val onBackClick = remember(selectedIds, browseNavController) {
        {
            if (selectedIds.isNotEmpty()) {
                selectedIds.clear()
            } else {
                browseNavController.navigateUp()
            }
        }
    }
    // Always enabled, so the platform back gesture goes through the same two-step logic as the app
    // bar back button.
    PlatformBackHandler(enabled = true) {
        onBackClick()
    }
    // Lets the shared HandlePagingError extension react to load errors of the paging list.
    transferList.HandlePagingError()
    // On every recomposition the current print result goes to HandlePrintState together with the
    // loading state it may update. A null page type falls back to A4_LANDSCAPE, and onDone closes
    // the print sheet once the print result has been handled.
    viewModel.printData.value.HandlePrintState(
        isButtonLoading = printLoading,
        printType = printType.value,
        pageType = pageType.value ?: PageType.A4_LANDSCAPE,
        onDone = { showPrintSheet.value = false }
    )
    // Same pattern for the Excel export result, which drives exportLoading and so the spinner on
    // the more-options button.
    viewModel.exportExcelData.value.HandleExcelState(
        isButtonLoading = exportLoading,
    )

    // The platform picks the default list layout and is also passed down to the Table.
    val platform = getPlatform()
    val defaultListViewType = defaultListViewTypeForPlatform(platform)
    // Stored view type as a string. collectAsState starts with the default name, so the first
    // frame has a value before the preference flow emits.
    val listViewType by preferencesHelper.getString(
        preferencesFKeys.transferListViewType,
        defaultListViewType.name,
    ).collectAsState(defaultListViewType.name)
    // A stored name that matches no ListViewType makes valueOf throw IllegalArgumentException, and
    // runCatching then falls back to the platform default.
    val listViewModel = runCatching { ListViewType.valueOf(listViewType) }.getOrDefault(defaultListViewType)

    // DATE_DESC is both the initial value while the preference loads and the fallback when the
    // stored name cannot be parsed.
    val sortColumnDefault = TransferOrderColumn.DATE_DESC
    val storedSortColumn by preferencesHelper.getString(preferencesFKeys.transferListSort)
        .collectAsState(sortColumnDefault.name)
    // Parses the stored sort name the same way as the view type. This resolved value drives both
    // the sort dropdown and the order filter entry below.
    val resolvedSortColumn = runCatching { TransferOrderColumn.valueOf(storedSortColumn) }
        .getOrDefault(sortColumnDefault)
    // Keeps the order filter in step with the stored sort column.
    filter[TransferFilter.OrderColumn]?.let { orderFilter ->
        if (orderFilter.value.value != resolvedSortColumn.name) {
            // Writes only when the value differs, so recompositions with an unchanged sort do not
            // write to the filter state again.
            orderFilter.value.value = resolvedSortColumn.name
        }
    }

    // Text of the info snackbar that onFutureUpdateClick shows with long duration.
    val comingSoonMessage = stringResource(TextKey.feature_coming_soon)

    // The four permission checks run on each recomposition. Each result sets the enabled flag of
    // the matching menu entries further down; the entries stay in the menus.
    val canEdit = businessValue.accessProfile.hasPermission("transfer.edit")
    val canDelete = businessValue.accessProfile.hasPermission("transfer.delete")
    val canPrint = businessValue.accessProfile.hasPermission("transfer.print")
    val canExportExcel = businessValue.accessProfile.hasPermission("transfer.excel")

    // Hands down state objects, not their values, where children must write back, such as the
    // sheet flags and selectedIds. Inside, filterData is a HashMap copy of filter whose values are
    // the same FilterMutableItem objects, so filter edits made through it change the view model's
    // items.
    TransferContent(
        transferList = transferList,
        selectedIds = selectedIds,
        listViewType = listViewModel,
        orderColumn = resolvedSortColumn,
        showFilterBottomSheet = showFilterSheet,
        showPrintBottomSheet = showPrintSheet,
        moreButtonLoading = exportLoading.value,
        canEditTransfer = canEdit,
        canDeleteTransfer = canDelete,
        canPrintTransfer = canPrint,
        canExportExcelTransfer = canExportExcel,
        onViewChangeClick = { type -> onViewTypeSelected(coroutineScope, preferencesHelper, preferencesFKeys, type) },
        onSortItemClick = { column -> onSortSelected(coroutineScope, preferencesHelper, preferencesFKeys, column) },
        onBackClick = { onBackClick() },
        onItemClick = { item -> onTransferItemClick(browseNavController, item) },
        onDocumentClick = { documentId -> onDocumentClick(browseNavController, documentId) },
        onSourceClick = { sourceId -> onSourceClick(browseNavController, sourceId) },
        onEditClick = { id -> onEditClick(selectedIds, mainNavController, id) },
        onDeleteClick = { id -> onDeleteRequest(showDeleteDialog, deleteId, id) },
        onExportExcelClick = {
            viewModel.transferExportExcel(selectedIds)
        },
        onFutureUpdateClick = {
            mySnackBar.showInfoSnackbar(
                title = comingSoonMessage,
                duration = StackedSnackbarDuration.Long,
            )
        },
        bottomSheetContent = {
            TransferScreenOverlays(
                showFilterBottomSheet = showFilterSheet,
                filterData = HashMap<Filter, FilterMutableItem>(filter),
                showPrintBottomSheet = showPrintSheet,
                preferencesFKeys = preferencesFKeys,
                printType = printType,
                transferViewModel = viewModel,
                selectedIds = selectedIds,
                showDeleteDialog = showDeleteDialog,
                transferList = transferList,
                isPrintButtonLoading = printLoading,
                pageType = pageType,
                selectedId = deleteId,
            )
        },
        platform = platform,
    )

    // Refreshes the paging data each time the screen resumes, so changes made on other screens
    // show when the user comes back.
    OnResume {
        transferList.refresh()
    }
}

/**
 * Stateless layout of the screen. Every value and callback has a default, so it can be composed
 * without a view model. It holds only UI-local state: the sort popup flag and one scroll state for
 * each layout.
 */
@Composable
fun TransferContent(
    transferList: LazyPagingItems<TransferItemResponse>,
    selectedIds: SnapshotStateList<Long> = mutableStateListOf(),
    listViewType: ListViewType = ListViewType.LIST,
    orderColumn: TransferOrderColumn = TransferOrderColumn.DATE_DESC,
    showFilterBottomSheet: MutableState<Boolean> = mutableStateOf(false),
    showPrintBottomSheet: MutableState<Boolean> = mutableStateOf(false),
    moreButtonLoading: Boolean = false,
    canEditTransfer: Boolean = true,
    canDeleteTransfer: Boolean = true,
    canPrintTransfer: Boolean = true,
    canExportExcelTransfer: Boolean = true,
    onViewChangeClick: (ListViewType) -> Unit = {},
    onSortItemClick: (TransferOrderColumn) -> Unit = {},
    onBackClick: () -> Unit = {},
    onItemClick: (TransferItemResponse) -> Unit = {},
    onDocumentClick: (Long) -> Unit = {},
    onSourceClick: (Long) -> Unit = {},
    onEditClick: (Long?) -> Unit = {},
    onDeleteClick: (Long?) -> Unit = {},
    onExportExcelClick: () -> Unit = {},
    onFutureUpdateClick: () -> Unit = {},
    bottomSheetContent: @Composable () -> Unit = {},
    platform: Platform = Platform.UNKNOW
) {
    val popupSortShow = remember { mutableStateOf(false) }
    // Separate scroll states for the list layout and the table layout, so switching views does not
    // share one scroll position between them.
    val transferLazyListState = rememberLazyListState()
    val transferLazyTableState = rememberLazyListState()
    // Read from the composition local and handed to the app bar for its empty-list warnings.
    val mySnackBar = LocalSnackBarHostState.current
    val emptyListExportWarning = stringResource(TextKey.empty_list)

    // The outer column fills the screen with the surface color and centers the Scaffold
    // horizontally, whose width screenContentMaxWidth sets.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(
                color = MaterialTheme.colorScheme.surface
            )
            .paddingEndPortraitTop(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // bottomBar receives the overlay content, so the sheets and the delete dialog are composed
        // together with the screen. content gets the Scaffold padding so the body is laid out
        // below the top bar.
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .screenContentMaxWidth(),
            topBar = {
                TransferAppBar(
                    onBackClick = onBackClick,
                    selectedIds = selectedIds,
                    transferList = transferList,
                    canPrintTransfer = canPrintTransfer,
                    showPrintBottomSheet = showPrintBottomSheet,
                    mySnackBar = mySnackBar,
                    emptyListExportWarning = emptyListExportWarning,
                    canExportExcelTransfer = canExportExcelTransfer,
                    onExportExcelClick = onExportExcelClick,
                    canEditTransfer = canEditTransfer,
                    onEditClick = onEditClick,
                    canDeleteTransfer = canDeleteTransfer,
                    onDeleteClick = onDeleteClick,
                    moreButtonLoading = moreButtonLoading,
                )
            },
            bottomBar = bottomSheetContent,
            containerColor = MaterialTheme.colorScheme.background,
            content = { paddingValues ->
                transferContentBody(
                    selectedIds = selectedIds,
                    transferLazyListState = transferLazyListState,
                    transferLazyTableState = transferLazyTableState,
                    transferList = transferList,
                    listViewType = listViewType,
                    platform = platform,
                    showFilterBottomSheet = showFilterBottomSheet,
                    popupSortShow = popupSortShow,
                    orderColumn = orderColumn,
                    onSortItemClick = onSortItemClick,
                    onViewChangeClick = onViewChangeClick,
                    onItemClick = onItemClick,
                    onDocumentClick = onDocumentClick,
                    onSourceClick = onSourceClick,
                    onEditClick = onEditClick,
                    onDeleteClick = onDeleteClick,
                    canEditTransfer = canEditTransfer,
                    canDeleteTransfer = canDeleteTransfer,
                    paddingValue = paddingValues
                )
            }
        )
    }
}

/*
 * Transfer content: builds the select, print, export, edit and delete menu items
 * and the more-options button with its popup menu.
 */
@Composable
fun TransferAppBarActions(
    transferList: LazyPagingItems<TransferItemResponse>,
    showRefreshIndicator: Boolean,
    selectedIds: SnapshotStateList<Long>,
    mySnackBar: StackedSnakbarHostState,
    isAddButtonCollapsed: Boolean,
    closeTransaction: Boolean,
    viewModel: TransferViewModel,
    canEditTransfer: Boolean,
    canDeleteTransfer: Boolean,
    canPrintTransfer: Boolean,
    canExportExcelTransfer: Boolean,
    canClearSearchBar: MutableState<Boolean>,
    moreButtonLoading: Boolean,
    showMenu: MutableState<Boolean>,
    navigationItem: () -> Unit,
    onEditClick: (Long?) -> Unit,
    onDeleteClick: (Long?) -> Unit,
    onExportExcelClick: (() -> Unit),
    showPrintBottomSheet: MutableState<Boolean> = remember { mutableStateOf(false) },
) {
    // Warning shown when print or Excel export is tried while the paged list has no items.
    val emptyListExportWarning = stringResource(TextKey.empty_list_export_warning)

    // Horizontal offset in dp for the more-options button, driven by the animation below.
    val offsetX = remember { Animatable(0f) }
    // Nudge the more-options button when a selection starts
    LaunchedEffect(selectedIds.isNotEmpty()) {
        // The effect is keyed on the boolean, so it restarts only when selection turns on or off,
        // and this check skips the animation when it turns off. animateTo suspends, so the button
        // moves 8 dp right and then back, one after the other.
        if (selectedIds.isNotEmpty()) {
            offsetX.animateTo(8f)
            offsetX.animateTo(0f)
        }
    }

    // Base menu with select all, export and print, and Excel export, built anew on each
    // recomposition. The first argument is the order value; entries added below use 2, 5 and 6.
    val menuItems = mutableListOf(
        PopUpMenuItem(
            1,
            PopUpItem.SELECT_ALL,
            stringResource(TextKey.select_all),
            PhosphorIcons.Regular.SelectionAll,
            MaterialTheme.colorScheme.onSurface,
            MaterialTheme.colorScheme.onSurface,
            selectedIds.isEmpty(),
            action = {
                transferList.itemSnapshotList.forEach { item ->
                    if (!selectedIds.contains(item?.id) && item?.id != null) {
                        // Works only on loaded items from itemSnapshotList. It skips null
                        // placeholders and ids already present, so the list gets no duplicates;
                        // for example, loaded ids 5, 6, 7 with 6 selected adds 5 and 7.
                        selectedIds.add(item.id)
                    }
                }
            }
        ),
        PopUpMenuItem(
            3,
            PopUpItem.EXPORT_AND_PRINT,
            stringResource(TextKey.export_and_print),
            PhosphorIcons.Regular.Printer,
            MaterialTheme.colorScheme.onSurface,
            MaterialTheme.colorScheme.onSurface,
            enabled = canPrintTransfer,
            action = {
                if (transferList.itemCount == 0) {
                    // itemCount is zero only when the paged list has no items, and only then does
                    // the warning replace the action.
                    mySnackBar.showWarningSnackbar(
                        emptyListExportWarning,
                        duration = StackedSnackbarDuration.Short
                    )
                } else {
                    // Opens the print sheet composed in TransferScreenOverlays; printing itself
                    // starts from that sheet's onPrint.
                    showPrintBottomSheet.value = true
                }
            }
        ),
        PopUpMenuItem(
            4,
            PopUpItem.EXPORT_TO_EXCEL,
            stringResource(TextKey.export_to_excel),
            PhosphorIcons.Regular.MicrosoftExcelLogo,
            MaterialTheme.colorScheme.onSurface,
            MaterialTheme.colorScheme.onSurface,
            selectedIds.isNotEmpty(),
            enabled = canExportExcelTransfer,
            action = {
                if (transferList.itemCount == 0) {
                    // Same empty-list guard as print, so an export is never requested for an empty
                    // list.
                    mySnackBar.showWarningSnackbar(
                        emptyListExportWarning,
                        duration = StackedSnackbarDuration.Short
                    )
                } else {
                    // Calls up to TransferScreen, which asks the view model to export with the
                    // current selectedIds.
                    onExportExcelClick()
                }
            }
        )
    )

    // Entries that exist only during selection: deselect all, edit when exactly one id is
    // selected, and delete.
    if (selectedIds.isNotEmpty()) {
        menuItems.add(
            PopUpMenuItem(
                2,
                PopUpItem.SELECT_NONE,
                stringResource(TextKey.deselect_all),
                PhosphorIcons.Regular.SelectionSlash,
                MaterialTheme.colorScheme.onSurface,
                MaterialTheme.colorScheme.onSurface,
                true,
                action = {
                    selectedIds.clear()
                }
            )
        )
        // Editing is only offered for a single selected transfer
        if (selectedIds.size == 1) {
            // singleOrNull is non-null here because the size is 1. onEditClick then opens the edit
            // route for that id on the main nav controller.
            menuItems.add(
                PopUpMenuItem(
                    5,
                    PopUpItem.EDIT,
                    stringResource(TextKey.edit),
                    PhosphorIcons.Regular.PencilSimple,
                    MaterialTheme.colorScheme.onSurface,
                    MaterialTheme.colorScheme.onSurface,
                    enabled = canEditTransfer,
                    action = {
                        onEditClick(selectedIds.singleOrNull())
                    }
                )
            )
        } else {
            // Keeps the menu free of an edit entry when two or more ids are selected.
            menuItems.removeAll { it.id == PopUpItem.EDIT }
        }
        // Passes null on purpose. The delete overlay ignores the recorded id while selectedIds is
        // non-empty and builds the request from the whole selection.
        menuItems.add(
            PopUpMenuItem(
                6,
                PopUpItem.DELETE,
                stringResource(TextKey.delete),
                PhosphorIcons.Regular.Trash,
                MaterialTheme.colorScheme.error,
                MaterialTheme.colorScheme.error,
                enabled = canDeleteTransfer,
                action = {
                    onDeleteClick(null)
                }
            )
        )
    } else {
        // With no selection, the menu keeps only the three base items.
        menuItems.removeAll { it.id == PopUpItem.SELECT_NONE }
    }

    Box {
        // The two colors switch from surfaceContainer and onSurface to primaryContainer and
        // onPrimaryContainer while a selection exists. The offset applies the nudge animation, and
        // moreButtonLoading carries the Excel export state.
        AppBarButton(
            Modifier.offset(x = offsetX.value.dp),
            if (selectedIds.isEmpty()) MaterialTheme.colorScheme.surfaceContainer else MaterialTheme.colorScheme.primaryContainer,
            if (selectedIds.isEmpty()) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onPrimaryContainer,
            { showMenu.value = true },
            DotsTwoOutlineVerticalBold,
            20.dp,
            moreButtonLoading
        )
        // Popup opened by the button and closed through the dismiss callback. showMenu is owned by
        // TransferAppBar, so the open state survives the rebuilding of this item list.
        MyPopupMenu(
            menuItems,
            showMenu.value,
            { showMenu.value = false }
        )
    }
}

// Asks for confirmation, runs the delete and reports the outcome through a snackbar.
@Composable
private fun DeleteTransferDialog(
    showDialog: MutableState<Boolean> = mutableStateOf(false),
    transferMultiIdRequest: TransferMultiIdRequest,
    viewModel: TransferViewModel = koinViewModel(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    onDone: () -> Unit = {}
) {
    // Local state for the Deny button's loading
    val isDenyButtonLoading = rememberSaveable { mutableStateOf(false) }

    // Label for the confirmation text. With 3 ids it reads "3 " followed by the transfer string;
    // with one id, or one null id, it is just the transfer string.
    val transferLabel = if (transferMultiIdRequest.list.size > 1) {
        "${transferMultiIdRequest.list.size} ${stringResource(TextKey.transfer)}"
    } else {
        stringResource(TextKey.transfer)
    }
    // Success text built from the plural transfers string; the same text is shown whatever the
    // number of deleted items.
    val deleteSuccessMessage = stringResource(
        TextKey.selected_items_deleted,
        stringResource(TextKey.transfers)
    )

    // Delegated read of the view model's delete state. It is copied to a local val because a
    // delegated property cannot be smart cast in the checks below.
    val deleteTransferData by viewModel.deleteTransferData
    val deleteTransferState = deleteTransferData

    // Dependencies handed to handleErrorResponse: the screen helper, the root nav controller and
    // the snackbar host.
    val screenHelper = koinInject<ScreenHelper>()
    val mainNavController = LocalRootNavController.current
    val snackBarHostState = LocalSnackBarHostState.current

    // For an Error state, takes the ErrorResponse carried by an ErrorThrowable, or builds one with
    // an UnKnown status when the error is of another type. For every other state it is null.
    val errorResponse = if (deleteTransferState is State.Error)
        (deleteTransferState.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    else null

    // Message text for handleErrorResponse; there is no message text when there is no error
    // response.
    val errorMessage = errorResponse?.let { errorMessage(it) } ?: ""

    // Success and Error are handled once and then marked as done
    DisposableEffect(deleteTransferState, errorMessage) {
        // Shared reaction to each state. Loading shows the button spinner; Success and Error stop
        // it and close the dialog; only Success calls onDone and shows the success snackbar.
        val onState: (State<String>) -> Unit = { state ->
            when (state) {
                is State.Empty -> Unit
                is State.Loading -> {
                    // The spinner stays on until a Success or Error state arrives.
                    isDenyButtonLoading.value = true
                }

                is State.Success -> {
                    isDenyButtonLoading.value = false
                    showDialog.value = false
                    // onDone runs after the dialog is told to close. In the overlay it clears the
                    // selection and refreshes the list.
                    onDone.invoke()

                    mySnackBar.showSuccessSnackbar(
                        title = deleteSuccessMessage,
                        duration = StackedSnackbarDuration.Short,
                    )
                }

                is State.Error -> {
                    // Error only resets the spinner and closes the dialog, because
                    // handleErrorResponse has already reported the problem.
                    isDenyButtonLoading.value = false
                    showDialog.value = false
                }
            }
        }

        // Success and Error carry a mutable done flag. Setting it after the first handling stops a
        // repeat when the effect runs again for the same state object, for example when
        // errorMessage changes or the dialog is composed anew. Empty and Loading have no flag and
        // are handled on every run.
        when (deleteTransferState) {
            is State.Empty, is State.Loading -> onState(deleteTransferState)
            is State.Success -> {
                if (!deleteTransferState.done) {
                    onState(deleteTransferState)
                    deleteTransferState.done = true
                }
            }

            is State.Error -> {
                if (!deleteTransferState.done) {
                    // The shared handler receives the error first, with the message and the
                    // navigation and snackbar helpers; then onState closes the dialog.
                    errorResponse.handleErrorResponse(
                        screenHelper,
                        mainNavController,
                        snackBarHostState,
                        errorMessage
                    )
                    onState(deleteTransferState)
                    deleteTransferState.done = true
                }
            }
        }
        // Nothing to release. DisposableEffect is used for its keyed run and must end with
        // onDispose.
        onDispose { }
    }

    // Confirm only starts the view model delete. Closing the dialog and any follow-up happen in
    // the effect above once the delete state changes, and the loading flag keeps the confirm
    // button busy meanwhile.
    ConfirmDialog(
        visible = showDialog,
        title = "${stringResource(TextKey.delete)} ${stringResource(TextKey.transfer)}",
        description = stringResource(TextKey.confirm_delete_item, transferLabel),
        confirmText = stringResource(TextKey.delete),
        dismissText = stringResource(TextKey.cancel),
        type = DialogType.RED,
        isButtonLoading = isDenyButtonLoading.value,
        onConfirm = {
            viewModel.deleteTransfer(transferMultiIdRequest)
        },
        onDismiss = {
            showDialog.value = false
        },
    )
}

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

/**
 * Writes the chosen view type to preferences in the given scope. The screen picks it up again
 * through the listViewType flow, not through local state.
 */
private fun onViewTypeSelected(
    coroutineScope: CoroutineScope,
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    viewType: ListViewType
) {
    coroutineScope.launch { saveViewType(preferencesHelper, preferencesFKeys, viewType) }
}

/**
 * Same for the sort: it is saved to preferences, then read back, parsed and copied into the order
 * filter by TransferScreen.
 */
private fun onSortSelected(
    coroutineScope: CoroutineScope,
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    sort: TransferOrderColumn
) {
    coroutineScope.launch { saveSort(preferencesHelper, preferencesFKeys, sort) }
}

/**
 * Opens the transfer detail route on the browse stack.
 */
private fun onTransferItemClick(
    browseNavController: NavHostController,
    item: TransferItemResponse
) {
    browseNavController.navigate(Routes.TransferView(item.id))
}

/**
 * Opens the document linked to a row on the browse stack.
 */
private fun onDocumentClick(
    browseNavController: NavHostController,
    documentId: Long
) {
    browseNavController.navigate(Routes.DocumentView(documentId))
}

/**
 * Opens an origin or destination source on the browse stack; the callers pass only ids above zero.
 */
private fun onSourceClick(
    browseNavController: NavHostController,
    sourceId: Long
) {
    browseNavController.navigate(Routes.SourceView(sourceId))
}

/**
 * Edits go to the main nav controller, not the browse one. The explicit id wins, otherwise the
 * single selected id is used; with no id and zero or several selected ids, nothing happens.
 */
private fun onEditClick(
    selectedIds: SnapshotStateList<Long>,
    mainNavController: NavHostController,
    id: Long?
) {
    val transferId = id ?: selectedIds.singleOrNull()
    if (transferId != null) {
        mainNavController.navigate(Routes.OperationTransfer(transferId))
    }
}

/**
 * Shows the delete dialog and records which id a card asked to delete. The id is null when the
 * request came from the selection menu.
 */
private fun onDeleteRequest(
    showDeleteDialog: MutableState<Boolean>,
    selectedId: MutableState<Long?>,
    id: Long?
) {
    showDeleteDialog.value = true
    selectedId.value = id
}

/**
 * Copies value, secondValue and filterType from the sheet's result into the matching items of
 * filter by writing their inner states, so the existing FilterMutableItem objects change in place.
 * Keys missing from filter are skipped by the safe calls.
 */
private fun applyFilterValues(
    filter: Map<Filter, FilterMutableItem>,
    filterValues: Map<Filter, FilterMutableItem>
) {
    filterValues.forEach { (key, value) ->
        filter[key]?.value?.value = value.value.value
        filter[key]?.secondValue?.value = value.secondValue.value
        filter[key]?.filterType?.value = value.filterType.value
    }
}

/**
 * Stores the chosen print type and page type before sending the request, so HandlePrintState reads
 * matching choices when the result arrives. It then asks the view model to print the chosen
 * columns with the current selection.
 */
private fun onPrint(
    printType: MutableState<PrintType?>,
    pageType: MutableState<PageType?>,
    transferViewModel: TransferViewModel,
    selectedIds: SnapshotStateList<Long>,
    type: PrintType,
    pType: PageType,
    printColumnList: List<PrintColumn>
) {
    printType.value = type
    pageType.value = pType
    transferViewModel.transferPrint(pType, printColumnList, selectedIds)
}

/**
 * Hosts the filter sheet, the print sheet and the delete dialog, each driven by its own visibility
 * flag from TransferScreen.
 */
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
    // Only TransferFilter entries whose filter type is not NONE are offered. The sheet gets its
    // own mutable copy of the map, and onFilterIt writes its result back into the shared items of
    // filterData.
    FilterBottomSheet(
        dismiss = showFilterBottomSheet,
        availableList = TransferFilter.entries.filter { it.filterType != FilterFiledType.NONE }
            .toMutableList(),
        filter = filterData.toMutableMap(),
        onFilterIt = remember(filterData) {
            { filterValues -> applyFilterValues(filterData, filterValues) }
        }
    )

    // The sheet keeps its column and page type choices under the transfer preference keys. The
    // string default matches PageType.A4_LANDSCAPE by name, the same fallback TransferScreen uses.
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

    // The request is rebuilt on each recomposition from the current selection. For example,
    // selection [4, 9] sends two ids, while an empty selection with card id 12 recorded sends just
    // 12. On success the selection is cleared and the list refreshed, so deleted rows disappear.
    DeleteTransferDialog(
        showDeleteDialog = showDeleteDialog,
        transferIds = TransferMultiIdRequest(transferIds = snapshotItems.toMutableList()),
        onConfirm = remember(selectedIds, transferList) {
            {
                selectedIds.clear()
                transferList.refresh()
            }
        }
    )
}

/**
 * Forwards explicit dependencies to TransferScreen in place of its Koin and composition-local
 * defaults.
 */
@Composable
private fun renderTransferScreen(
    transferViewModel: TransferViewModel,
    browseNavController: NavHostController,
    mainNavController: NavHostController,
    businessValue: BusinessValue,
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    mySnackBar: StackedSnakbarHostState
) {
    TransferScreen(
        viewModel = transferViewModel,
        browseNavController = browseNavController,
        mainNavController = mainNavController,
        businessValue = businessValue,
        preferencesHelper = preferencesHelper,
        preferencesFKeys = preferencesFKeys,
        mySnackBar = mySnackBar
    )
}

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
    return snapshot.map { it?.id }.contains(item)
}

private fun isEditItem(item: PopUpMenuItem): Boolean = item.id == PopUpItem.EDIT

private fun isEditableItem(item: PopUpMenuItem): Boolean {
    return item.id in arrayOf(
        PopUpItem.SELECT_NONE,
        PopUpItem.EDIT,
        PopUpItem.DELETE
    )
}

/**
 * Owns the overflow menu's open flag, so it persists while the actions are rebuilt, and places
 * those actions in an AppBar with a back button and the transfers title.
 */
@Composable
private fun TransferAppBar(
    onBackClick: () -> Unit,
    selectedIds: SnapshotStateList<Long>,
    transferList: LazyPagingItems<TransferItemResponse>,
    canPrintTransfer: Boolean,
    showPrintBottomSheet: MutableState<Boolean>,
    mySnackBar: StackedSnakbarHostState,
    emptyListExportWarning: String,
    canExportExcelTransfer: Boolean,
    onExportExcelClick: () -> Unit,
    canEditTransfer: Boolean,
    onEditClick: (Long?) -> Unit,
    canDeleteTransfer: Boolean,
    onDeleteClick: (Long?) -> Unit,
    moreButtonLoading: Boolean,
) {
    val showMenu = remember { mutableStateOf(false) }
    AppBar(
        title = stringResource(TextKey.transfers),
        showBackButton = true,
        onBackClick = { onBackClick() },
        actions = {
            TransferAppBarActions(
                selectedIds,
                transferList,
                canPrintTransfer,
                showPrintBottomSheet,
                mySnackBar,
                emptyListExportWarning,
                canExportExcelTransfer,
                onExportExcelClick,
                canEditTransfer,
                onEditClick,
                canDeleteTransfer,
                onDeleteClick,
                moreButtonLoading,
                showMenu,
            )
        },
    )
}

/**
 * Precondition: the value must be a TransferOrderColumn. Any other OrderColumn makes the cast
 * throw ClassCastException.
 */
private fun sortColumnSelected(onSortItemClick: (TransferOrderColumn) -> Unit, orderColumn: OrderColumn) {
    onSortItemClick(orderColumn as TransferOrderColumn)
}

/**
 * The transfer id is the row key, so rows keep their identity when pages reload or shift.
 */
private fun transferItemKey(item: TransferItemResponse): Any {
    return item.id
}

/**
 * Adds the id when checked and removes it when unchecked.
 */
private fun toggleItemSelection(selectedIds: androidx.compose.runtime.snapshots.SnapshotStateList<Long>, item: TransferItemResponse, checked: Boolean) {
    if (checked) selectedIds.add(item.id) else selectedIds.remove(item.id)
}

/**
 * Draws one table row with one cell per TransferColumn, in the same order as the header built by
 * the Table adapter.
 */
@Composable
private fun RowScope.TransferItemRow(
    isSelected: Boolean,
    selectedIds: androidx.compose.runtime.snapshots.SnapshotStateList<Long>,
    item: TransferItemResponse,
    index: Int,
    onItemClick: (TransferItemResponse) -> Unit,
    onDocumentClick: (Long) -> Unit,
    onSourceClick: (Long) -> Unit,
) {
    // The first cell is the row's select checkbox, bound to the shared selection through
    // toggleItemSelection.
    RowColumnCheckBoxContent(
        checked = isSelected,
        onCheckedChange = { toggleItemSelection(selectedIds, item, it) },
        column = TransferColumn.Select,
    )
    // The row number is 1-based from the list index: index 0 shows 1.
    RowColumnTextContent(
        column = TransferColumn.Order,
        text = (index + 1).toString(),
    )
    // The transfer number is a link that opens the transfer through onItemClick.
    RowColumnLinkContent(
        text = item.number.toString(),
        column = TransferColumn.Number,
        onClick = { onItemClick(item) },
    )
    // The document number is clickable only when the transfer has a documentId; otherwise onClick
    // is null.
    RowColumnLinkContent(
        text = item.documentNumber.toString(),
        column = TransferColumn.DocumentNumber,
        onClick = item.documentId?.let { id -> { onDocumentClick(id) } },
    )
    // Table rows use the YYYY_MM_DD format, while list cards use DD_MN_YYYY.
    RowColumnTextContent(
        column = TransferColumn.Date,
        text = (item.date).getDateFormatCompose(DateTimeFormat.YYYY_MM_DD),
    )
    RowColumnTextContent(
        column = TransferColumn.Description,
        text = item.description,
    )
    // Origin and destination links need an id greater than zero. A null or zero id gives no click
    // action, but the name still shows.
    RowColumnLinkContent(
        text = sourceDisplayName(item.originName, item.originAccountingCode),
        onClick = item.originId?.takeIf { it > 0L }?.let { id -> { onSourceClick(id) } },
        column = TransferColumn.From,
        textAlign = TextAlign.Start,
    )
    RowColumnTextContent(
        column = TransferColumn.ReferenceFrom,
        text = item.originReference,
    )
    RowColumnLinkContent(
        text = sourceDisplayName(item.destinationName, item.destinationAccountingCode),
        onClick = item.destinationId?.takeIf { it > 0L }?.let { id -> { onSourceClick(id) } },
        column = TransferColumn.To,
        textAlign = TextAlign.Start,
    )
    RowColumnTextContent(
        column = TransferColumn.ReferenceTo,
        text = item.destinationReference,
    )
    // The amount is formatted without the currency symbol that the list card adds.
    RowColumnTextContent(
        column = TransferColumn.AmountPrice,
        text = formatCurrency(item.amountPrice),
    )
    // Project is the last cell, so it is flagged as the end column.
    RowColumnTextContent(
        column = TransferColumn.Project,
        text = item.project,
        isEndColumn = true,
    )
}

/**
 * Table row wrapper. It computes the selection state once and lets RowContent draw the selected
 * style and handle the whole-row click, which opens the transfer.
 */
@Composable
private fun ReorderableCollectionItemScope.transferContentItemRow(
    index: Int,
    item: TransferItemResponse,
    selectedIds: SnapshotStateList<Long>,
    onItemClick: (TransferItemResponse) -> Unit,
    onDocumentClick: (Long) -> Unit,
    onSourceClick: (Long) -> Unit
) {
    // contains on the snapshot list is read during composition, so the row recomposes when the
    // selection changes.
    val isSelected = selectedIds.contains(item.id)

    // The click lambda is remembered per callback and item, so it is stable across recompositions
    // of the same row.
    RowContent(
        isSelected,
        onClick = remember(onItemClick, item) { { onItemClick(item) } },
    ) {
        transferContentItemRowContent(
            isSelected,
            selectedIds,
            item,
            index,
            onItemClick,
            onDocumentClick,
            onSourceClick
        )
    }
}

/**
 * List-layout item. It forwards to TransferListItemContent with the card menus' callbacks and the
 * edit and delete permissions.
 */
@Composable
private fun ReorderableCollectionItemScope.transferContentItemActions(
    item: TransferItemResponse,
    selectedIds: SnapshotStateList<Long>,
    onEditClick: (Long?) -> Unit,
    onDeleteClick: (Long?) -> Unit,
    onSourceClick: (Long) -> Unit,
    canEditTransfer: Boolean,
    canDeleteTransfer: Boolean,
    onItemClick: (TransferItemResponse) -> Unit
) {
    TransferListItemContent(
        item,
        onItemClick = onItemClick,
        selectedIds = selectedIds,
        onEditClick = onEditClick,
        onDeleteClick = onDeleteClick,
        onSourceClick = onSourceClick,
        canEditTransfer = canEditTransfer,
        canDeleteTransfer = canDeleteTransfer
    )
}

/**
 * Extension properties that return lambdas over the selection list; they are used through
 * isTransferSelected and setTransferSelected.
 */
private val SnapshotStateList<Long>.isItemSelected: (TransferItemResponse) -> Boolean
    get() = { item -> this.contains(item.id) }

/**
 * Selecting adds the id and deselecting removes its first occurrence.
 */
private val SnapshotStateList<Long>.setItemSelected: (TransferItemResponse, Boolean) -> Unit
    get() = { item, selected -> if (selected) this.add(item.id) else this.remove(item.id) }

// Transfer content: a filter and sort bar above the transfer table.
@Composable
private fun transferContentBody(
    selectedIds: SnapshotStateList<Long>,
    transferLazyListState: LazyListState,
    transferLazyTableState: LazyListState,
    transferList: LazyPagingItems<TransferItemResponse>,
    listViewType: ListViewType,
    platform: Platform,
    showFilterBottomSheet: MutableState<Boolean>,
    popupSortShow: MutableState<Boolean>,
    orderColumn: TransferOrderColumn,
    onSortItemClick: (TransferOrderColumn) -> Unit,
    onViewChangeClick: (ListViewType) -> Unit,
    onItemClick: (TransferItemResponse) -> Unit,
    onDocumentClick: (Long) -> Unit,
    onSourceClick: (Long) -> Unit,
    onEditClick: (Long?) -> Unit,
    onDeleteClick: (Long?) -> Unit,
    canEditTransfer: Boolean,
    canDeleteTransfer: Boolean,
    paddingValue: PaddingValues
) {

    // The body takes the Scaffold padding and stacks the toolbar row above the Table.
    Column(
        modifier = Modifier.fillMaxSize()
            .padding(paddingValue)
    ) {
        // Right-aligned toolbar row with the filter button and the sort and view button that opens
        // SortDropDown.
        Row(
            modifier = Modifier.fillMaxWidth()
                .padding(start = 15.dp, end = 15.dp, bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.End
        ) {
            Row(
                verticalAlignment = Alignment.Top
            ) {
                Spacer(modifier = Modifier.width(8.dp))
                // Remembered per flag instance so the button gets a stable callback that opens the
                // filter sheet.
                val filterClick = remember(showFilterBottomSheet) {
                    { showFilterBottomSheet.value = true }
                }
                FilterButton(onClick = filterClick)

                Spacer(modifier = Modifier.width(8.dp))
                Box(
                    contentAlignment = Alignment.TopStart
                ) {
                    // Unkeyed remember; it captures popupSortShow, which TransferContent remembers
                    // for its lifetime.
                    val popupClick = remember { { popupSortShow.value = true } }
                    ShowButton(onClick = popupClick)
                    // Sort choices come from TransferSort, and the dropdown also offers the LIST
                    // and TABLE layouts.
                    val sortItemList = TransferSort.entries.toMutableList()
                    val sortViewItemList =
                        mutableListOf(ListViewType.LIST, ListViewType.TABLE)
                    // The dropdown reports an OrderColumn; sortItemSelected casts it to
                    // TransferOrderColumn before calling up to TransferScreen.
                    val sortClick = remember(onSortItemClick) {
                        { orderColumn: OrderColumn ->
                            sortItemSelected(onSortItemClick, orderColumn)
                        }
                    }
                    // Gets the resolved sort and layout from TransferScreen plus both callbacks. A
                    // choice is saved to preferences and comes back as a new orderColumn or
                    // listViewType.
                    SortDropDown(
                        popupSortShow,
                        sortItemList,
                        sortViewItemList,
                        orderColumn,
                        listViewType,
                        sortClick,
                        onViewChangeClick
                    )
                }
            }
        }

        // All TransferColumn entries, in declaration order, become the table columns and the
        // header.
        val columnList = TransferColumn.entries.toMutableList()
        val noFoundText =
            stringResource(TextKey.no_transfer_found)
        val menuTitle =
            stringResource(TextKey.transfer)
        // The size of the selection is passed to Table as totalCount.
        val totalCount = selectedIds.size
        // Maps an item to its id for the Table adapter's key lookup.
        val itemMapping = remember { { item: TransferItemResponse -> transferItemMapping(item) } }
        // The Table adapter passes onRetryClick on as onRefresh and onLoadingClick as onRetry. So
        // refresh reloads the whole paged list, and retry repeats only loads that failed.
        val retryClick = remember(transferList) { { transferList.refresh() } }
        val loadingContent = remember(transferList) { { transferList.retry() } }


        // Table-layout rows, called with the reorderable item scope, the index and the item.
        val lazyContent: @Composable (ReorderableCollectionItemScope, Int, TransferItemResponse) -> Unit =
            { scope, index, item ->
                transferItemList(
                    selectedIds,
                    onItemClick,
                    onDocumentClick,
                    onSourceClick,
                    scope,
                    index,
                    item
                )
            }
        // List-layout cards. They need the edit and delete callbacks and permissions because each
        // card has its own menu.
        val detailViewContent: @Composable (ReorderableCollectionItemScope, TransferItemResponse) -> Unit =
            { scope, item ->
                transferItemDetail(
                    selectedIds,
                    onEditClick,
                    onDeleteClick,
                    onSourceClick,
                    canEditTransfer,
                    canDeleteTransfer,
                    onItemClick,
                    scope,
                    item
                )
            }
        // Selection lookups for the Table, passed on as isItemSelected and onItemSelectionChange,
        // and keyed on the selection list instance.
        val checkedSelectorLongClick = remember(selectedIds) {
            { item: TransferItemResponse ->
                isTransferSelected(
                    selectedIds,
                    item
                )
            }
        }
        val checkedOnValueChange = remember(selectedIds) {
            { item: TransferItemResponse, selected: Boolean ->
                setTransferSelected(selectedIds, item, selected)
            }
        }

        // Table picks the table-row or card renderer from listViewType and uses transferList for
        // paging, retry and the empty state.
        Table(
            lazyListState = transferLazyListState,
            itemContent = lazyContent,
            lazyTableState = transferLazyTableState,
            lazyPagingItems = transferList,
            itemMapping = itemMapping,
            columnList = columnList,
            listViewType = listViewType,
            onRetryClick = retryClick,
            onLoadingClick = loadingContent,
            emptyIcon = { },
            detailView = detailViewContent,
            noFoundText = noFoundText,
            menuTitle = menuTitle,
            totalCount = totalCount,
            platform = platform,
            checkedSelectorLongClick = checkedSelectorLongClick,
            checkedOnValueChange = checkedOnValueChange
        )
    }
}

// This part of the transfer screen file draws one transfer list row: the origin and destination
// links, the details line, the amount, and the actions menu or check box.
// Member declared elsewhere in this file and used here:
// @Composable private fun TransferListItemCheckBox(boxScope: BoxScope, selectedIds: SnapshotStateList<Long>, item: TransferItemResponse, onCheckBoxClick: () -> Unit)
@Composable
private fun TransferListItemClickBox(
    clickBox: ColumnScope,
    showMenu: MutableState<Boolean>,
    item: TransferItemResponse,
    onSourceClick: (Long) -> Unit,
    canEditTransfer: Boolean,
    onEditClick: (Long) -> Unit,
    canDeleteTransfer: Boolean,
    onDeleteClick: (Long) -> Unit,
    selectedIds: SnapshotStateList<Long>,
    onCheckBoxClick: () -> Unit
) {
    // Card body: origin and destination links, a number and date line, and the amount. The action
    // corner is drawn over it at the bottom end.
    Box(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight with fill = false lets both names share the row without stretching a
                // short name. Each link is clickable only for an id above zero, and its lambda is
                // remembered per callback and id.
                ListItemLinkText(
                    text = sourceDisplayName(item.originName, item.originAccountingCode),
                    modifier = Modifier
                        .weight(1f, fill = false),
                    onClick = item.originId?.takeIf { it > 0 }?.let { id ->
                        remember(onSourceClick, id) {
                            { onSourceClick(id) }
                        }
                    },
                    style = MaterialTheme.typography.titleMedium,
                    fontSize = 15.sp
                )
                Text(
                    text = " > ",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 15.sp,
                    style = MaterialTheme.typography.titleMedium
                )
                ListItemLinkText(
                    text = sourceDisplayName(item.destinationName, item.destinationAccountingCode),
                    modifier = Modifier
                        .weight(1f, fill = false),
                    onClick = item.destinationId?.takeIf { it > 0 }?.let { id ->
                        remember(onSourceClick, id) {
                            { onSourceClick(id) }
                        }
                    },
                    style = MaterialTheme.typography.titleMedium,
                    fontSize = 15.sp
                )
            }
            // Number and date segments, each with a leading icon. Dates here use DD_MN_YYYY,
            // unlike the table.
            ListItemInfoFlowRow(
                segments = listOf(
                    ListItemInfoSegment(
                        text = item.number.toString(),
                        leading = PhosphorIcons.Regular.Hash
                    ),
                    ListItemInfoSegment(
                        text = item.date.getDateFormatCompose(DateTimeFormat.DD_MN_YYYY),
                        leading = PhosphorIcons.Regular.CalendarBlank
                    )
                )
            )
            // Amount with currency symbol, placed into the amount text template.
            Text(
                text = stringResourceValue(
                    TextKey.amount,
                    item.amountPrice.formatCurrency(currencySymbol = true)
                ),
                modifier = Modifier
                    .fillMaxWidth(),
                color = MaterialTheme.colorScheme.onSurface
            )
        }
        Box(modifier = Modifier.align(Alignment.BottomEnd)) {
            // The dots button shows only outside selection mode; during selection the checkbox
            // below takes the same corner.
            if (selectedIds.isEmpty()) {
                SquareIconButton(
                    modifier = Modifier
                        .offset(x = (-4).dp),
                    icon = PhosphorIcons.Regular.DotsThreeOutline,
                    size = 40.dp,
                    sizeIcon = 22.dp,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    onClick = remember { { showMenu.value = true } }
                )
            }
            // Menu items are built on each recomposition: id is the order value 1 to 3, and itemId
            // is the PopUpItem. Select adds this id, which turns on selection mode for every card.
            // Edit and delete pass this card's id, and the permissions set whether they are
            // enabled.
            val popupMenuList = mutableListOf(
                PopUpMenuItem(
                    id = 1,
                    itemId = PopUpItem.SELECT,
                    title = stringResource(TextKey.select),
                    icon = PhosphorIcons.Regular.CheckSquare,
                    color = MaterialTheme.colorScheme.onSurface,
                    iconColor = MaterialTheme.colorScheme.onSurface,
                    onClick = remember(selectedIds, item) { { selectedIds.add(item.id) } }
                ),
                PopUpMenuItem(
                    id = 2,
                    itemId = PopUpItem.EDIT,
                    title = stringResource(TextKey.edit),
                    icon = PhosphorIcons.Regular.PencilSimple,
                    color = MaterialTheme.colorScheme.onSurface,
                    iconColor = MaterialTheme.colorScheme.onSurface,
                    isActive = canEditTransfer,
                    onClick = remember(onEditClick, item) { { onEditClick(item.id) } }
                ),
                PopUpMenuItem(
                    id = 3,
                    itemId = PopUpItem.DELETE,
                    title = stringResource(TextKey.delete),
                    icon = PhosphorIcons.Regular.Trash,
                    color = MaterialTheme.colorScheme.error,
                    iconColor = MaterialTheme.colorScheme.error,
                    isActive = canDeleteTransfer,
                    onClick = remember(onDeleteClick, item) { { onDeleteClick(item.id) } }
                )
            )
            val showMenuValue = showMenu.value
            // Both the opener and this dismiss lambda capture showMenu, which belongs to
            // TransferListItemContent.
            val onDismissMenu = remember { { showMenu.value = false } }
            MyPopupMenu(
                popupMenuList,
                expanded = showMenuValue,
                onDismiss = onDismissMenu
            )
        }
        if (selectedIds.isNotEmpty()) {
            // Dp.Unspecified turns off the minimum touch target size, so the checkbox keeps its
            // own size in the card corner.
            CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides Dp.Unspecified) {
                TransferListItemCheckBox(
                    this,
                    selectedIds,
                    item,
                    onCheckBoxClick
                )
            }
        }
    }
}

// No-op default callbacks for the transfer list item row.
private fun ignoreEditClick(it: Long?) {
}

private fun ignoreDeleteClick(it: Long?) {
}

private fun ignoreSourceClick(it: Long) {
}

private fun ignoreItemClick(it: TransferItemResponse) {
}

/**
 * Checkbox in the card's bottom-end corner. Its checked state is read from selectedIds, and any
 * change toggles through onCheckBoxClick, ignoring the new boolean.
 */
@Composable
private fun BoxScope.transferSelectionCheckbox(
    selectedIds: SnapshotStateList<Long>,
    item: TransferItemResponse,
    onCheckBoxClick: () -> Unit
) {
    // Moved 2 dp down and right to sit on the squared card corner, with a hand cursor on pointer
    // hover.
    Checkbox(
        checked = selectedIds.contains(item.id),
        onCheckedChange = remember(onCheckBoxClick) { { onCheckBoxClick() } },
        modifier = Modifier
            .align(Alignment.BottomEnd)
            .offset(x = 2.dp, y = 2.dp)
            .pointerHoverIcon(PointerIcon.Hand)
    )
}

// The calls below name these parameters and helpers as the screen's pieces wrote them; each form
// hands on to the settled component or to the helper of this file that does the same job.
private val TextKey.Companion.empty_list_export_warning: TextKey get() = TextKey.empty_list

/**
 * Puts the actions in the shared AppBar's moreButtons slot and always sets showMoreButton.
 */
@Composable
private fun AppBar(title: String, showBackButton: Boolean, onBackClick: () -> Unit, actions: @Composable () -> Unit) =
    AppBar(title = title, showBackButton = showBackButton, onBackClick = onBackClick, showMoreButton = true, moreButtons = actions)

// The top bar's overflow menu, with the print sheet flag of the screen.
@Composable
private fun TransferAppBarActions(
    selectedIds: SnapshotStateList<Long>,
    transferList: LazyPagingItems<TransferItemResponse>,
    canPrintTransfer: Boolean,
    showPrintBottomSheet: MutableState<Boolean>,
    mySnackBar: StackedSnakbarHostState,
    emptyListExportWarning: String,
    canExportExcelTransfer: Boolean,
    onExportExcelClick: () -> Unit,
    canEditTransfer: Boolean,
    onEditClick: (Long?) -> Unit,
    canDeleteTransfer: Boolean,
    onDeleteClick: (Long?) -> Unit,
    moreButtonLoading: Boolean,
    showMenu: MutableState<Boolean>,
) = TransferAppBarActions(
    transferList = transferList,
    showRefreshIndicator = false,
    selectedIds = selectedIds,
    mySnackBar = mySnackBar,
    isAddButtonCollapsed = false,
    closeTransaction = false,
    viewModel = koinViewModel(),
    canEditTransfer = canEditTransfer,
    canDeleteTransfer = canDeleteTransfer,
    canPrintTransfer = canPrintTransfer,
    canExportExcelTransfer = canExportExcelTransfer,
    canClearSearchBar = remember { mutableStateOf(false) },
    moreButtonLoading = moreButtonLoading,
    showMenu = showMenu,
    navigationItem = {},
    onEditClick = onEditClick,
    onDeleteClick = onDeleteClick,
    onExportExcelClick = onExportExcelClick,
    showPrintBottomSheet = showPrintBottomSheet,
)

/**
 * Second name for sortColumnSelected, used by the sort dropdown callback.
 */
private fun sortItemSelected(onSortItemClick: (TransferOrderColumn) -> Unit, orderColumn: OrderColumn) =
    sortColumnSelected(onSortItemClick, orderColumn)

/**
 * Key mapping for the Table; it returns the transfer id through transferItemKey.
 */
private fun transferItemMapping(item: TransferItemResponse): Any = transferItemKey(item)

/**
 * Runs the table row inside the given scope, since transferContentItemRow is an extension on
 * ReorderableCollectionItemScope.
 */
@Composable
private fun transferItemList(
    selectedIds: SnapshotStateList<Long>,
    onItemClick: (TransferItemResponse) -> Unit,
    onDocumentClick: (Long) -> Unit,
    onSourceClick: (Long) -> Unit,
    scope: ReorderableCollectionItemScope,
    index: Int,
    item: TransferItemResponse,
) = with(scope) { transferContentItemRow(index, item, selectedIds, onItemClick, onDocumentClick, onSourceClick) }

/**
 * Same bridge for the list card, run inside the reorderable item scope.
 */
@Composable
private fun transferItemDetail(
    selectedIds: SnapshotStateList<Long>,
    onEditClick: (Long?) -> Unit,
    onDeleteClick: (Long?) -> Unit,
    onSourceClick: (Long) -> Unit,
    canEditTransfer: Boolean,
    canDeleteTransfer: Boolean,
    onItemClick: (TransferItemResponse) -> Unit,
    scope: ReorderableCollectionItemScope,
    item: TransferItemResponse,
) = with(scope) {
    transferContentItemActions(item, selectedIds, onEditClick, onDeleteClick, onSourceClick, canEditTransfer, canDeleteTransfer, onItemClick)
}

/**
 * Plain-function forms of the selection extension lambdas, for the Table's lookup and change
 * callbacks.
 */
private fun isTransferSelected(selectedIds: SnapshotStateList<Long>, item: TransferItemResponse): Boolean =
    selectedIds.isItemSelected(item)

private fun setTransferSelected(selectedIds: SnapshotStateList<Long>, item: TransferItemResponse, selected: Boolean) =
    selectedIds.setItemSelected(item, selected)

/**
 * RowScope bridge to TransferItemRow, with the arguments in the same order.
 */
@Composable
private fun RowScope.transferContentItemRowContent(
    isSelected: Boolean,
    selectedIds: SnapshotStateList<Long>,
    item: TransferItemResponse,
    index: Int,
    onItemClick: (TransferItemResponse) -> Unit,
    onDocumentClick: (Long) -> Unit,
    onSourceClick: (Long) -> Unit,
) = TransferItemRow(isSelected, selectedIds, item, index, onItemClick, onDocumentClick, onSourceClick)

/**
 * Passes the column on as columnConfig.
 */
@Composable
private fun RowScope.RowColumnCheckBoxContent(checked: Boolean, onCheckedChange: ((Boolean) -> Unit)?, column: TableColumn) =
    RowColumnCheckBoxContent(checked = checked, onCheckedChange = onCheckedChange, columnConfig = column)

/**
 * isEndColumn maps to isLast; this overload has no default for it.
 */
@Composable
private fun RowScope.RowColumnTextContent(column: TableColumn, text: String?, isEndColumn: Boolean) =
    RowColumnTextContent(text = text, columnConfig = column, isLast = isEndColumn)

/**
 * Formats a Decimal with the formatCurrency extension's defaults.
 */
@Composable
private fun formatCurrency(value: Decimal): String = value.formatCurrency()

/**
 * currencySymbol maps to the extension's currency flag.
 */
@Composable
private fun Decimal.formatCurrency(currencySymbol: Boolean): String = formatCurrency(currency = currencySymbol)

/**
 * leading maps to the segment's icon.
 */
private fun ListItemInfoSegment(text: String, leading: ImageVector?) = ListItemInfoSegment(text = text, icon = leading)

/**
 * sizeIcon maps to iconSize; the other arguments pass through.
 */
@Composable
private fun SquareIconButton(modifier: Modifier, icon: ImageVector, size: Dp, sizeIcon: Dp, tint: Color, onClick: () -> Unit) =
    SquareIconButton(modifier = modifier, icon = icon, size = size, iconSize = sizeIcon, tint = tint, onClick = onClick)

/**
 * Maps the card menu's names: id is the order value, itemId the PopUpItem, title the label,
 * isActive the enabled flag with default true, and onClick the action.
 */
private fun PopUpMenuItem(
    id: Int,
    itemId: PopUpItem,
    title: String,
    icon: ImageVector?,
    color: Color,
    iconColor: Color,
    isActive: Boolean = true,
    onClick: () -> Unit,
) = PopUpMenuItem(order = id, id = itemId, label = title, icon = icon, color = color, iconColor = iconColor, enabled = isActive, action = onClick)

/**
 * Runs transferSelectionCheckbox inside the given BoxScope, so it can align to the card's
 * bottom-end corner.
 */
@Composable
private fun TransferListItemCheckBox(boxScope: BoxScope, selectedIds: SnapshotStateList<Long>, item: TransferItemResponse, onCheckBoxClick: () -> Unit) =
    with(boxScope) { transferSelectionCheckbox(selectedIds, item, onCheckBoxClick) }

// A list row: the card opens the transfer, or toggles it once a selection is active.
@Composable
private fun TransferListItemContent(
    item: TransferItemResponse,
    onItemClick: (TransferItemResponse) -> Unit,
    selectedIds: SnapshotStateList<Long>,
    onEditClick: (Long) -> Unit,
    onDeleteClick: (Long) -> Unit,
    onSourceClick: (Long) -> Unit,
    canEditTransfer: Boolean,
    canDeleteTransfer: Boolean,
) {
    // Menu open flag, one for each card.
    val showMenu = remember { mutableStateOf(false) }
    // Toggles the id: remove returns false when the id is absent, and only then is it added. For
    // example, with [2, 7] selected, clicking card 7 leaves [2] and clicking card 5 gives [2, 7,
    // 5]. The trailing Unit makes the lambda return Unit.
    val onCheckBoxClick = remember(selectedIds, item) {
        { if (!selectedIds.remove(item.id)) selectedIds.add(item.id); Unit }
    }
    // During selection the shape squares the bottom-end corner, where the checkbox sits; null
    // keeps ClickBox's own shape.
    ClickBox(
        modifier = Modifier.fillMaxWidth(),
        shape = if (selectedIds.isNotEmpty()) {
            RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp, bottomStart = 22.dp, bottomEnd = 0.dp)
        } else {
            null
        },
        onClick = { if (selectedIds.isEmpty()) onItemClick(item) else onCheckBoxClick() },
    ) {
        TransferListItemClickBox(
            this, showMenu, item, onSourceClick, canEditTransfer, onEditClick, canDeleteTransfer, onDeleteClick,
            selectedIds, onCheckBoxClick
        )
    }
}

/**
 * Composable form of the ErrorResponse.errorMessage extension, used by the delete dialog.
 */
@Composable
private fun errorMessage(response: ErrorResponse): String = response.errorMessage()

/**
 * dismiss is the sheet's visibility state and onFilterIt its change callback.
 */
@Composable
private fun FilterBottomSheet(
    dismiss: MutableState<Boolean>,
    availableList: List<Filter>,
    filter: Map<Filter, FilterMutableItem>,
    onFilterIt: (Map<Filter, FilterMutableItem>) -> Unit,
) = FilterBottomSheet(show = dismiss, filterList = availableList, filter = filter, onFilterChange = onFilterIt)

/**
 * Maps the m-prefixed names to the preference keys and the default page type of the shared print
 * sheet.
 */
@Composable
private fun PrintBottomSheet(
    dismiss: MutableState<Boolean>,
    availableList: List<TableColumn>,
    mColumns: String,
    mPageType: String,
    mDefaultPageType: String,
    isLoading: PrintType?,
    onPrint: (PrintType, PageType, List<PrintColumn>) -> Unit,
) = PrintBottomSheet(
    show = dismiss, columns = availableList, columnsPreferenceKey = mColumns, pageTypePreferenceKey = mPageType,
    defaultPageType = mDefaultPageType, isLoading = isLoading, onPrint = onPrint
)

/**
 * Builds a single-id request; the id may be null when no card id was recorded.
 */
private fun TransferIdRequest(id: Long?) = TransferIdRequest(transferId = id)

/**
 * Wraps the per-id requests into the list that the delete call takes.
 */
private fun TransferMultiIdRequest(transferIds: List<TransferIdRequest>) = TransferMultiIdRequest(list = transferIds)

/**
 * Routes the overlay's names to DeleteTransferDialog, whose onDone runs after a successful delete.
 */
@Composable
private fun DeleteTransferDialog(
    showDeleteDialog: MutableState<Boolean>,
    transferIds: TransferMultiIdRequest,
    onConfirm: () -> Unit,
) = DeleteTransferDialog(showDialog = showDeleteDialog, transferMultiIdRequest = transferIds, onDone = onConfirm)

// The transfer table under the names of this file: itemContent draws the table rows, detailView the
// list rows; the header row shows every column.
@Composable
private fun <T : Any> Table(
    lazyListState: LazyListState,
    itemContent: @Composable (ReorderableCollectionItemScope, Int, T) -> Unit,
    lazyTableState: LazyListState,
    lazyPagingItems: LazyPagingItems<T>,
    itemMapping: (T) -> Any,
    columnList: MutableList<TransferColumn>,
    listViewType: ListViewType,
    onRetryClick: () -> Unit,
    onLoadingClick: () -> Unit,
    emptyIcon: @Composable () -> Unit,
    detailView: @Composable (ReorderableCollectionItemScope, T) -> Unit,
    noFoundText: String,
    menuTitle: String,
    totalCount: Int,
    platform: Platform,
    checkedSelectorLongClick: (T) -> Boolean,
    checkedOnValueChange: (T, Boolean) -> Unit,
) = Table(
    lazyListState = lazyListState,
    lazyTableState = lazyTableState,
    list = lazyPagingItems,
    key = { index -> lazyPagingItems.peek(index)?.let(itemMapping) ?: index },
    columns = columnList.toMutableList<TableColumn>(),
    listViewType = listViewType,
    onRefresh = onRetryClick,
    onRetry = onLoadingClick,
    tableHeader = {
        // The select column's header is the select-all box.
        columnList.forEachIndexed { index, column ->
            HeaderColumnContent(columnConfig = column, checkbox = column == TransferColumn.Select, isLast = index == columnList.lastIndex)
        }
    },
    tableRow = { index, item -> itemContent(this, index, item) },
    listContent = { item -> detailView(this, item) },
    emptyTitle = noFoundText,
    platform = platform,
    isItemSelected = checkedSelectorLongClick,
    onItemSelectionChange = checkedOnValueChange,
)
