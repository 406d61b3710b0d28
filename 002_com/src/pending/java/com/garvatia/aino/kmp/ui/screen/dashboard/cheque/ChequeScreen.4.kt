package com.garvatia.aino.kmp.ui.screen.dashboard.cheque

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.ChequeItemResponse
import com.garvatia.aino.data.model.ChequeStatus
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.ChequeViewModel
import com.garvatia.aino.platform.getPlatform
import kotlinx.coroutines.flow.map
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun ChequeChooseScreen(
    modifier: Modifier = Modifier,
    expanded: Boolean,
    searchText: String,
    refreshTrigger: Int = 0,
    onChequeSelected: (ChequeItemResponse) -> Unit,
    viewModelKey: String? = null,
    viewModel: ChequeViewModel = koinViewModel(key = viewModelKey),
) {
    // Data is only collected once the chooser has been expanded at least once.
    val shouldCollect = remember { mutableStateOf(false) }

    // This only ever sets the flag to true.
    LaunchedEffect(expanded) {
        if (expanded) shouldCollect.value = true
    }

    // Everything below is skipped until the chooser has been expanded once. The flag is never
    // reset, so collapsing it again keeps collection and paging state alive.
    if (!shouldCollect.value) return

    // Trimming makes "abc" and " abc " the same key, so whitespace-only edits don't rebuild the
    // flow or re-apply the search.
    val normalizedSearchText = remember(searchText) { searchText.trim() }
    val filter = viewModel.getFilterConfigs(
        CashFlowDirection.RECEIVE,
        ChequeStatus.REGULAR,
    )
    LaunchedEffect(normalizedSearchText, shouldCollect.value) {
        if (shouldCollect.value) {
            filter.applyReceivedChequeDropdownSearch(normalizedSearchText)
        }
    }
    // Keyed on the trimmed text, so each distinct search builds a new flow and restarts paging. A
    // blank search passes the paged data through without filtering.
    val chequeFlow = remember(viewModel, normalizedSearchText) {
        viewModel
            .getChequeDataPaging(CashFlowDirection.RECEIVE, ChequeStatus.REGULAR)
            .let { flow ->
                if (normalizedSearchText.isBlank()) flow
                else flow.map { pagingData -> pagingData.filter(normalizedSearchText) }
            }
    }

    val chequeList = chequeFlow.collectAsLazyPagingItems()
    val lazyListState = rememberLazyListState()
    val platform = getPlatform()

    LaunchedEffect(refreshTrigger, shouldCollect.value) {
        // The default trigger of 0 never refreshes. Only values above 0 reload the list, and a
        // repeated value does not re-run this.
        if (shouldCollect.value && refreshTrigger > 0) {
            chequeList.refresh()
        }
    }

    Table(
        modifier = modifier.fillMaxSize()
            .background(color = MaterialTheme.colorScheme.surface),
        tablePadding = 12.dp,
        lazyListState = lazyListState,
        originalList = chequeList,
        getId = { it.id },
        isSelectionMode = false,
        viewType = ListViewType.LIST,
        onRefresh = { chequeList.refresh() },
        onRetry = { chequeList.retry() },
        emptyListText = stringResource(TextKey.no_check_found),
        mainItemTitle = stringResource(TextKey.check),
        platformType = platform,
        cellsCountPortrait = null,
        itemContent = { item ->
            ChequeCard(
                item = item,
                isExpanded = false,
                showArrow = false,
                onClick = {
                    onChequeSelected(item)
                },
                showMenu = null,
                onToggleExpand = {},
                isProcessing = false,
            )
        }
    )
}
