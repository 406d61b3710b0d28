package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

/**
 * Zoom bar for pointer devices. The "Ctrl" and "+Wheel" labels only display a hint; the two
 * buttons are the only inputs and call onZoomOut and onZoomIn.
 */
@Composable
private fun DesktopZoomControls(
    canZoomOut: Boolean,
    canZoomIn: Boolean,
    onZoomOut: () -> Unit,
    onZoomIn: () -> Unit
) {
    // Modifier order matters: the first 24dp padding sits outside the background and keeps the
    // pill off the edges, while the padding after the background insets the content inside the
    // pill.
    Row(
        modifier = Modifier
            .padding(24.dp)
            .background(
                color = Color.White.copy(alpha = 0.12f),
                shape = RoundedCornerShape(20.dp)
            )
            .padding(horizontal = 7.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "Ctrl",
            style = MaterialTheme.typography.titleSmall,
            color = Color.White
        )
        Spacer(modifier = Modifier.width(7.dp))
        Text(
            text = "+Wheel",
            style = MaterialTheme.typography.titleSmall,
            color = Color.White
        )
        Spacer(modifier = Modifier.width(14.dp))
        // This inner pill draws its own 12% white over the outer one, so the zoom buttons sit on a
        // brighter area.
        Row(
            modifier = Modifier
                .background(
                    color = Color.White.copy(alpha = 0.12f),
                    shape = RoundedCornerShape(24.dp)
                )
                .padding(horizontal = 11.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A disabled IconButton ignores clicks, so onZoomOut is not invoked while canZoomOut
            // is false.
            IconButton(
                onClick = onZoomOut,
                enabled = canZoomOut,
                modifier = Modifier.pointerHoverIcon(PointerIcon.Hand)
            ) {
                Icon(
                    imageVector = Icons.Rounded.Remove,
                    contentDescription = "Zoom out",
                    tint = Color.White,
                    modifier = Modifier.size(24.dp)
                )
            }
            Spacer(modifier = Modifier.width(7.dp))
            Text(
                text = "Zoom",
                style = MaterialTheme.typography.titleSmall,
                color = Color.White
            )
            Spacer(modifier = Modifier.width(9.dp))
            // Likewise, onZoomIn is not invoked while canZoomIn is false.
            IconButton(
                onClick = onZoomIn,
                enabled = canZoomIn,
                modifier = Modifier.pointerHoverIcon(PointerIcon.Hand)
            ) {
                Icon(
                    imageVector = Icons.Rounded.Add,
                    contentDescription = "Zoom in",
                    tint = Color.White,
                    modifier = Modifier.size(24.dp)
                )
            }
        }
    }
}

@Composable
private fun GalleryRoundIconButton(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes before size(54.dp), so a size the caller sets takes precedence
    // over 54dp.
    Surface(
        modifier = modifier.size(54.dp),
        shape = CircleShape,
        color = Color.Black.copy(alpha = 0.56f)
    ) {
        IconButton(
            onClick = onClick,
            modifier = Modifier.pointerHoverIcon(PointerIcon.Hand)
        ) {
            Icon(
                imageVector = icon,
                contentDescription = contentDescription,
                tint = Color.White,
                modifier = Modifier.size(24.dp)
            )
        }
    }
}

// Hands the content the zoom transform modifier and a callback that reports its measured size to the state.
@Composable
private fun Zoomable(
    modifier: Modifier = Modifier,
    state: ZoomState,
    content: @Composable (Modifier, (IntSize) -> Unit) -> Unit
) {
    BoxWithConstraints(modifier = modifier) {
        Box(modifier = Modifier.fillMaxSize()) {
            // remember keeps the same callback instance for a given state across recompositions
            // and replaces it only when state changes.
            content(state.transformModifier(), remember(state) { state::updateContentSize })
        }
    }
}
