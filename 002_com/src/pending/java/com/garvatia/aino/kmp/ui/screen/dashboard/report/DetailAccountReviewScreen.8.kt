package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.MagnifyingGlass
import com.garvatia.aino.data.model.DetailAccountReviewAccountItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.utils.stringResource

// Account panel: a search field, a divider and the account table.
@Composable
private fun DetailAccountPanelContent(
    searchTextField: FieldStates,
    detailSelected: Boolean,
    accountList: LazyPagingItems<DetailAccountReviewAccountItemResponse>,
    selectedAccountId: Long?,
    onSelect: (DetailAccountReviewAccountItemResponse) -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize().padding(12.dp)) {
        // Search is disabled while detailSelected is true, so the query can only change when no
        // detail is selected. Typing and the keyboard action go to separate handlers. Input is
        // capped at 100 characters.
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            fieldModifier = Modifier.heightIn(min = 55.dp),
            backgroundColor = MaterialTheme.colorScheme.surfaceContainerHigh,
            bordered = false,
            shape = RoundedCornerShape(16.dp),
            leadingIcon = PhosphorIcons.Duotone.MagnifyingGlass,
            leadingIconClickable = false,
            isSearchMode = true,
            focusRequester = searchTextField.focusRequester,
            enabled = !detailSelected,
            value = searchTextField.textField.value,
            hint = stringResource(TextKey.search),
            maxChar = 100,
            error = searchTextField.error.value,
            onValueChange = { DetailAccountPanelSearchValueChanged(searchTextField, it) },
            onAction = { DetailAccountPanelSearchTextChanged(searchTextField, it) },
        )
        Spacer(modifier = Modifier.height(8.dp))
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        // The empty state depends on detailSelected. When it is true, an empty list reads "no
        // accounts with transactions" and shows the icon. When it is false, it prompts to select
        // the subsidiary account and shows no icon. Refresh and retry go straight to the paging
        // items.
        Table(
            modifier = Modifier.fillMaxSize(),
            height = 0.dp,
            data = accountList,
            onItemKey = ::DetailAccountPanelItemKey,
            listViewType = ListViewType.LIST,
            onRefresh = accountList::refresh,
            onRetry = accountList::retry,
            itemReorderable = { account ->
                DetailAccountPanelItem(selectedAccountId, onSelect, this, account)
            },
            emptyDescription = if (detailSelected)
                stringResource(TextKey.no_accounts_with_transactions)
            else
                stringResource(TextKey.select_the_subsidiary_account),
            showEmptyIcon = detailSelected,
        )
    }
}
