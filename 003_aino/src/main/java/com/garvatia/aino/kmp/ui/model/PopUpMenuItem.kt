/*
 * Describes one popup menu entry: its order, id, label, optional icon, colours, divider and
 * enabled flags, click action and optional composable trailing content. Entries nest, because
 * subMenuItems holds more entries of the same type.
 */
package com.garvatia.aino.kmp.ui.model

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class PopUpMenuItem(
    val order: Int,
    val id: PopUpItem,
    val label: String,
    val icon: ImageVector? = null,
    val color: Color,
    val iconColor: Color,
    val hasBottomDivider: Boolean = false,
    val onClickDismiss: Boolean = true,
    val enabled: Boolean = true,
    val action: () -> Unit,
    val subMenuItems: List<PopUpMenuItem> = emptyList(),
    val trailingContent: (@Composable () -> Unit)? = null
)
