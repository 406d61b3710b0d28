package com.garvatia.aino.kmp.ui.screen.dashboard.account

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.AccountIdRequest
import com.garvatia.aino.data.model.AccountItemResponse
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.viewmodel.AccountViewModel

// Wrappers that re-run the account content, delete dialog, account chooser and
// preview, plus a small item-selection helper. AccountContent, DeleteAccountDialog,
// AccountChooseScreen and Preview are declared elsewhere in this file.

@Composable
private fun accountContentRecompose(
    accountList: LazyPagingItems<AccountItemResponse>,
    canSaveAccount: Boolean,
    canEditAccount: Boolean,
    canDeleteAccount: Boolean,
    onSearchText: (String) -> Unit,
    onBackClick: () -> Unit,
    onItemClick: (AccountItemResponse) -> Unit,
    onAddButtonClick: () -> Unit,
    onEditClick: (AccountItemResponse) -> Unit,
    onDeleteClick: (AccountItemResponse) -> Unit,
    bottomSheetContent: @Composable (Platform, AccountItemResponse) -> Unit,
    platform: Platform
) {
    // Arguments are positional. The three Boolean permission flags, and onEditClick and
    // onDeleteClick, share types, so their order must match AccountContent exactly.
    AccountContent(
        accountList,
        canSaveAccount,
        canEditAccount,
        canDeleteAccount,
        onSearchText,
        onBackClick,
        onItemClick,
        onAddButtonClick,
        onEditClick,
        onDeleteClick,
        bottomSheetContent,
        platform
    )
}

@Composable
private fun deleteAccountDialogRecompose(
    showDialog: MutableState<Boolean>,
    accountIdRequest: AccountIdRequest,
    viewModel: AccountViewModel,
    mySnackBar: StackedSnakbarHostState,
    onDone: () -> Unit
) {
    DeleteAccountDialog(
        showDialog,
        accountIdRequest,
        viewModel,
        mySnackBar,
        onDone
    )
}

@Composable
private fun accountChooseScreenRecompose(
    modifier: Modifier,
    expanded: Boolean,
    searchText: String,
    refreshTrigger: Int,
    onAccountSelected: (AccountItemResponse) -> Unit,
    accountsKey: List<String>,
    detailTypes: List<String>,
    excludeAccountsKey: List<String>,
    allowAllSelection: Boolean,
    defaultExpandLevel: Int,
    viewModelKey: String,
    viewModel: AccountViewModel
) {
    // Arguments are positional. accountsKey, detailTypes and excludeAccountsKey are all
    // List<String>, so a reordered parameter list still compiles but swaps the filters.
    AccountChooseScreen(
        modifier,
        expanded,
        searchText,
        refreshTrigger,
        onAccountSelected,
        accountsKey,
        detailTypes,
        excludeAccountsKey,
        allowAllSelection,
        defaultExpandLevel,
        viewModelKey,
        viewModel
    )
}

/**
 * A tap either selects the item or expands it, never both. A leaf that is not selectable does
 * nothing.
 */
private fun accountChooseScreenItemSelect(
    allowAllSelection: Boolean,
    onAccountSelected: (AccountItemResponse) -> Unit,
    item: AccountItemResponse,
    toggle: () -> Unit
) {
    // allowAllSelection skips the item's own isSelectable() check, so every item, parent or leaf,
    // goes to onAccountSelected.
    val isSelectable = if (allowAllSelection) true else item.isSelectable()

    // Selection is checked before children, so a selectable parent is picked rather than expanded.
    if (isSelectable) {
        onAccountSelected(item)
    } else if (item.children.isNullOrEmpty().not()) {
        // Only a non-selectable item whose children are neither null nor empty reaches here.
        toggle()
    }
}

// Second restart point of the account chooser.
@Composable
private fun accountChooseScreenRecomposeEnd(
    modifier: Modifier,
    expanded: Boolean,
    searchText: String,
    refreshTrigger: Int,
    onAccountSelected: (AccountItemResponse) -> Unit,
    accountsKey: List<String>,
    detailTypes: List<String>,
    excludeAccountsKey: List<String>,
    allowAllSelection: Boolean,
    defaultExpandLevel: Int,
    viewModelKey: String,
    viewModel: AccountViewModel
) {
    AccountChooseScreen(
        modifier,
        expanded,
        searchText,
        refreshTrigger,
        onAccountSelected,
        accountsKey,
        detailTypes,
        excludeAccountsKey,
        allowAllSelection,
        defaultExpandLevel,
        viewModelKey,
        viewModel
    )
}

@Composable
private fun previewRecompose() {
    Preview()
}
