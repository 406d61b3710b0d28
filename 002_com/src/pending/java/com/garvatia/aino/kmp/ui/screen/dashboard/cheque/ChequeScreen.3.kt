package com.garvatia.aino.kmp.ui.screen.dashboard.cheque

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.ChequeItemResponse
import com.garvatia.aino.data.model.ChequeOrderColumn
import com.garvatia.aino.data.model.ChequeStatus
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.isLessThanOrEqualTo
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.stringResource
import kotlin.ranges.coerceIn

/**
 * The default chequeListForTab throws as soon as it is called, so a caller that relies on per-tab
 * lists must pass a real lookup. activeChequeList only feeds the top bar here.
 */
@Composable
private fun ChequeContent(
    direction: CashFlowDirection,
    activeChequeList: LazyPagingItems<ChequeItemResponse>? = null,
    chequeListForTab: (Int) -> LazyPagingItems<ChequeItemResponse> = {
        error("Provide chequeListForTab or activeChequeList")
    },
    chequeType: ChequeStatus? = null,
    onChequeTypeClick: (ChequeStatus?) -> Unit = { },
    listViewType: ListViewType = ListViewType.LIST,
    orderColumn: ChequeOrderColumn = ChequeOrderColumn.FOLLOW_UP_PRIORITY_DESC,
    showFilterBottomSheet: MutableState<Boolean> = mutableStateOf(false),
    showPrintBottomSheet: MutableState<Boolean> = mutableStateOf(false),
    moreButtonLoading: Boolean = false,
    canPrintCheque: Boolean = true,
    canExportExcelCheque: Boolean = true,
    onViewChangeClick: (ListViewType) -> Unit = { },
    onSortItemClick: (ChequeOrderColumn) -> Unit = { },
    onBackClick: () -> Unit = { },
    onItemClick: (ChequeItemResponse) -> Unit = { },
    onContactClick: (Long) -> Unit = { },
    onBankClick: (Long) -> Unit = { },
    onExportExcelClick: () -> Unit = { },
    onFutureUpdateClick: () -> Unit = { },
    bottomSheetContent: @Composable () -> Unit = { },
    displayConfig: ChequeListDisplayConfig = ChequeListDisplayConfig(),
    platform: Platform = Platform.UNKNOW
) {
    val scope = rememberCoroutineScope()
    val tabCount = chequeTabCount(direction)
    val activeTab = chequeTabIndex(direction, chequeType)
    // The initial page is clamped to 0..tabCount-1. tabCount must be at least 1, or coerceIn
    // throws because the range would be empty.
    val pagerState = rememberPagerState(initialPage = activeTab.coerceIn(0, tabCount - 1), pageCount = { tabCount })
    val currentChequeList = activeChequeList
    val popupSortShow = remember { mutableStateOf(false) }
    val mySnackBar = LocalSnackBarHostState.current
    // This is resolved during composition because stringResource is composable. The top bar gets
    // the plain string to show when an export is attempted on an empty list.
    val emptyListExportWarning = stringResource(TextKey.empty_list)
    // Windows up to and including the MD width class count as compact.
    val isCompactWidth = isLessThanOrEqualTo(LocalWindowSize.current.width, WindowType.MD)

    // Keep the pager on the tab of the selected cheque type
    LaunchedEffect(direction, activeTab) {
        // The guard skips a needless suspend when the pager already shows the tab, for example
        // after the user swiped there.
        if (pagerState.currentPage != activeTab) {
            pagerState.scrollToPage(activeTab)
        }
    }

    // Report a settled tab change back as a cheque type selection
    LaunchedEffect(direction, pagerState.settledPage) {
        // settledPage changes only once a swipe or scroll has stopped, so tabs passed through
        // mid-fling never become a selection.
        val nextType = chequeTypeForTab(direction, pagerState.settledPage)
        // Reporting only real changes keeps this effect and the one above from triggering each
        // other in a loop.
        if (nextType != chequeType) {
            onChequeTypeClick(nextType)
        }
    }

    val filterAndShowButtons: @Composable () -> Unit = {
        ChequeFilterAndShowButtons(
            showFilterBottomSheet,
            direction,
            displayConfig,
            popupSortShow,
            orderColumn,
            listViewType,
            onSortItemClick,
            onViewChangeClick
        )
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The Scaffold's inner padding is passed as the last pager argument so content clears the
        // top and bottom bars.
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .screenContentMaxWidth(),
            topBar = {
                ChequeTopBar(
                    direction,
                    onBackClick,
                    canPrintCheque,
                    showPrintBottomSheet,
                    currentChequeList,
                    mySnackBar,
                    emptyListExportWarning,
                    canExportExcelCheque,
                    onExportExcelClick,
                    moreButtonLoading
                )
            },
            containerColor = MaterialTheme.colorScheme.background,
            bottomBar = bottomSheetContent,
            content = {
                ChequeTabPagerContent(
                    isCompactWidth,
                    pagerState,
                    direction,
                    scope,
                    filterAndShowButtons,
                    chequeListForTab,
                    listViewType,
                    displayConfig,
                    onItemClick,
                    onContactClick,
                    onBankClick,
                    platform,
                    it
                )
            }
        )
    }
}
