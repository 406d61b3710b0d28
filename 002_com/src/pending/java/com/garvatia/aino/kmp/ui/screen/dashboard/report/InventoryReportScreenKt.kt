package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.InventoryReportItemResponse
import com.garvatia.aino.data.model.InventoryReportOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.component.RowColumnLinkContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.RowContent
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.model.columns.InventoryReportColumn
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.InventoryReportViewModel
import com.garvatia.aino.utils.formatDecimal
import sh.calvin.reorderable.ReorderableCollectionItemScope

/**
 * Narrows the shared sort type to this report's own order column. Any OrderColumn of another kind
 * throws ClassCastException, so only this report's sorts may reach here.
 */
private fun onInventoryReportSortSelected(viewModel: InventoryReportViewModel, it: OrderColumn) {
    viewModel.updateOrderColumn(it as InventoryReportOrderColumn)
}

// Stable key of a report row
private fun inventoryReportItemKey(it: InventoryReportItemResponse): Any = it.productId

@Composable
private fun InventoryReportHeader(reportColumns: List<InventoryReportColumn>, tableScope: RowScope) {
    reportColumns.forEachIndexed { index, it ->
        tableScope.HeaderColumnContent(
            column = it,
            isLast = index == reportColumns.lastIndex
        )
    }
}

/**
 * Emits one row's cells in a fixed order, whatever reportColumns holds. The header and footer must
 * list the same columns in the same order for cells to line up.
 */
@Composable
private fun InventoryReportRowColumns(index: Int, item: InventoryReportItemResponse, browseNavController: NavHostController, canViewSupplier: Boolean, rowScope: RowScope) {
    // Shows the 1-based position in the list, not a product value: index 0 shows "1".
    rowScope.RowColumnTextContent(value = (index + 1).toString(), column = InventoryReportColumn.RowNumber)
    rowScope.RowColumnTextContent(
        value = item.code.toString().padStart(6, '0'),
        column = InventoryReportColumn.Code
    )
    rowScope.RowColumnTextContent(value = item.barcode, column = InventoryReportColumn.Barcode)
    rowScope.RowColumnTextContent(value = item.productCode, column = InventoryReportColumn.ProductCode)
    rowScope.RowColumnTextContent(value = item.category, column = InventoryReportColumn.Category)
    // The product name links to that product's view by productId.
    rowScope.RowColumnLinkContent(
        value = item.name,
        column = InventoryReportColumn.Name,
        onTap = { browseNavController.navigate(Routes.ProductView(item.productId)) },
    )
    rowScope.RowColumnTextContent(
        value = item.salesPrice.formatCurrency(),
        column = InventoryReportColumn.SalesPrice
    )
    rowScope.RowColumnTextContent(
        value = item.averageSalesPrice.formatCurrency(),
        column = InventoryReportColumn.AverageSalesPrice
    )
    rowScope.RowColumnTextContent(
        value = item.purchaseCost.formatCurrency(),
        column = InventoryReportColumn.PurchaseCost
    )
    rowScope.RowColumnTextContent(
        value = item.averagePurchasePrice.formatCurrency(),
        column = InventoryReportColumn.AveragePurchasePrice
    )
    rowScope.RowColumnTextContent(value = item.openingAmount.formatCurrency(), column = InventoryReportColumn.OpeningAmount)
    rowScope.RowColumnTextContent(value = item.unit, column = InventoryReportColumn.Unit)
    rowScope.RowColumnTextContent(value = item.openingQuantity.formatDecimal(), column = InventoryReportColumn.OpeningQuantity)
    rowScope.RowColumnTextContent(value = item.increase.formatDecimal(), column = InventoryReportColumn.Increase)
    rowScope.RowColumnTextContent(value = item.decrease.formatDecimal(), column = InventoryReportColumn.Decrease)
    rowScope.RowColumnTextContent(value = item.quantity.formatDecimal(), column = InventoryReportColumn.Quantity)
    rowScope.RowColumnTextContent(
        value = if (item.hasSubUnit) "${item.subUnitQuantity.formatDecimal()} ${item.subUnit}" else "",
        column = InventoryReportColumn.SubUnitQuantity
    )
    rowScope.RowColumnTextContent(value = item.inTransit.formatDecimal(), column = InventoryReportColumn.InTransit)
    rowScope.RowColumnTextContent(value = item.reorderPoint.formatDecimal(), column = InventoryReportColumn.ReorderPoint)
    rowScope.RowColumnTextContent(value = item.minimumOrder.formatDecimal(), column = InventoryReportColumn.MinimumOrder)
    // When supplier viewing is off, no cell is emitted at all. The column list must then leave out
    // LastSupplier too.
    if (canViewSupplier) rowScope.RowColumnTextContent(
        value = item.lastSupplier,
        column = InventoryReportColumn.LastSupplier
    )
    rowScope.RowColumnTextContent(
        value = item.averagePrice.formatCurrency(),
        column = InventoryReportColumn.AveragePrice
    )
    rowScope.RowColumnTextContent(
        value = item.amount.formatCurrency(),
        column = InventoryReportColumn.Amount,
        isBold = true
    )
}

@Composable
private fun InventoryReportTopBar(browseNavController: NavHostController, isCompactWidth: Boolean, showCompactFilters: MutableState<Boolean>, datePickerExpanded: MutableState<Boolean>, businessValue: BusinessValue, viewModel: InventoryReportViewModel, showFilterSheet: MutableState<Boolean>, showSort: MutableState<Boolean>, reportSorts: List<*>, currentSort: InventoryReportOrderColumn, topFilters: MutableState<Any?>, displayType: MutableState<Any?>, isExcelLoading: MutableState<Boolean>, isPrintLoading: MutableState<Boolean>, popupMenuItems: List<*>, showMenu: MutableState<Boolean>) {
    AppBar(
        title = stringResource(TextKey.inventory_report),
        showBackButton = true,
        onNavigationIconClick = {
            browseNavController.navigateUp()
        },
    ) {
        InventoryReportTopBarActions(isCompactWidth, showCompactFilters, datePickerExpanded, businessValue, viewModel, showFilterSheet, showSort, reportSorts, currentSort, topFilters, displayType, isExcelLoading, isPrintLoading, popupMenuItems, showMenu)
    }
}

@Composable
private fun InventoryReportRow(browseNavController: NavHostController, canViewSupplier: Boolean, table: ReorderableCollectionItemScope, index: Int, item: InventoryReportItemResponse) {
    RowContent(isSelected = false) {
        InventoryReportRowColumns(index, item, browseNavController, canViewSupplier, this)
    }
}

@Composable
private fun InventoryReportFooter(reportColumns: List<InventoryReportColumn>, totalLabel: String, viewModel: InventoryReportViewModel, tableScope: RowScope) {
    // Emits a cell for every column so widths match the rows. Only the Amount column holds a
    // value.
    reportColumns.forEach { it ->
        val value: String = when (it) {
            // Places the total label in AveragePrice, which sits just before Amount in the row
            // order, so the label reads next to the total.
            InventoryReportColumn.AveragePrice -> totalLabel
            // Shows the view model's total as it is, not a sum of the rows on screen.
            InventoryReportColumn.Amount -> viewModel.totalAmount.value.formatCurrency()
            else -> ""
        }

        tableScope.RowColumnTextContent(
            value = value,
            column = it,
            isBold = it == InventoryReportColumn.Amount
        )
    }
}
