package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.isLessThanOrEqualTo
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize

// Body of the transactions section: a search field and view-type tabs
// laid out for compact or wide windows, followed by the balance row table.
@Composable
private fun balanceTransactionsContentBody(
    horizontalPadding: Dp,
    searchTextField: FieldStates,
    itemKey: BalanceItemKey,
    visibleRows: List<BalanceRow>,
    columns: List<BalanceColumn>,
    listViewType: ListViewType,
    rowListState: LazyListState,
    rowTableState: LazyListState,
    isLoading: Boolean,
    error: Throwable?,
    enableRowActions: Boolean,
    onRetry: () -> Unit,
    onEditRowClick: (BalanceRow) -> Unit,
    onDeleteRowClick: (BalanceRow) -> Unit,
    onListViewTypeChange: (ListViewType) -> Unit,
    paddingValue: PaddingValues
) {
    Column(
        Modifier
            .fillMaxHeight()
            .padding(horizontal = horizontalPadding)
            .padding(bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Reading LocalWindowSize here makes the header recompose into the other layout when the
        // window is resized; MD itself counts as compact.
        val isMdWidth = LocalWindowSize.current.width
            .isLessThanOrEqualTo(WindowType.MD)
        // Compact windows stack the search field above the tabs; wider ones put them in one row.
        if (isMdWidth) {
            // Text, error and focus come from the shared searchTextField, so typed text survives a
            // switch between the compact and wide layouts.
            BalanceSearchField(
                modifier = Modifier.fillMaxWidth(),
                value = searchTextField.textField.value,
                focusRequester = searchTextField.focusRequester,
                error = searchTextField.error.value,
                onValueChange = { value ->
                    compactSearchValueChanged(searchTextField, value)
                },
                onSubmit = { value ->
                    compactSearchValueChangedAlt(searchTextField, value)
                }
            )
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                BalanceViewTypeTabs(
                    modifier = Modifier.width(120.dp),
                    currentType = listViewType,
                    onTypeSelected = onListViewTypeChange
                )
            }
        } else {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weighted children are measured after the fixed-width tabs and spacer, so the
                // field gets only the leftover width, capped at 500dp. For example, in an 800dp
                // row it gets min(800 - 150 - 12, 500) = 500dp. fill = false lets it be narrower
                // than the leftover.
                BalanceSearchField(
                    modifier = Modifier
                        .weight(1f, fill = false)
                        .widthIn(max = 500.dp),
                    value = searchTextField.textField.value,
                    focusRequester = searchTextField.focusRequester,
                    error = searchTextField.error.value,
                    onValueChange = { value ->
                        wideSearchValueChanged(searchTextField, value)
                    },
                    onSubmit = { value ->
                        wideSearchValueChangedAlt(searchTextField, value)
                    }
                )
                // SpaceBetween adds no gap once the field takes all the leftover width, so this
                // keeps at least 12dp before the tabs.
                Spacer(Modifier.width(12.dp))
                BalanceViewTypeTabs(
                    modifier = Modifier.width(150.dp),
                    currentType = listViewType,
                    onTypeSelected = onListViewTypeChange
                )
            }
        }
        // Both list states are passed so the list and table views each keep their own scroll
        // position when the view type changes.
        BalanceRowTableSection(
            itemKey = itemKey,
            visibleRows = visibleRows,
            columns = columns,
            listViewType = listViewType,
            rowListState = rowListState,
            rowTableState = rowTableState,
            isLoading = isLoading,
            error = error,
            enableRowActions = enableRowActions,
            onRetry = onRetry,
            onEditRowClick = onEditRowClick,
            onDeleteRowClick = onDeleteRowClick
        )
    }
}
