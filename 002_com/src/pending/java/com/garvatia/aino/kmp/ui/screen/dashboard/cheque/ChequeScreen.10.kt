package com.garvatia.aino.kmp.ui.screen.dashboard.cheque

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.MyTab
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.TabItem
import com.garvatia.aino.kmp.ui.utils.stringResource
import kotlinx.coroutines.CoroutineScope

// Padded content of the cheque screen: the tab row with the filter buttons, then the pager of cheque lists.
@Composable
private fun chequeContentPadding(
    isCompactWidth: Boolean,
    pagerState: PagerState,
    direction: CashFlowDirection,
    coroutineScope: CoroutineScope,
    filterAndShowButtons: @Composable () -> Unit,
    chequeListForTab: (Int) -> List<ChequeItem>,
    listViewType: ListViewType,
    displayConfig: ChequeListDisplayConfig,
    onItemClick: (Int) -> Unit,
    onContactClick: (Int) -> Unit,
    onBankClick: (Int) -> Unit,
    platform: Platform,
    paddingValue: PaddingValues,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValue),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The bottom padding is 12dp when the compact button row follows this row, and 10dp
        // otherwise.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 15.dp, top = 0.dp, end = 15.dp, bottom = if (isCompactWidth) 12.dp else 10.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Tab order must match the pager pages: the active tab is pagerState.currentPage, and
            // a selected tab's index is passed to chequeTabSelected with the same pagerState.
            // PAYMENT has 3 tabs and RECEIVE has 7, so reordering them here remaps which list each
            // tab shows.
            val tabs = when (direction) {
                CashFlowDirection.PAYMENT -> mutableListOf(
                    TabItem(stringResource(TextKey.All)),
                    TabItem(stringResource(TextKey.Overdue)),
                    TabItem(stringResource(TextKey.Cleared)),
                )

                CashFlowDirection.RECEIVE -> mutableListOf(
                    TabItem(stringResource(TextKey.All)),
                    TabItem(stringResource(TextKey.Normal)),
                    TabItem(stringResource(TextKey.Overdue)),
                    TabItem(stringResource(TextKey.In_collection)),
                    TabItem(stringResource(TextKey.Collected)),
                    TabItem(stringResource(TextKey.Refunded)),
                    TabItem(stringResource(TextKey.Endorsed)),
                )
            }

            // On compact widths the tabs take the full row because the buttons move below.
            // Otherwise weight(1f) gives the tabs whatever space the buttons leave.
            val modifier = if (isCompactWidth) Modifier.fillMaxWidth() else Modifier.weight(1f)

            MyTab(
                modifier = modifier,
                activeTabIndex = pagerState.currentPage,
                listItems = tabs,
                canScroll = true,
                onTabSelected = remember(coroutineScope, pagerState) {
                    { index -> chequeTabSelected(coroutineScope, pagerState, index) }
                }
            )

            // The filter buttons are composed in exactly one place. On wide layouts they sit after
            // the tabs in this row; on compact layouts they go in the row below.
            if (!isCompactWidth) {
                Spacer(Modifier.width(5.dp))
                filterAndShowButtons()
            }
        }

        if (isCompactWidth) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 15.dp, top = 0.dp, end = 15.dp, bottom = 10.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                filterAndShowButtons()
            }
        }

        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize()
        ) { page ->
            chequePagerPage(
                chequeListForTab = chequeListForTab,
                direction = direction,
                listViewType = listViewType,
                displayConfig = displayConfig,
                onItemClick = onItemClick,
                onContactClick = onContactClick,
                onBankClick = onBankClick,
                platform = platform,
                pagerScope = this,
                page = page,
            )
        }
    }
}
