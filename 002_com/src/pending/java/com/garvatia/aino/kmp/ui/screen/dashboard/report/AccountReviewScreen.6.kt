package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.style.TextAlign
import com.garvatia.aino.data.model.AccountReviewItemResponse
import com.garvatia.aino.data.model.AccountReviewOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.AccountReviewColumn
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.AccountReviewBreadcrumbItem
import com.garvatia.aino.kmp.ui.viewmodel.AccountReviewViewModel
import kotlinx.datetime.LocalDate
import kotlin.enums.EnumEntries

// Top-level functions of the account review screen: the breadcrumb row,
// the table's header cells and the row action button, plus small callbacks for filters,
// sorting and row keys.
private fun accountReviewListViewTypeChanged(@Suppress("UNUSED_PARAMETER") viewType: ListViewType) = Unit

private fun topFiltersDateChanged(
    viewModel: AccountReviewViewModel,
    topFilters: SourceDetailFilterState,
    start: LocalDate,
    end: LocalDate
) {
    // copy replaces just the date range and keeps every other filter field.
    viewModel.updateFilters(topFilters.copy(from = start, to = end))
}

private fun topFiltersNameChanged(
    viewModel: AccountReviewViewModel,
    topFilters: SourceDetailFilterState,
    id: Long,
    name: String
) {
    // The id and name are replaced together so the selected source stays consistent.
    viewModel.updateFilters(
        topFilters.copy(
            selectedSourceId = id,
            selectedSourceName = name
        )
    )
}

private fun accountReviewSortChanged(
    onSortChange: (AccountReviewOrderColumn) -> Unit,
    orderColumn: OrderColumn
) {
    // This is an unchecked cast. Any OrderColumn that is not an AccountReviewOrderColumn throws
    // ClassCastException.
    onSortChange(orderColumn as AccountReviewOrderColumn)
}

@Composable
private fun RowScope.accountReviewBreadcrumbRow(
    breadcrumbs: List<AccountReviewBreadcrumbItem>,
    onNavigate: (Int) -> Unit
) {
    // The root button passes -1 instead of an index. It is disabled when the breadcrumb list is
    // empty, because the screen is already at the root.
    TextButton(
        onClick = { onNavigate(-1) },
        enabled = breadcrumbs.isNotEmpty(),
        modifier = Modifier
            .pointerHoverIcon(if (breadcrumbs.isNotEmpty()) PointerIcon.Hand else PointerIcon.Default)
    ) {
        Text(stringResource(TextKey.account_review))
    }
    breadcrumbs.forEachIndexed { index, breadcrumb ->
        Text(
            text = " / ",
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // The last crumb is the current level, so it is disabled and shows the default pointer.
        // With three crumbs, only indices 0 and 1 can be clicked and passed to onNavigate.
        TextButton(
            onClick = { onNavigate(index) },
            enabled = index != breadcrumbs.lastIndex,
            modifier = Modifier
                .pointerHoverIcon(
                    if (index != breadcrumbs.lastIndex) PointerIcon.Hand else PointerIcon.Default
                )
        ) {
            Text(breadcrumb.name)
        }
    }
}

private fun accountReviewRowKey(item: AccountReviewItemResponse): Any = item.rowKey



@Composable
private fun RowScope.accountReviewHeaders(columns: EnumEntries<AccountReviewColumn>) {
    // Only the last entry is marked as the end column.
    columns.forEachIndexed { index, column ->
        HeaderColumnContent(
            column = column,
            textAlign = TextAlign.Center,
            isEndColumn = index == columns.lastIndex,
            debitAndCreditTitle = when (column as? AccountReviewColumn) {
                // Only the turnover and balance columns get a debit or credit subtitle. Every
                // other column gets an empty string.
                AccountReviewColumn.TurnoverDebit, AccountReviewColumn.BalanceDebit -> stringResource(TextKey.debit)
                AccountReviewColumn.TurnoverCredit, AccountReviewColumn.BalanceCredit -> stringResource(TextKey.credit)
                else -> ""
            }
        )
    }
}

@Composable
private fun accountReviewTransactionsButton(
    item: AccountReviewItemResponse,
    onAccountTransactions: (AccountReviewItemResponse) -> Unit
) {
    // The click passes the row item it was built for.
    IconButton(
        onClick = { onAccountTransactions(item) },
        modifier = Modifier
            .pointerHoverIcon(PointerIcon.Hand)
    ) {
    }
}
