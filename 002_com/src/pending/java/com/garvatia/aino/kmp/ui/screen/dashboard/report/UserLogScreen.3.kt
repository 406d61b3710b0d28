package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.data.model.UserLogOrderColumn
import com.garvatia.aino.kmp.ui.component.FilterButton
import com.garvatia.aino.kmp.ui.component.ShowButton
import com.garvatia.aino.kmp.ui.component.SortDropDown
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.columns.UserLogSort

// Action buttons row (filter, sort and view-change controls) of the user log report.
@Composable
private fun UserLogActionButtons(
    showFilterBottomSheet: MutableState<Boolean>,
    popupSortShow: MutableState<Boolean>,
    orderColumn: UserLogOrderColumn,
    listViewType: ListViewType,
    onSortClick: (column: UserLogOrderColumn) -> Unit,
    onViewChangeClick: (listViewType: ListViewType) -> Unit,
) {
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
    ) {
        Spacer(Modifier.width(8.dp))
        FilterButton(onClick = { showFilterBottomSheet.value = true })

        Spacer(Modifier.width(8.dp))

        // The button and the dropdown share this Box, so the popup is placed at the button's
        // top-start corner.
        Box(contentAlignment = Alignment.TopStart) {
            // The click only opens the popup; SortDropDown gets the same state and can close it.
            val onShowClickAction = {
                popupSortShow.value = true
            }
            ShowButton(onClick = onShowClickAction)

            // Menu order follows the declaration order of UserLogSort.
            val sortList = UserLogSort.entries.toMutableList()
            // Only list and table views are offered for this report.
            val viewList = mutableListOf(ListViewType.LIST, ListViewType.TABLE)

            SortDropDown(
                popupSortShowState = popupSortShow,
                sortList = sortList,
                viewList = viewList,
                selectedSort = orderColumn as OrderColumn,
                selectedListViewType = listViewType,
                onSortClick = { column -> onSortClick(column as UserLogOrderColumn) },
                onViewChangeClick = onViewChangeClick,
            )
        }
    }
}
