package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.MagnifyingGlass
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.SourceItemResponse
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.ScrollLazyRow
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.component.isLessThanOrEqualTo
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.stringResource

// Content of SourceContent: the search field, the source type row and the source grid.
@Composable
private fun SourceContentBody(
    searchTextField: FieldStates,
    sourceType: SourceType?,
    sourceList: LazyPagingItems<SourceItemResponse>,
    typeLazyListState: LazyListState,
    sourceLazyGridState: LazyGridState,
    platform: Platform,
    onItemClick: (SourceItemResponse) -> Unit,
    onDeleteClick: (SourceItemResponse) -> Unit,
    onEditClick: (SourceItemResponse) -> Unit,
    onTypeClick: (SourceType) -> Unit,
    canEditSource: (SourceItemResponse) -> Boolean,
    canDeleteSource: (SourceItemResponse) -> Boolean,
    paddingValue: PaddingValues,
) {
    // The outer padding comes from the caller so the content clears the surrounding bars.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValue),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 15.dp, end = 15.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight with fill = false lets the field shrink on narrow rows without being
            // stretched. Together with widthIn(max = 500.dp) and the row's centered arrangement,
            // it stays at most 500dp wide and centered on wide windows. Input is capped at 50
            // characters.
            CustomTextField(
                modifier = Modifier
                    .weight(1f, fill = false)
                    .widthIn(max = 500.dp),
                textFieldModifier = Modifier.heightIn(min = 55.dp),
                backgroundColor = MaterialTheme.colorScheme.surfaceContainer,
                showBorder = false,
                shape = RoundedCornerShape(16.dp),
                leadingIcon = PhosphorIcons.Duotone.MagnifyingGlass,
                iconClickable = false,
                focusRequester = searchTextField.focusRequester,
                singleLine = true,
                value = searchTextField.textField.value,
                placeholder = stringResource(TextKey.search),
                maxLength = 50,
                error = searchTextField.error.value,
                onValueChange = {
                    ::searchTextFieldChanged.invoke(
                        searchTextField,
                        it
                    )
                },
                onValueChangeAlt = {
                    ::searchTextFieldChangedAlt.invoke(
                        searchTextField,
                        it
                    )
                }
            )
        }

        val sourceGroupList = getSourceGroupList()
        // The scroll state comes from the caller, so the type row's scroll position is kept
        // outside this composable.
        ScrollLazyRow(
            modifier = Modifier.fillMaxWidth()
                .padding(
                    start = 0.dp,
                    top = 12.dp,
                    end = 0.dp,
                    bottom = 0.dp,
                ),
            state = typeLazyListState
        ) {
            // The row's own scope is passed in so the helper can add the type items to it. The
            // selected sourceType may be null.
            sourceTypeRowItems(
                sourceGroupList,
                sourceType,
                onTypeClick,
                this,
            )
        }

        // Branch order decides the column count: a width that passes the MD check gets 1 column
        // even though it may also pass the XL check, so the MD check must stay first. Widths past
        // XL get 3.
        val columnsCount = when {
            LocalWindowSize.current.width.isLessThanOrEqualTo(WindowType.MD) -> 1
            LocalWindowSize.current.width.isLessThanOrEqualTo(WindowType.XL) -> 2
            else -> 3
        }

        // Paged grid of sources. It uses the column count above and shows the empty texts when no
        // source is loaded. Refresh reloads the paged list from the start, while retry reruns only
        // the failed load.
        Table(
            columns = columnsCount,
            listViewType = ListViewType.GRID,
            emptyTitle = stringResource(TextKey.no_money_source_found),
            emptyMessage = stringResource(TextKey.tap_plus_to_add_a_money_source),
            gridState = sourceLazyGridState,
            items = sourceList,
            itemKey = {
                sourceItemKey(it)
            },
            onRefresh = {
                sourceList.refresh()
            },
            onRetry = {
                sourceList.retry()
            },
            itemContent = { item ->
                SourceListItemContent(
                    item = item,
                    onDeleteClick = onDeleteClick,
                    onItemClick = onItemClick,
                    onEditClick = onEditClick,
                    canEditSource = {
                        canEditSource(it)
                    },
                    canDeleteSource = {
                        canDeleteSource(it)
                    }
                )
            },
            platform = platform
        )
    }
}
