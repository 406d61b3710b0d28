// Stand-in (see com.adamglin.PhosphorIcons): the Bold icons this program names, each the rounded
// material icon nearest to it.
package com.adamglin.phosphoricons.bold

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.automirrored.rounded.Backspace
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.rounded.List
import androidx.compose.material.icons.automirrored.rounded.Logout
import androidx.compose.material.icons.automirrored.rounded.Undo
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.AddCircle
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.CleaningServices
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Deselect
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.material.icons.rounded.RemoveCircle
import androidx.compose.material.icons.rounded.Save
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.SelectAll
import androidx.compose.material.icons.rounded.Sync
import androidx.compose.material.icons.rounded.Tune
import androidx.compose.ui.graphics.vector.ImageVector
import com.adamglin.phosphoricons.BoldGroup

/**
 * The library draws its own Phosphor glyph with heavier strokes for each Bold icon. This stub
 * hands back a Material rounded icon of related meaning instead, so both the shapes and their
 * weight come from Material, not Phosphor.
 */
val BoldGroup.ArrowCounterClockwise: ImageVector get() = Icons.AutoMirrored.Rounded.Undo
val BoldGroup.ArrowLeft: ImageVector get() = Icons.AutoMirrored.Rounded.ArrowBack
val BoldGroup.ArrowRight: ImageVector get() = Icons.AutoMirrored.Rounded.ArrowForward
val BoldGroup.ArrowsClockwise: ImageVector get() = Icons.Rounded.Sync
val BoldGroup.Backspace: ImageVector get() = Icons.AutoMirrored.Rounded.Backspace
val BoldGroup.Broom: ImageVector get() = Icons.Rounded.CleaningServices
val BoldGroup.CaretDown: ImageVector get() = Icons.Rounded.KeyboardArrowDown
val BoldGroup.CaretLeft: ImageVector get() = Icons.AutoMirrored.Rounded.KeyboardArrowLeft
val BoldGroup.CaretRight: ImageVector get() = Icons.AutoMirrored.Rounded.KeyboardArrowRight
val BoldGroup.Check: ImageVector get() = Icons.Rounded.Check
@get:JvmName("getCheckLowercase")
val BoldGroup.check: ImageVector get() = Icons.Rounded.Check
val BoldGroup.FloppyDisk: ImageVector get() = Icons.Rounded.Save
val BoldGroup.List: ImageVector get() = Icons.AutoMirrored.Rounded.List
val BoldGroup.MagnifyingGlass: ImageVector get() = Icons.Rounded.Search
val BoldGroup.Minus: ImageVector get() = Icons.Rounded.Remove
val BoldGroup.MinusCircle: ImageVector get() = Icons.Rounded.RemoveCircle
val BoldGroup.Pause: ImageVector get() = Icons.Rounded.Pause
val BoldGroup.Play: ImageVector get() = Icons.Rounded.PlayArrow
val BoldGroup.Plus: ImageVector get() = Icons.Rounded.Add
val BoldGroup.PlusCircle: ImageVector get() = Icons.Rounded.AddCircle
val BoldGroup.Selection: ImageVector get() = Icons.Rounded.SelectAll
val BoldGroup.SelectionSlash: ImageVector get() = Icons.Rounded.Deselect
val BoldGroup.SignOut: ImageVector get() = Icons.AutoMirrored.Rounded.Logout
val BoldGroup.SlidersHorizontal: ImageVector get() = Icons.Rounded.Tune
val BoldGroup.TrashSimple: ImageVector get() = Icons.Rounded.Delete
val BoldGroup.X: ImageVector get() = Icons.Rounded.Close
