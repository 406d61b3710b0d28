package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.AccountReviewItemResponse
import com.garvatia.aino.data.model.AccountReviewOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.ScrollRow
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.component.ViewTabActionButtons
import com.garvatia.aino.kmp.ui.component.ViewTabActionConfig
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.TableSort
import com.garvatia.aino.kmp.ui.model.columns.AccountReviewColumn
import com.garvatia.aino.kmp.ui.model.columns.AccountReviewSort
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.AccountReviewBreadcrumbItem

@Composable
private fun AccountReviewBreadcrumbs(
    breadcrumbs: List<AccountReviewBreadcrumbItem>,
    onNavigate: (Int) -> Unit
) {
    ScrollRow(
        modifier = Modifier.fillMaxWidth(),
        state = rememberScrollState(),
        Modifier.padding(horizontal = 15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each level draws a "·" separator followed by its title. The separator shows a left arrow
        // on every level except the first, so the trail reads as a chain from the root.
        breadcrumbs.forEachIndexed { index, item ->
            val isLast = index == breadcrumbs.lastIndex
            Tag(
                labels = listOf("·"),
                color = MaterialTheme.colorScheme.outlineVariant,
                hasArrowLeft = index > 0,
                clipShape = Shape.Container,
                spaceBetweenItem = AppSize.SpaceVerySmall.dp,
                useOfContainer = false,
                verticalAlignment = Alignment.CenterVertically,
                textStyle = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Light),
                onClick = {}
            )
            // The last crumb is the current level. It is drawn in full colour on a transparent
            // background, while earlier levels are dimmed. Every crumb, including the last,
            // reports its index to onNavigate.
            Tag(
                labels = listOf(item.title),
                color = if (isLast) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant.copy(0.6f),
                semiColor = if (isLast) Color.Transparent else TagSemiBackground,
                hasArrowLeft = isLast,
                clipShape = Shape.Container,
                spaceBetweenItem = 0.dp,
                useOfContainer = true,
                verticalAlignment = Alignment.CenterVertically,
                textStyle = MaterialTheme.typography.titleSmall,
                onClick = { onNavigate(index) }
            )
        }
    }
}

@Composable
private fun AccountReviewActions(
    dropdownMenu: Boolean,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: AccountReviewOrderColumn,
    onSortChange: (AccountReviewOrderColumn) -> Unit
) {
    ViewTabActionButtons(
        dropdownMenu = dropdownMenu,
        config = ViewTabActionConfig(
            showFilter = showFilterSheet,
            showSort = showSort,
            sortList = AccountReviewSort.entries.map { it as TableSort }.toMutableList(),
            currentSort = currentSort,
            currentListViewType = ListViewType.TABLE,
            onSortChange = remember(onSortChange) {
                { orderColumn: OrderColumn ->
                    if (orderColumn is AccountReviewOrderColumn) {
                        onSortChange(orderColumn)
                    }
                }
            },
            // The account review is shown as a table only.
            onListViewTypeChange = remember { { _: ListViewType -> } },
            listViewTypeList = mutableListOf(ListViewType.TABLE)
        )
    )
}

@Composable
private fun AccountReviewTable(
    modifier: Modifier,
    report: LazyPagingItems<AccountReviewItemResponse>,
    onAccountClick: (AccountReviewItemResponse) -> Unit,
    onAccountTransactions: (AccountReviewItemResponse) -> Unit
) {
    // The header and the cells walk the same column list, so each header lines up with its values.
    // The Account column is start-aligned and the other columns are end-aligned.
    val columns = AccountReviewColumn.entries
    Table(
        modifier = modifier,
        lazyPagingItems = report,
        getItemKey = remember { { item: AccountReviewItemResponse -> item.chartOfAccountId } },
        columnList = columns.toMutableList(),
        currentListViewType = ListViewType.TABLE,
        onRefresh = remember(report) { report::refresh },
        onRetry = remember(report) { report::retry },
        footer = {},
        header = {
            columns.forEach { column ->
                Text(
                    modifier = Modifier.cell(columns, column),
                    text = column(),
                    style = MaterialTheme.typography.labelLarge,
                    textAlign = if (column == AccountReviewColumn.Account) TextAlign.Start else TextAlign.End
                )
            }
        },
        cell = { _, account ->
            columns.forEach { column ->
                Text(
                    modifier = Modifier.cell(columns, column).clickable {
                        // Tapping the Account cell opens the account. Tapping any other column
                        // opens that account's transactions.
                        if (column == AccountReviewColumn.Account) onAccountClick(account) else onAccountTransactions(account)
                    },
                    text = column(account, IUS),
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = if (column == AccountReviewColumn.Account) TextAlign.Start else TextAlign.End,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        },
        emptyString = stringResource(TextKey.empty_list)
    )
}
