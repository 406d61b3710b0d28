package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.InvoiceSummaryByContactOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.kmp.ui.component.Spinner
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.InvoiceSummaryByContactTypeFilter
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceSummaryByContactViewModel
import kotlin.ranges.coerceAtLeast

@Composable
fun InvoiceSummaryByContactScreen(
    viewModel: InvoiceSummaryByContactViewModel,
    browseNavController: NavHostController,
    businessValue: BusinessValue,
    preferencesFKeys: PreferencesFKeys,
) {
    val scope = rememberCoroutineScope()
    val isDesktop = isDesktopPlatform()
    val hideOthersManager = LocalHideOthersManager.current
    // Plain remember keeps these values only while the screen stays in composition; all start
    // closed, with no selection, not loading and an empty search.
    val showFilters = remember { mutableStateOf(false) }
    val showSort = remember { mutableStateOf(false) }
    val showDetail = remember { mutableStateOf(false) }
    // Null means no row is open in the detail view.
    val selectedViewData = remember { mutableStateOf<InvoiceReportDetailData?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    val searchText = remember { mutableStateOf("") }
}

@Composable
private fun InvoiceSummaryTopFilters(
    modifier: Modifier,
    topFilters: SourceDetailFilterState,
    invoiceType: InvoiceSummaryByContactTypeFilter,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    onFiltersChange: (SourceDetailFilterState) -> Unit,
    onInvoiceTypeChange: (InvoiceSummaryByContactTypeFilter) -> Unit,
) {
    FilterDateRow(
        model = FilterDateModel(
            minDate = topFilters.startDate,
            maxDate = topFilters.endDate,
        ),
        datePickerExpanded = datePickerExpanded,
        currentDate = businessValue.currentDate,
        onDateSelected = { start, end ->
            onFiltersChange(topFilters.copy(startDate = start, endDate = end))
        },
        onContactSelected = { id, name ->
            onFiltersChange(topFilters.copy(contactId = id, contactName = name))
        },
    ) {
        InvoiceSummaryTypeSelector(
            modifier = modifier,
            selected = invoiceType,
            onSelected = onInvoiceTypeChange,
        )
    }
}

@Composable
private fun InvoiceSummaryTypeSelector(
    modifier: Modifier,
    selected: InvoiceSummaryByContactTypeFilter,
    onSelected: (InvoiceSummaryByContactTypeFilter) -> Unit,
) {
    // Remembered so recompositions reuse one list and the selected index always refers to it.
    val dropdownItems = remember { InvoiceSummaryByContactTypeFilter.entries }
    Surface(modifier = modifier) {
        Spinner(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp),
            dropdownModifier = Modifier.width(270.dp),
            dropdownItems = dropdownItems,
            selectedIndex = dropdownItems.indexOf(selected).coerceAtLeast(0),
            onItemSelected = { item, _ -> onSelected(item) },
            selectedItem = { item, _ ->
                Text(item.label())
            },
            dropdownItem = { item, _ ->
                Text(item.label())
            },
        )
    }
}

/**
 * sortOptions must hold only InvoiceSummaryByContactOrderColumn values, because onSortChange casts
 * each pick and any other OrderColumn makes that cast throw.
 */
@Composable
private fun InvoiceSummaryActionButtons(
    dropdownMenu: Boolean,
    showFilters: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<OrderColumn>,
    currentSort: InvoiceSummaryByContactOrderColumn,
    onSortChange: (InvoiceSummaryByContactOrderColumn) -> Unit,
) {
    ListActionButtons(
        dropdownMenu = dropdownMenu,
        showSort = showSort,
        sortOptions = sortOptions,
        currentSort = currentSort,
        onFilterClick = { showFilters.value = true },
        // The sort options of this screen are all InvoiceSummaryByContactOrderColumn values.
        onSortChange = { onSortChange(it as InvoiceSummaryByContactOrderColumn) },
        onListViewTypeChange = {},
    )
}
