package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.InvoiceSummaryByContactOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.component.DateRangeProjectFilters
import com.garvatia.aino.kmp.ui.component.ViewTabActionButtons
import com.garvatia.aino.kmp.ui.component.ViewTabActionConfig
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.TableSort
import com.garvatia.aino.kmp.ui.model.columns.InvoiceSummaryByContactSortOption
import com.garvatia.aino.kmp.ui.model.columns.InvoiceSummaryByContactTypeFilter
import kotlinx.datetime.LocalDate

// Date range and project filters, with the invoice type selector as an extra field.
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
    // Keyed on topFilters so the lambda copies the latest filters. A lambda kept from an earlier
    // composition would copy stale filters and undo newer changes.
    val onDateRangeChange = remember(onFiltersChange, topFilters) {
        { startDate: LocalDate, endDate: LocalDate ->
            onFiltersChange(topFilters.copy(startDate = startDate, endDate = endDate))
        }
    }
    // Keyed like the date callback. Picking a project replaces both id and name together so they
    // stay paired.
    val onProjectChange = remember(onFiltersChange, topFilters) {
        { projectId: Long, projectName: String ->
            onFiltersChange(
                topFilters.copy(
                    projectId = projectId,
                    projectName = projectName,
                ),
            )
        }
    }
    // Clearing the project sets the id to null and the name to empty together.
    DateRangeProjectFilters(
        modifier = modifier,
        datePickerExpanded = datePickerExpanded,
        calendarType = businessValue.calendarType,
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        projectId = topFilters.projectId,
        projectName = topFilters.projectName,
        onDateRangeChange = onDateRangeChange,
        onProjectChange = onProjectChange,
        onProjectClear = {
            onFiltersChange(
                topFilters.copy(
                    projectId = null,
                    projectName = "",
                ),
            )
        },
        showProjectFilter = true,
        extraFields = {
            InvoiceSummaryTypeSelector(
                modifier = modifier,
                selected = invoiceType,
                onSelected = onInvoiceTypeChange,
            )
        },
    )
}

/**
 * Shows one chip for every type filter. Tapping a chip calls onSelected even when that chip is
 * already selected.
 */
@Composable
private fun InvoiceSummaryTypeSelector(
    modifier: Modifier,
    selected: InvoiceSummaryByContactTypeFilter,
    onSelected: (InvoiceSummaryByContactTypeFilter) -> Unit,
) {
    // Chips appear in the enum's declaration order.
    val items = InvoiceSummaryByContactTypeFilter.entries
    Surface(
        modifier = modifier.heightIn(min = 58.dp),
        shape = RoundedCornerShape(15.dp),
        color = MaterialTheme.colorScheme.surfaceContainer,
    ) {
        // Fixed at 58.dp to match the Surface's minimum height, so the selector lines up with the
        // other filter fields.
        Row(
            modifier = Modifier.height(58.dp).padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            items.forEach { item ->
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (item == selected) MaterialTheme.colorScheme.primary else Color.Transparent)
                        .clickable { onSelected(item) }
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // White text is drawn only on the primary-coloured background of the selected
                    // chip.
                    Text(
                        text = item.localizedName,
                        style = MaterialTheme.typography.bodySmall,
                        color = if (item == selected) Color.White else MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

// Filter and sort buttons; only the table view is offered.
@Composable
private fun InvoiceSummaryActionButtons(
    dropdownMenu: Boolean,
    showFilters: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sortOptions: List<InvoiceSummaryByContactSortOption>,
    currentSort: InvoiceSummaryByContactOrderColumn,
    onSortChange: (InvoiceSummaryByContactOrderColumn) -> Unit,
) {
    // Each sort option must also be a TableSort, and every column passed back must be an
    // InvoiceSummaryByContactOrderColumn, or the casts throw ClassCastException. The view-type
    // callback does nothing because TABLE is the only view offered.
    ViewTabActionButtons(
        dropdownMenu,
        ViewTabActionConfig(
            showFilters,
            showSort,
            sortOptions.map { it as TableSort }.toMutableList(),
            currentSort,
            ListViewType.TABLE,
            remember(onSortChange) { { column: OrderColumn -> onSortChange(column as InvoiceSummaryByContactOrderColumn) } },
            remember { {} },
            mutableListOf(ListViewType.TABLE),
        ),
    )
}

/**
 * Reading value here during composition subscribes the caller, so it recomposes whenever the
 * filters change.
 */
private fun invoiceSummaryByContactScreenTopFilters(topFilters: MutableState<SourceDetailFilterState>): SourceDetailFilterState {
    return topFilters.value
}

private fun invoiceSummaryByContactScreenInvoiceType(invoiceType: MutableState<InvoiceSummaryByContactTypeFilter>): InvoiceSummaryByContactTypeFilter {
    return invoiceType.value
}
