package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Eye
import com.adamglin.phosphoricons.regular.EyeSlash
import com.adamglin.phosphoricons.regular.Intersect
import com.adamglin.phosphoricons.regular.MicrosoftExcelLogo
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.Printer
import com.adamglin.phosphoricons.regular.PushPin
import com.adamglin.phosphoricons.regular.PushPinSlash
import com.adamglin.phosphoricons.regular.SelectionAll
import com.adamglin.phosphoricons.regular.SelectionSlash
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.data.model.ContactItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import com.garvatia.aino.kmp.ui.utils.stringResource

// Overflow menu of the contact list: builds the popup items for the current selection and
// wires each to its callback.
@Composable
private fun ContactScreenMoreMenu(
    selectedItems: SnapshotStateList<Long>,
    contactList: LazyPagingItems<ContactItemResponse>,
    includeHiddenContacts: Boolean,
    onIncludeHiddenContactsChange: (Boolean) -> Unit,
    canPrintContact: Boolean,
    showPrintBottomSheet: MutableState<Boolean>,
    mySnackBar: StackedSnakbarHostState,
    emptyListExportWarning: String,
    canExportExcelContact: Boolean,
    onExportToExcelClick: () -> Unit,
    onFutureUpdate: () -> Unit,
    canMergeContactTransactions: Boolean,
    onMergeContactsClick: () -> Unit,
    canSaveContact: Boolean,
    onPinItemAction: (ContactItemResponse) -> Unit,
    onUnpinItemAction: (ContactItemResponse) -> Unit,
    canEditContact: Boolean,
    onEditClick: (Long?) -> Unit,
    onHideItemAction: (List<Long>) -> Unit,
    onShowItemAction: (List<Long>) -> Unit,
    canDeleteContact: Boolean,
    onDeleteAction: (ArrayList<Long>?) -> Unit,
    moreButtonLoading: Boolean,
    showMenu: MutableState<Boolean>,
) {
    // Remembered so the current offset survives recomposition. It starts at 0, the no-selection
    // position.
    val menuIconXOffset = remember { Animatable(0f) }

    // Keyed on emptiness rather than on the list itself, so the effect restarts only when
    // selection starts or ends, not on every add or remove. A restart cancels any slide still
    // running.
    LaunchedEffect(selectedItems.isNotEmpty()) {

        // Read at launch. The key has just changed, so this matches the new state.
        if (selectedItems.isEmpty()) {
            menuIconXOffset.animateTo(
                targetValue = 0f,
                animationSpec = tween(300, easing = FastOutSlowInEasing)
            )
        } else {
            // Selection mode slides the button 54 dp toward the start (value -54 becomes offset
            // -54.dp) over 300 ms. Clearing the selection slides it back to 0.
            menuIconXOffset.animateTo(
                targetValue = -54f,
                animationSpec = tween(300, easing = FastOutSlowInEasing)
            )
        }
    }

    // Mutable because selection-mode items are appended and filtered out below. The hidden-toggle
    // item takes id 5 in selection mode because SELECT_NONE reuses id 2 there.
    val menuItems = mutableListOf(
        PopUpMenuItem(
            id = 1,
            item = PopUpItem.SELECT_ALL,
            text = stringResource(TextKey.select_all),
            icon = PhosphorIcons.Regular.SelectionAll,
            iconTint = MaterialTheme.colorScheme.onSurface,
            textColor = MaterialTheme.colorScheme.onSurface,
            enabled = selectedItems.isEmpty(),
            onClick = {
                contactList.itemSnapshotList.forEach {
                    // The snapshot holds null for placeholders that are not loaded yet. Select-all
                    // therefore adds only loaded contacts.
                    it?.let {
                        // Ids already selected are skipped, so the list never gets duplicates from
                        // repeated select-all.
                        if (selectedItems.contains(it.id)) {
                        } else {
                            selectedItems.add(it.id)
                        }
                    }
                }
            }
        ),
        PopUpMenuItem(
            id = if (selectedItems.isNotEmpty()) 5 else 2,
            item = if (includeHiddenContacts) PopUpItem.HIDE_HIDDEN else PopUpItem.SHOW_HIDDEN,
            text = if (includeHiddenContacts) stringResource(TextKey.hide_hidden_items) else stringResource(
                TextKey.show_hidden_items
            ),
            icon = if (includeHiddenContacts) PhosphorIcons.Regular.EyeSlash else PhosphorIcons.Regular.Eye,
            iconTint = MaterialTheme.colorScheme.onSurface,
            textColor = MaterialTheme.colorScheme.onSurface,
            enabled = selectedItems.isEmpty(),
            onClick = { onIncludeHiddenContactsChange(!includeHiddenContacts) }
        ),
        PopUpMenuItem(
            id = 10,
            item = PopUpItem.EXPORT_AND_PRINT,
            text = stringResource(TextKey.export_and_print),
            icon = PhosphorIcons.Regular.Printer,
            iconTint = MaterialTheme.colorScheme.onSurface,
            textColor = MaterialTheme.colorScheme.onSurface,
            needPro = canPrintContact,
            onClick = {
                if (contactList.itemCount == 0)
                    mySnackBar.showWarningSnackbar(
                        emptyListExportWarning,
                        duration = StackedSnackbarDuration.Short
                    )
                else
                    showPrintBottomSheet.value = true
            }
        ),
        PopUpMenuItem(
            id = 11,
            item = PopUpItem.EXPORT_TO_EXCEL,
            text = stringResource(TextKey.export_to_excel),
            icon = PhosphorIcons.Regular.MicrosoftExcelLogo,
            iconTint = MaterialTheme.colorScheme.onSurface,
            textColor = MaterialTheme.colorScheme.onSurface,
            needPro = canExportExcelContact,
            onClick = {
                if (contactList.itemCount == 0)
                    mySnackBar.showWarningSnackbar(
                        emptyListExportWarning,
                        duration = StackedSnackbarDuration.Short
                    )
                else
                    onExportToExcelClick()
            }
        ),
        PopUpMenuItem(
            id = 12,
            item = PopUpItem.IMPORT_FROM_EXCEL,
            text = stringResource(TextKey.import_from_excel),
            icon = PhosphorIcons.Regular.MicrosoftExcelLogo,
            iconTint = MaterialTheme.colorScheme.onSurface,
            textColor = MaterialTheme.colorScheme.onSurface,
            enabled = true,
            onClick = { onFutureUpdate() }
        ),
        PopUpMenuItem(
            id = 13,
            item = PopUpItem.MERGE_TRANSACTIONS,
            text = stringResource(TextKey.merge_transactions),
            icon = PhosphorIcons.Regular.Intersect,
            iconTint = MaterialTheme.colorScheme.onSurface,
            textColor = MaterialTheme.colorScheme.onSurface,
            enabled = selectedItems.isNotEmpty(),
            needPro = canMergeContactTransactions,
            onClick = { onMergeContactsClick() }
        )
    )

    // Selection mode appends selection actions. With no selection, whatever menuItemFilterForEmpty
    // matches is dropped instead.
    if (selectedItems.isNotEmpty()) {
        // Deselect removes only the ids for which contactSelectionFilter returns true, so some ids
        // may remain selected.
        menuItems.add(
            PopUpMenuItem(
                id = 2,
                item = PopUpItem.SELECT_NONE,
                text = stringResource(TextKey.deselect_all),
                icon = PhosphorIcons.Regular.SelectionSlash,
                iconTint = MaterialTheme.colorScheme.onSurface,
                textColor = MaterialTheme.colorScheme.onSurface,
                enabled = true,
                onClick = {
                    selectedItems.removeAll { contactSelectionFilter(contactList, it) }
                }
            )
        )
        // Pin, unpin and edit are offered only for exactly one selected contact.
        if (selectedItems.size == 1) {
            // Looked up among loaded items only. If that contact's page is not loaded, this is
            // null and the pin and unpin clicks do nothing. The pin item's needPro is false
            // whenever the contact is hidden.
            val selectedContact =
                contactList.itemSnapshotList.items.find { it.id == selectedItems.firstOrNull() }
            menuItems.add(
                PopUpMenuItem(
                    id = 3,
                    item = PopUpItem.PIN,
                    text = stringResource(TextKey.pin),
                    icon = PhosphorIcons.Regular.PushPin,
                    iconTint = MaterialTheme.colorScheme.onSurface,
                    textColor = MaterialTheme.colorScheme.onSurface,
                    needPro = canSaveContact && selectedContact?.isHidden != true,
                    onClick = {
                        selectedContact?.let { onPinItemAction(it) }
                    }
                )
            )
            menuItems.add(
                PopUpMenuItem(
                    id = 4,
                    item = PopUpItem.UNPIN,
                    text = stringResource(TextKey.unpin),
                    icon = PhosphorIcons.Regular.PushPinSlash,
                    iconTint = MaterialTheme.colorScheme.onSurface,
                    textColor = MaterialTheme.colorScheme.onSurface,
                    enabled = true,
                    needPro = canSaveContact,
                    onClick = {
                        selectedContact?.let { onUnpinItemAction(it) }
                    }
                )
            )
            // Passes null rather than the selected id.
            menuItems.add(
                PopUpMenuItem(
                    id = 20,
                    item = PopUpItem.EDIT,
                    text = stringResource(TextKey.edit),
                    icon = PhosphorIcons.Regular.PencilSimple,
                    iconTint = MaterialTheme.colorScheme.onSurface,
                    textColor = MaterialTheme.colorScheme.onSurface,
                    needPro = canEditContact,
                    onClick = {
                        onEditClick(null)
                    }
                )
            )
        } else {
            // With two or more selected, items matching menuItemFilterForMulti are removed from
            // the list built so far, including the shared ones above.
            menuItems.removeAll { menuItemFilterForMulti(it) }
        }
        // Hide, show and delete appear for any non-empty selection. toList() hands the callbacks a
        // copy, so later selection changes do not alter the list they received.
        menuItems.add(
            PopUpMenuItem(
                id = 6,
                item = PopUpItem.HIDE,
                text = stringResource(TextKey.hide_item),
                icon = PhosphorIcons.Regular.EyeSlash,
                iconTint = MaterialTheme.colorScheme.onSurface,
                textColor = MaterialTheme.colorScheme.onSurface,
                needPro = canSaveContact,
                onClick = {
                    onHideItemAction(selectedItems.toList())
                }
            )
        )
        menuItems.add(
            PopUpMenuItem(
                id = 7,
                item = PopUpItem.SHOW,
                text = stringResource(TextKey.show_item),
                icon = PhosphorIcons.Regular.Eye,
                iconTint = MaterialTheme.colorScheme.onSurface,
                textColor = MaterialTheme.colorScheme.onSurface,
                enabled = true,
                needPro = canSaveContact,
                onClick = {
                    onShowItemAction(selectedItems.toList())
                }
            )
        )
        // Passes null rather than the selected ids. Error colours set this item apart.
        menuItems.add(
            PopUpMenuItem(
                id = 21,
                item = PopUpItem.DELETE,
                text = stringResource(TextKey.delete),
                icon = PhosphorIcons.Regular.Trash,
                iconTint = MaterialTheme.colorScheme.error,
                textColor = MaterialTheme.colorScheme.error,
                needPro = canDeleteContact,
                onClick = {
                    onDeleteAction(null)
                }
            )
        )
    } else menuItems.removeAll { menuItemFilterForEmpty(it) }

    Box(
        contentAlignment = Alignment.TopStart
    ) {
        // The offset follows the animated value every frame. The colours switch with the selection
        // state, without animation.
        AppBarButton(
            modifier = Modifier.offset(menuIconXOffset.value.dp, 0.dp),
            containerColor = if (selectedItems.isEmpty()) MaterialTheme.colorScheme.surfaceContainer else MaterialTheme.colorScheme.primaryContainer,
            contentColor = if (selectedItems.isEmpty()) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onPrimaryContainer,
            onClick = {
                showMenu.value = true
            },
            icon = DotsTwoOutlineVerticalBold,
            iconSize = 20.dp,
            isLoading = moreButtonLoading
        )
        // Visibility is driven entirely by showMenu. The button sets it to true and dismissal
        // resets it.
        MyPopupMenu(
            items = menuItems,
            isPopup = showMenu.value,
            onDismiss = {
                showMenu.value = false
            }
        )
    }
}
