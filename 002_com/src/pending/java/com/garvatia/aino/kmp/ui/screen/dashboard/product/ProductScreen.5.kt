package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

// Circular button that changes the selected quantity.
@Composable
private fun SelectionQuantityButton(
    icon: ImageVector,
    containerColor: Color,
    contentColor: Color,
    onClick: () -> Unit
) {
    // Surface supplies the filled circular background, since IconButton alone draws no container
    // colour.
    Surface(
        shape = CircleShape,
        color = containerColor
    ) {
        IconButton(onClick = onClick) {
            // Explicit tint overrides the content colour Surface derives from containerColor; a
            // null description leaves the icon unannounced.
            Icon(imageVector = icon, contentDescription = null, tint = contentColor)
        }
    }
}
