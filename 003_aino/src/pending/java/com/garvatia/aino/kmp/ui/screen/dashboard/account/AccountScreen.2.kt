package com.garvatia.aino.kmp.ui.screen.dashboard.account

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.model.AccountItemResponse
import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.TreeView
import com.garvatia.aino.kmp.ui.component.rememberTreeExpansionState
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.AccountViewModel
import com.garvatia.aino.platform.getPlatform
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun AccountChooseScreen(
    modifier: Modifier = Modifier,
    expanded: Boolean,
    searchText: String,
    refreshTrigger: Int = 0,
    onAccountSelected: (AccountItemResponse) -> Unit,
    accountsKey: List<AccountKey>? = null,
    detailTypes: List<DetailType>? = null,
    excludeAccountsKey: List<AccountKey>? = null,
    allowAllSelection: Boolean = true,
    defaultExpandLevel: Int = 0,
    viewModelKey: String? = null,
    viewModel: AccountViewModel = koinViewModel(key = viewModelKey)
) {
    // The account list is only collected once the chooser has been expanded
    val shouldCollect = remember { mutableStateOf(false) }

    LaunchedEffect(expanded) {
        if (expanded) {
            shouldCollect.value = true
        }
    }
    // Nothing below runs until the chooser has been expanded once. The flag is never reset, so
    // collapsing it later keeps the list and its paging state.
    if (!shouldCollect.value) return
    val platform = getPlatform()
    val accountList = viewModel.accountDataPaging.collectAsLazyPagingItems()

    val filter = viewModel.filterConfigs

    // A trigger of 0 (the default) never refreshes. Since this effect first starts once collection
    // begins, a trigger already above 0 by then also causes one refresh.
    LaunchedEffect(key1 = refreshTrigger, key2 = shouldCollect.value) {
        if (shouldCollect.value && refreshTrigger > 0) {
            accountList.refresh()
        }
    }

    val treeState = rememberTreeExpansionState(accountList, searchText, defaultExpandLevel)

    LaunchedEffect(key1 = searchText) {
        filter.applyAccountNameFilter(searchText)
    }

    // The filters are applied again whenever any of the three lists changes.
    LaunchedEffect(key1 = accountsKey, key2 = detailTypes, key3 = excludeAccountsKey) {
        filter.applyAccountFilters(accountsKey, detailTypes, excludeAccountsKey)
    }

    val emptyLabel = stringResource(TextKey.no_account_found)
    val expandedItems = treeState.expandedItems
    val searchExpandedItems = treeState.searchExpandedItems

    val onAccountSelectedItem = remember(onAccountSelected, allowAllSelection) {
        { item: AccountItemResponse, toggle: () -> Unit ->
            if (allowAllSelection) {
                // A "Cash/Bank" account with a positive key is selectable even when it has
                // children.
                val isCashBankCategory =
                    item.typePath?.contains("Cash/Bank") == true && item.accountKey != null && item.accountKey!! > 0
                val hasNoSubAccounts = item.childAccounts.isNullOrEmpty()
                // Apart from Cash/Bank, only leaf accounts are selectable here. A parent only
                // expands or collapses.
                if (isCashBankCategory || hasNoSubAccounts) {
                    onAccountSelected(item)
                } else {
                    toggle()
                }
            } else {
                // Any item with a positive key is selectable, whether or not it has children. A
                // null or non-positive key only toggles.
                if (item.accountKey != null && item.accountKey!! > 0) {
                    onAccountSelected(item)
                } else {
                    toggle()
                }
            }
        }
    }

    // Remembered refresh and retry callbacks for the tree
    val refreshAction = remember(accountList) { { accountList.refresh() } }
    val retryAction = remember(accountList) { { accountList.retry() } }

    TreeView(
        indent = 12.dp,
        items = accountList,
        itemContent = { item -> AccountTreeItem(item) },
        onItemSelected = onAccountSelectedItem,
        emptyMessage = emptyLabel,
        expandedItems = expandedItems,
        searchExpandedItems = searchExpandedItems,
        onRefresh = refreshAction,
        onRetry = retryAction,
        showHeader = false,
        platform = platform
    )
}
