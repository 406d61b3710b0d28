/*
 * Shows a balance sheet report from ReportViewModel. When the filters have no period, they are
 * seeded with the business's financial year, and every change to the filters reloads the report.
 * The load state then shows the report, an error with a retry button, or a spinner. A loaded
 * report is laid out as three colored section cards, each holding an expandable account tree and
 * ending in its total, followed by the liabilities-plus-equity total. One saveable list of opened
 * account ids is shared by every tree node and passed to print and Excel export, so both follow
 * what is open on screen.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.BalanceSheetReportItemResponse
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.State
import androidx.navigation.NavHostController
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalBrowseNavController
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintExcelMoreButton
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.ReportViewModel
import io.github.kormium.decimal.Decimal
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * The balance sheet of the selected period: assets, liabilities and equity as account trees, each
 * with its total. The period starts as the current financial year; the report reloads whenever
 * the filters change. Its ⋮ menu prints it or exports it to Excel with the accounts opened on screen.
 */
@Composable
fun BalanceSheetScreen(
    viewModel: ReportViewModel = koinViewModel(),
    businessValue: BusinessValue = koinInject(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    preferencesFKeys: PreferencesFKeys = koinInject(),
) {
    // A single list serves all three sections. An account id opened in one card counts as opened
    // wherever it appears, and the print and export lambdas below read the same list.
    val expandedIds = rememberExpandedItemIds()
    // The effect below sees the filters value from the composition in which it was launched.
    val filters = viewModel.balanceSheetFilters.value
    LaunchedEffect(businessValue.financialYearStartDate, businessValue.financialYearEndDate) {
        // Seeding happens only when both dates are empty, so a period the user picked is kept.
        // Filters with only a start date or only an end date are also left as they are.
        if (filters.startDate == null && filters.endDate == null) {
            viewModel.updateBalanceSheetFilters(
                filters.copy(
                    startDate = businessValue.financialYearStartDate,
                    endDate = businessValue.financialYearEndDate
                )
            )
        }
    }
    // The effect is keyed on the whole filter value, so any change, including the seeding above,
    // restarts it and calls loadBalanceSheetReport again.
    LaunchedEffect(viewModel.balanceSheetFilters.value) { viewModel.loadBalanceSheetReport() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // No print columns are offered, and the print callback ignores its second argument. Print
        // and export each get a copy of the opened ids taken when the user taps, so later toggles
        // do not change a request already made.
        AppBar(title = stringResource(TextKey.balance_sheet), isPadding = false, onBackClick = { browseNavController.navigateUp() }, showMoreButton = true) {
            PrintExcelMoreButton(
                printData = viewModel.balanceSheetPrintData.value,
                exportExcelData = viewModel.balanceSheetExportExcelData.value,
                columns = emptyList(),
                columnsPreferenceKey = preferencesFKeys.balanceSheetReportPrintColumns,
                pageTypePreferenceKey = preferencesFKeys.balanceSheetReportPrintPageType,
                onPrint = { pageType, _ -> viewModel.balanceSheetPrint(pageType, expandedIds.toList()) },
                onExportExcel = { viewModel.balanceSheetExportExcel(expandedIds.toList()) },
            )
        }
        when (val state = viewModel.balanceSheetReportData.value) {
            is State.Success -> {
                // A success without data ends the outer Column's content here, which leaves only
                // the app bar on screen.
                val report = state.data ?: return@Column
                // Each entry pairs a section with its title key and its total, in the order
                // assets, liabilities, equity. Each section gets its own container color and the
                // matching content color.
                val sections = listOf(
                    BalanceSheetSection(report.assets, MaterialTheme.colorScheme.primaryContainer, MaterialTheme.colorScheme.onPrimaryContainer) to
                        (TextKey.total_assets to report.totalAssets),
                    BalanceSheetSection(report.liabilities, MaterialTheme.colorScheme.errorContainer, MaterialTheme.colorScheme.onErrorContainer) to
                        (TextKey.total_liabilities to report.totalLiabilities),
                    BalanceSheetSection(report.equity, MaterialTheme.colorScheme.tertiaryContainer, MaterialTheme.colorScheme.onTertiaryContainer) to
                        (TextKey.total_equity to report.totalEquity),
                )
                // weight(1f) gives the scroll area all the height left under the app bar. One
                // scroll state moves the three cards and the grand total together.
                Column(
                    modifier = Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    sections.forEach { (section, total) ->
                        BalanceSheetSectionCard(section, stringResource(total.first), total.second, expandedIds)
                    }
                    // The grand total is drawn outside every card, in the plain surface text
                    // color.
                    ReportTotalRow(
                        stringResource(TextKey.total_liabilities_plus_equity),
                        report.totalLiabilitiesAndEquity,
                        MaterialTheme.colorScheme.onSurface
                    )
                }
            }

            is State.Error -> {
                // The answer's status, such as a section the member's role does not open.
                (state.error as? ErrorThrowable)?.errorResponse?.let { Text(it.errorMessage()) }
                // Retry calls the load directly because the filters have not changed, so the
                // filters-keyed effect would not run again.
                TextButton(onClick = { viewModel.loadBalanceSheetReport() }) {
                    Text(stringResource(TextKey.retry))
                }
            }

            else -> CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
        }
    }
}

/**
 * Lists the section's top-level accounts, each expanding in place, then the section total in the
 * same content color.
 */
@Composable
private fun BalanceSheetSectionCard(section: BalanceSheetSection, totalTitle: String, total: Decimal, expandedIds: SnapshotStateList<Long>) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(section.backgroundColor, RoundedCornerShape(12.dp))
            .padding(12.dp)
    ) {
        section.items.forEach { BalanceSheetTreeNode(it, section.contentColor, expandedIds) }
        ReportTotalRow(totalTitle, total, section.contentColor)
    }
}

// One account and, once opened, its sub-accounts; an account without children does not open.
@Composable
private fun BalanceSheetTreeNode(item: BalanceSheetReportItemResponse, contentColor: Color, expandedIds: SnapshotStateList<Long>) {
    // Open state lives only in the shared id list, not in the node, so it survives recreation
    // through rememberExpandedItemIds.
    val expanded = item.id in expandedIds
    ReportTreeRow(item.name, item.balance, item.level, item.children.isNotEmpty(), expanded, contentColor) {
        // A tap adds or removes the id. The change to the snapshot list recomposes every node that
        // reads it.
        if (expanded) expandedIds.remove(item.id) else expandedIds.add(item.id)
    }
    // Children are composed only while their parent is open. Closing a parent leaves its
    // children's ids in the list, so reopening it shows them as they were.
    if (expanded) item.children.forEach { BalanceSheetTreeNode(it, contentColor, expandedIds) }
}

// The ids of the opened accounts, kept across recreation; print and Excel export take them.
@Composable
internal fun rememberExpandedItemIds(): SnapshotStateList<Long> =
    rememberSaveable(saver = listSaver(save = { it.toList() }, restore = { it.toMutableStateList() })) { mutableStateListOf() }

// A tree row: the name indented by level (with an open/closed mark when it has children) and the balance.
@Composable
internal fun ReportTreeRow(
    name: String,
    balance: Decimal,
    level: Int,
    hasChildren: Boolean,
    expanded: Boolean,
    contentColor: Color,
    onToggle: () -> Unit,
) {
    // Only rows with children accept taps. The indent grows by 16 dp per level, so level 0 is
    // flush and level 2 starts 32 dp in.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = hasChildren, onClick = onToggle)
            .padding(start = (level * 16).dp, top = 6.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Leaves get no mark, while parents show ▾ when open and ▸ when closed; for example, a
        // closed parent named Cash reads "▸ Cash". The name takes all the width the balance does
        // not use.
        Text(
            text = (if (!hasChildren) "" else if (expanded) "▾ " else "▸ ") + name,
            modifier = Modifier.weight(1f),
            color = contentColor,
            style = MaterialTheme.typography.bodyMedium
        )
        // The balance keeps its natural width at the end of the row.
        Text(balance.formatCurrency(), color = contentColor, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * The bold title takes all the width the amount does not use, which pushes the bold amount to the
 * right edge. The top padding separates the total from the rows above.
 */
@Composable
internal fun ReportTotalRow(title: String, total: Decimal, contentColor: Color) {
    Row(modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
        Text(title, modifier = Modifier.weight(1f), color = contentColor, fontWeight = FontWeight.Bold)
        Text(total.formatCurrency(), color = contentColor, fontWeight = FontWeight.Bold)
    }
}
