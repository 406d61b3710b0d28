package com.garvatia.aino.kmp.ui.screen.dashboard.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.MagnifyingGlass
import com.garvatia.aino.data.model.AccountItemResponse
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.TreeExpansionState
import com.garvatia.aino.kmp.ui.component.TreeView
import com.garvatia.aino.kmp.ui.utils.stringResource

// Search field above the paged account tree, with refresh and retry wired to the paging list.
@Composable
private fun AccountContentBody(
    treeState: TreeExpansionState,
    accountLazyListState: LazyListState,
    accountList: LazyPagingItems<AccountItemResponse>,
    canEditAccount: Boolean,
    canDeleteAccount: Boolean,
    onEditClick: (AccountItemResponse) -> Unit,
    onDeleteClick: (AccountItemResponse) -> Unit,
    platform: Platform,
    searchTextField: FieldStates,
    paddingValue: PaddingValues
) {
    // The caller's padding wraps both the search row and the tree, so neither is drawn under the
    // surrounding insets.
    Column(
        modifier = Modifier.fillMaxSize().padding(paddingValue),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Centering shows only once the field reaches its 500 dp cap; below that the field spans
        // the row between the 15 dp side insets.
        Row(Modifier.fillMaxWidth().padding(start = 15.dp, end = 15.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f, fill = false) lets the field take the row's free width without being
            // forced to fill it. widthIn then caps it at 500 dp, so on wide windows it stops
            // growing and the row centers it.
            CustomTextField(
                modifier = Modifier.weight(1f, fill = false).widthIn(max = 500.dp),
                containerModifier = Modifier.heightIn(min = 55.dp),
                containerColor = MaterialTheme.colorScheme.surfaceContainer,
                showBorder = false,
                shape = RoundedCornerShape(16.dp),
                leadingIcon = PhosphorIcons.Duotone.MagnifyingGlass,
                isPassword = false,
                requester = searchTextField.focusRequester,
                singleLine = true,
                value = searchTextField.textField.value,
                placeHolder = stringResource(TextKey.search),
                maxLen = 50,
                error = searchTextField.error.value,
                onValueChange = {
                    searchTextValueChanged(searchTextField,it)
                },
                onValueChangeSecond = {
                    searchTextValueChangedSecond(searchTextField,it)
                }
            )
        }

        // Refresh reloads the paged list from its first page, while retry repeats only the load
        // that failed. Both go to the same LazyPagingItems the tree renders. Expansion state comes
        // from treeState, with separate sets for normal browsing and for search results.
        TreeView(
            lazyListState = accountLazyListState,
            items = accountList,
            expandedIds = treeState.expandedItems,
            searchExpandedIds = treeState.searchExpandedItems,
            onRefresh = {
                accountList.refresh()
            },
            onRetry = {
                accountList.retry()
            },
            noItemText = stringResource(TextKey.no_account_found),
            noItemDesc = stringResource(TextKey.tap_plus_to_add_a_contact),
            platform = platform,
            itemContent = { item ->
               accountItemContent(canEditAccount, onEditClick, canDeleteAccount, onDeleteClick, item)
            }
        )
    }
}
