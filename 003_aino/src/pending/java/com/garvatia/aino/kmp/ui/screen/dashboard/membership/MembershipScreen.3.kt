package com.garvatia.aino.kmp.ui.screen.dashboard.membership

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.MembershipOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.component.FilterButton
import com.garvatia.aino.kmp.ui.component.ShowButton
import com.garvatia.aino.kmp.ui.component.SortDropDown
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.columns.MembershipSort

// Action buttons row: the filter button, the sort button and the sort drop-down.
@Composable
private fun MembershipActionButtons(
    showFilterBottomSheet: MutableState<Boolean>,
    popupSortShow: MutableState<Boolean>,
    orderColumn: MembershipOrderColumn,
    onSortClick: (MembershipOrderColumn) -> Unit,
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The click lambda is remembered per state object, so it is rebuilt only when that state
        // changes.
        FilterButton(onClick = remember(showFilterBottomSheet) {
            { showFilterBottomSheet.value = true }
        })
        Spacer(Modifier.width(8.dp))
        // The sort button and its drop-down share one TopStart-aligned Box, so both start from the
        // same corner.
        Box(contentAlignment = Alignment.TopStart) {
            ShowButton(onClick = remember(popupSortShow) { { popupSortShow.value = true } })
            // Only the list view is offered, so picking a view does nothing. The chosen sort comes
            // back as an OrderColumn and is cast to MembershipOrderColumn, which throws if any
            // other kind is passed.
            SortDropDown(
                popupSortShow = popupSortShow,
                sortColumns = MembershipSort.entries.toMutableList(),
                listViewTypes = mutableListOf(ListViewType.LIST),
                selectedOrderColumn = orderColumn,
                selectedListViewType = ListViewType.LIST,
                onSortClick = remember(onSortClick) {
                    { selectedOrder: OrderColumn -> onSortClick(selectedOrder as MembershipOrderColumn) }
                },
                onSelectListView = remember { { _: ListViewType -> } }
            )
        }
    }
}
