package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.DebtorCreditorReportItemResponse
import com.garvatia.aino.data.model.DebtorCreditorReportOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.RowColumnLinkContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.RowContent
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.model.columns.DebtorCreditorReportColumn
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.DebtorCreditorReportViewModel
import sh.calvin.reorderable.ReorderableCollectionItemScope

// App bar of the debtor/creditor report: title, back navigation and the action content.
@Composable
private fun DebtorCreditorReportScreenLambda25_0(
    browseNavController: NavHostController,
    isCompactWidth: Boolean,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: DebtorCreditorReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: DebtorCreditorReportOrderColumn,
    topFilters: MutableState<*>,
    displayType: MutableState<*>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<Boolean>,
    popupMenuItems: List<*>,
    showMenu: MutableState<Boolean>,
) {
    // The back button pops this screen off the browse navigation stack.
    AppBar(
        title = stringResource(TextKey.debtors_and_creditors),
        showBackButton = true,
        onbackClick = { browseNavController.navigateUp() },
    ) {
        DebtorCreditorReportScreenLambda25_0_1(
            isCompactWidth,
            showCompactFilters,
            datePickerExpanded,
            businessValue,
            viewModel,
            showFilterSheet,
            showSort,
            currentSort,
            topFilters,
            displayType,
            isExcelLoading,
            isPrintLoading,
            popupMenuItems,
            showMenu
        )
    }
}

// Applies the sort column picked in the sort sheet.
private fun DebtorCreditorReportScreenLambda25_1_0_0_2_0(
    viewModel: DebtorCreditorReportViewModel,
    it: OrderColumn
) {
    // The sort sheet hands back the generic OrderColumn. Only DebtorCreditorReportOrderColumn
    // values are expected here, and any other subtype makes this cast throw ClassCastException.
    viewModel.updateOrderColumn(it as DebtorCreditorReportOrderColumn)
}

// Stable key of a table row.
private fun DebtorCreditorReportScreenLambda25_1_0_1_0(it: DebtorCreditorReportItemResponse): Any =
    it.contactId

/**
 * One data row. The order of these calls sets the left-to-right order of the cells.
 */
@Composable
private fun RowScope.DebtorCreditorReportScreenLambda25_1_0_4_0(
    index: Int,
    item: DebtorCreditorReportItemResponse,
    browseNavController: NavHostController,
) {
    // The row number is one-based: index 0 shows as "1".
    RowColumnTextContent(
        text = (index + 1).toString(),
        column = DebtorCreditorReportColumn.Order
    )
    // Codes are left-padded with zeros to six characters, so 42 shows as "000042". Longer codes
    // are shown whole, not cut. Tapping the code opens that contact.
    RowColumnLinkContent(
        item.code.toString().padStart(6, '0'),
        { browseNavController.navigate(Routes.ContactView(item.contactId)) },
        column = DebtorCreditorReportColumn.Code
    )
    RowColumnTextContent(text = item.category, column = DebtorCreditorReportColumn.Category)
    RowColumnTextContent(text = item.name, column = DebtorCreditorReportColumn.Name)
    RowColumnTextContent(text = item.phone, column = DebtorCreditorReportColumn.Phone)
    RowColumnTextContent(text = item.mobile, column = DebtorCreditorReportColumn.Mobile)
    DebtorCreditorBooleanCell(item.isSupplier, DebtorCreditorReportColumn.Supplier)
    DebtorCreditorBooleanCell(item.isCustomer, DebtorCreditorReportColumn.Customer)
    DebtorCreditorBooleanCell(item.isShareholder, DebtorCreditorReportColumn.Shareholder)
    DebtorCreditorBooleanCell(item.isEmployee, DebtorCreditorReportColumn.Employee)
    RowColumnTextContent(text = item.debtor.formatCurrency(), column = DebtorCreditorReportColumn.Debtor)
    RowColumnTextContent(text = item.creditor.formatCurrency(), column = DebtorCreditorReportColumn.Creditor)
    RowColumnTextContent(text = item.balance.formatCurrency(), column = DebtorCreditorReportColumn.Balance)
    // Only Diagnosis uses a custom weight, both here and in the totals row, so their widths match.
    RowColumnTextContent(
        text = item.diagnosis,
        column = DebtorCreditorReportColumn.Diagnosis,
        hasCustomWeight = true
    )
}

@Composable
private fun ReorderableCollectionItemScope.DebtorCreditorReportScreenLambda25_1_0_4(
    browseNavController: NavHostController,
    index: Int,
    item: DebtorCreditorReportItemResponse,
) {
    // Report rows are never shown as selected.
    RowContent(
        isSelected = false
    ) {
        DebtorCreditorReportScreenLambda25_1_0_4_0(index, item, browseNavController)
    }
}

// Totals row of the report table.
@Composable
private fun RowScope.DebtorCreditorReportScreenLambda25_1_0_5(
    totalLabel: String,
    viewModel: DebtorCreditorReportViewModel
) {
    // The totals row emits one cell per enum entry so its cells line up with the data row. Columns
    // without a total get empty text.
    for (column in DebtorCreditorReportColumn.entries) {
        RowColumnTextContent(
            text = when (column) {
                // The total label goes in the Employee cell, which in the data row sits just
                // before the Debtor amount.
                DebtorCreditorReportColumn.Employee -> totalLabel
                DebtorCreditorReportColumn.Debtor -> viewModel.totalDebtor.value.formatCurrency()
                DebtorCreditorReportColumn.Creditor -> viewModel.totalCreditor.value.formatCurrency()
                DebtorCreditorReportColumn.Balance -> viewModel.totalBalance.value.formatCurrency()
                // The diagnosis total is shown as text, without currency formatting.
                DebtorCreditorReportColumn.Diagnosis -> viewModel.totalDiagnosis.value
                else -> ""
            },
            column = column,
            hasCustomWeight = column == DebtorCreditorReportColumn.Diagnosis
        )
    }
}
