package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.Check
import com.garvatia.aino.data.model.ContactItemResponse
import com.garvatia.aino.data.model.ContactOrderColumn
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AinoBottomSheetDismissAction
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.ScrollColumn
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.utils.stringResource

// The merge-contact-transactions bottom sheet and its helpers, a restart wrapper for ContactContent,
// and a few empty contact list item callbacks.
private fun submitMergeContactTransactions(selectedContacts: List<ContactItemResponse>, onSubmit: (List<Long>, Long) -> Unit, selectedItemId: MutableState<Long?>) {
    // Submitting does nothing until a target contact has been picked from the dropdown, so the
    // check button is silent with no selection.
    val contactId = mergeContactTransactionsSelectedId(selectedItemId) ?: return
    // Merging needs at least two contacts, so one or zero selected contacts is also a silent
    // no-op.
    if (selectedContacts.size < 2) return
    // Duplicate ids are dropped before submit, e.g. selected ids [5, 5, 7] with target 3 become
    // onSubmit([5, 7], 3). The target id is passed separately and is not checked against the
    // selected list.
    onSubmit(selectedContacts.map { it.id }.distinct(), contactId)
}

/**
 * Sheet body: a back/check app bar, a hint, and a contact dropdown whose choice is kept in the
 * caller's selectedItemId and selectedItemName states.
 */
@Composable
private fun MergeContactTransactionsSheetContent(isSubmitLoading: Boolean, dropdownItems: SnapshotStateList<Any?>, selectedContacts: List<ContactItemResponse>, onSubmit: (List<Long>, Long) -> Unit, selectedItemId: MutableState<Long?>, selectedItemName: MutableState<String?>, columnScope: ColumnScope, dismiss: AinoBottomSheetDismissAction) {
    ScrollColumn(
        modifier = Modifier.fillMaxWidth().navigationBarsPadding(),
        scrollState = rememberScrollState(),
        contentModifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Back is ignored while a submit is loading, so the sheet cannot close mid-request. The
        // lambda is keyed on isSubmitLoading so it sees the current flag.
        val dismissSheet = remember(isSubmitLoading, dismiss) {
            { if (!isSubmitLoading) dismiss() }
        }
        // The check button's click reads selectedItemId when tapped, not when composed, so a later
        // dropdown choice is used even though the remembered lambda is keyed only on
        // selectedContacts and onSubmit.
        AppBar(
            title = stringResource(TextKey.merge_transactions),
            enableBackButton = true,
            centerTitle = false,
            onBackClick = dismissSheet,
            trailingIcon = {
                AppBarButton(
                    onClick = remember(selectedContacts, onSubmit) {
                        { submitMergeContactTransactions(selectedContacts = selectedContacts, onSubmit = onSubmit, selectedItemId = selectedItemId) }
                    },
                    icon = PhosphorIcons.Bold.Check,
                    iconSize = 18.dp,
                    isLoading = isSubmitLoading,
                )
            },
        )

        Text(
            text = stringResource(TextKey.merge_contact_transactions_hint),
            modifier = Modifier.padding(horizontal = 10.dp),
            color = MaterialTheme.colorScheme.onSurface,
        )
        // Picking an item stores both its id and its name. The id feeds the submit, the name is
        // shown back as the field value, and the other three callback arguments are ignored.
        CustomDropdownMenuBox(
            itemList = dropdownItems,
            onSelect = remember {
                { id, name, _, _, _ ->
                    mergeContactTransactionsSetSelectedId(selectedItemId, id)
                    // Without storing the name the field would stay blank after a choice, because
                    // its value comes only from selectedItemName.
                    mergeContactTransactionsSetSelectedName(selectedItemName, name)
                }
            },
            hint = stringResource(TextKey.contact),
            isRequired = false,
            isError = false,
            value = mergeContactTransactionsSelectedName(selectedItemName),
        )
    }
}

// Re-invokes the bottom sheet with the same arguments on recomposition.
@Composable
private fun MergeContactTransactionsBottomSheetRestart(visible: Boolean, selectedContacts: List<ContactItemResponse>, isSubmitLoading: Boolean, onDismiss: () -> Unit, onSubmit: (List<Long>, Long) -> Unit) {
    MergeContactTransactionsBottomSheet(visible = visible, selectedContacts = selectedContacts, isSubmitLoading = isSubmitLoading, onDismiss = onDismiss, onSubmit = onSubmit)
}

// Re-invokes ContactContent with the same arguments on recomposition.
@Composable
private fun ContactContentRestart(contactList: LazyPagingItems<ContactItemResponse>, groupList: LazyPagingItems<ContactGroupItemResponse>, selectedIds: SnapshotStateList<Long>, listViewType: ListViewType, orderColumn: ContactOrderColumn, groupId: Long?, canSaveContact: Boolean, canEditContact: Boolean, canMergeContactTransactions: Boolean, canDeleteContact: Boolean, canPrintContact: Boolean, canExportExcelContact: Boolean, includeHidden: Boolean, showFilterBottomSheet: MutableState<Boolean>, showPrintBottomSheet: MutableState<Boolean>, moreButtonLoading: Boolean, onSearchText: ((ListViewType, String) -> Unit)?, onGroupItemClick: ((Long) -> Unit)?, onViewChangeClick: ((ListViewType) -> Unit)?, onSortItemClick: ((ContactOrderColumn) -> Unit)?, onBackClick: (() -> Unit)?, onItemClick: ((ContactItemResponse) -> Unit)?, onAddButtonClick: (() -> Unit)?, onEditClick: ((ContactItemResponse) -> Unit)?, onDeleteClick: ((List<Long>) -> Unit)?, onExportExcelClick: (() -> Unit)?, onFutureUpdateClick: (() -> Unit)?, onPinClick: ((List<Long>) -> Unit)?, onUnpinClick: ((List<Long>) -> Unit)?, onShowClick: ((List<Long>) -> Unit)?, onHideClick: ((List<Long>) -> Unit)?, onShowSelectedClick: ((Boolean) -> Unit)?, onHideSelectedClick: ((Boolean) -> Unit)?, onIncludeHiddenChange: ((Boolean) -> Unit)?, onMergeTransactionsClick: (() -> Unit)?, bottomSheetContent: @Composable() (() -> Unit)?, platform: Platform) {
    ContactContent(contactList = contactList, groupList = groupList, selectedIds = selectedIds, listViewType = listViewType, orderColumn = orderColumn, groupId = groupId, canSaveContact = canSaveContact, canEditContact = canEditContact, canMergeContactTransactions = canMergeContactTransactions, canDeleteContact = canDeleteContact, canPrintContact = canPrintContact, canExportExcelContact = canExportExcelContact, includeHidden = includeHidden, showFilterBottomSheet = showFilterBottomSheet, showPrintBottomSheet = showPrintBottomSheet, moreButtonLoading = moreButtonLoading, onSearchText = onSearchText, onGroupItemClick = onGroupItemClick, onViewChangeClick = onViewChangeClick, onSortItemClick = onSortItemClick, onBackClick = onBackClick, onItemClick = onItemClick, onAddButtonClick = onAddButtonClick, onEditClick = onEditClick, onDeleteClick = onDeleteClick, onExportExcelClick = onExportExcelClick, onFutureUpdateClick = onFutureUpdateClick, onPinClick = onPinClick, onUnpinClick = onUnpinClick, onShowClick = onShowClick, onHideClick = onHideClick, onShowSelectedClick = onShowSelectedClick, onHideSelectedClick = onHideSelectedClick, onIncludeHiddenChange = onIncludeHiddenChange, onMergeTransactionsClick = onMergeTransactionsClick, bottomSheetContent = bottomSheetContent, platform = platform)
}

// Default no-op callbacks of ContactListItemContent.
private fun contactListItemContentDefaultContactAction(it: ContactItemResponse) {
}

private fun contactListItemContentDefaultFirstIdAction(it: Long?) {
}

private fun contactListItemContentDefaultSecondIdAction(it: Long?) {
}

private fun contactListItemContentDefaultSecondContactAction(it: ContactItemResponse) {
}
