/*
 * Shows a one-line text label in a popup placed relative to the enclosing layout, drawn in the
 * theme's inverse colors so it stands out from the surface around it.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup

@Composable
fun Tooltip(
    text: String,
    alignment: Alignment = Alignment.TopCenter,
    offset: IntOffset = IntOffset(0, -42),
) {
    // IntOffset is in pixels, so the default lifts the popup 42 pixels above the point chosen by
    // alignment, whatever the screen density.
    Popup(alignment = alignment, offset = offset) {
        Surface(
            shape = RoundedCornerShape(10.dp),
            color = MaterialTheme.colorScheme.inverseSurface,
            tonalElevation = 2.dp,
            shadowElevation = 4.dp,
        ) {
            // maxLines = 1 cuts off text that does not fit on one line instead of wrapping it.
            Text(
                text = text,
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp),
                color = MaterialTheme.colorScheme.inverseOnSurface,
                fontSize = 12.sp,
                maxLines = 1,
            )
        }
    }
}
