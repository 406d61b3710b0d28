/*
 * Holds the text of one segment along with an optional icon, colors and click callback, each of
 * which defaults to null.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class ListItemInfoSegment(
    val text: String,
    val icon: ImageVector? = null,
    val color: Color? = null,
    val iconTint: Color? = null,
    val containerColor: Color? = null,
    val onClick: (() -> Unit)? = null,
)
