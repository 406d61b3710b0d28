/*
 * Builds the journal entry list screen: DocumentScreen reads state from DocumentViewModel and from
 * preferences, collects one paging list for each status tab that has been visited, and hands all
 * of it to the stateless DocumentContent as plain values and callbacks. DocumentContent keeps a
 * five-page HorizontalPager in step with the view model's document type in both directions. Each
 * page renders its list as cards or as a table through pageContent. Cards, table rows and the top
 * bar menu all edit the same per-status SnapshotStateList of selected ids, and whether that list
 * is empty decides if a click opens an entry or toggles its selection. Lock and delete results
 * come back as State values, and each Success or Error is acted on once through its done flag,
 * after which buttons stop loading and the visible list refreshes.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.document

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation.NavHostController
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.DocumentItemResponse
import com.garvatia.aino.data.model.DocumentOrderColumn
import com.garvatia.aino.data.model.DocumentStatus
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalBrowseNavController
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.HandlePagingError
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.HandleExcelState
import com.garvatia.aino.kmp.ui.component.HandlePrintState
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.defaultListViewTypeForPlatform
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.DocumentViewModel
import com.garvatia.aino.platform.PlatformBackHandler
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.platform.getPlatform
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garvatia.aino.kmp.ui.component.ClickBox
import com.garvatia.aino.kmp.ui.theme.*
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.garvatia.aino.data.model.DocumentMultiIdRequest
import com.garvatia.aino.kmp.ui.model.DialogType
import com.garvatia.aino.kmp.ui.screen.dialog.ConfirmDialog
import androidx.compose.ui.tooling.preview.Preview
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.DocumentIdRequest
import com.garvatia.aino.data.model.DocumentLockRequest
import com.garvatia.aino.data.model.DocumentType
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.PrintAccountingDocumentRequest
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.kmp.ui.model.columns.DocumentColumn
import com.garvatia.aino.kmp.ui.model.columns.DocumentFilter
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.AccountingDocumentPrintBottomSheet
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.material3.MaterialTheme
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Copy
import com.adamglin.phosphoricons.regular.Lock
import com.adamglin.phosphoricons.regular.LockOpen
import com.adamglin.phosphoricons.regular.MicrosoftExcelLogo
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.Printer
import com.adamglin.phosphoricons.regular.Receipt
import com.adamglin.phosphoricons.regular.SelectionAll
import com.adamglin.phosphoricons.regular.SelectionSlash
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.Check
import com.garvatia.aino.kmp.ui.component.RowColumnCheckBoxContent
import com.garvatia.aino.kmp.ui.component.RowColumnIconContent
import com.garvatia.aino.kmp.ui.component.RowColumnLinkContent
import com.garvatia.aino.kmp.ui.component.RowColumnStatusContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.RowContent
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.theme.localColorScheme
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.utils.DateTimeFormat
import sh.calvin.reorderable.ReorderableCollectionItemScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.PagerScope
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.TableColumn
import androidx.compose.material3.Checkbox
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.unit.Dp
import com.adamglin.phosphoricons.regular.CalendarBlank
import com.adamglin.phosphoricons.regular.CheckSquare
import com.adamglin.phosphoricons.regular.DotsThreeOutline
import com.adamglin.phosphoricons.regular.Hash
import com.garvatia.aino.kmp.ui.component.CheckboxColor
import com.garvatia.aino.kmp.ui.component.ListItemInfoFlowRow
import com.garvatia.aino.kmp.ui.component.ListItemInfoSegment
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.utils.stringResourceValue
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Scaffold
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.component.FilterButton
import com.garvatia.aino.kmp.ui.component.MyTab
import com.garvatia.aino.kmp.ui.component.ShowButton
import com.garvatia.aino.kmp.ui.component.SortDropDown
import com.garvatia.aino.kmp.ui.model.TabItem
import com.garvatia.aino.kmp.ui.model.columns.DocumentSort

/**
 * Number of status tabs: the unfiltered All tab plus the four statuses that documentTabIndex maps
 * to pages 1 to 4.
 */
private const val DOCUMENT_TAB_COUNT = 5

/**
 * Maps a status filter to its pager page, with null meaning the unfiltered All tab at page 0. The
 * when has no else branch and still compiles, so it covers every DocumentStatus value; adding a
 * status makes this fail to compile until that status is given a page.
 */
private fun documentTabIndex(documentType: DocumentStatus?): Int {
    return when (documentType) {
        null -> 0
        DocumentStatus.CONFIRMED -> 1
        DocumentStatus.DRAFT -> 2
        DocumentStatus.AUTOMATIC -> 3
        DocumentStatus.MANUAL -> 4
    }
}

/**
 * Inverse of documentTabIndex for pages 1 to 4. Any other index, including 0, negatives and
 * indexes past 4, falls back to null, the All tab. For every status s,
 * documentTypeForTab(documentTabIndex(s)) returns s again.
 */
private fun documentTypeForTab(tabIndex: Int): DocumentStatus? {
    return when (tabIndex) {
        1 -> DocumentStatus.CONFIRMED
        2 -> DocumentStatus.DRAFT
        3 -> DocumentStatus.AUTOMATIC
        4 -> DocumentStatus.MANUAL
        else -> null
    }
}

/**
 * Stateful entry point of the screen. By default it injects the view model, navigation
 * controllers, preferences and snackbar host. It derives everything DocumentContent needs and
 * wires that composable's callbacks to view model calls, preference writes and navigation.
 * Selection, print settings, sheet flags and loading flags are owned here and passed down as
 * MutableState, so child composables write to them directly instead of reporting changes back up.
 */
@Composable
fun DocumentScreen(
    viewModel: DocumentViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    mainNavController: NavHostController = LocalMainNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesHelper: PreferencesHelper = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
) {
    // Paging collections are only created for document types that have been visited.
    val documentType = viewModel.documentType
    // One selection list per status, kept in a remembered map. On each recomposition getOrPut
    // returns the list for the current status, so switching tabs swaps in that tab's own selection
    // instead of clearing it. For example, ticking two entries on Draft, moving to All and then
    // back to Draft shows the same two entries still selected.
    val selectedIds = remember { mutableStateMapOf<DocumentStatus?, SnapshotStateList<Long>>() }
        .getOrPut(currentDocumentType(documentType)) { mutableStateListOf() }
    // Same per-status pattern for the single id that the delete dialog uses when no
    // multi-selection exists. A card's delete action writes it, and the top bar's delete action
    // sets it to null.
    val selectedId = remember { mutableStateMapOf<DocumentStatus?, MutableState<Long?>>() }
        .getOrPut(currentDocumentType(documentType)) { mutableStateOf(null) }
    // Starts with only the initial status marked as visited. Entries are added as tabs are shown
    // and are never removed, so a list that has been collected once keeps being collected for the
    // rest of the screen's life.
    val visitedDocumentTypes = remember { mutableStateMapOf(currentDocumentType(documentType) to true) }

    // Marks each newly selected status as visited after composition. Because the map is snapshot
    // state, the write triggers another recomposition, and only then is the paging collection for
    // that status created below.
    LaunchedEffect(currentDocumentType(documentType)) {
        visitedDocumentTypes[currentDocumentType(documentType)] = true
    }

    // A status's paging items are collected only when its visited flag is exactly true. takeIf
    // turns false or a missing key into null, so unvisited tabs pass null down to the pager and
    // the tab lookup instead of a list.
    val allDocumentList = visitedDocumentTypes[null]
        .takeIf { it == true }
        ?.let { viewModel.getDocumentDataPaging(null).collectAsLazyPagingItems() }
    val confirmedDocumentList = visitedDocumentTypes[DocumentStatus.CONFIRMED]
        .takeIf { it == true }
        ?.let { viewModel.getDocumentDataPaging(DocumentStatus.CONFIRMED).collectAsLazyPagingItems() }
    val draftDocumentList = visitedDocumentTypes[DocumentStatus.DRAFT]
        .takeIf { it == true }
        ?.let { viewModel.getDocumentDataPaging(DocumentStatus.DRAFT).collectAsLazyPagingItems() }
    val automaticDocumentList = visitedDocumentTypes[DocumentStatus.AUTOMATIC]
        .takeIf { it == true }
        ?.let { viewModel.getDocumentDataPaging(DocumentStatus.AUTOMATIC).collectAsLazyPagingItems() }
    val manualDocumentList = visitedDocumentTypes[DocumentStatus.MANUAL]
        .takeIf { it == true }
        ?.let { viewModel.getDocumentDataPaging(DocumentStatus.MANUAL).collectAsLazyPagingItems() }
    // Picks the list of the status currently set in the view model. Right after a switch to a tab
    // that was never shown, this is null until the visited effect above has run. For that one
    // frame the error handler, refresh and the more menu see no list.
    val activeDocumentList = when (currentDocumentType(documentType)) {
        null -> allDocumentList
        DocumentStatus.CONFIRMED -> confirmedDocumentList
        DocumentStatus.DRAFT -> draftDocumentList
        DocumentStatus.AUTOMATIC -> automaticDocumentList
        DocumentStatus.MANUAL -> manualDocumentList
    }

    // These view model holders are unwrapped by the read* helpers below. Reading .value during
    // composition subscribes this screen to their changes, so a new print, Excel or lock result
    // recomposes it.
    val printData = viewModel.printData
    val accountingDocumentPrintData = viewModel.accountingDocumentPrintData
    val exportExcelData = viewModel.exportExcelData
    // Filter values of the current status, handed to the filter sheet so that it opens with that
    // tab's own settings.
    val filter = viewModel.getFilterConfigs(currentDocumentType(documentType))
    val scope = rememberCoroutineScope()

    // Print type and page type of the last list print request. printSelectedDocuments writes both
    // before it calls the view model, so HandlePrintState receives the settings of the request
    // whose result it is handling.
    val printType = remember { mutableStateOf<PrintType?>(null) }
    // The initial page type names the same constant as the print sheet's defaultPageType string.
    val pageType = remember { mutableStateOf(PageType.A4_LANDSCAPE) }
    val accountingDocumentPrintType = remember { mutableStateOf<PrintType?>(null) }
    // The accounting print keeps its own pair of settings, starting at A4.
    // printAccountingDocuments overwrites the page type with the one carried in each request.
    val accountingDocumentPageType = remember { mutableStateOf(PageType.A4) }
    // Loading flags use rememberSaveable, unlike the sheet flags, so they are restored along with
    // saved instance state. The print flags hold the PrintType that is in progress, and null means
    // that nothing is loading.
    val isPrintButtonLoading = rememberSaveable { mutableStateOf<PrintType?>(null) }
    val isAccountingDocumentPrintButtonLoading = rememberSaveable { mutableStateOf<PrintType?>(null) }
    // Shared by the Excel export handler and the lock flow below, and shown as the spinner on the
    // more button.
    val isMoreButtonLoading = rememberSaveable { mutableStateOf(false) }

    val showFilterBottomSheet = remember { mutableStateOf(false) }
    val showPrintBottomSheet = remember { mutableStateOf(false) }
    val showAccountingDocumentPrintBottomSheet = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }

    // Back first clears an active selection and only leaves the screen when nothing is selected.
    // The lambda is remembered with selectedIds as a key, so when a tab switch brings in another
    // selection list, it is rebuilt around that list.
    val onBackClick = remember(selectedIds, browseNavController) {
        {
            if (selectedIds.isNotEmpty()) {
                selectedIds.clear()
            } else {
                browseNavController.navigateUp()
            }
        }
    }
    // The platform back gesture follows the same rule as the app bar's back button.
    PlatformBackHandler { onBackClick() }

    // Paging errors are handled only for the visible tab's list; lists of other visited tabs are
    // not checked here.
    activeDocumentList?.HandlePagingError()

    // The trailing lambda hides the list print sheet. HandlePrintState decides when to call it and
    // drives the per-type loading flag it is given.
    readPrintData(printData).HandlePrintState(
        isButtonLoading = isPrintButtonLoading,
        printType = printType.value,
        pageType = pageType.value,
    ) {
        showPrintBottomSheet.value = false
    }

    // Same handling for the accounting document print, with its own loading flag and sheet.
    readAccountingDocumentPrintData(accountingDocumentPrintData).HandlePrintState(
        isButtonLoading = isAccountingDocumentPrintButtonLoading,
        printType = accountingDocumentPrintType.value,
        pageType = accountingDocumentPageType.value,
    ) {
        showAccountingDocumentPrintBottomSheet.value = false
    }

    // Receives the more button's loading flag, which is the same flag the lock flow below sets.
    readExportExcelData(exportExcelData).HandleExcelState(isMoreButtonLoading)

    val changeDocumentLockData = viewModel.changeDocumentLockData
    // Result of the last lock or unlock request, whether it came from the top bar menu or from a
    // card menu.
    val archiveStatus = readChangeDocumentLockData(changeDocumentLockData)
    val statusChangeSuccess = stringResource(TextKey.status_changed)
    val screenHelper = koinInject<ScreenHelper>()
    val rootNavController = LocalRootNavController.current
    val errorSnackBar = LocalSnackBarHostState.current
    // An error that is not an ErrorThrowable is reported as an unknown status, so
    // handleErrorResponse always receives a response to work with.
    val archiveErrorResponse = if (archiveStatus is State.Error) {
        val throwable = archiveStatus.error
        (throwable as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else null
    // Empty text when there is no error. It is also a key of the effect below, so a new message
    // reruns that effect.
    val archiveErrorMessage = archiveErrorResponse?.errorMessage() ?: ""
    // Reacts to every change of the lock result. Loading turns the more button's spinner on. The
    // done flag stored on the state object makes sure a given Success or Error is acted on only
    // once, even when the effect reruns with the same object, for example after this screen leaves
    // and re-enters composition.
    DisposableEffect(archiveStatus, archiveErrorMessage) {
        when (archiveStatus) {
            is State.Empty -> Unit
            is State.Error -> {
                if (!archiveStatus.done) {
                    archiveErrorResponse?.handleErrorResponse(
                        screenHelper = screenHelper,
                        mainNavController = rootNavController,
                        mySnackBar = errorSnackBar,
                        message = archiveErrorMessage,
                    )
                    isMoreButtonLoading.value = false
                    archiveStatus.done = true
                }
            }
            is State.Loading -> isMoreButtonLoading.value = true
            is State.Success -> {
                if (!archiveStatus.done) {
                    isMoreButtonLoading.value = false
                    // On success the visible list is reloaded so that lock icons and chips show
                    // the new state, and the selection is cleared before the confirmation snackbar
                    // appears.
                    activeDocumentList?.refresh()
                    selectedIds.clear()
                    mySnackBar.showSuccessSnackbar(statusChangeSuccess, duration = StackedSnackbarDuration.Short)
                    archiveStatus.done = true
                }
            }
        }
        // Nothing to release. DisposableEffect is used here only to run the block again whenever
        // its keys change.
        onDispose { }
    }

    // Records which statuses have already had their list shown once; the effect further down uses
    // it to tell a first visit from a return visit.
    val documentRefreshed = remember { mutableStateMapOf<DocumentStatus?, Boolean>() }
    // Refresh action used by OnResume. It is rebuilt whenever the active list changes, so it
    // always refreshes the list of the tab currently on screen.
    val refreshDocumentList = remember(activeDocumentList) { { activeDocumentList?.refresh(); Unit } }
    val platform = getPlatform()
    val defaultListViewType = defaultListViewTypeForPlatform(platform)
    // Saved view type name. The platform's preferred layout is used both as the stored default and
    // as the initial value before the preference flow emits.
    val listViewTypeName = preferencesHelper.getString(preferencesFKeys.documentListViewType, defaultListViewType.name)
        .collectAsState(defaultListViewType.name).value
    // Blank or unknown names fall back to the platform default. valueOf throws for a name that
    // matches no ListViewType constant, and runCatching turns that exception into the default.
    val currentListViewType = if (listViewTypeName.isNullOrBlank()) {
        defaultListViewType
    } else {
        runCatching { ListViewType.valueOf(listViewTypeName) }.getOrDefault(defaultListViewType)
    }
    // Sort order is stored as the enum name. DATE_DESC is the initial value until the flow emits.
    val orderColumnName = preferencesHelper.getString(preferencesFKeys.documentListSort)
        .collectAsState(DocumentOrderColumn.DATE_DESC.name).value
    // Same fallback as the view type: blank, null or unmatched names all give DATE_DESC.
    val currentOrderColumn = if (orderColumnName.isNullOrBlank()) {
        DocumentOrderColumn.DATE_DESC
    } else {
        runCatching { DocumentOrderColumn.valueOf(orderColumnName) }.getOrDefault(DocumentOrderColumn.DATE_DESC)
    }

    // Pushes the stored sort order into the view model for the current status whenever either of
    // them changes, so every tab uses the persisted order as soon as it is shown.
    LaunchedEffect(key1 = currentDocumentType(documentType), key2 = currentOrderColumn) {
        viewModel.setOrderColumn(currentDocumentType(documentType), currentOrderColumn)
    }
    // The first time a status's list appears, it is only marked in documentRefreshed, because a
    // freshly collected paging list starts loading on its own. On later runs for that status, such
    // as a return visit or a replaced list object, it is refreshed so it shows current data.
    // Example: All, then Draft, then All again refreshes All on the second visit only.
    LaunchedEffect(currentDocumentType(documentType), activeDocumentList) {
        activeDocumentList?.let {
            if (documentRefreshed[currentDocumentType(documentType)] == true) {
                it.refresh()
            } else {
                documentRefreshed[currentDocumentType(documentType)] = true
            }
        }
    }

    // Resolved during composition and captured by the coming-soon snackbar callback below.
    val featureComingSoon = stringResource(TextKey.feature_coming_soon)
    // Permissions are checked by name on every composition. The flags only enable or disable menu
    // items further down, and the save permission is the one that gates the copy actions.
    val hasSavePermission = businessValue.accessProfile.hasPermission("document.save")
    val hasEditPermission = businessValue.accessProfile.hasPermission("document.edit")
    val hasDeletePermission = businessValue.accessProfile.hasPermission("document.delete")
    val hasPrintPermission = businessValue.accessProfile.hasPermission("document.print")
    val hasExcelPermission = businessValue.accessProfile.hasPermission("document.excel")
    val hasLockPermission = businessValue.accessProfile.hasPermission("document.lock")
    // Tab-to-list lookup used by the pager. It is rebuilt whenever any of the five collections
    // changes, so a tab that becomes visited receives its list.
    val onTabCallback = remember(allDocumentList, confirmedDocumentList, draftDocumentList, automaticDocumentList, manualDocumentList) {
        { tab: Int -> selectForTabIndex(tab, allDocumentList, confirmedDocumentList, draftDocumentList, automaticDocumentList, manualDocumentList) }
    }
    // A tab change only updates the view model. The new status then flows back in through
    // documentType on the next recomposition.
    val selectedDocumentTypeCallback = remember(viewModel) {
        { selectedType: DocumentStatus? -> viewModel.updateDocumentType(selectedType) }
    }
    // View type changes are only persisted here. The screen picks up the new type through the
    // preference flow above.
    val listViewTypeCallback = remember(scope, preferencesHelper, preferencesFKeys) {
        { value: ListViewType -> scope.onViewingModeChanged(preferencesHelper, preferencesFKeys, value) }
    }
    // Sort changes are applied to the view model right away and then persisted. The documentType
    // holder itself is captured, so the status is read at click time rather than when the lambda
    // is remembered.
    val orderColumnCallback = remember(viewModel, documentType, scope, preferencesHelper, preferencesFKeys) {
        { value: DocumentOrderColumn -> scope.onSortingModeChanged(viewModel, documentType, preferencesHelper, preferencesFKeys, value) }
    }
    // Edit navigates only for unlocked manual entries; openManualDocument ignores every other
    // entry.
    val onClickCallback = remember(mainNavController) {
        { value: DocumentItemResponse -> mainNavController.openManualDocument(value) }
    }
    // Copy opens the operation screen with the chosen entry as the copy source.
    val onOpenCallback = remember(mainNavController) {
        { value: Long -> mainNavController.openOperation(value) }
    }
    // Entry details open on the browse controller, while edit and copy use the main controller.
    val onDetailsCallback = remember(browseNavController) {
        { value: DocumentItemResponse -> browseNavController.openDocumentView(value) }
    }
    val onBackCallback = remember(onBackClick) { { onBackClick(); Unit } }
    // A card's delete passes that entry's id. The top bar's delete passes null and relies on the
    // current selection instead.
    val onDeleteCallback = remember(showDeleteDialog, selectedId) {
        { value: Long? -> showDeleteDialogFor(showDeleteDialog, selectedId, value) }
    }
    // Hands the live selection list of the current tab to the Excel export.
    val onExportExcelCallback = remember(viewModel, selectedIds) { { viewModel.documentExportExcel(selectedIds) } }
    // True locks and false unlocks every selected entry, all in one request.
    val onSelectedCallback = remember(viewModel, selectedIds) { { value: Boolean -> viewModel.changeSelectedLock(selectedIds, value) } }
    val onComingSoonCallback = remember(mySnackBar, featureComingSoon) {
        { mySnackBar.showInfoSnackbar(featureComingSoon, duration = StackedSnackbarDuration.Long); Unit }
    }
    // Per-entry lock toggle used by the card menu, which passes the negation of the entry's
    // current lock flag.
    val onItemsDeleteCallback = remember(viewModel) {
        { value: Long, locked: Boolean -> viewModel.changeLock(value, locked) }
    }

    // Everything passed below is a plain value, a state holder or a callback, so DocumentContent
    // does not depend on the view model.
    DocumentContent(
        activeDocumentList = activeDocumentList,
        documentListForTab = onTabCallback,
        selectedIds = selectedIds,
        documentType = currentDocumentType(documentType),
        onDocumentTypeClick = selectedDocumentTypeCallback,
        listViewType = currentListViewType,
        orderColumn = viewModel.getOrderColumn(currentDocumentType(documentType)),
        showFilterBottomSheet = showFilterBottomSheet,
        showPrintBottomSheet = showPrintBottomSheet,
        showAccountingDocumentPrintBottomSheet = showAccountingDocumentPrintBottomSheet,
        canSaveDocument = hasSavePermission,
        canEditDocument = hasEditPermission,
        canDeleteDocument = hasDeletePermission,
        canPrintDocument = hasPrintPermission,
        canExportExcelDocument = hasExcelPermission,
        canLockDocument = hasLockPermission,
        onViewChangeClick = listViewTypeCallback,
        onSortItemClick = orderColumnCallback,
        onEditClick = onClickCallback,
        onCopyClick = onOpenCallback,
        onItemClick = onDetailsCallback,
        onBackClick = onBackCallback,
        onDeleteClick = onDeleteCallback,
        onExportExcelClick = onExportExcelCallback,
        onLockDocumentClick = onSelectedCallback,
        onFutureUpdateClick = onComingSoonCallback,
        onItemLockDocumentClick = onItemsDeleteCallback,
        bottomSheetContent = {
            documentScreenBottomSheets(
                showFilterBottomSheet = showFilterBottomSheet,
                filter = filter,
                viewModel = viewModel,
                documentTypeDelegate = documentType,
                showPrintBottomSheet = showPrintBottomSheet,
                preferencesFKeys = preferencesFKeys,
                isPrintButtonLoading = isPrintButtonLoading,
                selectedIds = selectedIds,
                showAccountingDocumentPrintBottomSheet = showAccountingDocumentPrintBottomSheet,
                isAccountingDocumentPrintButtonLoading = isAccountingDocumentPrintButtonLoading,
                showDeleteDialog = showDeleteDialog,
                activeDocumentList = activeDocumentList,
                printType = printType,
                pageType = pageType,
                accountingDocumentPrintType = accountingDocumentPrintType,
                accountingDocumentPageType = accountingDocumentPageType,
                selectedId = selectedId,
            )
        },
        platform = platform,
        moreButtonLoading = isMoreButtonLoading.value,
    )

    // Reloads the visible list whenever the screen resumes, for example after returning from the
    // edit or copy screen.
    OnResume { refreshDocumentList() }
}

/**
 * Card layout for one journal entry in list view. It reads and writes selectedIds directly: while
 * the list is empty, a click opens the entry and the dots menu is offered, and otherwise clicks
 * toggle selection and a checkbox replaces the dots button. The defaults let it be composed on its
 * own with a throwaway selection and no-op callbacks.
 */
@Composable
fun DocumentListItemContent(
    item: DocumentItemResponse,
    selectedIds: SnapshotStateList<Long> = mutableStateListOf(),
    onDeleteClick: (Long) -> Unit = {},
    onEditClick: (DocumentItemResponse) -> Unit = {},
    onCopyClick: (Long) -> Unit = {},
    onLockDocumentClick: (Long, Boolean) -> Unit = { _, _ -> },
    canCopyDocument: Boolean = true,
    canEditDocument: Boolean = true,
    canDeleteDocument: Boolean = true,
    canLockDocument: Boolean = true,
    showActions: Boolean = true,
    onClick: (DocumentItemResponse) -> Unit = {}
) {
    // Open state of this card's own popup menu, separate from the top bar's menu.
    val showMenu = remember { mutableStateOf(false) }

    // Toggles this item's membership in the selection.
    val onCheckBoxClick: () -> Unit = remember(selectedIds, item) {
        {
            if (!selectedIds.contains(item.id))
                selectedIds.add(item.id)
            else selectedIds.remove(item.id)
        }
    }
    // In selection mode the card gets a shape with a square bottom-end corner, which is where the
    // checkbox is placed; otherwise no shape is passed.
    ClickBox(
        modifier = Modifier.fillMaxWidth(),
        shape = if (selectedIds.isNotEmpty()) RoundedCornerShape(
            topStart = 22.dp,
            topEnd = 22.dp,
            bottomEnd = 0.dp,
            bottomStart = 22.dp
        ) else null,
        // While a selection exists, a click toggles selection instead of opening the item.
        onClick = remember(selectedIds, onClick, item, onCheckBoxClick) {
            {
                if (selectedIds.isEmpty())
                    onClick(item)
                else onCheckBoxClick.invoke()
            }
        },
    ) {
        Box(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = item.description,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 15.sp,
                    style = MaterialTheme.typography.titleMedium
                )

                // Info chips in this order: a lock chip with an icon and no text (only for locked
                // entries), the draft or approved status, a manual chip (only for manual entries),
                // then the number and the date.
                ListItemInfoFlowRow(
                    buildList {
                        if (item.lock) {
                            add(
                                ListItemInfoSegment(
                                    text = "",
                                    icon = PhosphorIcons.Regular.Lock,
                                    color = LocalColorScheme.current.onRosewoodContainer,
                                    containerColor = LocalColorScheme.current.rosewoodContainer,
                                )
                            )
                        }
                        // isDraft is a Boolean, so each when below covers both values without an
                        // else branch.
                        add(
                            ListItemInfoSegment(
                                text = when (item.isDraft) {
                                    true -> stringResource(TextKey.draft)
                                    false -> stringResource(TextKey.approved)
                                },
                                color = when (item.isDraft) {
                                    true -> LocalColorScheme.current.onOrangeContainer
                                    false -> LocalColorScheme.current.onOliveGreenContainer
                                },
                                containerColor = when (item.isDraft) {
                                    true -> LocalColorScheme.current.orangeContainer
                                    false -> LocalColorScheme.current.oliveGreenContainer
                                },
                            )
                        )
                        if (item.type == DocumentType.MANUAL) {
                            add(
                                ListItemInfoSegment(
                                    text = stringResource(TextKey.manual),
                                    color = MaterialTheme.colorScheme.onSecondaryContainer,
                                    containerColor = MaterialTheme.colorScheme.secondaryContainer,
                                )
                            )
                        }
                        add(
                            ListItemInfoSegment(
                                text = item.number.toString(),
                                icon = PhosphorIcons.Regular.Hash,
                            )
                        )
                        add(
                            ListItemInfoSegment(
                                text = item.date.getDateFormatCompose(DateTimeFormat.DD_MN_YYYY),
                                icon = PhosphorIcons.Regular.CalendarBlank,
                            )
                        )
                    }
                )

                // Amount formatted with currency = true; the table row calls formatCurrency
                // without that argument.
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = stringResourceValue(
                        TextKey.amount,
                        item.amountPrice.formatCurrency(currency = true)
                    ),
                    color = MaterialTheme.colorScheme.onSurface
                )
            }

            // With showActions false the card is read-only: there is neither a menu nor a
            // checkbox.
            if (showActions) {
                Box(modifier = Modifier.align(Alignment.BottomEnd)) {
                    // The dots button appears only outside selection mode. The popup below stays
                    // composed either way, so it can still be dismissed.
                    if (selectedIds.isEmpty()) {
                        SquareIconButton(
                            modifier = Modifier.offset(x = (-4).dp),
                            icon = PhosphorIcons.Regular.DotsThreeOutline,
                            onClick = { showMenu.value = true },
                            size = 40.dp,
                            iconSize = 22.dp,
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }

                    // Only unlocked manual documents can be edited or deleted.
                    val isManualType = item.type == DocumentType.MANUAL && !item.lock
                    // The menu list is rebuilt on every composition. SELECT only adds the id and
                    // never removes it, so choosing it on an entry that is already selected
                    // changes nothing.
                    val popupMenuItemList = mutableListOf(
                        PopUpMenuItem(
                            order = 1,
                            id = PopUpItem.SELECT,
                            label = stringResource(TextKey.select),
                            icon = PhosphorIcons.Regular.CheckSquare,
                            color = MaterialTheme.colorScheme.onSurface,
                            iconColor = MaterialTheme.colorScheme.onSurface,
                            action = {
                                if (!selectedIds.contains(item.id)) selectedIds.add(item.id)
                            },
                        )
                    )
                    // The id, label and icon follow the current lock state, and the action
                    // requests the opposite state: a locked entry sends false to unlock, an
                    // unlocked one sends true.
                    popupMenuItemList.add(
                        PopUpMenuItem(
                            order = 2,
                            id = if (item.lock) PopUpItem.UNLOCK_DOCUMENT else PopUpItem.LOCK_DOCUMENT,
                            label = if (item.lock) stringResource(TextKey.unlock_journal_entry) else stringResource(
                                TextKey.lock_journal_entry
                            ),
                            icon = if (item.lock) PhosphorIcons.Regular.LockOpen else PhosphorIcons.Regular.Lock,
                            color = MaterialTheme.colorScheme.onSurface,
                            iconColor = MaterialTheme.colorScheme.onSurface,
                            onClickDismiss = true,
                            enabled = canLockDocument,
                            action = {
                                showMenu.value = false
                                onLockDocumentClick(item.id, !item.lock)
                            },
                        )
                    )
                    // Copy is offered for every entry, enabled by the copy permission that
                    // documentItemRow maps from the save permission.
                    popupMenuItemList.add(
                        PopUpMenuItem(
                            order = 3,
                            id = PopUpItem.COPY_DOCUMENT,
                            label = stringResource(TextKey.copy),
                            icon = PhosphorIcons.Regular.Copy,
                            color = MaterialTheme.colorScheme.onSurface,
                            iconColor = MaterialTheme.colorScheme.onSurface,
                            enabled = canCopyDocument,
                            action = {
                                showMenu.value = false
                                onCopyClick(item.id)
                            },
                        )
                    )
                    // Edit and delete are added only for unlocked manual entries. For other
                    // entries they are absent from the menu, not merely disabled.
                    if (isManualType) {
                        popupMenuItemList.add(
                            PopUpMenuItem(
                                order = 4,
                                id = PopUpItem.EDIT,
                                label = stringResource(TextKey.edit),
                                icon = PhosphorIcons.Regular.PencilSimple,
                                color = MaterialTheme.colorScheme.onSurface,
                                iconColor = MaterialTheme.colorScheme.onSurface,
                                enabled = canEditDocument,
                                action = {
                                    showMenu.value = false
                                    onEditClick(item)
                                },
                            )
                        )
                        popupMenuItemList.add(
                            PopUpMenuItem(
                                order = 5,
                                id = PopUpItem.DELETE,
                                label = stringResource(TextKey.delete),
                                icon = PhosphorIcons.Regular.Trash,
                                color = MaterialTheme.colorScheme.error,
                                iconColor = MaterialTheme.colorScheme.error,
                                enabled = canDeleteDocument,
                                action = {
                                    showMenu.value = false
                                    onDeleteClick(item.id)
                                },
                            )
                        )
                    }

                    // The popup receives the items in the order they were added above.
                    MyPopupMenu(
                        menuItems = popupMenuItemList,
                        expanded = showMenu.value,
                        onDismiss = { showMenu.value = false }
                    )
                }
            }

            // In selection mode the checkbox takes the dots button's corner. Unsetting the minimum
            // interactive size keeps it at its own 26 dp box instead of enlarging it.
            if (showActions && selectedIds.isNotEmpty()) CompositionLocalProvider(
                LocalMinimumInteractiveComponentSize provides Dp.Unspecified
            ) {
                CheckboxColor(
                    modifier = Modifier.align(Alignment.BottomEnd),
                    isChecked = selectedIds.contains(item.id),
                    onCheckedChange = { checked: Boolean ->
                        if (checked) {
                            // The checkbox callback reports the new checked state, so this branch
                            // adds and the other removes.
                            selectedIds.add(item.id)
                        } else {
                            // The checkbox callback reports the new state, so an unchecked tick
                            // removes the id.
                            selectedIds.remove(item.id)
                        }
                    },
                    padding = PaddingValues(8.dp),
                    boxSize = 26.dp,
                    iconSize = 18.dp,
                )
            }
        }
    }
}

// Asks for confirmation, deletes the given journal entries and reports the outcome.
@Composable
fun DeleteDocumentDialog(
    showDialog: MutableState<Boolean> = mutableStateOf(false),
    documentMultiIdRequest: DocumentMultiIdRequest,
    viewModel: DocumentViewModel = koinViewModel(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    onDone: () -> Unit = remember { {} },
) {
    // The title joins the delete label and the entry label with a single space.
    val title = stringResource(key = TextKey.delete) + " " + stringResource(key = TextKey.journal_entry)
    // For more than one entry the count is prefixed, so three entries give "3 " followed by the
    // entry label. For one entry, or for none, the label is used alone.
    val count = if (documentMultiIdRequest.list.size > 1) {
        "${documentMultiIdRequest.list.size} ${stringResource(key = TextKey.journal_entry)}"
    } else {
        stringResource(key = TextKey.journal_entry)
    }
    val message = stringResource(key = TextKey.confirm_delete_item, count)
    val okLabel = stringResource(key = TextKey.delete)
    val cancelLabel = stringResource(key = TextKey.cancel)
    val type = DialogType.RED
    // Spinner flag for the confirm button. It is saveable, so it is restored along with saved
    // instance state.
    var isDenyButtonLoading by rememberSaveable { mutableStateOf(false) }
    // Read by delegation, so every new delete result recomposes the dialog.
    val denyInviteData by viewModel.deleteDocumentData
    // The success message is built from the generic template with the plural entry label.
    val deleteSuccessMessage = stringResource(key = TextKey.selected_items_deleted, stringResource(key = TextKey.journal_entries))
    val state = denyInviteData
    val screenHelper = koinInject<ScreenHelper>()
    val mainNavController = LocalRootNavController.current
    val snackBarHostState = LocalSnackBarHostState.current
    // Same fallback as on the screen: non-ErrorThrowable errors become an unknown status.
    val errorResponse = if (state is State.Error) {
        (state.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    val errorText = errorResponse?.errorMessage() ?: ""
    // Keyed on the state object and the error text, so a new delete result runs this block again.
    DisposableEffect(state, errorText) {
        // Shared reaction for each kind of result. Both Success and Error close the dialog and
        // stop the spinner; only Success also calls onDone and shows a message.
        val onResult: (State<String>) -> Unit = { result ->
            when (result) {
                is State.Empty -> {}
                is State.Loading -> {
                    isDenyButtonLoading = true
                }

                is State.Success -> {
                    isDenyButtonLoading = false
                    // On success the dialog closes first, then onDone clears the selection and
                    // refreshes the list, and finally the snackbar confirms the deletion.
                    showDialog.value = false
                    onDone()
                    mySnackBar.showSuccessSnackbar(deleteSuccessMessage, duration = StackedSnackbarDuration.Short)
                }

                is State.Error -> {
                    isDenyButtonLoading = false
                    showDialog.value = false
                }
            }
        }
        // Success and error results are handled only once; `done` marks them as consumed
        when (state) {
            is State.Empty -> onResult(state)
            is State.Loading -> onResult(state)
            is State.Success -> {
                if (!state.done) {
                    onResult(state)
                    state.done = true
                }
            }

            is State.Error -> {
                if (!state.done) {
                    // The error is reported through the shared handler before the dialog closes.
                    errorResponse.handleErrorResponse(screenHelper, mainNavController, snackBarHostState, errorText)
                    onResult(state)
                    state.done = true
                }
            }
        }
        onDispose {}
    }
    // Visibility is driven by showDialog, which the delete callbacks on the screen set to true.
    ConfirmDialog(
        visible = showDialog,
        title = title,
        description = message,
        confirmText = okLabel,
        dismissText = cancelLabel,
        type = type,
        isButtonLoading = isDenyButtonLoading,
        onConfirm = remember(viewModel, documentMultiIdRequest) { {
            // Confirm only starts the request. The dialog stays open with its spinner until the
            // result arrives in the effect above.
            viewModel.deleteDocument(documentMultiIdRequest)
        } },
        onDismiss = remember(showDialog) { {
            showDialog.value = false
        } },
    )
}

/**
 * Reads the current status from the view model's holder. Called during composition, this
 * subscribes to changes; called inside a callback, it returns the value at click time.
 */
private fun currentDocumentType(documentTypeState: MutableState<DocumentStatus?>): DocumentStatus? =
    documentTypeState.value

/**
 * The read* helpers unwrap a result holder. When called during composition they subscribe the
 * caller to that holder.
 */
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
    documentAllData: LazyPagingItems<DocumentItemResponse>?,
    documentConfirmedData: LazyPagingItems<DocumentItemResponse>?,
    documentDraftData: LazyPagingItems<DocumentItemResponse>?,
    documentAutomaticData: LazyPagingItems<DocumentItemResponse>?,
    documentNormalData: LazyPagingItems<DocumentItemResponse>?,
): LazyPagingItems<DocumentItemResponse>? = when (documentTypeForTab(tabIndex)) {
    // Tabs that were never visited map to a null list here.
    null -> documentAllData
    DocumentStatus.MANUAL -> documentNormalData
    DocumentStatus.DRAFT -> documentDraftData
    DocumentStatus.CONFIRMED -> documentConfirmedData
    DocumentStatus.AUTOMATIC -> documentAutomaticData
}

/**
 * Forwards the tab's status to the view model unchanged, including null for All.
 */
private fun DocumentViewModel.updateDocumentType(type: DocumentStatus?) {
    setDocumentType(type)
}

/**
 * Persists the new view type in a coroutine of the screen's scope. The value reaches the UI only
 * when the preference flow emits it.
 */
private fun CoroutineScope.onViewingModeChanged(
    preferencesHelper: PreferencesHelper,
    preferences: PreferencesFKeys,
    newViewType: ListViewType,
) {
    launch {
        preferencesHelper.setString(preferences.documentListViewType, newViewType.name)
    }
}

/**
 * The view model is updated synchronously before the preference write, so the list re-sorts
 * without waiting for that write. Afterwards the LaunchedEffect keyed on the stored sort sets the
 * same value again.
 */
private fun CoroutineScope.onSortingModeChanged(
    viewModel: DocumentViewModel,
    documentType: MutableState<DocumentStatus?>,
    preferencesHelper: PreferencesHelper,
    preferences: PreferencesFKeys,
    newSorting: DocumentOrderColumn,
) {
    viewModel.setOrderColumn(currentDocumentType(documentType), newSorting)
    launch {
        preferencesHelper.setString(preferences.documentListSort, newSorting.name)
    }
}

// Only unlocked manual documents can be edited.
private fun NavHostController.openManualDocument(data: DocumentItemResponse) {
    if (data.type == DocumentType.MANUAL && !data.lock) {
        // launchSingleTop stops a repeated tap from stacking a second copy of a destination that
        // is already on top of the back stack.
        navigate(Routes.OperationDocument(documentId = data.id)) {
            launchSingleTop = true
        }
    }
}

private fun NavHostController.openOperation(id: Long) {
    // Uses the same route as edit, but the id goes into copyFromDocumentId rather than documentId.
    navigate(Routes.OperationDocument(copyFromDocumentId = id)) {
        launchSingleTop = true
    }
}

private fun NavHostController.openDocumentView(data: DocumentItemResponse) {
    // Details are opened by entry id only, not with the whole item.
    navigate(Routes.DocumentView(data.id)) {
        launchSingleTop = true
    }
}

/**
 * Opens the delete dialog and records which entry it is for. A null id leaves the decision to the
 * current selection when the request is built.
 */
private fun showDeleteDialogFor(
    showDeleteDialog: MutableState<Boolean>,
    selectedId: MutableState<Long?>,
    id: Long?,
) {
    showDeleteDialog.value = true
    selectedId.value = id
}

/**
 * Wraps a single entry in the list form that the lock request expects.
 */
private fun DocumentViewModel.changeLock(documentId: Long, locked: Boolean) {
    changeDocumentLock(DocumentLockRequest(locked, mutableListOf(DocumentIdRequest(documentId))))
}

/**
 * map builds a new list, so the request is a snapshot of the selection at call time, and later
 * changes to selectedIds don't affect it.
 */
private fun DocumentViewModel.changeSelectedLock(selectedIds: SnapshotStateList<Long>, locked: Boolean) {
    val list = selectedIds.map { DocumentIdRequest(it) }.toMutableList()
    changeDocumentLock(DocumentLockRequest(locked, list))
}

/**
 * Filters are stored for the status that is current at the moment the sheet reports a change.
 */
private fun DocumentViewModel.applyFilters(
    documentType: MutableState<DocumentStatus?>,
    filterValues: Map<Filter, FilterMutableItem>,
) {
    updateFilters(currentDocumentType(documentType), filterValues)
}

/**
 * Records the chosen print type and page type for HandlePrintState before starting the print of
 * the selected entries.
 */
private fun DocumentViewModel.printSelectedDocuments(
    printType: MutableState<PrintType?>,
    pageType: MutableState<PageType>,
    selectedIds: SnapshotStateList<Long>,
    type: PrintType,
    pType: PageType,
    printColumnList: List<PrintColumn>,
) {
    printType.value = type
    pageType.value = pType
    documentPrint(pType, printColumnList, selectedIds)
}

/**
 * Same ordering for the accounting print: the settings are stored first, then the request is sent.
 */
private fun DocumentViewModel.printAccountingDocuments(
    accountingDocumentPrintType: MutableState<PrintType?>,
    accountingDocumentPageType: MutableState<PageType>,
    type: PrintType,
    request: PrintAccountingDocumentRequest,
) {
    accountingDocumentPrintType.value = type
    accountingDocumentPageType.value = request.pageType
    printAccountingDocuments(request)
}

/**
 * Renders only the theme wrapper, with no content inside.
 */
@Preview
@Composable
private fun Preview() {
    AinoTheme {
    }
}

/**
 * Composes all three sheets and the delete dialog together. Each one is driven by its own show
 * flag, so they can stay permanently in the Scaffold's bottom bar slot.
 */
@Composable
private fun documentScreenBottomSheets(
    showFilterBottomSheet: MutableState<Boolean>,
    filter: Map<Filter, FilterMutableItem>,
    viewModel: DocumentViewModel,
    documentTypeDelegate: MutableState<DocumentStatus?>,
    showPrintBottomSheet: MutableState<Boolean>,
    preferencesFKeys: PreferencesFKeys,
    isPrintButtonLoading: MutableState<PrintType?>,
    selectedIds: SnapshotStateList<Long>,
    showAccountingDocumentPrintBottomSheet: MutableState<Boolean>,
    isAccountingDocumentPrintButtonLoading: MutableState<PrintType?>,
    showDeleteDialog: MutableState<Boolean>,
    activeDocumentList: LazyPagingItems<*>?,
    printType: MutableState<PrintType?>,
    pageType: MutableState<PageType>,
    accountingDocumentPrintType: MutableState<PrintType?>,
    accountingDocumentPageType: MutableState<PageType>,
    selectedId: MutableState<Long?>
) {
    // Only filters whose type is not NONE are offered. toMutableMap hands the sheet a copy, so its
    // edits reach the view model only through onFilterChange.
    FilterBottomSheet(
        show = showFilterBottomSheet,
        filterList = DocumentFilter.entries.filter { it.filterType != FilterFiledType.NONE }.toMutableList(),
        filter = filter.toMutableMap(),
        onFilterChange = remember(viewModel, documentTypeDelegate) {
            { it: Map<Filter, FilterMutableItem> ->
                viewModel.applyFilters(documentTypeDelegate, it)
            }
        }
    )

    // Every DocumentColumn is offered for printing, and the sheet stores the chosen columns and
    // page type under their own preference keys.
    PrintBottomSheet(
        show = showPrintBottomSheet,
        columns = DocumentColumn.entries.toMutableList(),
        columnsPreferenceKey = preferencesFKeys.documentListPrintColumns,
        pageTypePreferenceKey = preferencesFKeys.documentListPrintPageType,
        defaultPageType = "A4_LANDSCAPE",
        isLoading = isPrintButtonLoading.value,
        onPrint = remember(viewModel, selectedIds) {
            { type: PrintType, pType: PageType, printColumnList: List<PrintColumn> ->
                viewModel.printSelectedDocuments(
                    printType = printType,
                    pageType = pageType,
                    selectedIds = selectedIds,
                    type = type,
                    pType = pType,
                    printColumnList = printColumnList
                )
            }
        }
    )

    // Receives a copy of the current selection, taken again on each composition.
    AccountingDocumentPrintBottomSheet(
        openBottomSheet = showAccountingDocumentPrintBottomSheet,
        selectedIds = selectedIds.toList(),
        selectedPrintSettings = preferencesFKeys.documentPrintSettings,
        isPrintButtonLoading = isAccountingDocumentPrintButtonLoading.value,
        onPrint = remember(viewModel) {
            { type: PrintType, request: PrintAccountingDocumentRequest ->
                viewModel.printAccountingDocuments(
                    accountingDocumentPrintType = accountingDocumentPrintType,
                    accountingDocumentPageType = accountingDocumentPageType,
                    type = type,
                    request = request
                )
            }
        }
    )

    DeleteDocumentDialog(
        showDialog = showDeleteDialog,
        // Without a multi-selection, the single selected document is deleted
        documentMultiIdRequest = DocumentMultiIdRequest(
            selectedIds.map {
                DocumentIdRequest(it)
            }.ifEmpty {
                // With an empty selection the request holds exactly one id, the one recorded by
                // showDeleteDialogFor.
                listOf(DocumentIdRequest(selectedId.value))
            }.toMutableList()
        ),
        onDone = remember(selectedIds, activeDocumentList) {
            {
                // After a successful delete the selection is cleared first, then the visible list
                // is reloaded.
                selectedIds.clear()
                activeDocumentList?.refresh()
            }
        }
    )
}

/**
 * Forwards each of its arguments unchanged to DocumentScreen.
 */
@Composable
private fun showDocumentScreen(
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
 * Always returns null, with the same shape as documentListForTab.
 */
private fun noDocumentListForTab(it: Int) = null as LazyPagingItems<*>?

private fun ignoreDocumentTypeClick(it: DocumentStatus) {

}

/**
 * No-op callbacks whose parameter types match the DocumentContent callbacks.
 */
private fun ignoreViewChangeClick(it: ListViewType) {

}

private fun ignoreSortItemClick(it: DocumentOrderColumn) {

}

private fun ignoreEditClick(it: DocumentItemResponse) {

}

private fun ignoreCopyClick(it: Long) {

}

private fun ignoreItemClick(it: DocumentItemResponse) {

}

private fun ignoreDeleteClick(it: Long?) {

}

private fun ignoreItemLockDocumentClick(l: Long, z: Boolean) {

}

private fun ignoreLockDocumentClick(it: Boolean) {

}

private fun containsDocumentId(currentIds: List<Long>, item: Long) =
    currentIds.contains(item)

// Overflow menu button of the document screen together with its actions.
@Composable
private fun DocumentMoreMenu(
    selectedIds: SnapshotStateList<Long>,
    documentList: LazyPagingItems<DocumentItemResponse>?,
    canPrintDocument: Boolean,
    showPrintBottomSheet: MutableState<Boolean>,
    mySnackBar: StackedSnakbarHostState,
    emptyListExportWarning: String,
    showAccountingDocumentPrintBottomSheet: MutableState<Boolean>,
    selectDocumentWarning: String,
    canExportExcelDocument: Boolean,
    onExportExcelClick: () -> Unit,
    canSaveDocument: Boolean,
    onCopyClick: (Long) -> Unit,
    canLockDocument: Boolean,
    onLockDocumentClick: (Boolean) -> Unit,
    canEditDocument: Boolean,
    onEditClick: (DocumentItemResponse) -> Unit,
    canDeleteDocument: Boolean,
    onDeleteClick: (DocumentItemResponse?) -> Unit,
    showMenu: MutableState<Boolean>,
    isMoreButtonLoading: Boolean
) {
    // Horizontal offset of the more button, applied in dp.
    val translationX = remember { Animatable(0f) }
    // When a selection starts, the button jumps 8 dp to the left and springs back with a high
    // bounce. The key is the empty/non-empty flip, so adding further ids does not replay the
    // motion.
    LaunchedEffect(selectedIds.isNotEmpty()) {
        if (selectedIds.isNotEmpty()) {
            translationX.snapTo(-8f)
            translationX.animateTo(0f, spring(dampingRatio = Spring.DampingRatioHighBouncy))
        }
    }

    // Only entries already loaded into the paging snapshot are known here. Unloaded positions are
    // null and are dropped by filterNotNull below.
    val documents = documentList?.itemSnapshotList?.items.orEmpty()

    // Loaded entries that are currently selected. Selected ids whose rows are not loaded are
    // missing from this list, and the checks below rely on that difference.
    val selectedItems = documents.filterNotNull().filter { selectedIds.contains(it.id) }
    // Edit needs exactly one selected id, that entry loaded, and the entry being an unlocked
    // manual one.
    val canSingleEditDocument = selectedIds.size == 1
            && selectedItems.size == 1
            && selectedItems.first().type == DocumentType.MANUAL
            && !selectedItems.first().lock
    // Delete needs every selected id to be loaded, which the size comparison checks, and all of
    // them to be unlocked manual entries. For example, three selected ids with only two loaded
    // leave the Delete item out.
    val canDeleteDocumentAccess = selectedItems.isNotEmpty()
            && selectedItems.size == selectedIds.size
            && selectedItems.all { it.type == DocumentType.MANUAL && !it.lock }

    // Base items that are present regardless of selection carry orders 1 and 5 to 7. The
    // selection-dependent items with orders 0, 2 to 4, 8 and 9 are appended below.
    val popupList = mutableListOf(
        PopUpMenuItem(
            1,
            PopUpItem.SELECT_ALL,
            stringResource(TextKey.select_all),
            PhosphorIcons.Regular.SelectionAll,
            MaterialTheme.colorScheme.onSurface,
            MaterialTheme.colorScheme.onSurface,
            action = {
                documentList?.itemSnapshotList?.forEach { item ->
                    item?.let {
                        // Select all adds each loaded entry that is not yet selected, and the item
                        // is disabled as soon as anything is selected.
                        if (!selectedIds.contains(it.id)) {
                            selectedIds.add(it.id)
                        }
                    }
                }
            },
            enabled = selectedIds.isEmpty()
        ),
        PopUpMenuItem(
            5,
            PopUpItem.EXPORT_AND_PRINT,
            stringResource(TextKey.export_and_print),
            PhosphorIcons.Regular.Printer,
            MaterialTheme.colorScheme.onSurface,
            MaterialTheme.colorScheme.onSurface,
            action = {
                if ((documentList?.itemCount ?: 0) == 0) {
                    // The empty-list check uses itemCount and treats a missing list as zero items.
                    mySnackBar.showWarningSnackbar(
                        emptyListExportWarning,
                        duration = StackedSnackbarDuration.Short
                    )
                } else {
                    showPrintBottomSheet.value = true
                }
            },
            enabled = canPrintDocument
        ),
        PopUpMenuItem(
            6,
            PopUpItem.PRINT_DOCUMENT,
            stringResource(TextKey.print_journal_entry),
            PhosphorIcons.Regular.Receipt,
            MaterialTheme.colorScheme.onSurface,
            MaterialTheme.colorScheme.onSurface,
            action = {
                if ((documentList?.itemCount ?: 0) == 0) {
                    mySnackBar.showWarningSnackbar(
                        emptyListExportWarning,
                        duration = StackedSnackbarDuration.Short
                    )
                } else if (selectedIds.isEmpty()) {
                    // The accounting print needs a selection, unlike the list print and the Excel
                    // export.
                    mySnackBar.showWarningSnackbar(
                        selectDocumentWarning,
                        duration = StackedSnackbarDuration.Short
                    )
                } else {
                    showAccountingDocumentPrintBottomSheet.value = true
                }
            },
            enabled = canPrintDocument
        ),
        PopUpMenuItem(
            7,
            PopUpItem.EXPORT_TO_EXCEL,
            stringResource(TextKey.export_to_excel),
            PhosphorIcons.Regular.MicrosoftExcelLogo,
            MaterialTheme.colorScheme.onSurface,
            MaterialTheme.colorScheme.onSurface,
            action = {
                if ((documentList?.itemCount ?: 0) == 0) {
                    mySnackBar.showWarningSnackbar(
                        emptyListExportWarning,
                        duration = StackedSnackbarDuration.Short
                    )
                } else {
                    onExportExcelClick()
                }
            },
            enabled = canExportExcelDocument
        )
    )

    // Copy is offered only when exactly one id is selected.
    if (selectedIds.size == 1) {
        popupList.add(
            PopUpMenuItem(
                0,
                PopUpItem.COPY_DOCUMENT,
                stringResource(TextKey.copy),
                PhosphorIcons.Regular.Copy,
                MaterialTheme.colorScheme.onSurface,
                MaterialTheme.colorScheme.onSurface,
                enabled = canSaveDocument,
                action = {
                    selectedIds.singleOrNull()?.let { singleSelectedId ->
                        selectedIds.clear()
                        // The selection is cleared before navigating, so the list is back in
                        // normal mode on return.
                        onCopyClick(singleSelectedId)
                    }
                }
            )
        )
    }
    // Deselect, lock and unlock appear for any non-empty selection. Lock and unlock are both shown
    // because a selection can mix locked and unlocked entries.
    if (selectedIds.isNotEmpty()) {
        popupList.add(
            PopUpMenuItem(
                2,
                PopUpItem.SELECT_NONE,
                stringResource(TextKey.deselect_all),
                PhosphorIcons.Regular.SelectionSlash,
                MaterialTheme.colorScheme.onSurface,
                MaterialTheme.colorScheme.onSurface,
                action = {
                    selectedIds.clear()
                },
            )
        )
        popupList.add(
            PopUpMenuItem(
                3,
                PopUpItem.LOCK_DOCUMENT,
                stringResource(TextKey.lock_journal_entry),
                PhosphorIcons.Regular.Lock,
                MaterialTheme.colorScheme.onSurface,
                MaterialTheme.colorScheme.onSurface,
                action = {
                    showMenu.value = false
                    onLockDocumentClick(true)
                },
                enabled = canLockDocument
            )
        )
        popupList.add(
            PopUpMenuItem(
                4,
                PopUpItem.UNLOCK_DOCUMENT,
                stringResource(TextKey.unlock_journal_entry),
                PhosphorIcons.Regular.LockOpen,
                MaterialTheme.colorScheme.onSurface,
                MaterialTheme.colorScheme.onSurface,
                action = {
                    showMenu.value = false
                    onLockDocumentClick(false)
                },
                enabled = canLockDocument
            )
        )
        if (canSingleEditDocument) {
            popupList.add(
                PopUpMenuItem(
                    8,
                    PopUpItem.EDIT,
                    stringResource(TextKey.edit),
                    PhosphorIcons.Regular.PencilSimple,
                    MaterialTheme.colorScheme.onSurface,
                    MaterialTheme.colorScheme.onSurface,
                    action = {
                        showMenu.value = false
                        selectedItems.firstOrNull()?.let { item ->
                            selectedIds.clear()
                            // The selection is cleared before the edit screen opens, just as for
                            // copy.
                            onEditClick(item)
                        }
                    },
                    enabled = canEditDocument
                )
            )
        }
        // The delete action sends null, so the dialog builds its request from selectedIds.
        if (canDeleteDocumentAccess) {
            popupList.add(
                PopUpMenuItem(
                    9,
                    PopUpItem.DELETE,
                    stringResource(TextKey.delete),
                    PhosphorIcons.Regular.Trash,
                    MaterialTheme.colorScheme.error,
                    MaterialTheme.colorScheme.error,
                    action = {
                        showMenu.value = false
                        onDeleteClick.invoke(null)
                    },
                    enabled = canDeleteDocument
                )
            )
        }
    }

    Box {
        // In selection mode the button switches to the primary container colors, marking that the
        // menu now acts on the selection.
        val dynamicBackground = when {
            selectedIds.isEmpty() -> MaterialTheme.colorScheme.surfaceContainer
            else -> MaterialTheme.colorScheme.primaryContainer
        }

        val dynamicTextColor = when {
            selectedIds.isEmpty() -> MaterialTheme.colorScheme.onSurface
            else -> MaterialTheme.colorScheme.onPrimaryContainer
        }

        AppBarButton(
            modifier = Modifier.offset(translationX.value.dp),
            backgroundColor = dynamicBackground,
            iconColor = dynamicTextColor,
            onClick = { showMenu.value = true },
            icon = DotsTwoOutlineVerticalBold,
            iconSize = 20.dp,
            isLoading = isMoreButtonLoading
        )

        MyPopupMenu(
            menuItems = popupList,
            expanded = showMenu.value,
            onDismiss = { showMenu.value = false },
        )
    }
}

// One row of the document table: selection box, order, lock, number, reference, date,
// description, amount, status, manual flag and project cells.
@Composable
private fun ReorderableCollectionItemScope.DocumentContentItemRow(
    selectedIds: SnapshotStateList<Long>,
    item: DocumentItemResponse,
    index: Int,
    onItemClick: (DocumentItemResponse) -> Unit
) {
    val isSelected = selectedIds.contains(item.id)
    // A row click and the number link both open the entry, unlike the card, which toggles
    // selection while one exists. The order cell shows index + 1, so the first row reads 1, and
    // the reference cell stays empty for zero or negative references.
    RowContent(
        isSelected = isSelected,
        onClick = { onItemClick(item) },
        content = {

            RowColumnCheckBoxContent(
                checked = isSelected,
                onCheckedChange = { checked ->
                    onDocumentCheckedChange(selectedIds, item, checked)
                },
                columnConfig = DocumentColumn.Select
            )

            RowColumnTextContent(
                text = "${index + 1}",
                columnConfig = DocumentColumn.Order
            )

            RowColumnIconContent(
                icon = if (item.lock) PhosphorIcons.Regular.Lock else PhosphorIcons.Regular.LockOpen,
                contentColor = if (item.lock) {
                    localColorScheme.current.onRosewoodContainer
                } else localColorScheme.current.onNavyBlueContainer,
                backgroundColor = if (item.lock) {
                    localColorScheme.current.rosewoodContainer
                } else localColorScheme.current.navyBlueContainer,
                columnConfig = DocumentColumn.Lock
            )

            RowColumnLinkContent(
                text = "${item.number}",
                onClick = { onItemClick(item) },
                columnConfig = DocumentColumn.Number,
            )

            RowColumnTextContent(
                text = item.reference.takeIf { it > 0 }?.toString() ?: "",
                columnConfig = DocumentColumn.Reference
            )

            RowColumnTextContent(
                text = item.date.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD),
                columnConfig = DocumentColumn.Date
            )

            RowColumnTextContent(
                text = item.description,
                columnConfig = DocumentColumn.Description
            )

            RowColumnTextContent(
                text = item.amountPrice.formatCurrency(),
                columnConfig = DocumentColumn.AmountPrice
            )

            RowColumnStatusContent(
                text = if (item.isDraft) stringResource(TextKey.draft)
                else stringResource(TextKey.approved),
                color = if (item.isDraft) {
                    localColorScheme.current.onOrangeContainer
                } else localColorScheme.current.onOliveGreenContainer,
                background = if (item.isDraft) {
                    localColorScheme.current.orangeContainer
                } else localColorScheme.current.oliveGreenContainer,
                columnConfig = DocumentColumn.Status
            )

            RowColumnIconContent(
                icon = if (item.type == DocumentType.MANUAL) PhosphorIcons.Bold.Check else null,
                contentColor = localColorScheme.current.onRosewoodContainer,
                backgroundColor = localColorScheme.current.rosewoodContainer,
                columnConfig = DocumentColumn.Manual
            )

            RowColumnTextContent(
                text = item.project,
                columnConfig = DocumentColumn.Project,
                isLast = true
            )

        }
    )
}

/**
 * Adapts DocumentListItemContent to the Table's list slot, mapping the screen's save permission to
 * the card's copy permission.
 */
@Composable
private fun documentItemRow(
    selectedIds: SnapshotStateList<Long>,
    onDeleteClick: (Long) -> Unit,
    onEditClick: (DocumentItemResponse) -> Unit,
    onCopyClick: (Long) -> Unit,
    onItemLockDocumentClick: (Long, Boolean) -> Unit,
    canSaveDocument: Boolean,
    canEditDocument: Boolean,
    canDeleteDocument: Boolean,
    canLockDocument: Boolean,
    onItemClick: (DocumentItemResponse) -> Unit,
    table: ReorderableCollectionItemScope,
    item: DocumentItemResponse
) {
    DocumentListItemContent(
        item = item,
        selectedIds = selectedIds,
        onDeleteClick = onDeleteClick,
        onEditClick = onEditClick,
        onCopyClick = onCopyClick,
        onLockDocumentClick = onItemLockDocumentClick,
        canCopyDocument = canSaveDocument,
        canEditDocument = canEditDocument,
        canDeleteDocument = canDeleteDocument,
        canLockDocument = canLockDocument,
        onClick = onItemClick
    )
}

private fun isDocumentSelected(selectedIds: SnapshotStateList<Long>, item: DocumentItemResponse): Boolean {
    return item.id in selectedIds
}

/**
 * Sets membership from the reported checked state: true adds the id and false removes it.
 */
private fun onDocumentCheckedChange(selectedIds: SnapshotStateList<Long>, item: DocumentItemResponse, checked: Boolean) {
    if (checked) selectedIds.add(item.id) else selectedIds.remove(item.id)
}

/**
 * Content of a single pager page. Its list comes from documentListForTab, so pages of unvisited
 * tabs receive null. Each page remembers its own scroll states for list and table.
 */
@Composable
private fun PagerScope.pageContent(
    documentListForTab: (Int) -> LazyPagingItems<DocumentItemResponse>?,
    selectedIds: SnapshotStateList<Long>,
    listViewType: ListViewType,
    platform: Platform,
    onItemClick: (DocumentItemResponse) -> Unit,
    onDeleteClick: (Long) -> Unit,
    onEditClick: (DocumentItemResponse) -> Unit,
    onCopyClick: (Long) -> Unit,
    onItemLockDocumentClick: (Long, Boolean) -> Unit,
    canSaveDocument: Boolean,
    canEditDocument: Boolean,
    canDeleteDocument: Boolean,
    canLockDocument: Boolean,
    page: Int
) {
    val pageDocumentList = documentListForTab(page)
    val pageLazyListState = rememberLazyListState()
    val pageLazyTableState = rememberLazyListState()
    val columns = DocumentColumn.entries.toMutableList<TableColumn>()
    val noReceiptFound = stringResource(TextKey.no_receipt_found)
    val receipt = stringResource(TextKey.receipt)
    val size = selectedIds.size

    // Item keys come from the id of the item at that position. peek reads without triggering a
    // page load, and when the item is not loaded yet the index itself becomes the key.
    val onItemClickKey = remember(pageDocumentList) { { index: Int -> pageDocumentList?.peek(index)?.id ?: index } }
    val refresh: () -> Unit = remember(pageDocumentList) { { pageDocumentList?.refresh() } }
    val retry: () -> Unit = remember(pageDocumentList) { { pageDocumentList?.retry() } }
    // Cards fill the listContent slot and table rows fill the tableRow slot; both share the same
    // selection list and click callback.
    val rowContent: @Composable (ReorderableCollectionItemScope, DocumentItemResponse) -> Unit = { table, item -> documentItemRow(selectedIds, onDeleteClick, onEditClick, onCopyClick, onItemLockDocumentClick, canSaveDocument, canEditDocument, canDeleteDocument, canLockDocument, onItemClick, table, item) }
    val itemContent: @Composable (ReorderableCollectionItemScope, Int, DocumentItemResponse) -> Unit = { scope, index, item -> scope.DocumentContentItemRow(selectedIds, item, index, onItemClick) }
    val isSelected = remember(selectedIds) { { item: DocumentItemResponse -> isDocumentSelected(selectedIds, item) } }
    val onCheckedChange = remember(selectedIds) { { item: DocumentItemResponse, checked: Boolean -> onDocumentCheckedChange(selectedIds, item, checked) } }
    // selected receives the number of selected ids rather than the ids themselves.
    Table(
        lazyListState = pageLazyListState,
        lazyTableState = pageLazyTableState,
        selected = size,
        list = pageDocumentList,
        key = onItemClickKey,
        columns = columns,
        listViewType = listViewType,
        onRefresh = refresh,
        onRetry = retry,
        tableHeader = {
            HeaderColumnContent(DocumentColumn.Select, true)
            HeaderColumnContent(DocumentColumn.Order)
            HeaderColumnContent(DocumentColumn.Lock)
            HeaderColumnContent(DocumentColumn.Number)
            HeaderColumnContent(DocumentColumn.Reference)
            HeaderColumnContent(DocumentColumn.Date)
            HeaderColumnContent(DocumentColumn.Description)
            HeaderColumnContent(DocumentColumn.AmountPrice)
            HeaderColumnContent(DocumentColumn.Status)
            HeaderColumnContent(DocumentColumn.Manual)
            HeaderColumnContent(DocumentColumn.Project, isLast = true)
        },
        emptyTitle = noReceiptFound,
        unitName = receipt,
        platform = platform,
        listContent = rowContent,
        tableRow = itemContent,
        isItemSelected = isSelected,
        onItemSelectionChange = onCheckedChange,
    )
}

/**
 * Stateless screen body made of the top bar, the tab row with filter and sort controls, and the
 * pager. The current tab is owned by the caller as documentType; the pager follows it and reports
 * swipes back through onDocumentTypeClick.
 */
@Composable
fun DocumentContent(
    activeDocumentList: LazyPagingItems<DocumentItemResponse>? = null,
    documentListForTab: (Int) -> LazyPagingItems<DocumentItemResponse>? = { TODO() },
    selectedIds: SnapshotStateList<Long> = mutableStateListOf(),
    documentType: DocumentStatus? = null,
    onDocumentTypeClick: (DocumentStatus?) -> Unit = {},
    listViewType: ListViewType = ListViewType.LIST,
    orderColumn: DocumentOrderColumn = DocumentOrderColumn.DATE_DESC,
    showFilterBottomSheet: MutableState<Boolean> = mutableStateOf(false),
    showPrintBottomSheet: MutableState<Boolean> = mutableStateOf(false),
    showAccountingDocumentPrintBottomSheet: MutableState<Boolean> = mutableStateOf(false),
    moreButtonLoading: Boolean = false,
    canSaveDocument: Boolean = true,
    canEditDocument: Boolean = true,
    canDeleteDocument: Boolean = true,
    canPrintDocument: Boolean = true,
    canExportExcelDocument: Boolean = true,
    canLockDocument: Boolean = true,
    onViewChangeClick: (ListViewType) -> Unit = {},
    onSortItemClick: (DocumentOrderColumn) -> Unit = {},
    onEditClick: (DocumentItemResponse) -> Unit = {},
    onCopyClick: (Long) -> Unit = {},
    onBackClick: () -> Unit = {},
    onItemClick: (DocumentItemResponse) -> Unit = {},
    onDeleteClick: (Long?) -> Unit = {},
    onExportExcelClick: () -> Unit = {},
    onItemLockDocumentClick: (Long, Boolean) -> Unit = { _, _ -> },
    onLockDocumentClick: (Boolean) -> Unit = {},
    onFutureUpdateClick: () -> Unit = {},
    bottomSheetContent: @Composable () -> Unit = {},
    platform: Platform = Platform.UNKNOW,
) {
    val coroutineScope = rememberCoroutineScope()
    val activeTab = documentTabIndex(documentType)
    // The pager has five pages, one per tab, and its initial page is clamped to 0..4.
    val pagerState = rememberPagerState(initialPage = activeTab.coerceIn(0, 4)) { 5 }
    val currentDocumentList = activeDocumentList
    val popupSortShow = remember { mutableStateOf(false) }
    val mySnackBar = LocalSnackBarHostState.current
    val emptyListExportWarning = stringResource(TextKey.empty_list)
    val selectDocumentWarning = stringResource(TextKey.select_value, stringResource(TextKey.journal_entry))

    // Move the pager to the tab of the selected document type.
    LaunchedEffect(activeTab) {
        // The check skips a redundant scroll when the status change came from the pager itself.
        if (pagerState.currentPage != activeTab) {
            pagerState.scrollToPage(activeTab)
        }
    }

    // Report the document type of the page the user settled on.
    LaunchedEffect(pagerState.settledPage) {
        // settledPage changes only after a swipe or scroll comes to rest, so pages passed during a
        // fling don't switch the status. Swiping from All to Draft settles on page 2, which gives
        // DRAFT; that differs from null, so it is reported.
        val nextType = documentTypeForTab(pagerState.settledPage)
        if (nextType != documentType) {
            onDocumentTypeClick(nextType)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The sheets and the delete dialog are composed in the bottom bar slot, and the top bar
        // carries the more menu.
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .screenContentMaxWidth(),
            topBar = {
                DocumentContentTopBar(
                    onBackClick = onBackClick,
                    selectedIds = selectedIds,
                    currentDocumentList = currentDocumentList,
                    canPrintDocument = canPrintDocument,
                    showPrintBottomSheet = showPrintBottomSheet,
                    mySnackBar = mySnackBar,
                    emptyListExportWarning = emptyListExportWarning,
                    showAccountingDocumentPrintBottomSheet = showAccountingDocumentPrintBottomSheet,
                    selectDocumentWarning = selectDocumentWarning,
                    canExportExcelDocument = canExportExcelDocument,
                    onExportExcelClick = onExportExcelClick,
                    canSaveDocument = canSaveDocument,
                    onCopyClick = onCopyClick,
                    canLockDocument = canLockDocument,
                    onLockDocumentClick = onLockDocumentClick,
                    canEditDocument = canEditDocument,
                    onEditClick = onEditClick,
                    canDeleteDocument = canDeleteDocument,
                    onDeleteClick = onDeleteClick,
                    moreButtonLoading = moreButtonLoading
                )
            },
            bottomBar = bottomSheetContent,
            containerColor = MaterialTheme.colorScheme.background
        ) { paddingValues ->
            DocumentContentColumn(
                pagerState = pagerState,
                coroutineScope = coroutineScope,
                showFilterBottomSheet = showFilterBottomSheet,
                popupSortShow = popupSortShow,
                orderColumn = orderColumn,
                listViewType = listViewType,
                onSortItemClick = onSortItemClick,
                onViewChangeClick = onViewChangeClick,
                documentListForTab = documentListForTab,
                selectedIds = selectedIds,
                platform = platform,
                onItemClick = onItemClick,
                onDeleteClick = onDeleteClick,
                onEditClick = onEditClick,
                onCopyClick = onCopyClick,
                onItemLockDocumentClick = onItemLockDocumentClick,
                canSaveDocument = canSaveDocument,
                canEditDocument = canEditDocument,
                canDeleteDocument = canDeleteDocument,
                canLockDocument = canLockDocument,
                paddingValue = paddingValues
            )
        }
    }
}

// The screen's app bar: back, the title and the more menu acting on the selection.
@Composable
private fun DocumentContentTopBar(
    onBackClick: () -> Unit,
    selectedIds: SnapshotStateList<Long>,
    currentDocumentList: LazyPagingItems<DocumentItemResponse>?,
    canPrintDocument: Boolean,
    showPrintBottomSheet: MutableState<Boolean>,
    mySnackBar: StackedSnakbarHostState,
    emptyListExportWarning: String,
    showAccountingDocumentPrintBottomSheet: MutableState<Boolean>,
    selectDocumentWarning: String,
    canExportExcelDocument: Boolean,
    onExportExcelClick: () -> Unit,
    canSaveDocument: Boolean,
    onCopyClick: (Long) -> Unit,
    canLockDocument: Boolean,
    onLockDocumentClick: (Boolean) -> Unit,
    canEditDocument: Boolean,
    onEditClick: (DocumentItemResponse) -> Unit,
    canDeleteDocument: Boolean,
    onDeleteClick: (Long?) -> Unit,
    moreButtonLoading: Boolean,
) {
    // The menu's open state is owned here, so both the button and the menu actions can close it.
    // The delete adapter below turns the menu's item argument into its id, or null.
    val showMenu = remember { mutableStateOf(false) }
    AppBar(
        title = stringResource(TextKey.journal_entries),
        onBackClick = onBackClick,
        showMoreButton = true,
        moreButtons = {
            DocumentMoreMenu(
                selectedIds = selectedIds,
                documentList = currentDocumentList,
                canPrintDocument = canPrintDocument,
                showPrintBottomSheet = showPrintBottomSheet,
                mySnackBar = mySnackBar,
                emptyListExportWarning = emptyListExportWarning,
                showAccountingDocumentPrintBottomSheet = showAccountingDocumentPrintBottomSheet,
                selectDocumentWarning = selectDocumentWarning,
                canExportExcelDocument = canExportExcelDocument,
                onExportExcelClick = onExportExcelClick,
                canSaveDocument = canSaveDocument,
                onCopyClick = onCopyClick,
                canLockDocument = canLockDocument,
                onLockDocumentClick = onLockDocumentClick,
                canEditDocument = canEditDocument,
                onEditClick = onEditClick,
                canDeleteDocument = canDeleteDocument,
                onDeleteClick = { onDeleteClick(it?.id) },
                showMenu = showMenu,
                isMoreButtonLoading = moreButtonLoading,
            )
        },
    )
}

// Content of the document screen: the tab row with the filter and sort controls,
// above a horizontal pager holding one document list per tab.
@Composable
private fun DocumentContentColumn(
    pagerState: PagerState,
    coroutineScope: CoroutineScope,
    showFilterBottomSheet: MutableState<Boolean>,
    popupSortShow: MutableState<Boolean>,
    orderColumn: DocumentOrderColumn,
    listViewType: ListViewType,
    onSortItemClick: (DocumentOrderColumn) -> Unit,
    onViewChangeClick: (ListViewType) -> Unit,
    documentListForTab: (Int) -> LazyPagingItems<DocumentItemResponse>?,
    selectedIds: SnapshotStateList<Long>,
    platform: Platform,
    onItemClick: (DocumentItemResponse) -> Unit,
    onDeleteClick: (Long) -> Unit,
    onEditClick: (DocumentItemResponse) -> Unit,
    onCopyClick: (Long) -> Unit,
    onItemLockDocumentClick: (Long, Boolean) -> Unit,
    canSaveDocument: Boolean,
    canEditDocument: Boolean,
    canDeleteDocument: Boolean,
    canLockDocument: Boolean,
    paddingValue: PaddingValues
) {
    Column(modifier = Modifier.fillMaxSize().padding(paddingValue)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 15.dp, end = 15.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Tab titles follow the same order as the documentTabIndex pages. A tab click only
            // asks scrollToTab to move the pager, and the settled-page effect in DocumentContent
            // turns that into a status change.
            MyTab(
                currentTab = pagerState.currentPage,
                tabList = mutableListOf(
                    TabItem(stringResource(TextKey.all)),
                    TabItem(stringResource(TextKey.approved)),
                    TabItem(stringResource(TextKey.draft)),
                    TabItem(stringResource(TextKey.automatic)),
                    TabItem(stringResource(TextKey.manual)),
                ),
                modifier = Modifier.weight(1f),
                scrollable = true,
                onClick = { index -> coroutineScope.launch { scrollToTab(pagerState, index) } }
            )
            
            Spacer(modifier = Modifier.width(5.dp))
            
            Row {
                Spacer(modifier = Modifier.width(8.dp))

                FilterButton(
                    onClick = { showFilterBottomSheet.value = true }
                )

                Spacer(modifier = Modifier.width(8.dp))

                Box {
                    ShowButton(
                        onClick = remember { { popupSortShow.value = true } }
                    )

                    // Sort choices arrive as a general column type; only DocumentOrderColumn
                    // values are passed on and any other value is ignored.
                    SortDropDown(
                        popupSortShow,
                        sortList = DocumentSort.entries.toMutableList(),
                        listViewTypeList = mutableListOf(ListViewType.LIST, ListViewType.TABLE),
                        currentSort = orderColumn,
                        currentView = listViewType,
                        onSortClick = { column -> (column as? DocumentOrderColumn)?.let(onSortItemClick) },
                        onViewChangeClick = onViewChangeClick
                    )
                }
            }
        }
        
        // All five pages go through the same pageContent, and lists for unvisited tabs are null.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize()
        ) { page ->
            pageContent(
                documentListForTab,
                selectedIds,
                listViewType,
                platform,
                onItemClick,
                onDeleteClick,
                onEditClick,
                onCopyClick,
                onItemLockDocumentClick,
                canSaveDocument,
                canEditDocument,
                canDeleteDocument,
                canLockDocument,
                page
            )
        }
    }
}
