package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem

@Composable
private fun ContactItemMoreMenu(
    modifier: Modifier = Modifier,
    visible: Boolean,
    showMenu: MutableState<Boolean>,
    menuItems: List<PopUpMenuItem>
) {
    // The box keeps its fixed size even when the button is hidden.
    Box(
        modifier = modifier.size(CONTACT_ITEM_MENU_BUTTON_SIZE),
        contentAlignment = Alignment.Center
    ) {
        if (visible) {
            // Drop the minimum touch target so the button fits the fixed-size box
            CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides Dp.Unspecified) {
                IconButton(
                    onClick = { showMenu.value = true }
                ) {}
            }
        }
        // The popup opens only while the button is visible and showMenu is set, so hiding the item
        // hides the menu too.
        MyPopupMenu(
            items = menuItems,
            expanded = visible && showMenu.value,
            onDismissRequest = remember(showMenu) { { showMenu.value = false } }
        )
    }
}
