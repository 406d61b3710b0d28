package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.CapitalStatementReportOrderColumn
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.kmp.ui.component.IosDropdownMenu
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.CapitalStatementReportFilter
import com.garvatia.aino.kmp.ui.viewmodel.CapitalStatementReportViewModel
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Capital statement report screen; the view model is resolved through Koin with businessValue as
 * its parameter.
 */
@Composable
fun CapitalStatementScreen(
    businessValue: BusinessValue,
    onOpenSidebar: () -> Unit,
    onOpenSettings: () -> Unit,
    viewModel: CapitalStatementReportViewModel = koinViewModel { parametersOf(businessValue) }
) {
    // Recomposes this screen whenever the view model emits a new state.
    val uiState by viewModel.uiState.collectAsState()

    // Built once from the first uiState because remember has no keys, so later uiState changes do
    // not rebuild it.
    val topFilters by remember {
        mutableStateOf(
            SourceDetailFilterState(
                fromDate = uiState.fromDate,
                toDate = uiState.toDate,
                creditor = uiState.creditor,
                debtor = uiState.debtor,
                capitalFrom = uiState.capitalFrom,
                capitalTo = uiState.capitalTo,
                selectedType = uiState.selectedType
            )
        )
    }

    // These are passed as MutableState so child composables can open and close the sheets and
    // menus themselves.
    val showFilterSheet: MutableState<Boolean> = remember { mutableStateOf(false) }
    val showSort: MutableState<Boolean> = remember { mutableStateOf(false) }
    val showCompactFilters: MutableState<Boolean> = remember { mutableStateOf(false) }
    val datePickerExpanded: MutableState<Boolean> = remember { mutableStateOf(false) }

    // Read fresh on each recomposition and passed to both the sort sheet and the action buttons,
    // so they show the same sort.
    val currentSort = uiState.sortColumn
    val pageTitle = stringResource(Resource.string.capital_statement_list_2)

    // Column filter keys arrive untyped and are cast back to the report's filter type.
    val onColumnFiltersChanged: (Map<*, Any?>) -> Unit = { updated ->
        viewModel.updateColumnFilters(
            updated.mapKeys { it.key as CapitalStatementReportFilter }.toMutableMap()
        )
    }

    // The print sheet is shown whenever printType is non-null; onPrint is the only place here that
    // sets it.
    val printType = remember { mutableStateOf<PrintType?>(null) }
    val pageType = remember { mutableStateOf<PageType?>(null) }

    // Stores the chosen print and page type before asking the view model to print with the
    // selected columns.
    val onPrint: (PrintType, PageType, List<CapitalStatementReportOrderColumn>) -> Unit =
        { type, selectedPageType, columns ->
            printType.value = type
            pageType.value = selectedPageType
            viewModel.print(selectedPageType, columns)
        }

    MainLayout(
        businessValue = businessValue,
        onHomeClick = {},
        onSearchChange = {},
        onSearchClick = {},
        onCartClick = {},
        onVoiceClick = {},
        onOpenSidebar = onOpenSidebar,
        onOpenSettings = onOpenSettings,
        onShare = {},
        onBack = {},
        title = pageTitle,
        isSearchEnabled = true,
        showCompactFilters = showCompactFilters.value,
        compactFiltersContent = {
            IosDropdownMenu(
                expanded = showCompactFilters.value,
                onDismissRequest = { showCompactFilters.value = false },
                containerColor = MaterialTheme.colorScheme.surface
            ) {
                // The compact menu passes isDesktop = true to the action buttons, while the inline
                // layout passes false.
                Column(
                    modifier = Modifier
                        .padding(12.dp)
                        .width(300.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    CapitalStatementTopFilters(
                        modifier = Modifier.fillMaxWidth(),
                        filters = topFilters,
                        datePickerExpanded = datePickerExpanded,
                        businessValue = businessValue,
                        onValueChange = remember(viewModel) { viewModel::updateTopFilters }
                    )
                    CapitalStatementActionButtons(
                        isDesktop = true,
                        showFilterSheet = showFilterSheet,
                        showSort = showSort,
                        currentSort = currentSort,
                        onSortChange = remember(viewModel) { viewModel::updateSortColumn }
                    )
                }
            }
        },
        filterSheetState = null,
        showFilterSheet = false,
        onFilterSheetDismiss = {},
        filterSheetContent = {},
        showSortBottomSheet = showSort.value,
        selectedSortColumn = currentSort,
        onSortSelected = {
            viewModel.updateSortColumn(it)
            showSort.value = false
        },
        onDownloadAll = {},
        showPrintBottomSheet = printType.value != null,
        onDownloadSelected = {},
        onPrintOption = {},
        onPrint = onPrint,
        columnFilterType = uiState.columnFilterType,
        columnFilters = uiState.columnFilters,
        onColumnFilterTypeChange = remember(viewModel) { viewModel::updateColumnFilterType },
        onColumnFiltersChange = onColumnFiltersChanged,
        onColumnFiltersReset = remember(viewModel) { viewModel::resetColumnFilters },
        columnOrder = uiState.columnOrder,
        onColumnOrderIndexChange = remember(viewModel) { viewModel::updateColumnOrderIndex }
    ) {
        // Mobile top filters
        if (!LocalIsDesktop.current) {
            // Shares topFilters and datePickerExpanded with the compact menu, so both layouts show
            // the same values and date picker state.
            CapitalStatementTopFilters(
                modifier = Modifier.fillMaxWidth(),
                filters = topFilters,
                datePickerExpanded = datePickerExpanded,
                businessValue = businessValue,
                onValueChange = remember(viewModel) { viewModel::updateTopFilters }
            )
        }

        // Mobile & Tablet action buttons
        if (!LocalIsDesktop.current) {
            CapitalStatementActionButtons(
                isDesktop = false,
                showFilterSheet = showFilterSheet,
                showSort = showSort,
                currentSort = currentSort,
                onSortChange = remember(viewModel) { viewModel::updateSortColumn }
            )
        }
    }

}
