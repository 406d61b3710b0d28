/*
 * Draws a square icon button with a transparent background. The icon is scaled to iconSize, which
 * defaults to 60% of size, so 35.dp gives 21.dp. When disabled, the hand hover cursor is dropped
 * and the tint drops to 40% alpha.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun SquareIconButton(
    modifier: Modifier = Modifier,
    icon: ImageVector,
    size: Dp = 35.dp,
    iconSize: Dp = size * 0.6f,
    tint: Color,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    val baseModifier = if (enabled) {
        modifier
            .pointerHoverIcon(PointerIcon.Hand)
    } else {
        modifier
    }
    // Both container colors are transparent, so enabled and disabled states differ only in the
    // icon's tint.
    IconButton(
        onClick = onClick,
        modifier = baseModifier.size(size),
        enabled = enabled,
        colors = IconButtonDefaults.iconButtonColors(
            containerColor = Color.Transparent,
            disabledContainerColor = Color.Transparent,
        ),
    ) {
        // The tint is set explicitly here, so the disabled look comes from lowering the caller's
        // alpha.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(iconSize),
            tint = if (enabled) tint else tint.copy(alpha = 0.4f)
        )
    }
}
