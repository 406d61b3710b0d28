/*
 * Builds the cash flow page: a header row with the tab strip, filter button and sort/view menu,
 * above a horizontal pager showing one list per tab. The pager state and the tab strip share one
 * `PagerState`, so swiping moves the tab highlight and tapping a tab goes through `scrollToTab`
 * with the given coroutine scope. Filter and sort controls only set the caller's `MutableState`
 * flags to true. Per-page rendering is delegated to `pagerPageContent`, which gets every callback
 * and permission flag passed through unchanged.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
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
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowOrderColumn
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.FilterButton
import com.garvatia.aino.kmp.ui.component.MyTab
import com.garvatia.aino.kmp.ui.component.ShowButton
import com.garvatia.aino.kmp.ui.component.SortDropDown
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.TabItem
import com.garvatia.aino.kmp.ui.model.columns.ContactCashFlowSort
import com.garvatia.aino.kmp.ui.model.columns.OtherCashFlowSort
import com.garvatia.aino.kmp.ui.model.columns.SourceCashFlowSort
import com.garvatia.aino.kmp.ui.utils.stringResource
import kotlinx.coroutines.CoroutineScope

// Page content below the scaffold padding: the tab row with the filter and sort controls,
// followed by the horizontal pager of cash flow lists.
@Composable
internal fun CashFlowPageContent(
    pagerState: PagerState,
    coroutineScope: CoroutineScope,
    showFilterBottomSheet: MutableState<Boolean>,
    isItemsTab: Boolean,
    isContactAllTable: Boolean,
    popupSortShow: MutableState<Boolean>,
    orderColumn: CashFlowOrderColumn,
    listViewType: ListViewType,
    onSortItemClick: (OrderColumn) -> Unit,
    onViewChangeClick: (ListViewType) -> Unit,
    cashFlowListForTab: (Int) -> Any?,
    cashFlowType: CashFlowType,
    direction: CashFlowDirection,
    selectedIds: SnapshotStateList<Any>,
    platform: Platform,
    onItemClick: (Any) -> Unit,
    onDocumentClick: (Any?) -> Unit,
    onContactClick: (Any?) -> Unit,
    onInvoiceClick: (Any?) -> Unit,
    onDeleteClick: (Any) -> Unit,
    onEditClick: (Any) -> Unit,
    onCopyClick: (Any) -> Unit,
    canEditCashFlow: Boolean,
    canSaveCashFlow: Boolean,
    canDeleteCashFlow: Boolean,
    paddingValue: PaddingValues,
) {
    // Scaffold padding is applied here, so the header row and pager both sit inside the insets
    // supplied by the caller.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValue)
    ) {
        // End arrangement keeps the buttons pushed to the right. The weighted tab strip absorbs
        // whatever width they leave.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 15.dp, end = 15.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Index 0 is the "all" tab and index 1 the "items" tab. These indexes must line up
            // with the page numbers `cashFlowListForTab` and `pagerPageContent` receive. The list
            // is rebuilt on each recomposition.
            val tabList =
                mutableListOf(TabItem(stringResource(TextKey.all)), TabItem(stringResource(TextKey.items)))
            // `selectedTabIndex` reads `pagerState.currentPage`, so the highlight follows swipes
            // as well as taps. A tap passes its index, the scope and the pager state to
            // `scrollToTab`.
            MyTab(
                modifier = Modifier.weight(1f),
                selectedTabIndex = pagerState.currentPage,
                tabList = tabList,
                isScrollable = true
            ) { tabIndex -> scrollToTab(coroutineScope, pagerState, tabIndex) }
            Spacer(modifier = Modifier.width(5.dp))
            // This inner row holds the filter and sort controls, top-aligned.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Spacer(modifier = Modifier.width(8.dp))
                // The lambda is remembered with `showFilterBottomSheet` as its key, so the button
                // gets the same instance across recompositions until a different state object is
                // passed.
                FilterButton(onClick = remember(showFilterBottomSheet) { {
                    showFilterBottomSheet.value = true
                } })
                Spacer(modifier = Modifier.width(8.dp))
                // The `Box` wraps `ShowButton` and `SortDropDown` together, with top-start
                // alignment, so the menu is laid out at the button's position.
                Box(contentAlignment = Alignment.TopStart) {
                    // This `remember` has no key, so the lambda keeps the `popupSortShow` it
                    // captured on first composition. `SortDropDown` gets that same flag as its
                    // visibility state.
                    ShowButton(onClick = remember { { popupSortShow.value = true } })
                    // The items tab wins over the contact flag. For example, `isItemsTab` true
                    // with `isContactAllTable` true still yields `SourceCashFlowSort`. Only when
                    // both are false does `OtherCashFlowSort` apply.
                    val sortColumnList =
                        if (isItemsTab) SourceCashFlowSort.entries.toMutableList() else if (isContactAllTable) ContactCashFlowSort.entries.toMutableList() else OtherCashFlowSort.entries.toMutableList()
                    // The menu offers only LIST and TABLE layouts. Sort picks go through
                    // `sortItemSelected` with the caller's callback, and that wrapper is rebuilt
                    // whenever `onSortItemClick` changes. View changes reach `onViewChangeClick`
                    // directly.
                    SortDropDown(popupSortShow, sortColumnList, mutableListOf(ListViewType.LIST, ListViewType.TABLE), orderColumn, listViewType, onSortItemClick = remember(onSortItemClick) { { item ->
                        sortItemSelected(
                            onSortItemClick,
                            item
                        )
                    } }, onViewChangeClick)
                }
            }
        }

        // The page count comes from `pagerState`. Each page index is forwarded with this pager
        // scope, and `pagerPageContent` uses `cashFlowListForTab` to get that page's data.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize()
        ) { page ->
            pagerPageContent(
                cashFlowListForTab = cashFlowListForTab,
                cashFlowType = cashFlowType,
                direction = direction,
                selectedIds = selectedIds,
                listViewType = listViewType,
                platform = platform,
                onItemClick = onItemClick,
                onDocumentClick = onDocumentClick,
                onContactClick = onContactClick,
                onInvoiceClick = onInvoiceClick,
                onDeleteClick = onDeleteClick,
                onEditClick = onEditClick,
                onCopyClick = onCopyClick,
                canEditCashFlow = canEditCashFlow,
                canSaveCashFlow = canSaveCashFlow,
                canDeleteCashFlow = canDeleteCashFlow,
                pagerScope = this,
                page = page
            )
        }
    }
}
