/*
 * Shows a general ledger built from two paged lists held by GeneralLedgerReportViewModel: the
 * accounts for the left panel and the ledger rows for the right side. The screen keeps no state of
 * its own, since the search text, ticked account ids, filters and totals all come from the view
 * model. Every panel action calls back into the view model. When the filters have no period, an
 * effect seeds them with the business's financial year. The right side draws a bold header and the
 * rows through one shared cell layout, and it pins the debit, credit and ending-balance totals
 * under the scrolling list.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemKey
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.GeneralLedgerAccountItemResponse
import com.garvatia.aino.data.model.LedgerReportItemResponse
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalBrowseNavController
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportColumn
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintExcelMoreButton
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.GeneralLedgerReportViewModel
import com.garvatia.aino.utils.DateTimeFormat
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * The general ledger: an account panel (searchable, each account ticked in or out of the report)
 * beside the ledger rows of the ticked accounts, with the period's debit and credit totals and the
 * ending balance. The period starts as the current financial year. Its ⋮ menu prints the rows or
 * exports them to Excel.
 */
@Composable
fun GeneralLedgerReportScreen(
    viewModel: GeneralLedgerReportViewModel = koinViewModel(),
    businessValue: BusinessValue = koinInject(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    preferencesFKeys: PreferencesFKeys = koinInject(),
) {
    // Both paged flows are collected once at the top. The accounts feed the panel, and the report
    // feeds the row list and decides whether print and export are enabled.
    val accounts = viewModel.accountDataPaging.collectAsLazyPagingItems()
    val report = viewModel.reportPaging.collectAsLazyPagingItems()
    LaunchedEffect(businessValue.financialYearStartDate, businessValue.financialYearEndDate) {
        // The filters are read inside the effect, so the check uses the value current when the
        // effect runs. Seeding happens only when both dates are empty, so a period the user chose,
        // or a half-filled one, is kept.
        val filters = viewModel.filters.value
        if (filters.startDate == null && filters.endDate == null) {
            viewModel.updateFilters(
                filters.copy(
                    startDate = businessValue.financialYearStartDate,
                    endDate = businessValue.financialYearEndDate
                )
            )
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        AppBar(title = stringResource(TextKey.general_ledger), isPadding = false, onBackClick = { browseNavController.navigateUp() }, showMoreButton = true) {
            // Every LedgerReportColumn is offered for choosing print columns. Print and export are
            // enabled only once at least one report row is loaded, and the view model's own
            // functions serve directly as the callbacks.
            PrintExcelMoreButton(
                printData = viewModel.printData.value,
                exportExcelData = viewModel.exportExcelData.value,
                columns = LedgerReportColumn.entries,
                columnsPreferenceKey = preferencesFKeys.generalLedgerReportPrintColumns,
                pageTypePreferenceKey = preferencesFKeys.generalLedgerReportPrintPageType,
                printEnabled = report.itemCount > 0,
                excelEnabled = report.itemCount > 0,
                onPrint = viewModel::print,
                onExportExcel = viewModel::exportExcel,
            )
        }
        // weight(1f) gives this row the height below the app bar. The account panel is fixed at
        // 300 dp, and the report column takes the remaining width.
        Row(modifier = Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Select all passes the view model its own availableAccountIds value rather than the
            // ids of the accounts loaded in the panel.
            GeneralLedgerAccountPanel(
                modifier = Modifier.width(300.dp).fillMaxHeight(),
                accounts = accounts,
                searchText = viewModel.accountSearchText.value,
                selectedAccountIds = viewModel.selectedAccountIds.value,
                onSearch = viewModel::updateAccountSearch,
                onToggleAccount = viewModel::toggleAccount,
                onSelectAll = { viewModel.selectAllAccounts(viewModel.availableAccountIds.value) },
                onClearSelection = viewModel::clearAccountSelection,
            )
            Column(modifier = Modifier.weight(1f).fillMaxHeight()) {
                // The header goes through the same cell layout as the rows, using the columns'
                // titles, so its widths match the rows'.
                GeneralLedgerCells(
                    generalLedgerColumns.map { it.titleKey() },
                    FontWeight.Bold
                )
                HorizontalDivider()
                // weight(1f) lets the list scroll within the space left over, which keeps the
                // totals below it always in view.
                LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
                    // Rows are keyed by transactionId, and LazyColumn requires keys to be unique
                    // among the loaded items. Reading report[index] lets paging fetch more pages
                    // as the list nears its end. A row not yet loaded shows only its divider.
                    items(count = report.itemCount, key = report.itemKey { it.transactionId }) { index ->
                        report[index]?.let { GeneralLedgerRow(it) }
                        HorizontalDivider()
                    }
                }
                // The totals come from view model values, not from a sum of the loaded rows.
                GeneralLedgerTotals(viewModel)
            }
        }
    }
}

@Composable
private fun GeneralLedgerAccountPanel(
    modifier: Modifier,
    accounts: LazyPagingItems<GeneralLedgerAccountItemResponse>,
    searchText: String,
    selectedAccountIds: Set<Long>,
    onSearch: (String) -> Unit,
    onToggleAccount: (Long) -> Unit,
    onSelectAll: () -> Unit,
    onClearSelection: () -> Unit,
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each keystroke goes straight to onSearch, and the field shows whatever text the view
        // model holds. For typed text to appear, the view model has to store it.
        OutlinedTextField(
            value = searchText,
            onValueChange = onSearch,
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            placeholder = { Text(stringResource(TextKey.search)) }
        )
        // As the other selection lists: every account the search lists, or none.
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Select all needs at least one loaded account. Clear needs at least one ticked id,
            // whether or not that account is in the current list.
            TextButton(onClick = onSelectAll, enabled = accounts.itemCount > 0) { Text(stringResource(TextKey.select_all)) }
            TextButton(onClick = onClearSelection, enabled = selectedAccountIds.isNotEmpty()) { Text(stringResource(TextKey.clear_selection)) }
        }
        LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
            // Items are keyed by account id. An account not yet loaded returns from the item
            // lambda and draws nothing.
            items(count = accounts.itemCount, key = accounts.itemKey { it.id }) { index ->
                val account = accounts[index] ?: return@items
                // A tap anywhere on the row and a tap on the checkbox both call the same toggle.
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { onToggleAccount(account.id) },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The checked state comes only from selectedAccountIds, so the box changes
                    // once the view model supplies the new set.
                    Checkbox(checked = account.id in selectedAccountIds, onCheckedChange = { onToggleAccount(account.id) })
                    Column {
                        Text(account.name, style = MaterialTheme.typography.bodyMedium)
                        // The path appears under the name only when it differs from the name, so
                        // an account whose path equals its name takes a single line. Long paths
                        // stop at two lines with an ellipsis.
                        if (account.path != account.name) {
                            Text(
                                account.path,
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                }
            }
        }
    }
}

// The columns a general ledger row shows, in the order of its cells (the account cell holds the
// subsidiary too, the balance cell the recognition).
private val generalLedgerColumns = listOf(
    LedgerReportColumn.Date, LedgerReportColumn.DocumentNumber, LedgerReportColumn.Account, LedgerReportColumn.Description,
    LedgerReportColumn.Debtor, LedgerReportColumn.Creditor, LedgerReportColumn.Balance,
)

/**
 * Builds the seven cell strings in the order of generalLedgerColumns. The account cell joins
 * account and detail, trimming the space left when either one is blank, and the balance cell adds
 * the diagnosis after the amount.
 */
@Composable
private fun GeneralLedgerRow(item: LedgerReportItemResponse) = GeneralLedgerCells(
    listOf(
        item.date.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD),
        item.documentNumber.toString(),
        "${item.account} ${item.detail}".trim(),
        item.description,
        item.debtor.formatCurrency(),
        item.creditor.formatCurrency(),
        "${item.balance.formatCurrency()} ${item.diagnosis}",
    )
)

// One line of the general ledger, its header or a row: date, number, account, description, debit, credit, balance.
@Composable
private fun GeneralLedgerCells(cells: List<String>, fontWeight: FontWeight? = null) {
    // Reads cells 0 to 6, so callers must pass at least seven strings. Date, number and the three
    // amount cells have fixed widths of 96, 64, 120, 120 and 150 dp, and they may wrap.
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(cells[0], modifier = Modifier.width(96.dp), fontWeight = fontWeight)
        Text(cells[1], modifier = Modifier.width(64.dp), fontWeight = fontWeight)
        // Account and description each get half of the remaining width and are cut to one line
        // with an ellipsis.
        Text(cells[2], modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis, fontWeight = fontWeight)
        Text(cells[3], modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis, fontWeight = fontWeight)
        Text(cells[4], modifier = Modifier.width(120.dp), fontWeight = fontWeight)
        Text(cells[5], modifier = Modifier.width(120.dp), fontWeight = fontWeight)
        Text(cells[6], modifier = Modifier.width(150.dp), fontWeight = fontWeight)
    }
}

@Composable
private fun GeneralLedgerTotals(viewModel: GeneralLedgerReportViewModel) {
    // Each total is read from a view model value and shown as a bold labelled amount, with the
    // three totals spaced 16 dp apart.
    Row(modifier = Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        Text("${stringResource(TextKey.debit)}: ${viewModel.totalDebtor.value.formatCurrency()}", fontWeight = FontWeight.Bold)
        Text("${stringResource(TextKey.credit)}: ${viewModel.totalCreditor.value.formatCurrency()}", fontWeight = FontWeight.Bold)
        // The ending balance is followed by the view model's ending diagnosis, in the same way
        // each row's balance cell carries its diagnosis.
        Text(
            "${stringResource(TextKey.balance)}: ${viewModel.endingBalance.value.formatCurrency()} ${viewModel.endingDiagnosis.value}",
            fontWeight = FontWeight.Bold
        )
    }
}
