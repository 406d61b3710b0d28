package com.garvatia.aino.kmp.ui.screen.dashboard.cheque

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.navigation.NavHostController
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.ChequeOrderColumn
import com.garvatia.aino.data.model.ChequeStatus
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PreferencesFKeys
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
import com.garvatia.aino.kmp.ui.model.columns.PaymentChequeFilter
import com.garvatia.aino.kmp.ui.model.columns.ReceiveChequeFilter
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.defaultListViewTypeForPlatform
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.ChequeViewModel
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.platform.getPlatform
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun ChequeScreen(
    direction: CashFlowDirection,
    initialChequeType: ChequeStatus? = null,
    viewModel: ChequeViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    mainNavController: NavHostController = LocalMainNavController.current,
    preferencesHelper: PreferencesHelper = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject(),
    businessValue: BusinessValue = koinInject(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current
) {
    // The view model holds one direction at a time. Only a change is written, so recompositions
    // with the same direction leave its state alone.
    if (viewModel.chequeDirection.value != direction) {
        viewModel.setChequeDirection(direction)
    }
    val chequeStatus by viewModel.getChequeTypeState(direction)
    val printData by viewModel.printData
    val exportExcelData by viewModel.exportExcelData
    val filter = viewModel.getFilterConfigs(direction, chequeStatus)
    val coroutineScope = rememberCoroutineScope()

    val printType = remember { mutableStateOf<PrintType?>(null) }
    val pageType = remember { mutableStateOf(PageType.A4_LANDSCAPE) }
    val isPrintButtonLoading = rememberSaveable { mutableStateOf<Boolean?>(null) }
    val isExportExcelButtonLoading = rememberSaveable { mutableStateOf(false) }
    val filterBottomSheet = remember { mutableStateOf(false) }
    val printBottomSheet = remember { mutableStateOf(false) }
    // This runs after the first composition, so that frame still shows the view model's previous
    // status. The effect runs again only when direction or initial type changes, not when the user
    // picks another tab.
    LaunchedEffect(direction, initialChequeType) {
        initialChequeType?.let { viewModel.setChequeType(direction, it) }
    }

    HandlePrintState(
        printData,
        isPrintButtonLoading,
        printType.value,
        pageType.value,
    ) { printBottomSheet.value = false }

    HandleExcelState(
        exportExcelData,
        isExportExcelButtonLoading,
    )
    val checkFilter = when (direction) {
        CashFlowDirection.PAYMENT -> PaymentChequeFilter.OrderColumn
        CashFlowDirection.RECEIVE -> ReceiveChequeFilter.OrderColumn
    }
    val platform = getPlatform()
    val defaultListViewType = defaultListViewTypeForPlatform(platform)
    val listViewTypeKey = when (direction) {
        CashFlowDirection.PAYMENT -> preferencesFKeys.paidChequeListViewType
        CashFlowDirection.RECEIVE -> preferencesFKeys.receivedChequeListViewType
    }
    val listOrderKey = when (direction) {
        CashFlowDirection.PAYMENT -> preferencesFKeys.paidChequeListSort
        CashFlowDirection.RECEIVE -> preferencesFKeys.receivedChequeListSort
    }
    val overdueOrderKey = when (direction) {
        CashFlowDirection.PAYMENT -> preferencesFKeys.paidOverdueChequeListSort
        CashFlowDirection.RECEIVE -> preferencesFKeys.receivedOverdueChequeListSort
    }
    // The overdue sort key is used only while the screen was opened on OVERDUE and that tab is
    // still selected. Switching tabs goes back to the regular list key.
    val isOverdueSelected = initialChequeType == ChequeStatus.OVERDUE && chequeStatus == ChequeStatus.OVERDUE
    val orderKey = if (isOverdueSelected) overdueOrderKey else listOrderKey
    val savedViewTypeName by preferencesHelper.getString(
        listViewTypeKey,
        defaultListViewType.name,
    ).collectAsState(defaultListViewType.name)
    // A blank or unrecognised stored name falls back to the platform default, because valueOf
    // throws for names not in the enum.
    val currentListViewType = if (savedViewTypeName.isBlank()) {
        defaultListViewType
    } else {
        runCatching { ListViewType.valueOf(savedViewTypeName) }.getOrDefault(defaultListViewType)
    }
    val defaultOrderColumn = ChequeOrderColumn.FOLLOW_UP_PRIORITY_DESC
    val savedListOrderName by preferencesHelper.getString(listOrderKey).collectAsState("")
    val savedOverdueOrderName by preferencesHelper.getString(overdueOrderKey).collectAsState("")
    // The overdue shortcut falls back to the regular list sort until it has its own
    val savedOrderName = if (isOverdueSelected) {
        savedOverdueOrderName.ifBlank { savedListOrderName }
    } else {
        savedListOrderName
    }
    val savedOrderColumn = if (savedOrderName.isBlank()) {
        defaultOrderColumn
    } else {
        runCatching { ChequeOrderColumn.valueOf(savedOrderName) }.getOrDefault(defaultOrderColumn)
    }
    val currentOrderColumn = savedOrderColumn

    // When the overdue sort has never been saved, this copies a valid list sort into it. Later
    // list sort changes then no longer reach the overdue view. A blank or unknown list name makes
    // valueOf fail, and nothing is written.
    LaunchedEffect(isOverdueSelected, overdueOrderKey, savedOverdueOrderName, savedListOrderName) {
        if (isOverdueSelected && savedOverdueOrderName.isBlank()) {
            runCatching { ChequeOrderColumn.valueOf(savedListOrderName) }
                .getOrNull()
                ?.let { preferencesHelper.setString(overdueOrderKey, it.name) }
        }
    }
    // Branch sorting is not offered for payment cheques
    val filterOrderColumn = if (
        direction == CashFlowDirection.PAYMENT &&
        (currentOrderColumn == ChequeOrderColumn.BRANCH_ASC ||
            currentOrderColumn == ChequeOrderColumn.BRANCH_DESC)
    ) {
        // A saved branch sort is replaced for display only; the stored preference keeps the branch
        // value.
        defaultOrderColumn
    } else {
        currentOrderColumn
    }
    // The filter is written only when it differs, so an unchanged value is not written again on
    // every recomposition.
    if (filter[checkFilter]?.value?.value != filterOrderColumn.name) {
        filter[checkFilter]?.value?.value = filterOrderColumn.name
    }
    val activeTabIndex = chequeTabIndex(direction, chequeStatus)
    val tabCount = chequeTabCount(direction)
    // Paging data is only collected for tabs that have been opened at least once
    var loadedTabIndices by remember(direction) { mutableStateOf(setOf(activeTabIndex)) }
    LaunchedEffect(direction, activeTabIndex) {
        if (activeTabIndex !in loadedTabIndices) {
            loadedTabIndices += activeTabIndex
        }
    }
    // One slot per possible tab, because collectAsLazyPagingItems must be called from composition.
    // Slots at or beyond tabCount stay null. A newly opened tab gets its list one composition
    // after the effect above adds its index.
    val chequeListTab0 = if (0 in loadedTabIndices) {
        viewModel.getChequeDataPaging(direction, chequeTypeForTab(direction, 0))
            .collectAsLazyPagingItems()
    } else {
        null
    }
    val chequeListTab1 = if (tabCount > 1 && 1 in loadedTabIndices) {
        viewModel.getChequeDataPaging(direction, chequeTypeForTab(direction, 1))
            .collectAsLazyPagingItems()
    } else {
        null
    }
    val chequeListTab2 = if (tabCount > 2 && 2 in loadedTabIndices) {
        viewModel.getChequeDataPaging(direction, chequeTypeForTab(direction, 2))
            .collectAsLazyPagingItems()
    } else {
        null
    }
    val chequeListTab3 = if (tabCount > 3 && 3 in loadedTabIndices) {
        viewModel.getChequeDataPaging(direction, chequeTypeForTab(direction, 3))
            .collectAsLazyPagingItems()
    } else {
        null
    }
    val chequeListTab4 = if (tabCount > 4 && 4 in loadedTabIndices) {
        viewModel.getChequeDataPaging(direction, chequeTypeForTab(direction, 4))
            .collectAsLazyPagingItems()
    } else {
        null
    }
    val chequeListTab5 = if (tabCount > 5 && 5 in loadedTabIndices) {
        viewModel.getChequeDataPaging(direction, chequeTypeForTab(direction, 5))
            .collectAsLazyPagingItems()
    } else {
        null
    }
    val chequeListTab6 = if (tabCount > 6 && 6 in loadedTabIndices) {
        viewModel.getChequeDataPaging(direction, chequeTypeForTab(direction, 6))
            .collectAsLazyPagingItems()
    } else {
        null
    }
    // Every index above 5 maps to the last slot.
    val currentChequeList = when (activeTabIndex) {
        0 -> chequeListTab0
        1 -> chequeListTab1
        2 -> chequeListTab2
        3 -> chequeListTab3
        4 -> chequeListTab4
        5 -> chequeListTab5
        else -> chequeListTab6
    }
    // Keyed on direction, so a direction change makes every status count as not yet visited.
    val initializedTabs = remember(direction) { mutableStateMapOf<ChequeStatus, Boolean>() }
    // Keyed on the current list, so a resume refreshes whichever tab is active at that moment.
    val refreshActiveChequeTab = remember(currentChequeList) { { currentChequeList?.refresh() } }
    currentChequeList?.HandlePagingError()
    // The first visit of a status only marks it; later visits refresh its list
    LaunchedEffect(direction, chequeStatus, currentChequeList) {
        // A tab whose list is not collected yet is skipped and is not marked as visited.
        val selectedList = currentChequeList ?: return@LaunchedEffect
        if (initializedTabs[chequeStatus] == true) {
            selectedList.refresh()
        } else {
            initializedTabs[chequeStatus] = true
        }
    }
    val comingSoonStr = stringResource(TextKey.feature_coming_soon)
    val hasPrintPermission =
        businessValue.accessProfile.hasPermission(chequePermissionKey(direction, "print"))
    val hasExcelPermission =
        businessValue.accessProfile.hasPermission(chequePermissionKey(direction, "excel"))

    ChequeContent(
        type = direction,
        chequeList = currentChequeList,
        chequeListsPerTab = { index ->
            when (index) {
                0 -> chequeListTab0
                1 -> chequeListTab1
                2 -> chequeListTab2
                3 -> chequeListTab3
                4 -> chequeListTab4
                5 -> chequeListTab5
                else -> chequeListTab6
            }
        },
        chequeStatus = chequeStatus,
        setChequeStatus = { newStatus ->
            viewModel.setChequeType(direction, newStatus)
        },
        listViewType = currentListViewType,
        chequeOrderColumn = filter[checkFilter]?.value?.value.let { name ->
            if (name.isNullOrBlank()) {
                defaultOrderColumn
            } else {
                runCatching { ChequeOrderColumn.valueOf(name) }.getOrDefault(defaultOrderColumn)
            }
        },
        showFilterBottomSheet = filterBottomSheet,
        showPrintBottomSheetSetting = printBottomSheet,
        isExportExcelLoading = isExportExcelButtonLoading.value,
        hasPermission = hasPrintPermission,
        hasExcelPermission = hasExcelPermission,
        onListViewTypeChange = { selected ->
            coroutineScope.launch {
                preferencesHelper.setString(listViewTypeKey, selected.name)
            }
        },
        onOrderColumnChange = { selected ->
            coroutineScope.launch {
                // orderKey follows isOverdueSelected, so a sort chosen on the overdue shortcut is
                // saved under the overdue key.
                preferencesHelper.setString(orderKey, selected.name)
            }
        },
        onBackPress = { browseNavController.navigateUp() },
        onChequeClick = { cheque ->
            browseNavController.navigate("cheque_details/${direction.name}/${cheque.id}")
        },
        onOpenDocument = { id ->
            browseNavController.navigate("document_details/$id")
        },
        onOpenAccount = { id ->
            browseNavController.navigate("account_details/$id")
        },
        chequeExportExcel = { viewModel.chequeExportExcel() },
        notAccessChequeExportExcel = {
            mySnackBar.showInfoSnackbar(
                comingSoonStr,
                duration = StackedSnackbarDuration.Long
            )
        },
        content = {
            if (filterBottomSheet.value) {
                FilterBottomSheet(
                    filters = filter,
                    filterType = direction,
                    onDismiss = { filterBottomSheet.value = false },
                )
            }
            if (printBottomSheet.value) {
                PrintSettingBottomSheet(
                    preferencesFKeys = preferencesFKeys,
                    isPrintButtonLoading = isPrintButtonLoading.value,
                    onDismiss = { printBottomSheet.value = false },
                    onPrint = { selectedPrintType, selectedPageType ->
                        printType.value = selectedPrintType
                        pageType.value = selectedPageType
                        isPrintButtonLoading.value = true
                        viewModel.chequePrint()
                    },
                )
            }
        },
        platform = platform,
    )

    OnResume {
        refreshActiveChequeTab()
    }
}
