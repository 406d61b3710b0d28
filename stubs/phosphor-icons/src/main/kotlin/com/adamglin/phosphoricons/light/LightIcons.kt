// Stand-in (see com.adamglin.PhosphorIcons): the Light icons this program names, each the outlined
// material icon nearest to it.
package com.adamglin.phosphoricons.light

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.AccountBalance
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.CloseFullscreen
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.DragIndicator
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.OpenInFull
import androidx.compose.material.icons.outlined.Tag
import androidx.compose.material.icons.outlined.ZoomIn
import androidx.compose.material.icons.outlined.ZoomOut
import androidx.compose.ui.graphics.vector.ImageVector
import com.adamglin.phosphoricons.LightGroup

/**
 * The Light icons here are the same Material outlined glyphs the Regular stubs use, so both
 * weights look alike, unlike the library's thinner Light strokes.
 */
val LightGroup.ArrowsInSimple: ImageVector get() = Icons.Outlined.CloseFullscreen
val LightGroup.ArrowsOutSimple: ImageVector get() = Icons.Outlined.OpenInFull
val LightGroup.Bank: ImageVector get() = Icons.Outlined.AccountBalance
val LightGroup.CaretLeft: ImageVector get() = Icons.AutoMirrored.Outlined.KeyboardArrowLeft
val LightGroup.CaretRight: ImageVector get() = Icons.AutoMirrored.Outlined.KeyboardArrowRight
val LightGroup.Copy: ImageVector get() = Icons.Outlined.ContentCopy
val LightGroup.DotsSixVertical: ImageVector get() = Icons.Outlined.DragIndicator
val LightGroup.Hash: ImageVector get() = Icons.Outlined.Tag
val LightGroup.MagnifyingGlassMinus: ImageVector get() = Icons.Outlined.ZoomOut
val LightGroup.MagnifyingGlassPlus: ImageVector get() = Icons.Outlined.ZoomIn
val LightGroup.Package: ImageVector get() = Icons.Outlined.Inventory2
val LightGroup.PencilSimple: ImageVector get() = Icons.Outlined.Edit
val LightGroup.SquaresFour: ImageVector get() = Icons.Outlined.GridView
val LightGroup.X: ImageVector get() = Icons.Outlined.Close
