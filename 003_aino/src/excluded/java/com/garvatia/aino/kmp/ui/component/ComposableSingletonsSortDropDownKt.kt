/*
 * Two composable lambdas are kept as fields: one shows a localized label, and the other builds a
 * full-screen column in which a button and a SortDropDown share one remembered boolean. Clicking
 * the button sets that boolean, which SortDropDown receives as its expanded flag.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon

import com.garvatia.aino.data.model.ProductOrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.columns.ProductSort
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * The second lambda reuses the first as its button content, so both lambdas must stay in this
 * object together.
 */
object ComposableSingletonsSortDropDownKt {
    // Content of the button that opens the sort popup
    internal val lambda1: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(TextKey.display))
    }

    // Sample layout showing the sort drop-down for products
    internal val lambda2: @Composable (() -> Unit) = {
        val selectedViewType: ListViewType = ListViewType.LIST
        val popupSortShow = remember { mutableStateOf(false) }
        Column(Modifier.fillMaxSize()) {
            Box {
                // The button only sets the flag to true. The same MutableState is passed to
                // SortDropDown below, the only other holder that can reset it.
                Button(
                    onClick = { popupSortShow.value = true },
                    modifier = Modifier.pointerHoverIcon(PointerIcon.Hand),
                    content = lambda1
                )
                // The inputs are fixed: every ProductSort entry, three view types, ID_DESC and
                // LIST. Because onSort does nothing, picking a sort changes nothing in this
                // layout.
                SortDropDown(
                    expandedSort = popupSortShow,
                    listSort = ProductSort.entries.toMutableList(),
                    listViewType = mutableListOf(ListViewType.LIST, ListViewType.GRID, ListViewType.TABLE),
                    sort = ProductOrderColumn.ID_DESC,
                    viewType = selectedViewType,
                    onSort = {},
                )
            }
        }
    }
}
