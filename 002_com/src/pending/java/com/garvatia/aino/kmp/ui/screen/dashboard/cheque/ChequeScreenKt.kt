package com.garvatia.aino.kmp.ui.screen.dashboard.cheque

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.ChequeItemResponse
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.utils.stringResource

// Builds the cheque list: lays out the table columns, wires the row, item and
// contact/bank click callbacks, and hands everything to the Table component.
@Composable
fun ChequeListContent(
    chequeList: LazyPagingItems<ChequeItemResponse>? = null,
    direction: CashFlowDirection,
    listViewType: ListViewType? = ListViewType.LIST,
    displayConfig: ChequeListDisplayConfig = ChequeListDisplayConfig(),
    onRefresh: (() -> Unit)? = {},
    onRetry: (() -> Unit)? = {},
    onItemClick: ((ChequeItemResponse) -> Unit)? = {},
    onContactClick: ((Long) -> Unit)? = {},
    onBankClick: ((Long) -> Unit)? = {},
    platform: Platform?=Platform.UNKNOW,
) {
    // Two separate states are remembered so the list slot and the table slot each keep their own
    // scroll position across recompositions instead of sharing one.
    val lazyListState = rememberLazyListState()
    val lazyTableState = rememberLazyListState()

    // The same columns list feeds both the header and every row, so header cells and row cells are
    // built from one definition and stay in step when direction or displayConfig changes.
    val columns = chequeTableColumns(direction, displayConfig)

    // Rows are keyed by cheque id, and the list layout receives no bank-click callback.
    Table(
        lazyListState = lazyListState,
        lazyTableState = lazyTableState,
        pagingItems = chequeList,
        keyProvider = { it.id },
        columns = columns,
        listViewType = listViewType,
        onRefresh = onRefresh,
        onRetry = onRetry,
        headerContent = {
            ChequeTableHeader(columns = columns)
        },
        rowContent = { scope, index, item ->
            ChequeTableRow(
                scope = scope,
                index = index,
                item = item,
                columns = columns,
                direction = direction,
                displayConfig = displayConfig,
                onItemClick = onItemClick,
                onContactClick = onContactClick,
                onBankClick = onBankClick,
            )
        },
        rowReorderContent = { scope, item ->
            ChequeListItem(
                scope = scope,
                item = item,
                direction = direction,
                displayConfig = displayConfig,
                onItemClick = onItemClick,
                onContactClick = onContactClick,
            )
        },
        emptyMessage = stringResource(TextKey.no_check_found),
        loadMoreText = stringResource(TextKey.check),
        platform = platform,
    )
}
