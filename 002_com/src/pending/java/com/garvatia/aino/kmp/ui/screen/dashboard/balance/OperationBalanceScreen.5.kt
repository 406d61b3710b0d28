package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Rows
import com.adamglin.phosphoricons.regular.Table
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.MyTab
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.component.TabContentArrangement
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.TabItem
import com.garvatia.aino.kmp.ui.model.columns.BalanceOperationColumn
import com.garvatia.aino.kmp.ui.utils.rememberBalanceRowPagingItems
import com.garvatia.aino.kmp.ui.utils.stringResource
import kotlinx.serialization.json.Json

/**
 * encodeDefaults writes every field even when it holds its default, so each fingerprint has the
 * same shape.
 */
private val balanceOperationStateJson = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}

// Item keys whose operation rows are generated and therefore cannot be deleted.
private val generatedOperationRowKeys = emptySet<BalanceItemKey>()

@Composable
private fun BalanceViewTypeTabs(
    modifier: Modifier = Modifier,
    currentType: ListViewType,
    availableTypes: List<ListViewType> = listOf(ListViewType.TABLE, ListViewType.TABLE_VERTICAL),
    onTypeSelected: (ListViewType) -> Unit,
) {
    // indexOf gives -1 when currentType is not offered, so this falls back to the first tab and
    // MyTab never gets a negative index. An empty list also yields 0.
    val selectedIndex = remember(currentType, availableTypes) {
        availableTypes.indexOf(currentType).takeIf { it >= 0 } ?: 0
    }
    val tabItems = availableTypes.map { viewType ->
        when (viewType) {
            ListViewType.TABLE_VERTICAL -> TabItem(icon = PhosphorIcons.Regular.Rows)
            else -> TabItem(icon = PhosphorIcons.Regular.Table)
        }
    }.toMutableList()
    val onTabClick = remember(availableTypes, currentType, onTypeSelected) {
        { index: Int ->
            val nextType = availableTypes.getOrNull(index)
            // An out-of-range index is ignored, and tapping the tab that is already selected does
            // not fire onTypeSelected again.
            if (nextType != null && nextType != currentType) {
                onTypeSelected(nextType)
            }
        }
    }
    MyTab(
        modifier = modifier,
        selectedIndex = selectedIndex,
        tabItems = tabItems,
        tabHeight = 30.dp,
        shouldIgnoreOrientation = true,
        contentArrangement = TabContentArrangement.Column,
        onTabClick = onTabClick,
    )
}

@Composable
private fun BalanceRowTableSection(
    itemKey: BalanceItemKey,
    rows: List<BalanceOperationRow>,
    columns: List<BalanceOperationColumn>,
    listViewType: ListViewType,
    listLazyListState: LazyListState,
    tableLazyListState: LazyListState,
    isLoading: Boolean,
    error: Throwable?,
    enableActions: Boolean,
    onRetry: () -> Unit,
    onEditRowClick: (Long) -> Unit,
    onDeleteRowClick: (Long) -> Unit,
) {
    val pagingItems = rememberBalanceRowPagingItems(
        rows = rows,
        isLoading = isLoading,
        error = error,
    )
    // The operation menu depends only on enableActions, but delete is also hidden for generated
    // item keys.
    val canDeleteRows = enableActions && itemKey !in generatedOperationRowKeys

    Table(
        horizontalPadding = 0.dp,
        listLazyListState = listLazyListState,
        tableLazyListState = tableLazyListState,
        items = pagingItems,
        itemKey = { it.id },
        columns = columns.toMutableList(),
        listViewType = listViewType,
        onRefresh = onRetry,
        onRetry = onRetry,
        headerContent = { BalanceRowTableHeader(columns) },
        itemContent = { index, rowData ->
            BalanceRowContent(
                isAnyVisible = true,
                index = index,
                item = rowData,
                columns = columns,
                shouldShowOperationMenu = enableActions,
                onEditRowClick = onEditRowClick,
                shouldShowDeleteRow = canDeleteRows,
                onDeleteRowClick = onDeleteRowClick,
            )
        },
        emptyMessage = stringResource(TextKey.no_transaction_recorded),
        isReorderEnabled = false,
    )
}

/**
 * Two lists give the same string only when the ids and, in column order, each value and bank name
 * match. A missing value or image becomes "", so absent and empty compare equal.
 */
private fun List<BalanceOperationRow>.toBalanceRowsFingerprint(
    columns: List<BalanceOperationColumn>,
): String {
    return BalanceRowsBaseline(
        rows = map { row ->
            BalanceRowBaseline(
                id = row.id,
                values = columns.map { row.values[it].orEmpty() },
                bankNames = columns.map { row.bankImages[it]?.name.orEmpty() },
            )
        }
    ).let { baseline ->
        balanceOperationStateJson.encodeToString(
            BalanceRowsBaseline.serializer(),
            baseline,
        )
    }
}

private fun List<BalanceOperationRow>.filterByBalanceSearch(
    itemKey: BalanceItemKey,
    query: String,
): List<BalanceOperationRow> {
    // The query and each row's name go through the same normalization, so matching does not depend
    // on how either was typed.
    val normalizedQuery = query.toBalanceSearchText()
    val tokens = normalizedQuery.splitToBalanceSearchTokens()
    // A query that yields no tokens, such as a blank one, returns the list unchanged.
    if (tokens.isEmpty()) return this

    return filter { row ->
        val searchableText = row.searchableNameFor(itemKey).toBalanceSearchText()
        // A row matches only if every token appears somewhere in its text, in any order.
        tokens.all(searchableText::contains)
    }
}
