package com.garvatia.aino.kmp.ui.screen.dashboard.cheque

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.ChequeOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.component.FilterButton
import com.garvatia.aino.kmp.ui.component.ShowButton
import com.garvatia.aino.kmp.ui.component.SortDropDown
import com.garvatia.aino.kmp.ui.model.ListViewType

// Row of filter, sort and view-type controls shown above the cheque content.
@Composable
private fun ChequeContentActions(
    showFilterBottomSheet: MutableState<Boolean>,
    direction: CashFlowDirection,
    displayConfig: ChequeListDisplayConfig,
    popupSortShow: MutableState<Boolean>,
    orderColumn: ChequeOrderColumn,
    listViewType: ListViewType,
    onSortItemClick: (OrderColumn) -> Unit,
    onViewChangeClick: (ListViewType) -> Unit,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // This only sets the flag to true; resetting it is left to other holders of the same
        // state.
        FilterButton(onClick = { showFilterBottomSheet.value = true })

        // The Box lays the sort dropdown over the show button, both aligned to its top-start
        // corner.
        Box(contentAlignment = Alignment.TopStart) {
            ShowButton(onClick = { popupSortShow.value = true })
            // The dropdown gets the same popupSortShow state that the show button sets. Its sort
            // options are rebuilt from direction and displayConfig on every recomposition, and
            // only list and table views are offered.
            SortDropDown(
                expanded = popupSortShow,
                sortList = chequeSortOptions(direction, displayConfig),
                viewTypeList = mutableListOf(ListViewType.LIST, ListViewType.TABLE),
                currentOrderColumn = orderColumn,
                currentViewType = listViewType,
                onSortClick = { onSortItemClick(it) },
                onViewTypeClick = onViewChangeClick
            )
        }
    }
}
