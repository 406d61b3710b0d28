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

/**
 * Must equal the number of branches in documentTabIndex, which yields indices 0 through 4.
 */
private const val DOCUMENT_TAB_COUNT = 5

/**
 * Index 0 is the "all documents" tab, keyed by a null status. documentTypeForTab is its inverse.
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
 * Any index outside 1..4, including negative ones, falls back to null, the "all" tab.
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
    // Each document type keeps its own selection list, so switching tabs neither clears nor mixes
    // selections. getOrPut creates a list only on the first visit to a type.
    val selectedIds = remember { mutableStateMapOf<DocumentStatus?, SnapshotStateList<Long>>() }
        .getOrPut(currentDocumentType(documentType)) { mutableStateListOf() }
    // The single-item delete target is also kept per type, for the same reason as the selection
    // lists.
    val selectedId = remember { mutableStateMapOf<DocumentStatus?, MutableState<Long?>>() }
        .getOrPut(currentDocumentType(documentType)) { mutableStateOf(null) }
    // Seeded with the starting type so its paging list is collected on the first composition,
    // before the LaunchedEffect below runs. Entries are never removed, so a visited tab stays
    // collected.
    val visitedDocumentTypes = remember { mutableStateMapOf(currentDocumentType(documentType) to true) }

    // After a tab switch, this marks the new type visited. Until it runs, the new tab's list is
    // null for one composition.
    LaunchedEffect(currentDocumentType(documentType)) {
        visitedDocumentTypes[currentDocumentType(documentType)] = true
    }

    // A type that has never been visited yields null here, so no paging request is made for it.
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
    // This can be null on the frame right after a tab switch, so every use below goes through ?.
    val activeDocumentList = when (currentDocumentType(documentType)) {
        null -> allDocumentList
        DocumentStatus.CONFIRMED -> confirmedDocumentList
        DocumentStatus.DRAFT -> draftDocumentList
        DocumentStatus.AUTOMATIC -> automaticDocumentList
        DocumentStatus.MANUAL -> manualDocumentList
    }

    val printData = viewModel.printData
    val accountingDocumentPrintData = viewModel.accountingDocumentPrintData
    val exportExcelData = viewModel.exportExcelData
    val filter = viewModel.getFilterConfigs(currentDocumentType(documentType))
    val scope = rememberCoroutineScope()

    val printType = remember { mutableStateOf<PrintType?>(null) }
    // The list printout defaults to landscape, while the single accounting document defaults to
    // portrait A4.
    val pageType = remember { mutableStateOf(PageType.A4_LANDSCAPE) }
    val accountingDocumentPrintType = remember { mutableStateOf<PrintType?>(null) }
    val accountingDocumentPageType = remember { mutableStateOf(PageType.A4) }
    // Unlike the sheet flags, the loading flags are saveable, so they are restored along with the
    // rest of the saveable state.
    val isPrintButtonLoading = rememberSaveable { mutableStateOf<Boolean?>(null) }
    val isAccountingDocumentPrintButtonLoading = rememberSaveable { mutableStateOf<Boolean?>(null) }
    val isMoreButtonLoading = rememberSaveable { mutableStateOf(false) }

    val showFilterBottomSheet = remember { mutableStateOf(false) }
    val showPrintBottomSheet = remember { mutableStateOf(false) }
    val showAccountingDocumentPrintBottomSheet = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }

    // Back first clears an active multi-selection. It only navigates up when nothing is selected.
    val onBackClick = remember(selectedIds, browseNavController) {
        {
            if (selectedIds.isNotEmpty()) {
                selectedIds.clear()
            } else {
                browseNavController.navigateUp()
            }
        }
    }
    PlatformBackHandler { onBackClick() }

    activeDocumentList?.HandlePagingError()

    printDataOf(printData).HandlePrintState(
        isPrintButtonLoading = isPrintButtonLoading,
        printType = printType.value,
        pageType = pageType.value,
    ) {
        showPrintBottomSheet.value = false
    }

    accountingDocumentPrintDataOf(accountingDocumentPrintData).HandlePrintState(
        isPrintButtonLoading = isAccountingDocumentPrintButtonLoading,
        printType = accountingDocumentPrintType.value,
        pageType = accountingDocumentPageType.value,
    ) {
        showAccountingDocumentPrintBottomSheet.value = false
    }

    // isMoreButtonLoading is shared by the Excel export, the lock change below and the delete
    // button's loading state.
    exportExcelDataOf(exportExcelData).HandleExcelState(isMoreButtonLoading)

    val changeDocumentLockData = viewModel.changeDocumentLockData
    val archiveStatus = changeDocumentLockDataOf(changeDocumentLockData)
    val statusChangeSuccess = stringResource(TextKey.status_changed)
    val screenHelper = koinInject<ScreenHelper>()
    val rootNavController = LocalRootNavController.current
    val errorSnackBar = LocalSnackBarHostState.current
    // Errors that are not ErrorThrowable are reported as an unknown status.
    val archiveErrorResponse = if (archiveStatus is State.Error) {
        val throwable = archiveStatus.error
        (throwable as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else null
    val archiveErrorMessage = archiveErrorResponse?.errorMessage() ?: ""
    // The effect reruns whenever the status or message changes. The done flag on the state object
    // stops the same error or success from being handled, and the snackbar shown, more than once.
    DisposableEffect(archiveStatus, archiveErrorMessage) {
        when (archiveStatus) {
            is State.Empty -> Unit
            is State.Error -> {
                if (!archiveStatus.done) {
                    archiveErrorResponse?.handleErrorResponse(
                        screenHelper = screenHelper,
                        mainNavController = rootNavController,
                        mySnackBar = errorSnackBar,
                        errorMessage = archiveErrorMessage,
                    )
                    isMoreButtonLoading.value = false
                    archiveStatus.done = true
                }
            }
            is State.Loading -> isMoreButtonLoading.value = true
            is State.Success -> {
                if (!archiveStatus.done) {
                    isMoreButtonLoading.value = false
                    // Only the visible list refreshes here. Other visited tabs refresh when they
                    // become active again.
                    activeDocumentList?.refresh()
                    // The selection is cleared because the selected rows now have a new status.
                    selectedIds.clear()
                    mySnackBar.showSuccessSnackbar(statusChangeSuccess, duration = StackedSnackbarDuration.Short)
                    archiveStatus.done = true
                }
            }
        }
        // Nothing to release. The effect is used only for its keyed reruns.
        onDispose { }
    }

    // Records which types have already had their first load. A newly collected paging list loads
    // by itself, so only later returns to that tab force a refresh. For example, opening Draft,
    // then All, then Draft again refreshes Draft once, on the second visit.
    val documentRefreshed = remember { mutableStateMapOf<DocumentStatus?, Boolean>() }
    // Remembered per list instance, so resuming refreshes the list that is active at that moment.
    val refreshDocumentList = remember(activeDocumentList) { { activeDocumentList?.refresh(); Unit } }
    val platform = getPlatform()
    val defaultListViewType = defaultListViewTypeForPlatform(platform)
    // A blank stored name, or one that no longer matches a ListViewType, falls back to the
    // platform default. runCatching absorbs the exception that valueOf throws on an unknown name.
    val listViewTypeName = preferencesHelper.getString(preferencesFKeys.documentListViewType, defaultListViewType.name)
        .collectAsState(defaultListViewType.name).value
    val currentListViewType = if (listViewTypeName.isNullOrBlank()) {
        defaultListViewType
    } else {
        runCatching { ListViewType.valueOf(listViewTypeName) }.getOrDefault(defaultListViewType)
    }
    // The same fallback applies to the sort order, with DATE_DESC used for blank or unknown names.
    val orderColumnName = preferencesHelper.getString(preferencesFKeys.documentListSort)
        .collectAsState(DocumentOrderColumn.DATE_DESC.name).value
    val currentOrderColumn = if (orderColumnName.isNullOrBlank()) {
        DocumentOrderColumn.DATE_DESC
    } else {
        runCatching { DocumentOrderColumn.valueOf(orderColumnName) }.getOrDefault(DocumentOrderColumn.DATE_DESC)
    }

    // Pushes the stored sort order into the view model for the current type whenever the tab or
    // the stored value changes.
    LaunchedEffect(key1 = currentDocumentType(documentType), key2 = currentOrderColumn) {
        viewModel.setOrderColumn(currentDocumentType(documentType), currentOrderColumn)
    }
    // Keyed on the list as well, so this runs again when a tab's list first becomes non-null after
    // a visit.
    LaunchedEffect(currentDocumentType(documentType), activeDocumentList) {
        activeDocumentList?.let {
            if (documentRefreshed[currentDocumentType(documentType)] == true) {
                it.refresh()
            } else {
                documentRefreshed[currentDocumentType(documentType)] = true
            }
        }
    }

    val featureComingSoon = stringResource(TextKey.feature_coming_soon)
    // Permissions are read on every composition and passed down as plain booleans.
    val hasSavePermission = businessValue.accessProfile.hasPermission("document.save")
    val hasEditPermission = businessValue.accessProfile.hasPermission("document.edit")
    val hasDeletePermission = businessValue.accessProfile.hasPermission("document.delete")
    val hasPrintPermission = businessValue.accessProfile.hasPermission("document.print")
    val hasExcelPermission = businessValue.accessProfile.hasPermission("document.excel")
    val hasLockPermission = businessValue.accessProfile.hasPermission("document.lock")
    // Callbacks are remembered against their inputs, so DocumentContent receives stable lambdas.
    // This one is rebuilt whenever a tab's list appears.
    val onTabCallback = remember(allDocumentList, confirmedDocumentList, draftDocumentList, automaticDocumentList, manualDocumentList) {
        { tab: Int -> tabDocumentList(allDocumentList, confirmedDocumentList, draftDocumentList, automaticDocumentList, manualDocumentList, tab) }
    }
    val selectedDocumentTypeCallback = remember(viewModel) {
        { selectedType: DocumentStatus? -> onDocumentTypeSelected(viewModel, selectedType) }
    }
    val listViewTypeCallback = remember(scope, preferencesHelper, preferencesFKeys) {
        { value: ListViewType -> onListViewTypeSelected(scope, preferencesHelper, preferencesFKeys, value) }
    }
    val orderColumnCallback = remember(viewModel, documentType, scope, preferencesHelper, preferencesFKeys) {
        { value: DocumentOrderColumn -> onOrderColumnSelected(viewModel, scope, documentType, preferencesHelper, preferencesFKeys, value) }
    }
    val onClickCallback = remember(mainNavController) {
        { value: DocumentItemResponse -> onDocumentItemClick(mainNavController, value) }
    }
    val onOpenCallback = remember(mainNavController) {
        { value: Long -> openDocumentFromId(mainNavController, value) }
    }
    val onDetailsCallback = remember(browseNavController) {
        { value: DocumentItemResponse -> openDocumentDetails(browseNavController, value) }
    }
    // Wraps onBackClick so the lambda's result is Unit.
    val onBackCallback = remember(onBackClick) { { onBackClick(); Unit } }
    val onDeleteCallback = remember(showDeleteDialog, selectedId) {
        { value: Long? -> onDeleteRequested(showDeleteDialog, selectedId, value) }
    }
    // The current type's selection list is passed to the view model as the export scope.
    val onExportExcelCallback = remember(viewModel, selectedIds) { { viewModel.documentExportExcel(selectedIds) } }
    val onSelectedCallback = remember(viewModel, selectedIds) { { value: Boolean -> onSelectionToggled(viewModel, selectedIds, value) } }
    val onComingSoonCallback = remember(mySnackBar, featureComingSoon) {
        { mySnackBar.showInfoSnackbar(featureComingSoon, duration = StackedSnackbarDuration.Long); Unit }
    }
    val onItemsDeleteCallback = remember(viewModel) {
        { value: Long, selectedOnly: Boolean -> onDeleteConfirmed(viewModel, value, selectedOnly) }
    }

    DocumentContent(
        documentList = activeDocumentList,
        onTabList = onTabCallback,
        selectedIds = selectedIds,
        selectedDocumentType = currentDocumentType(documentType),
        onSelectedDocumentType = selectedDocumentTypeCallback,
        listViewType = currentListViewType,
        orderColumn = viewModel.getOrderColumn(currentDocumentType(documentType)),
        showFilterBottomSheet = showFilterBottomSheet,
        showPrintBottomSheet = showPrintBottomSheet,
        showAccountingDocumentPrintBottomSheet = showAccountingDocumentPrintBottomSheet,
        hasSavePermission = hasSavePermission,
        hasEditPermission = hasEditPermission,
        hasDeletePermission = hasDeletePermission,
        hasPrintPermission = hasPrintPermission,
        hasExcelPermission = hasExcelPermission,
        hasLockPermission = hasLockPermission,
        onSelectedListViewType = listViewTypeCallback,
        onOrderColumnSelected = orderColumnCallback,
        onClick = onClickCallback,
        onOpenDocumentId = onOpenCallback,
        onClickDetails = onDetailsCallback,
        onBack = onBackCallback,
        onDeleteClick = onDeleteCallback,
        exportExcel = onExportExcelCallback,
        onIsSelected = onSelectedCallback,
        showMySnakbar = onComingSoonCallback,
        onItemsDeleteClick = onItemsDeleteCallback,
        bottomSheets = {
            documentContentSlot(
                showFilterBottomSheet = showFilterBottomSheet,
                filter = filter,
                viewModel = viewModel,
                documentType = documentType,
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
        isDeleteButtonLoading = isMoreButtonLoading.value,
    )

    // Returning to the screen refreshes the visible list only.
    OnResume { refreshDocumentList() }
}
