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
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalBrowseNavController
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.GeneralLedgerReportViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * The general ledger: an account panel (searchable, each account ticked in or out of the report)
 * beside the ledger rows of the ticked accounts, with the period's debit and credit totals and the
 * ending balance. The period starts as the current financial year.
 */
@Composable
fun GeneralLedgerReportScreen(
    viewModel: GeneralLedgerReportViewModel = koinViewModel(),
    businessValue: BusinessValue = koinInject(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
) {
    val accounts = viewModel.accountDataPaging.collectAsLazyPagingItems()
    val report = viewModel.reportPaging.collectAsLazyPagingItems()
    LaunchedEffect(businessValue.financialYearStartDate, businessValue.financialYearEndDate) {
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
        AppBar(title = stringResource(TextKey.general_ledger), isPadding = false, onBackClick = { browseNavController.navigateUp() })
        Row(modifier = Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            GeneralLedgerAccountPanel(
                modifier = Modifier.width(300.dp).fillMaxHeight(),
                accounts = accounts,
                searchText = viewModel.accountSearchText.value,
                selectedAccountIds = viewModel.selectedAccountIds.value,
                onSearch = viewModel::updateAccountSearch,
                onToggleAccount = viewModel::toggleAccount,
            )
            Column(modifier = Modifier.weight(1f).fillMaxHeight()) {
                LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
                    items(count = report.itemCount, key = report.itemKey { it.transactionId }) { index ->
                        report[index]?.let { GeneralLedgerRow(it) }
                        HorizontalDivider()
                    }
                }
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
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(
            value = searchText,
            onValueChange = onSearch,
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            placeholder = { Text(stringResource(TextKey.search)) }
        )
        LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
            items(count = accounts.itemCount, key = accounts.itemKey { it.id }) { index ->
                val account = accounts[index] ?: return@items
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { onToggleAccount(account.id) },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Checkbox(checked = account.id in selectedAccountIds, onCheckedChange = { onToggleAccount(account.id) })
                    Column {
                        Text(account.name, style = MaterialTheme.typography.bodyMedium)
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

@Composable
private fun GeneralLedgerRow(item: LedgerReportItemResponse) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(item.date?.date?.toString().orEmpty(), modifier = Modifier.width(96.dp))
        Text(item.documentNumber.toString(), modifier = Modifier.width(64.dp))
        Text("${item.account} ${item.detail}".trim(), modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(item.description, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(item.debtor.formatCurrency(), modifier = Modifier.width(120.dp))
        Text(item.creditor.formatCurrency(), modifier = Modifier.width(120.dp))
        Text("${item.balance.formatCurrency()} ${item.diagnosis}", modifier = Modifier.width(150.dp))
    }
}

@Composable
private fun GeneralLedgerTotals(viewModel: GeneralLedgerReportViewModel) {
    Row(modifier = Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        Text("${stringResource(TextKey.debit)}: ${viewModel.totalDebtor.value.formatCurrency()}", fontWeight = FontWeight.Bold)
        Text("${stringResource(TextKey.credit)}: ${viewModel.totalCreditor.value.formatCurrency()}", fontWeight = FontWeight.Bold)
        Text(
            "${stringResource(TextKey.balance)}: ${viewModel.endingBalance.value.formatCurrency()} ${viewModel.endingDiagnosis.value}",
            fontWeight = FontWeight.Bold
        )
    }
}
