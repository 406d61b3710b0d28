/*
 * Describes one menu entry: its label, icon, click handler, and a tone that defaults to Auto.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.ui.graphics.vector.ImageVector

data class AinoFloatingActionButtonMenuItem(
    val text: String,
    val icon: ImageVector,
    val tone: AinoFabMenuItemTone = AinoFabMenuItemTone.Auto,
    val onClick: () -> Unit,
)
