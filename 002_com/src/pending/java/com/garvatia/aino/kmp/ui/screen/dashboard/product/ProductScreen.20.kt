package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

// This file is an excerpt of the product screen's top-level functions. It shows the
// icon content of the search toggle chip and two small wrappers that forward to
// the chip and the preview.
// Members used here, declared elsewhere in the file:
//   private fun GroupSearchToggleChip(modifier: Modifier, isActive: Boolean, onClick: () -> Unit)
//   private fun Preview()

// Content of the chip's click box: the icon centered in a 45dp square.
@Composable
private fun ColumnScope.groupSearchToggleChipContent(icon: ImageVector, iconColor: Color) {
    Box(
        modifier = Modifier.size(45.dp),
        contentAlignment = Alignment.Center
    ) {
        // A null content description marks the icon as decorative, so accessibility services do
        // not announce it.
        Icon(icon, contentDescription = null, tint = iconColor)
    }
}

@Composable
private fun groupSearchToggleChipCall(modifier: Modifier, isActive: Boolean, onClick: () -> Unit) {
    // Forwards all three arguments unchanged and in the same order, so this behaves exactly like
    // calling GroupSearchToggleChip directly.
    GroupSearchToggleChip(modifier, isActive, onClick)
}

@Composable
private fun previewCall() {
    // Takes no arguments and adds no state, only invoking Preview.
    Preview()
}
