package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.CheckSquare
import com.adamglin.phosphoricons.regular.Eye
import com.adamglin.phosphoricons.regular.EyeSlash
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.PushPin
import com.adamglin.phosphoricons.regular.PushPinSlash
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.utils.stringResource

// Builds the popup menu entries for a product row: select (only when showSelectItem),
// pin or unpin, show or hide, edit and delete, each gated by its permission flag and
// wired to its click callback.

@Composable
private fun productPopupMenuItems(
    item: ProductItemResponse,
    selectedIds: SnapshotStateList<Long>,
    onEditClick: (Long) -> Unit,
    onDeleteClick: (Long) -> Unit,
    onPinClick: (ProductItemResponse) -> Unit,
    onUnpinClick: (ProductItemResponse) -> Unit,
    onShowClick: (ProductItemResponse) -> Unit,
    onHideClick: (ProductItemResponse) -> Unit,
    canEditProduct: Boolean = true,
    canDeleteProduct: Boolean = true,
    canPinProduct: Boolean = true,
    showSelectItem: Boolean = true,
): List<PopUpMenuItem> {
    // Entries are added in a fixed order with fixed ids 1 to 5, so menu order and ids stay stable.
    // Every entry except select is always in the list, and its show flag decides whether it
    // appears.
    return buildList {
        // With showSelectItem false, the select entry is left out of the list entirely, so the
        // list then starts at id 2.
        if (showSelectItem) {
            add(
                PopUpMenuItem(
                    id = 1,
                    item = PopUpItem.SELECT,
                    label = stringResource(TextKey.select),
                    icon = PhosphorIcons.Regular.CheckSquare,
                    iconColor = MaterialTheme.colorScheme.onSurface,
                    labelColor = MaterialTheme.colorScheme.onSurface,
                    onClick = remember(selectedIds, item) {
                        {
                            // The list allows duplicates, so this check makes choosing select on
                            // an already selected product do nothing.
                            if (item.id !in selectedIds) selectedIds.add(item.id)
                        }
                    }
                )
            )
        }
        // The label, icon and PopUpItem depend on isPinned when composed. The click lambda is
        // remembered with item as a key, so a new item rebuilds it and the action matches the
        // label shown.
        add(
            PopUpMenuItem(
                id = 2,
                item = if (item.isPinned) PopUpItem.UNPIN else PopUpItem.PIN,
                label = if (item.isPinned) {
                    stringResource(TextKey.unpin)
                } else {
                    stringResource(TextKey.pin)
                },
                icon = if (item.isPinned) {
                    PhosphorIcons.Regular.PushPinSlash
                } else {
                    PhosphorIcons.Regular.PushPin
                },
                iconColor = MaterialTheme.colorScheme.onSurface,
                labelColor = MaterialTheme.colorScheme.onSurface,
                // Hidden products can still be unpinned, but not pinned
                show = canPinProduct && (!item.isHidden || item.isPinned),
                onClick = remember(item, onUnpinClick, onPinClick) {
                    {
                        if (item.isPinned) onUnpinClick(item)
                        else onPinClick(item)
                    }
                }
            )
        )
        // Show and hide use the same canPinProduct permission as pinning. Unlike pinning, this
        // entry does not depend on the hidden state.
        add(
            PopUpMenuItem(
                id = 3,
                item = if (item.isHidden) PopUpItem.SHOW else PopUpItem.HIDE,
                label = if (item.isHidden) {
                    stringResource(TextKey.show_item)
                } else {
                    stringResource(TextKey.hide_item)
                },
                icon = if (item.isHidden) {
                    PhosphorIcons.Regular.Eye
                } else {
                    PhosphorIcons.Regular.EyeSlash
                },
                iconColor = MaterialTheme.colorScheme.onSurface,
                labelColor = MaterialTheme.colorScheme.onSurface,
                show = canPinProduct,
                onClick = remember(item, onShowClick, onHideClick) {
                    {
                        if (item.isHidden) onShowClick(item)
                        else onHideClick(item)
                    }
                }
            )
        )
        add(
            PopUpMenuItem(
                id = 4,
                item = PopUpItem.EDIT,
                label = stringResource(TextKey.edit),
                icon = PhosphorIcons.Regular.PencilSimple,
                iconColor = MaterialTheme.colorScheme.onSurface,
                labelColor = MaterialTheme.colorScheme.onSurface,
                show = canEditProduct,
                onClick = remember(onEditClick, item) {
                    {
                        onEditClick(item.id)
                    }
                }
            )
        )
        // Only this entry uses the error colour for both its icon and its label.
        add(
            PopUpMenuItem(
                id = 5,
                item = PopUpItem.DELETE,
                label = stringResource(TextKey.delete),
                icon = PhosphorIcons.Regular.Trash,
                iconColor = MaterialTheme.colorScheme.error,
                labelColor = MaterialTheme.colorScheme.error,
                show = canDeleteProduct,
                onClick = remember(onDeleteClick, item) {
                    {
                        onDeleteClick(item.id)
                    }
                }
            )
        )
    }
}
