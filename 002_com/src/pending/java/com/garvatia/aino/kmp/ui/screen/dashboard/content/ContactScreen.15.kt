package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.DotsThreeOutline
import com.garvatia.aino.data.model.ContactItemResponse
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import sh.calvin.reorderable.ReorderableCollectionItemScope

/**
 * Matches the trailing icon size so the menu button lines up with other trailing icons.
 */
private val CONTACT_ITEM_MENU_BUTTON_SIZE = CONTACT_ITEM_TRAILING_ICON_SIZE
private val CONTACT_ITEM_MENU_ICON_SIZE = 37.dp

@Composable
private fun contactItemMoreMenuButton(showMenu: MutableState<Boolean>) {
    val icon = PhosphorIcons.Regular.DotsThreeOutline
    val iconTint = MaterialTheme.colorScheme.onSurfaceVariant
    // Keyed on the state object so the click lambda stays the same across recompositions and is
    // rebuilt only when a different MutableState is passed.
    val onOpenMenu = remember(showMenu) { { showMenu.value = true } }

    SquareIconButton(
        icon = icon,
        size = CONTACT_ITEM_MENU_BUTTON_SIZE,
        iconSize = CONTACT_ITEM_MENU_ICON_SIZE,
        iconTint = iconTint,
        onClick = onOpenMenu
    )
}

// No-op handler for group search activity changes.
private fun contactChooseScreenIgnore(ignored: Boolean) {}

private fun contactChooseScreenGroupSelected(
    selectedFilters: Map<ContactFilter, FilterMutableItem>,
    scrollContactListToTop: () -> Unit,
    groupId: Long?
) {
    // The filter is applied before scrolling, so the jump to the top happens after the group
    // change. A null groupId is passed through unchanged.
    selectedFilters.applyContactGroupFilter(groupId)
    scrollContactListToTop()
}

private fun contactItemKey(contact: ContactItemResponse) = contact.id

private fun contactChooseScreenSelect(
    onContactSelected: (ContactItemResponse) -> Unit,
    contact: ContactItemResponse
) {
    onContactSelected(contact)
}

@Composable
private fun ReorderableCollectionItemScope.contactChooseScreenItem(
    onContactSelected: (ContactItemResponse) -> Unit,
    contact: ContactItemResponse
) {
    // Keyed on the callback so a new onContactSelected from the caller replaces the captured one
    // instead of the first callback being kept.
    val select = remember(onContactSelected) {
        { selectedContact: ContactItemResponse -> contactChooseScreenSelect(onContactSelected, selectedContact) }
    }
    ContactListItemContent(item = contact, onClick = select, isSelectScreen = true)
}

@Composable
private fun ColumnScope.groupSearchToggleChipContent(icon: ImageVector, iconTint: Color) {
    Box(modifier = Modifier.size(45.dp), contentAlignment = Alignment.Center) {
        // A null description means screen readers skip this icon.
        Icon(imageVector = icon, contentDescription = null, tint = iconTint)
    }
}
