package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.UserLogItemResponse
import com.garvatia.aino.data.model.UserLogOrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.UserLogColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

// User log content: a filter row (date range and action buttons) above the log table.
@Composable
private fun UserLogContentBody(
    userLogList: LazyPagingItems<UserLogItemResponse>,
    listViewType: ListViewType,
    onRefresh: () -> Unit,
    isCompact: Boolean,
    dateRangeFilters: SourceDetailFilterState,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    onDateRangeFiltersChange: (SourceDetailFilterState) -> Unit,
    showFilterBottomSheet: MutableState<Boolean>,
    popupSortShow: MutableState<Boolean>,
    orderColumn: UserLogOrderColumn,
    onSortClick: (UserLogOrderColumn) -> Unit,
    onViewChangeClick: (ListViewType) -> Unit,
    paddingValues: PaddingValues
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)
    ) {
        // SpaceBetween pins the filter to the start edge and the buttons to the end edge.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 15.dp, end = 15.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Unweighted children are measured first, so the action buttons keep their full width
            // and the filter takes only the leftover space, capped at 240dp when compact or 360dp
            // otherwise. With fill = false it may stay narrower than that leftover.
            UserLogDateRangeFilter(
                Modifier
                    .weight(1f, fill = false)
                    .widthIn(max = if (isCompact) 240.dp else 360.dp),
                dateRangeFilters,
                datePickerExpanded,
                businessValue,
                onDateRangeFiltersChange
            )
            UserLogActionButtons(
                showFilterBottomSheet,
                popupSortShow,
                orderColumn,
                listViewType,
                onSortClick,
                onViewChangeClick
            )
        }

        // Rows are keyed by item.id, so ids must be unique or item identity breaks as pages load.
        // The key lambda is remembered with no inputs and built once. The retry lambda is rebuilt
        // only when the paging items instance changes. The columns are every UserLogColumn entry,
        // in declaration order.
        Table(
            modifier = Modifier.fillMaxSize(),
            items = userLogList,
            key = remember { { item: UserLogItemResponse -> item.id } },
            columns = UserLogColumn.entries.toMutableList(),
            listViewType = listViewType,
            onRefresh = onRefresh,
            onRetry = remember(userLogList) { { userLogList.retry() } },
            listItemContent = { UserLogListItem(it) },
            gridItemContent = { UserLogGridItem(it) },
            tableRowContent = { UserLogTableRow(it) },
            emptyText = stringResource(TextKey.no_user_logs_found),
            title = stringResource(TextKey.user_logs)
        )
    }
}
