package com.garvatia.aino.kmp.ui.component

import androidx.compose.runtime.MutableState
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.TableSort

/**
 * Holds the state and callbacks for a tab's filter, sort and view actions. listViewTypes defaults
 * to LIST and TABLE.
 */
data class ViewTabActionConfig(
    val showFilters: MutableState<Boolean>,
    val showSortMenu: MutableState<Boolean>,
    /** Sort columns shown in the sort menu. */
    val sortOptions: List<TableSort>,
    /** Currently selected sort order. */
    val currentSort: OrderColumn,
    val currentView: ListViewType,
    /** Invoked when the user picks a sort. */
    val onSortChange: (OrderColumn) -> Unit,
    val onViewChange: (ListViewType) -> Unit,
    val listViewTypes: List<ListViewType> = mutableListOf(ListViewType.LIST, ListViewType.TABLE),
)
