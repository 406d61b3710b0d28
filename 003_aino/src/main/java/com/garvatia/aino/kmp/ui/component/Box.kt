/*
 * Shared Compose surfaces for the UI: a rounded background box, a flat clickable card, a square
 * button with no padding, and a modifier that animates a shadow while an item is dragged during
 * reordering. Each composable hands its content lambda straight to the underlying container, so
 * callers get that container's scope.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The rounded shape applies only to the painted background and nothing clips the content, so
 * children can draw past the corners.
 */
@Composable
fun MyBox(
    modifier: Modifier = Modifier,
    background: Color = MaterialTheme.colorScheme.surfaceContainer,
    roundedSize: Dp = 22.dp,
    content: @Composable BoxScope.() -> Unit
) {
    Box(
        modifier = modifier
            .background(
                color = background,
                shape = RoundedCornerShape(roundedSize)
            ),
        content = content
    )
}

@Composable
fun ClickBox(
    modifier: Modifier = Modifier,
    roundedSize: Dp = 22.dp,
    shape: Shape? = null,
    background: Color = MaterialTheme.colorScheme.surfaceContainer,
    enabled: Boolean = true,
    onClick: () -> Unit,
    border: BorderStroke? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    // Every elevation state is zero, so the card stays flat when pressed, hovered or focused.
    // Disabled colour equals the enabled colour, so turning off enabled changes behaviour but not
    // the background.
    Card(
        onClick = onClick,
        modifier = modifier then (if (enabled) {
            Modifier.pointerHoverIcon(PointerIcon.Hand)
        } else Modifier),
        enabled = enabled,
        shape = shape ?: RoundedCornerShape(roundedSize),
        colors = CardDefaults.cardColors(containerColor = background, disabledContainerColor = background),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
            focusedElevation = 0.dp,
            hoveredElevation = 0.dp,
            draggedElevation = 0.dp,
            disabledElevation = 0.dp
        ),
        border = border,
        content = content
    )
}

@Composable
fun ClickBoxSquare(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    content: @Composable RowScope.() -> Unit
) {
    // The zero radius and zero content padding let the button fill its bounds edge to edge.
    TextButton(
        onClick = onClick,
        modifier = modifier.pointerHoverIcon(PointerIcon.Hand),
        shape = RoundedCornerShape(0.dp),
        colors = ButtonDefaults.textButtonColors(
            containerColor = MaterialTheme.colorScheme.surface,
            disabledContainerColor = MaterialTheme.colorScheme.surface,
        ),
        contentPadding = PaddingValues(0.dp),
        content = content
    )
}

@Composable
fun Modifier.reorderDragShadow(
    isDragging: Boolean,
    shape: Shape = RoundedCornerShape(18.dp),
    elevation: Dp = 6.dp,
): Modifier {
    // The value animates between 0.dp and elevation whenever isDragging flips. With the default,
    // it rises from 0 to 6.dp when a drag starts and falls back afterwards.
    val dragElevation by animateDpAsState(
        targetValue = if (isDragging) elevation else 0.dp,
        label = "reorderDragShadow",
    )
    // With clip = false, only the shadow follows the shape and the content is not cut to it.
    return shadow(elevation = dragElevation, shape = shape, clip = false)
}
