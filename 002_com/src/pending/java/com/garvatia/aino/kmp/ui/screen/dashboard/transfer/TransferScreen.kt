package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

import androidx.compose.foundation.layout.Arrangement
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
    val transferList = viewModel.transferDataPaging.collectAsLazyPagingItems()
    val printData by viewModel.printData
    val exportExcelData by viewModel.exportExcelData
    val filter = viewModel.getFilterConfigs()

    val coroutineScope = rememberCoroutineScope()
    // The selection and the loading flags below use rememberSaveable and survive recreation, while
    // the sheets, printType and pageType use remember and reset to their defaults.
    val selectedIds = rememberSaveable(saver = idSaver()) { mutableStateListOf<Long>() }
    val deleteId = rememberSaveable { mutableStateOf<Long?>(null) }
    val printType = remember { mutableStateOf<PrintType?>(null) }
    val pageType = remember { mutableStateOf<PageType>(PageType.A4_LANDSCAPE) }
    val printLoading = rememberSaveable { mutableStateOf<Boolean?>(null) }
    val exportLoading = rememberSaveable { mutableStateOf(false) }
    val showFilterSheet = remember { mutableStateOf(false) }
    val showPrintSheet = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }

    // The callback is keyed on the list and controller so it is rebuilt only when either changes.
    // Back first clears an active selection and leaves the screen only when nothing is selected.
    val onBackClick = remember(selectedIds, browseNavController) {
        {
            if (selectedIds.isNotEmpty()) {
                selectedIds.clear()
            } else {
                browseNavController.navigateUp()
            }
        }
    }
    // System back follows the same clear-then-navigate rule as the toolbar back button.
    PlatformBackHandler {
        onBackClick()
    }
    transferList.HandlePagingError()
    printData.HandlePrintState(
        loadingState = printLoading,
        printType = printType.value,
        pageType = pageType.value,
        onFinish = { showPrintSheet.value = false }
    )
    exportExcelData.HandleExcelState(
        loadingState = exportLoading,
    )

    val platform = getPlatform()
    val defaultListViewType = defaultListViewTypeForPlatform(platform)
    val listViewType by preferencesHelper.getString(
        preferencesFKeys.transferListViewType,
        defaultListViewType.name,
    ).collectAsState(defaultListViewType.name)
    // A stored name that is no longer a ListViewType entry makes valueOf throw, so the platform
    // default is used instead of crashing.
    val listViewModel = runCatching { ListViewType.valueOf(listViewType) }.getOrDefault(defaultListViewType)

    val sortColumnDefault = TransferOrderColumn.DATE_DESC
    val storedSortColumn by preferencesHelper.getString(preferencesFKeys.transferListSort)
        .collectAsState(sortColumnDefault.name)
    // The initial value DATE_DESC shows until the preference flow emits, and an unknown stored
    // name also falls back to DATE_DESC.
    val resolvedSortColumn = runCatching { TransferOrderColumn.valueOf(storedSortColumn) }
        .getOrDefault(sortColumnDefault)
    // Keeps the order filter in step with the stored sort column.
    filter[TransferFilter.OrderColumn]?.let { orderFilter ->
        if (orderFilter.value?.value != resolvedSortColumn.name) {
            // This runs on every recomposition, and writing state read here triggers another one,
            // so the value is written only when it differs.
            orderFilter.value?.value = resolvedSortColumn.name
        }
    }

    val comingSoonMessage = stringResource(TextKey.feature_coming_soon)

    // Permissions are read on each composition and only decide what TransferContent offers, such
    // as edit, delete, print and Excel export.
    val canEdit = businessValue.accessProfile.hasPermission("transfer.edit")
    val canDelete = businessValue.accessProfile.hasPermission("transfer.delete")
    val canPrint = businessValue.accessProfile.hasPermission("transfer.print")
    val canExportExcel = businessValue.accessProfile.hasPermission("transfer.excel")

    TransferContent(
        listViewType = listViewModel,
        orderColumn = runCatching {
            // A missing filter or value, or any name that is not a TransferOrderColumn entry,
            // falls back to DATE_DESC.
            TransferOrderColumn.valueOf(
                filter[TransferFilter.OrderColumn]?.value?.value ?: ""
            )
        }.getOrDefault(
            defaultValue = sortColumnDefault
        ),
        transferList = transferList,
        selectedIds = selectedIds,
        showFilterSheet = showFilterSheet,
        showPrintSheet = showPrintSheet,
        isExportLoading = exportLoading.value,
        canEdit = canEdit,
        canDelete = canDelete,
        canPrint = canPrint,
        canExportExcel = canExportExcel,
        onSortListViewSelected = { type ->
            coroutineScope.launch {
                // The new type reaches the screen only through the re-emitted preference flow, not
                // through local state.
                preferencesHelper.setString(
                    key = preferencesFKeys.transferListViewType,
                    value = type.name,
                )
            }
        },
        onOrderColumnSelected = { column ->
            coroutineScope.launch {
                // Only the preference is written here; the flow above re-emits, and the sync block
                // then moves the new column into the order filter.
                preferencesHelper.setString(
                    key = preferencesFKeys.transferListSort,
                    value = column.name,
                )
            }
        },
        onBackClick = { onBackClick() },
        onItemClick = { item ->
            when {
                // Items with isAppTemp reopen in the create route with their id; all others open
                // the details route.
                item.isAppTemp -> browseNavController.navigate(TransferCreateRoute(item.id))
                else -> browseNavController.navigate(TransferDetailsRoute(item.id))
            }
        },
        onDocumentClick = { documentId ->
            browseNavController.navigate(DocumentDetailRoute(documentId))
        },
        onEditClick = { id ->
            browseNavController.navigate(TransferCreateRoute(id))
        },
        onPrintClick = { id ->
            selectedIds.clear()
            selectedIds.add(id)
            mainNavController.navigate(MainScreenTitle.Print)
        },
        onDeleteClick = { id ->
            deleteId.value = id
            showDeleteDialog.value = true
        },
        onExportExcel = {
            viewModel.transferExportExcel(selectedIds)
        },
        onShowComingSoon = {
            mySnackBar.showInfoSnackbar(
                message = comingSoonMessage,
                duration = StackedSnackbarDuration.Long,
            )
        },
        content = {
            AppBottomSheetScrollBox(
                title = TextKey.filter,
                openBottomSheet = showFilterSheet,
                submitText = TextKey.apply_filter,
                onCancelClick = {
                    filter.values.forEach { it.set() }
                    showFilterSheet.value = false
                },
                onSubmitClick = {
                    filter.values.forEach { it.apply() }
                    showFilterSheet.value = false
                },
                contentPadding = PaddingValues(
                    bottom = dimensions.mediumSize,
                ),
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(dimensions.smallSize),
                    modifier = Modifier.padding(
                        horizontal = dimensions.bigSize
                    )
                ) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(dimensions.standardSize, Alignment.CenterVertically),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // The chosen value goes into the order filter, and the row shows as
                        // checked when it matches that filter's current value.
                        CheckListViewComponent().Content(
                            title = TextKey.preview_type,
                            checkValue = filter[TransferFilter.OrderColumn]?.value?.value ?: "",
                            onClickItem = {
                                filter[TransferFilter.OrderColumn]?.value?.value = it
                            }
                        )
                    }
                }
            }

            PrintContentBottomSheet(
                showPrintSheet = showPrintSheet,
                selectedPrintType = printType,
                selectedPageType = pageType,
                printLoading = printLoading,
                preferencesFKeys = preferencesFKeys,
            )

            HandleTransferDeleteState(
                deleteId = deleteId,
                transferId = viewModel.transferId,
                transferItem = viewModel.transferItem,
                deleteState = viewModel.deleteState,
                showDialog = showDeleteDialog,
                getItem = viewModel::getById,
                deleteItem = viewModel::deleteById,
            )
        },
        platform = platform,
    )

    OnResume {
        // The paging source reloads each time the screen resumes, so the list reflects changes
        // made on the screens it navigates to.
        transferList.refresh()
    }
}
