/*
 * Shows the profit-and-loss report from ReportViewModel as a tree of accounts that can be opened,
 * with a total row at the end. Two effects drive loading. The first fills an empty period with the
 * business's financial-year dates. The second reloads the report whenever the filters value
 * changes, so that seeding is what starts the first full load. The screen owns one list of opened
 * account ids. Every ProfitLossTreeNode reads and toggles that list, and the print and export
 * callbacks pass a copy of it, so their output follows the accounts opened on screen.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.ProfitLossReportItemResponse
import com.garvatia.aino.data.model.State
import androidx.navigation.NavHostController
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalBrowseNavController
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintExcelMoreButton
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.ReportViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * The income statement (profit and loss) of the selected period: each account as a
 * ProfitLossTreeNode, then the profit or the loss. The period starts as the current financial
 * year; the report reloads whenever the filters change. Its ⋮ menu prints it or exports it to
 * Excel with the accounts opened on screen.
 */
@Composable
fun IncomeStatementScreen(
    viewModel: ReportViewModel = koinViewModel(),
    businessValue: BusinessValue = koinInject(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    preferencesFKeys: PreferencesFKeys = koinInject(),
) {
    // The screen holds this one opened-id list and hands it to every node, however deep. Print and
    // export read it too.
    val expandedIds = rememberExpandedItemIds()
    // Read once per composition. The effect below captures this value, not a later one.
    val filters = viewModel.profitLossFilters.value
    // Keyed on the financial-year dates, so it runs again if they change. It only writes while
    // both dates are null, so a period the user has already picked is kept.
    LaunchedEffect(businessValue.financialYearStartDate, businessValue.financialYearEndDate) {
        if (filters.startDate == null && filters.endDate == null) {
            viewModel.updateProfitLossFilters(
                filters.copy(
                    startDate = businessValue.financialYearStartDate,
                    endDate = businessValue.financialYearEndDate
                )
            )
        }
    }
    // Keyed on the filters value itself. Each update, including the seeding above, restarts this
    // effect and loads the report again.
    LaunchedEffect(viewModel.profitLossFilters.value) { viewModel.loadProfitLossReport() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        AppBar(title = stringResource(TextKey.income_statement), isPadding = false, onBackClick = { browseNavController.navigateUp() }, showMoreButton = true) {
            // The column list is empty, so there are no columns to choose. The print callback
            // ignores the chosen columns and passes the opened ids instead. toList() takes a copy
            // of the snapshot list at the moment of the click.
            PrintExcelMoreButton(
                printData = viewModel.profitLossPrintData.value,
                exportExcelData = viewModel.profitLossExportExcelData.value,
                columns = emptyList(),
                columnsPreferenceKey = preferencesFKeys.profitLossReportPrintColumns,
                pageTypePreferenceKey = preferencesFKeys.profitLossReportPrintPageType,
                onPrint = { pageType, _ -> viewModel.profitLossPrint(pageType, expandedIds.toList()) },
                onExportExcel = { viewModel.profitLossExportExcel(expandedIds.toList()) },
            )
        }
        // Any state other than Success or Error shows the spinner.
        when (val state = viewModel.profitLossReportData.value) {
            is State.Success -> {
                // A Success with null data returns from the outer Column's lambda, so only the app
                // bar is drawn.
                val report = state.data ?: return@Column
                // weight(1f) gives the scroll area the height left under the app bar, which bounds
                // it for verticalScroll.
                Column(modifier = Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState())) {
                    report.accountList.forEach { item -> ProfitLossTreeNode(item = item, expandedIds = expandedIds) }
                    // profitLoss is shown as received. Only the label and the colour switch on
                    // isProfit.
                    ReportTotalRow(
                        stringResource(if (report.isProfit) TextKey.profit else TextKey.loss),
                        report.profitLoss,
                        if (report.isProfit) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error
                    )
                }
            }

            is State.Error -> {
                // The answer's status, such as a section the member's role does not open.
                (state.error as? ErrorThrowable)?.errorResponse?.let { Text(it.errorMessage()) }
                // Retry calls the load directly, because the effect keyed on the filters would not
                // run again for unchanged filters.
                TextButton(onClick = { viewModel.loadProfitLossReport() }) {
                    Text(stringResource(TextKey.retry))
                }
            }

            else -> CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
        }
    }
}

// One profit-and-loss account and, once opened, its sub-accounts.
@Composable
internal fun ProfitLossTreeNode(item: ProfitLossReportItemResponse, expandedIds: SnapshotStateList<Long>) {
    // Membership is read from the snapshot list, so this node recomposes when its id is added or
    // removed.
    val expanded = item.id in expandedIds
    // The click adds the id only when it is absent and removes it only when present, so one tap
    // never leaves a duplicate.
    ReportTreeRow(
        item.name,
        item.balance,
        item.level,
        item.children.isNotEmpty(),
        expanded,
        MaterialTheme.colorScheme.onSurface
    ) { if (expanded) expandedIds.remove(item.id) else expandedIds.add(item.id) }
    // Children are composed only while their parent is open. Each child recurses with the same
    // list, so the depth of the tree is set by the data. Indentation comes from each item's own
    // level.
    if (expanded) item.children.forEach { ProfitLossTreeNode(item = it, expandedIds = expandedIds) }
}
