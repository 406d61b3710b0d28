package com.garvatia.aino.kmp.ui.screen.dashboard.shareholder

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.ShareholderUiItem
import io.github.kormium.decimal.Decimal

/**
 * Shows the paged shareholder list as a single-column table, with row taps and removals sent to
 * the given callbacks.
 */
@Composable
private fun shareholderContentLambda02(
    lazyListState: LazyListState,
    shareholderList: LazyPagingItems<ShareholderUiItem>,
    onRefresh: () -> Unit,
    onRemoveClick: (ShareholderUiItem) -> Unit,
    onItemClick: (ShareholderUiItem) -> Unit,
    paddingValues: PaddingValues
): Unit {
    // The padding comes after fillMaxSize, so the box takes the whole space and insets the table
    // by paddingValues.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues),
        contentAlignment = Alignment.TopStart
    ) {
        // Row key lambda, remembered so the table keeps the same instance across recompositions
        val itemKey = remember {
            { item: ShareholderUiItem -> shareholderContentLambda02_0_0_0(item) }
        }

        // Both the drag-end and refresh callbacks go to onRefresh, so ending a drag reloads the
        // list the same way a refresh does. The item lambda passes its own receiver scope on to
        // the row helper.
        Table(
            emptyText = stringResource(TextKey.no_shareholder_recorded),
            itemList = shareholderList,
            listState = lazyListState,
            viewType = ListViewType.LIST,
            itemKey = itemKey,
            onDragEnd = onRefresh,
            onRefresh = onRefresh,
            itemContent = { item ->
                shareholderContentLambda02_0_1(onRemoveClick, onItemClick, this, item)
            }
        )
    }
}

/**
 * Passes every state value and callback to ShareholderContent unchanged.
 */
@Composable
private fun shareholderContentLambda1(
    shareholders: List<ShareholderUiItem>,
    isLoading: Boolean,
    error: Throwable?,
    isSaving: Boolean,
    canSaveShareholders: Boolean,
    totalPercent: Decimal,
    onRefresh: () -> Unit,
    onBackClick: () -> Unit,
    onSubmitClick: () -> Unit,
    onAddClick: () -> Unit,
    onItemClick: (ShareholderUiItem) -> Unit,
    onRemoveClick: (ShareholderUiItem) -> Unit
): Unit {
    ShareholderContent(
        shareholders = shareholders,
        isLoading = isLoading,
        error = error,
        isSaving = isSaving,
        canSaveShareholders = canSaveShareholders,
        totalPercent = totalPercent,
        onRefresh = onRefresh,
        onBackClick = onBackClick,
        onSubmitClick = onSubmitClick,
        onAddClick = onAddClick,
        onItemClick = onItemClick,
        onRemoveClick = onRemoveClick
    )
}
