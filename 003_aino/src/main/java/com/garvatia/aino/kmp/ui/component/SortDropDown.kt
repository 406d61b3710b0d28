/*
 * Shows a popup for picking a sort column and direction and, when more than one layout is offered,
 * for switching the list view type. The caller owns the open state through popupShow, which the
 * menu reads to expand and clears on dismiss. Sort and view choices go back only through
 * onSortClick and onViewChangeClick. Locally the component keeps just the highlighted tab index
 * and the sort list's scroll position, which jumps to the active sort row when the popup state
 * changes.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.ArrowDown
import com.adamglin.phosphoricons.regular.ArrowUp
import com.adamglin.phosphoricons.regular.Rows
import com.adamglin.phosphoricons.regular.SquaresFour
import com.adamglin.phosphoricons.regular.Table
import com.garvatia.aino.data.model.ContactOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.TabItem
import com.garvatia.aino.kmp.ui.model.TableSort
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.MyLazyColumnScrollbar

@Composable
fun SortDropDown(
    popupShow: MutableState<Boolean> = mutableStateOf(false),
    sortList: List<TableSort>,
    listViewTypeList: List<ListViewType>,
    currentSort: OrderColumn,
    currentView: ListViewType,
    onSortClick: (OrderColumn) -> Unit = {},
    onViewChangeClick: (ListViewType) -> Unit = {},
) {
    val lazyListState = rememberLazyListState()
    // Finds the last row whose ascending or descending column equals currentSort, or -1 if none
    // does; if currentSort is the descending variant of the third entry, index is 2.
    val index = sortList.indexOfLast { arrayOf(it.sortDESC, it.sortASC).contains(currentSort) }

    // Keyed on popupShow.value, so this reruns whenever the menu opens or closes. Index 0 is
    // already at the top and -1 means no row matches, so both skip the scroll.
    LaunchedEffect(popupShow.value) {
        if (index > 0) {
            lazyListState.scrollToItem(index = index)
        }
    }
    // A single view type offers no choice, so the tab row appears only for two or more.
    val showViewTypeTabs = listViewTypeList.size > 1
    // Being remembered against currentView and the list, the tab resets when the caller passes a
    // new view. coerceAtLeast(0) maps a view missing from the list (-1) to the first tab. The
    // onClick below sets it at once so the highlight moves before the caller reacts.
    val currentTab = remember(currentView, listViewTypeList) {
        mutableIntStateOf(
            listViewTypeList.indexOfLast { it == currentView }.coerceAtLeast(0),
        )
    }

    // Overrides only the extraSmall shape with 20dp corners for the menu subtree, since the
    // material3 DropdownMenu takes its default container shape from that theme slot.
    MaterialTheme(
        shapes = MaterialTheme.shapes.copy(
            extraSmall = RoundedCornerShape(20.dp),
        ),
    ) {
        // Dismissal writes false into the caller's shared state, which both collapses the menu and
        // retriggers the scroll effect above.
        DropdownMenu(
            expanded = popupShow.value,
            onDismissRequest = { popupShow.value = false },
            modifier = Modifier
                .background(MaterialTheme.colorScheme.surfaceContainerLowest)
                .width(250.dp)
                .height(250.dp),
            offset = DpOffset(0.dp, 8.dp),
        ) {
            Column(
                modifier = Modifier
                    .width(250.dp)
                    .height(250.dp),
            ) {
                if (showViewTypeTabs) {
                    // Tabs are built by mapping listViewTypeList in order, so the tab index passed
                    // to onClick indexes listViewTypeList directly.
                    MyTab(
                        modifier = Modifier.fillMaxWidth().width(250.dp).padding(start = 15.dp, top = 5.dp, end = 15.dp, bottom = 10.dp),
                        currentTab = currentTab.intValue,
                        tabList = listViewTypeList.map { t ->
                            when (t) {
                                // LIST and TABLE_VERTICAL share the same rows icon, so they look
                                // alike in the tab row.
                                ListViewType.LIST, ListViewType.TABLE_VERTICAL -> TabItem(icon = PhosphorIcons.Regular.Rows)
                                ListViewType.GRID -> TabItem(icon = PhosphorIcons.Regular.SquaresFour)
                                ListViewType.TABLE -> TabItem(icon = PhosphorIcons.Regular.Table)
                            }
                        }.toMutableList(),
                        onClick = {
                            currentTab.intValue = it
                            onViewChangeClick(listViewTypeList[it])
                        },
                    )
                }
                Text(
                    text = stringResource(TextKey.sort),
                    modifier = Modifier.padding(start = 16.dp, bottom = 4.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.titleSmall,
                )
                Box {
                    LazyColumn(
                        modifier = Modifier
                            .width(250.dp)
                            .height(200.dp),
                        state = lazyListState,
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Each row is keyed by its ascending column's string. Every entry
                        // therefore needs a distinct one, because LazyColumn rejects duplicate
                        // keys.
                        items(
                            count = sortList.size,
                            key = { sortList[it].sortASC.toString() },
                        ) { index ->
                            val item = sortList[index]
                            ClickBox(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(38.dp)
                                    .padding(start = 12.dp, end = 12.dp),
                                roundedSize = 12.dp,
                                onClick = {
                                    if (currentSort == item.sortASC) {
                                        onSortClick(item.sortDESC)
                                    } else {
                                        onSortClick(item.sortASC)
                                    }
                                },
                            ) {
                                Row(
                                    modifier = Modifier.fillMaxSize(),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Text(
                                        modifier = Modifier
                                            .weight(1f)
                                            .padding(start = 15.dp),
                                        text = item.titleKey(),
                                        color = MaterialTheme.colorScheme.onSurface,
                                    )
                                    // Only the active row gets an arrow: down while its ascending
                                    // column is current, up for descending.
                                    if (arrayOf(item.sortASC, item.sortDESC).contains(currentSort)) {
                                        Icon(
                                            imageVector = if (currentSort == item.sortASC) {
                                                PhosphorIcons.Regular.ArrowDown
                                            } else {
                                                PhosphorIcons.Regular.ArrowUp
                                            },
                                            contentDescription = null,
                                            modifier = Modifier
                                                .padding(end = 10.dp)
                                                .size(18.dp),
                                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                                        )
                                    }
                                }
                            }
                        }
                    }
                    // Shares lazyListState with the list so the scrollbar tracks the same
                    // position, drawn inside the Box over the list.
                    MyLazyColumnScrollbar(lazyListState)
                }
            }
        }
    }
}

@Preview
@Composable
private fun Preview() {
    AinoTheme {
        // With both lists empty, no tabs render, the sort list is empty and index is -1, so no
        // scroll runs.
        SortDropDown(
            sortList = listOf(),
            listViewTypeList = emptyList(),
            currentSort = ContactOrderColumn.ID_ASC,
            currentView = ListViewType.LIST,
        )
    }
}
