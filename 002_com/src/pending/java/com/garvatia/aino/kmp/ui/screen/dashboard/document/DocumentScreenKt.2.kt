package com.garvatia.aino.kmp.ui.screen.dashboard.document

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.DocumentOrderColumn
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.FilterButton
import com.garvatia.aino.kmp.ui.component.MyTab
import com.garvatia.aino.kmp.ui.component.ShowButton
import com.garvatia.aino.kmp.ui.component.SortDropDown
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.TabItem
import com.garvatia.aino.kmp.ui.model.columns.DocumentSort
import com.garvatia.aino.kmp.ui.utils.stringResource
import kotlinx.coroutines.CoroutineScope

// Content of the document screen: the tab row with the filter and sort controls,
// above a horizontal pager holding one document list per tab.
@Composable
private fun DocumentContentColumn(
    pagerState: PagerState,
    coroutineScope: CoroutineScope,
    showFilterBottomSheet: MutableState<Boolean>,
    popupSortShow: MutableState<Boolean>,
    orderColumn: DocumentOrderColumn,
    listViewType: ListViewType,
    onSortItemClick: (OrderColumn) -> Unit,
    onViewChangeClick: (ListViewType) -> Unit,
    documentListForTab: (Int) -> Any,
    selectedIds: SnapshotStateList<Any>,
    platform: Platform,
    onItemClick: (Any) -> Unit,
    onDeleteClick: (Any) -> Unit,
    onEditClick: (Any) -> Unit,
    onCopyClick: (Any) -> Unit,
    onItemLockDocumentClick: (Any, Boolean) -> Unit,
    canSaveDocument: Boolean,
    canEditDocument: Boolean,
    canDeleteDocument: Boolean,
    canLockDocument: Boolean,
    paddingValue: PaddingValues
) {
    Column(modifier = Modifier.fillMaxSize().padding(paddingValue)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 15.dp, end = 15.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Tab position equals pager page: the clicked index goes to onTabSelected with
            // pagerState, and currentPage drives the highlight, so swiping also moves the tab.
            // Reordering these labels changes which page each one shows.
            MyTab(
                selectedIndex = pagerState.currentPage,
                items = mutableListOf(
                    TabItem(stringResource(TextKey.All)),
                    TabItem(stringResource(TextKey.Approved)),
                    TabItem(stringResource(TextKey.Draft)),
                    TabItem(stringResource(TextKey.Automatic)),
                    TabItem(stringResource(TextKey.Manual)),
                ),
                modifier = Modifier.weight(1f),
                scrollable = true,
                onTabClick = { index -> onTabSelected(coroutineScope, pagerState, index) }
            )
            
            // This gap and the one below add up to 13dp between the tabs and the filter button.
            Spacer(modifier = Modifier.width(5.dp))
            
            Row {
                Spacer(modifier = Modifier.width(8.dp))

                FilterButton(
                    onClick = { showFilterBottomSheet.value = true }
                )

                Spacer(modifier = Modifier.width(8.dp))

                // The Box anchors the dropdown to the show button.
                Box {
                    // remember keeps one lambda instance across recompositions, so ShowButton is
                    // not handed a new callback each time.
                    ShowButton(
                        onClick = remember { { popupSortShow.value = true } }
                    )

                    // Shown while popupSortShow is true. It offers every DocumentSort entry and
                    // only the list and table views.
                    SortDropDown(
                        popupSortShow,
                        sortItems = DocumentSort.entries.toMutableList(),
                        viewTypes = mutableListOf(ListViewType.LIST, ListViewType.TABLE),
                        selectedSort = orderColumn,
                        selectedView = listViewType,
                        onSortItemClick = { column -> onSortColumnSelected(onSortItemClick, column) },
                        onViewChangeClick = onViewChangeClick
                    )
                }
            }
        }
        
        // Each page gets its index and this PagerScope. DocumentPageContent uses them to pick the
        // list for that tab.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize()
        ) { page ->
            DocumentPageContent(
                documentListForTab,
                selectedIds,
                listViewType,
                platform,
                onItemClick,
                onDeleteClick,
                onEditClick,
                onCopyClick,
                onItemLockDocumentClick,
                canSaveDocument,
                canEditDocument,
                canDeleteDocument,
                canLockDocument,
                this,
                page
            )
        }
    }
}
