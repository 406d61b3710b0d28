/*
 * Shows a dropdown menu in which an item with children replaces the visible list with those
 * children, instead of opening a second popup. One remembered value, the id of the open parent
 * item, decides which list is drawn. Clicking a parent sets that id, and clicking the back row at
 * the top clears it. Dismissing the menu, or the caller setting expanded to false, also clears it.
 * Leaf items run their action, and some dismiss the menu first.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.platform.getPhosphorIconsFillCaretEnd
import com.garvatia.aino.platform.getPhosphorIconsFillCaretStart

/**
 * The caller owns expanded. onDismiss is called for an outside tap and for leaf clicks whose
 * onClickDismiss is set.
 */
@Composable
fun MyPopupMenu(
    menuItems: List<PopUpMenuItem>,
    expanded: Boolean,
    onDismiss: () -> Unit,
) {
    // Holds the id of the parent whose children are shown, and null means the root list. It is
    // remembered, so it survives recomposition, and it is reset whenever expanded becomes false,
    // so reopening always starts at the root.
    var activeSubMenuId by remember { mutableStateOf<PopUpItem?>(null) }
    // Leave any open submenu once the menu closes
    LaunchedEffect(expanded) {
        if (!expanded) {
            activeSubMenuId = null
        }
    }

    // Clears the submenu before notifying the caller. This puts outside-tap dismissal and
    // leaf-click dismissal into the same state.
    fun dismissMenu() {
        activeSubMenuId = null
        onDismiss()
    }

    // Replaces only the extraSmall shape, and only inside this scope. The Material 3 menu
    // container uses that shape by default, so it gets 15dp corners while the rest of the theme is
    // unchanged.
    MaterialTheme(
        shapes = MaterialTheme.shapes.copy(
            extraSmall = RoundedCornerShape(15.dp)
        )
    ) {
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = ::dismissMenu,
            modifier = Modifier.background(MaterialTheme.colorScheme.surfaceContainer)
        ) {
            // A match needs both an equal id and non-empty children. If the stored id no longer
            // names such a parent in menuItems, activeSubMenu is null and the root list is drawn.
            val activeSubMenu = menuItems.find {
                it.id == activeSubMenuId && it.subMenuItems.isNotEmpty()
            }

            // Back row showing the parent's label with a start caret. Clicking it clears the id,
            // so the next recomposition shows the root list and the menu stays open.
            activeSubMenu?.let { parent ->
                DropdownMenuItem(
                    modifier = Modifier.pointerHoverIcon(PointerIcon.Hand),
                    text = {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                imageVector = getPhosphorIconsFillCaretStart(),
                                contentDescription = null,
                                modifier = Modifier.size(12.dp),
                                tint = parent.iconColor
                            )

                            Spacer(modifier = Modifier.width(8.dp))

                            Text(
                                text = parent.label,
                                modifier = Modifier.weight(1f),
                                color = parent.color,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                    },
                    onClick = {
                        activeSubMenuId = null
                    }
                )
                HorizontalDivider()
            }

            // Example: root [A order 2, B order 1 with children] is drawn as B, then A. After B is
            // clicked, only B's children are listed, sorted by their own order. sortedBy is
            // stable, so equal orders keep list order.
            val itemsToShow = activeSubMenu?.subMenuItems ?: menuItems
            itemsToShow.sortedBy { it.order }.forEach { item ->
                DropdownMenuItem(
                    modifier = if (item.enabled) {
                        // The hand cursor is shown only for items that can be clicked.
                        Modifier.pointerHoverIcon(PointerIcon.Hand)
                    } else {
                        Modifier
                    },
                    text = {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            item.icon?.let { icon ->
                                Icon(
                                    imageVector = icon,
                                    contentDescription = null,
                                    modifier = Modifier.size(19.dp),
                                    tint = if (item.enabled) {
                                        item.iconColor
                                    } else {
                                        // A disabled icon is dimmed to 0.38 alpha of its own
                                        // colour. The label and the caret use the same alpha.
                                        item.iconColor.copy(alpha = 0.38f)
                                    }
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                            }

                            Text(
                                text = item.label,
                                modifier = Modifier.weight(1f),
                                color = if (item.enabled) {
                                    item.color
                                } else {
                                    item.color.copy(alpha = 0.38f)
                                },
                                style = MaterialTheme.typography.bodyMedium
                            )

                            // The label's weight(1f) takes the free width, which pushes the
                            // trailing content and the caret to the end edge.
                            item.trailingContent?.let { content ->
                                Spacer(modifier = Modifier.width(12.dp))
                                content()
                            }

                            // The end caret marks an item that opens children rather than running
                            // an action.
                            if (item.subMenuItems.isNotEmpty()) {
                                Spacer(modifier = Modifier.width(8.dp))
                                Icon(
                                    imageVector = getPhosphorIconsFillCaretEnd(),
                                    contentDescription = null,
                                    modifier = Modifier.size(12.dp),
                                    tint = if (item.enabled) {
                                        item.iconColor
                                    } else {
                                        item.iconColor.copy(alpha = 0.38f)
                                    }
                                )
                            }
                        }
                    },
                    onClick = {
                        if (item.subMenuItems.isNotEmpty()) {
                            // A parent never runs its action and never dismisses the menu. It only
                            // switches the displayed list.
                            activeSubMenuId = item.id
                        } else {
                            // Dismissal comes before the action, so the action runs after the
                            // submenu is reset and close is requested. Disabled items pass enabled
                            // = false and receive no clicks.
                            if (item.onClickDismiss) {
                                dismissMenu()
                            }
                            item.action()
                        }
                    },
                    enabled = item.enabled
                )
                // The divider sits under the item, so it follows the item's sorted position.
                if (item.hasBottomDivider) {
                    HorizontalDivider()
                }
            }
        }
    }
}
