package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Package
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceTradeTopFilterState
import kotlinx.datetime.LocalDate

// Top filter callbacks: date range and customer picks, plus the product dropdown.
private fun invoiceTradeTopFiltersDateRange(
    onFiltersChange: (InvoiceTradeTopFilterState) -> Unit,
    filters: InvoiceTradeTopFilterState,
    start: LocalDate,
    end: LocalDate,
) {
    // Copy keeps every other filter. Start and end are stored as given, without checking their
    // order.
    onFiltersChange(filters.copy(startDate = start, endDate = end))
}

private fun invoiceTradeTopFiltersCustomerSelected(
    onFiltersChange: (InvoiceTradeTopFilterState) -> Unit,
    filters: InvoiceTradeTopFilterState,
    id: Long,
    name: String,
) {
    // Id and name change together so the shown name matches the chosen customer.
    onFiltersChange(filters.copy(customerId = id, customerName = name))
}

@Composable
private fun invoiceTradeTopFiltersProductDropdown(
    filters: InvoiceTradeTopFilterState,
    modifier: Modifier,
    onFiltersChange: (InvoiceTradeTopFilterState) -> Unit,
) {
    // Both lambdas are remembered with filters and onFiltersChange as keys, so each copy starts
    // from the current filters. A stale snapshot would undo newer date or customer picks. Clearing
    // sets productId to null and productName to an empty string. Selection ignores its last three
    // arguments.
    CustomDropdownMenuBox(
        modifier = modifier,
        searchPlaceholder = stringResource(TextKey.product),
        menuType = DropdownType.PRODUCTS,
        leadingIcon = PhosphorIcons.Duotone.Package,
        selectedItemId = filters.productId,
        selectedItemName = filters.productName,
        onItemSelected = remember(onFiltersChange, filters) {
            { id, name, _, _, _ -> onFiltersChange(filters.copy(productId = id, productName = name)) }
        },
        onClearSelection = remember(onFiltersChange, filters) {
            { onFiltersChange(filters.copy(productId = null, productName = "")) }
        },
        containerColor = MaterialTheme.colorScheme.surfaceContainer,
        menuFieldTag = "InvoiceTradeReportProduct",
    )
}

// View type changes are ignored for this report.
private fun invoiceTradeActionButtonsOnViewTypeChange(it: ListViewType) {
}
