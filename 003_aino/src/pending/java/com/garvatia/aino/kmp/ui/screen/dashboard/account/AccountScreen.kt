package com.garvatia.aino.kmp.ui.screen.dashboard.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.CreateNewFolder
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.AccountItemResponse
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.component.rememberTreeExpansionState
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import org.jetbrains.compose.resources.stringResource

/**
 * Stateless account list screen. The three permission flags arrive from the caller; only
 * canSaveAccount is checked here, and the edit and delete flags are passed down to the list items.
 */
@Composable
fun AccountContent(
    accountList: LazyPagingItems<AccountItemResponse>,
    canSaveAccount: Boolean = true,
    canEditAccount: Boolean = true,
    canDeleteAccount: Boolean = true,
    onSearchText: (String) -> Unit = {},
    onBackClick: () -> Unit = {},
    onItemClick: (AccountItemResponse?) -> Unit = {},
    onAddButtonClick: () -> Unit = {},
    onEditClick: (Long) -> Unit = {},
    onDeleteClick: (Long?) -> Unit = {},
    bottomSheetContent: @Composable () -> Unit = {},
    platform: Platform? = Platform.UNKNOW
) {
    val accountLazyListState: LazyListState = rememberLazyListState()
    val searchTextField = rememberTextField()
    val search = searchTextField.textField.value.text
    // The tree state is given the paged list and the current search text, so the visible rows
    // follow both.
    val treeState = rememberTreeExpansionState(accountList, search, 1)
    // Report every change of the search text to the caller
    LaunchedEffect(search) {
        // The effect restarts on every new search value and also runs once on first composition,
        // so the caller always receives the initial text.
        onSearchText(search)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .screenContentMaxWidth()
                ,
            topBar = {
                AppBar(
                    actions = {
                        NavigationButton.Back(
                            direction = BackDirection.Back,
                            onClick = onBackClick
                        )
                    },
                )
            },
            bottomBar = bottomSheetContent,
            floatingActionButton = {
                if (accountLazyListState.layoutInfo.visibleItemsInfo.lastOrNull()?.key == accountList.itemCount -1 && accountLazyListState.firstVisibleItemIndex > 0)
                    AnimatableFloatingActionButton(
                        onClick = {}
                    ) {
                        // Shown only when the item keyed itemCount - 1 is the last one on screen
                        // and the list is not at the top. With 20 items, key 19 must be visible
                        // and the first visible index above 0. Keys are compared with positions,
                        // so they must equal list indexes.
                        FakeButton(text = stringResource(Res.string.last_item)) {
                            // scrollToItem jumps straight to the position without animating.
                            accountLazyListState.scrollToItem(accountList.itemCount - 1)
                        }
                    }
                else if (accountLazyListState.layoutInfo.visibleItemsInfo.firstOrNull()?.key == 0 &&
                    accountList.itemCount > 0)
                    AnimatableFloatingActionButton(
                        onClick = { if (canSaveAccount) onAddButtonClick() }
                    ) {
                        // Reached when the row keyed 0 is visible and the list is not empty.
                        // canSaveAccount is checked in both click handlers, so a missing
                        // permission makes either tap do nothing.
                        ButtonText(
                            text = stringResource(Res.string.new_account),
                            icon = Icons.Rounded.CreateNewFolder,
                            isLoading = false,
                        ) {
                            if (canSaveAccount) onAddButtonClick()
                        }
                    }
                else if(accountList.itemCount == 0)
                    AnimatableFloatingActionButton(
                        onClick = { if (canSaveAccount) onAddButtonClick() }
                    ) {
                        // An empty list shows the Add icon instead of the folder icon, with the
                        // same permission check.
                        ButtonText(
                            text = stringResource(Res.string.new_account),
                            icon = Icons.Rounded.Add,
                            isLoading = false,
                        ) {
                            if (canSaveAccount) onAddButtonClick()
                        }
                    }
            },
            containerColor = MaterialTheme.colorScheme.background
        ) { paddingValues ->
            Column {
                SearchField(
                    searchTextField = searchTextField,
                    placeholder = "سرفصل حساب"
                )
                // Only the refresh state is handled here, so the whole list switches between
                // loading, error and content.
                when (accountList.loadState.refresh) {
                    LoadState.Loading -> {
                        PagingLoadingView(
                            title = stringResource(Res.string.getting_data) + " ${platform?.value} ",
                            modifier = Modifier,
                            paddingValues = paddingValues
                        )
                    }

                    is LoadState.Error -> {
                        PagingDataNotFound(
                            title = stringResource(Res.string.data_not_found),
                            modifier = Modifier.padding(paddingValues),
                            subtitle = stringResource(Res.string.check_common_network_connection),
                            paddingValues = paddingValues
                        ) {
                            // Retries the failed load from the error view.
                            accountList.retry()
                        }
                    }

                    is LoadState.NotLoading -> {
                        // A finished load with no rows shows the empty view. With a null platform,
                        // visibleItem is passed as null.
                        if (accountList.itemCount == 0) {
                            PagingDataNotFound(
                                title = stringResource(Res.string.no_item_was_found_in_table),
                                modifier = Modifier.padding(paddingValues),
                                subtitle = stringResource(Res.string.click_add_item_button),
                                paddingValues = paddingValues
                            ) {}
                        } else
                            EmployeeInfoItem(
                                visibleItem = platform?.let { p ->
                                    filterAccountsByPlatform(consolidateItems(treeState.getVisibleItems()), p)
                                },
                                itemList = accountList,
                                lazyListState = accountLazyListState,
                                paddingValues = paddingValues,
                                canEditAccount = canEditAccount,
                                canDeleteAccount = canDeleteAccount,
                                onItemClick = { toggleAccountOrEdit(consolidateItems(treeState.getVisibleItems()).filterNotNull(), it.id, {}, {}, { it },{ onDeleteClick(it) }) {  onEditClick(it.itemId) } },
                            )
                    }
                }
            }
        }
    }
}
