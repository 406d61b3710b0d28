package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.DebtorCreditorReportDisplayType
import com.garvatia.aino.data.model.DebtorCreditorReportOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.component.IosDropdownMenu
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.viewmodel.DebtorCreditorReportViewModel

// Dropdown menu body for the debtor/creditor report: the top filters and the
// action buttons arranged in a column.
@Composable
private fun DebtorCreditorReportDropdownColumn(
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: DebtorCreditorReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: DebtorCreditorReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    displayType: MutableState<DebtorCreditorReportDisplayType>,
) {
    // A fixed 300dp width keeps the menu the same size whatever the filter contents are.
    Column(
        modifier = Modifier
            .padding(12.dp)
            .width(300.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Reading topFilters.value and displayType.value here recomposes this column when either
        // changes. The callbacks are remembered per viewModel, so each recomposition passes the
        // same function instance and a new viewModel gets fresh ones.
        DebtorCreditorTopFilters(
            modifier = Modifier.fillMaxWidth(),
            filter = topFilters.value,
            displayType = displayType.value,
            datePickerExpanded = datePickerExpanded,
            businessValue = businessValue,
            onEntityRef1Change = remember(viewModel) { viewModel::setEntityRef1 },
            onRef2Change = remember(viewModel) { viewModel::setEntityRef2 },
        )
        // The sort callback is wrapped in a remembered lambda keyed on viewModel, keeping its
        // identity stable across recompositions. The action buttons are drawn in compact form
        // inside this menu.
        DebtorCreditorActionButtons(
            compact = true,
            showFilterSheet = showFilterSheet,
            showSort = showSort,
            currentSort = currentSort,
            onSortSelected = remember(viewModel) { { column: OrderColumn -> viewModel.debtorCreditorReportSortSelected(column) } },
        )
    }
}

// Compact-filter dropdown menu that wraps the filter column.
@Composable
private fun DebtorCreditorReportDropdownContent(
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: DebtorCreditorReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: DebtorCreditorReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    displayType: MutableState<DebtorCreditorReportDisplayType>,
) {
    // The surface colour is read once here, outside the menu's content lambda.
    val surface = MaterialTheme.colorScheme.surface
    // Dismissing the menu only clears showCompactFilters; the filter values stay as they were.
    IosDropdownMenu(
        expanded = showCompactFilters.value,
        onDismissRequest = remember { { showCompactFilters.value = false } },
        containerColor = surface,
        content = {
            DebtorCreditorReportDropdownColumn(
                datePickerExpanded = datePickerExpanded,
                businessValue = businessValue,
                viewModel = viewModel,
                showFilterSheet = showFilterSheet,
                showSort = showSort,
                currentSort = currentSort,
                topFilters = topFilters,
                displayType = displayType,
            )
        },
    )
}
