package com.garvatia.aino.kmp.ui.screen.dashboard.salary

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
    val salaryList = viewModel.salaryDataPaging.collectAsLazyPagingItems()
    val printDataState by viewModel.printData
    val exportExcelDataState by viewModel.exportExcelData
    val filter = viewModel.filterConfigs


    val coroutineScope = rememberCoroutineScope()
    // The selection is kept through idSaver so the selected ids survive recreation. The print
    // options below use plain remember and reset to null and A4_LANDSCAPE.
    val salaryIdList = rememberSaveable(saver = idSaver()) { mutableStateListOf<Long>() }
    val selectedSalaryId = rememberSaveable { mutableStateOf<Long?>(null) }

    val printType = remember { mutableStateOf<PrintType?>(null) }
    val pageType = remember { mutableStateOf<PageType>(PageType.A4_LANDSCAPE) }
    val isPrintButtonLoading = rememberSaveable { mutableStateOf<Boolean?>(null) }
    val isExportExcelButtonLoading = rememberSaveable { mutableStateOf(false) }
    val showFilterCompose = remember { mutableStateOf(false) }
    val showPrintCompose = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }

    /** back */
    val backClick = remember(salaryIdList, browseNavController){ {
        // Back first leaves selection mode by clearing the ids and only navigates up when nothing
        // is selected.
        if (salaryIdList.isNotEmpty()) {
            salaryIdList.clear()
        } else {
            browseNavController.navigateUp()
        }
    } }
    // The system back gesture goes through the same rule as the on-screen back button.
    PlatformBackHandler { backClick.invoke() }
    /** end */

    salaryList.HandlePagingError()

    printDataState.HandlePrintState(
        isButtonLoading = isPrintButtonLoading,
        printType = printType.value,
        pageType = pageType.value,
        onDismiss = remember { { showPrintCompose.value = false } }
    )

    exportExcelDataState.HandleExcelState(
        isButtonLoading = isExportExcelButtonLoading
    )

    val platform =  getPlatform()
    val defaultListViewType = defaultListViewTypeForPlatform(platform)
    // Until the stored value is emitted, the platform default name is used as the initial state.
    val savedListViewType = preferencesHelper.getString(preferencesFKeys.salaryListViewType,
        defaultListViewType.name).collectAsState(defaultListViewType.name).value
    // a missing, blank or unknown stored name falls back to the platform default
    val listViewType = savedListViewType
        ?.takeIf { it.isNotBlank() }
        ?.let { runCatching { ListViewType.valueOf(it) }.getOrNull() } ?: defaultListViewType
    val listViewTypeChangeClick = remember(coroutineScope, preferencesHelper, preferencesFKeys) { { type: ListViewType ->
        coroutineScope.launch {
            BaseDataStore.setString(type.name, preferencesHelper, preferencesFKeys.salaryListViewType)
        }
        // launch returns a Job, so an explicit Unit keeps the lambda typed as (ListViewType) ->
        // Unit.
        Unit
    } }

    val defaultSortConfig = SalaryOrderColumn.DATE_DESC
    // Sorting shows DATE_DESC until a stored value arrives or when none is stored.
    val savedSort = preferencesHelper.getString(preferencesFKeys.salaryListSort)
        .collectAsState(defaultSortConfig.name).value
    val savedSortType = savedSort
        ?.takeIf { it.isNotBlank() }
        ?.let { runCatching { SalaryOrderColumn.valueOf(it) }.getOrNull() } ?: defaultSortConfig
    // keep the order filter in line with the stored sort
    val filterItem = filter[SalaryFilter.OrderColumn]
    // Write back only when the stored sort differs from the filter, so recomposition does not keep
    // reassigning the same value.
    if (filterItem?.value?.value != savedSortType.name && filterItem != null) {
        filterItem.value?.value = savedSortType.name
    }

    // After the sync above, this equals the stored sort, and it falls back to DATE_DESC when the
    // filter entry is missing, blank or not a known SalaryOrderColumn name.
    val orderColumn = filter[SalaryFilter.OrderColumn]?.value?.value
        ?.takeIf { it.isNotBlank() }
        ?.let { runCatching { SalaryOrderColumn.valueOf(it) }.getOrNull() } ?: defaultSortConfig

    /** Button & handle click */
    val copyClick = remember(mainNavController) { { id: Long ->
        mainNavController.navigate(route = MainNavigation.NewSalary(id = id, isItCopy = true))
    } }

    // With no selection, a click opens the salary display. Once any id is selected, the same click
    // toggles that id in or out of the selection instead.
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
        // remove and add return Boolean while navigate does not, so an explicit Unit keeps the
        // lambda typed as (Long) -> Unit.
        Unit
    } }

    // The id is stored next to opening the dialog so that the confirm handler knows which record
    // the row action referred to.
    val deleteClick = remember(selectedSalaryId) { { id: Long ->
        showDeleteDialog.value = true
        selectedSalaryId.value = id
        Unit
    } }

    val itemOnClick = remember(browseNavController) { { preview: SalaryItemResponse  ->
        browseNavController.navigate(route = BrowseNavigation.SalaryDetail(id = preview.id))
    } }

    // The export uses the currently selected ids.
    val exportExcelClick = remember(viewModel, salaryIdList) { {
        viewModel.salaryExportExcel(salaryIdList)
    } }

    val editClick = remember(browseNavController) { { id: Long ->
        browseNavController.navigate(route = MainNavigation.NewSalary(id = id, isItCopy = false))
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
            // Unit here keeps the launched Job from becoming the lambda's result.
            Unit
        } },
        onBack = remember(backClick) { { backClick.invoke() } },
        itemOnClick = itemOnClick,
        editClick = editClick,
        copyClick = copyClick,
        displayActionClick = showPrintActionClick,
        deleteClick = deleteClick,
        exportExcelClick = exportExcelClick,
        bottomSheets = {
            if (showFilterCompose.value) {
                SalaryFilterBottomSheet(
                    filter = filter,
                    preferencesFKeys = preferencesFKeys,
                    onDismiss = { showFilterCompose.value = false }
                )
            }
            if (showPrintCompose.value) {
                // Printing sends both the single selected id and the selection list, and the
                // chosen print and page types are stored for HandlePrintState.
                SalaryPrintBottomSheet(
                    isButtonLoading = isPrintButtonLoading,
                    onPrint = { type: PrintType, page: PageType ->
                        printType.value = type
                        pageType.value = page
                        viewModel.salaryPrint(selectedSalaryId.value, salaryIdList)
                    },
                    onDismiss = { showPrintCompose.value = false }
                )
            }
            if (showDeleteDialog.value) {
                SalaryDeleteDialog(
                    onConfirm = {
                        if (selectedSalaryId.value != null) {
                            // A single id set by a row delete action takes precedence over the
                            // multi-selection. The whole selection is deleted only when no single
                            // id is set.
                            viewModel.salaryDelete(selectedSalaryId.value!!)
                        } else viewModel.salaryDelete(salaryIdList.toList())
                        showDeleteDialog.value = false
                        salaryList.refresh()
                    },
                    onDismiss = { showDeleteDialog.value = false }
                )
            }
        },
        platform = platform
    )

    // Keyed on salaryList so the refresh targets the current paging items. The list reloads
    // whenever the screen resumes or is returned to.
    val onResume: suspend () -> Unit = remember(salaryList) { {
        salaryList.refresh()
    } }
    OnResume(onResume = onResume) // when back or resume salaryList call api
}
