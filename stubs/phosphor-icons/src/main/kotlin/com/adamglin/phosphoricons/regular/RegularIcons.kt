// Stand-in (see com.adamglin.PhosphorIcons): the Regular icons this program names, each the outlined
// material icon nearest to it.
package com.adamglin.phosphoricons.regular

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Backspace
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.outlined.StickyNote2
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.AddCircle
import androidx.compose.material.icons.outlined.Alarm
import androidx.compose.material.icons.outlined.ArrowDownward
import androidx.compose.material.icons.outlined.ArrowUpward
import androidx.compose.material.icons.outlined.Bluetooth
import androidx.compose.material.icons.outlined.Cable
import androidx.compose.material.icons.outlined.CalendarToday
import androidx.compose.material.icons.outlined.Cancel
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.CheckBox
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.CreditCard
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Deselect
import androidx.compose.material.icons.outlined.DocumentScanner
import androidx.compose.material.icons.outlined.DragIndicator
import androidx.compose.material.icons.outlined.Draw
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Error
import androidx.compose.material.icons.outlined.FilterAlt
import androidx.compose.material.icons.outlined.GridOn
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.JoinInner
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material.icons.outlined.KeyboardArrowUp
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.LockOpen
import androidx.compose.material.icons.outlined.Monitor
import androidx.compose.material.icons.outlined.MoreHoriz
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material.icons.outlined.Print
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material.icons.outlined.QrCode
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.material.icons.outlined.RemoveCircle
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.SelectAll
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material.icons.outlined.Straighten
import androidx.compose.material.icons.outlined.Sync
import androidx.compose.material.icons.outlined.TableChart
import androidx.compose.material.icons.outlined.TableRows
import androidx.compose.material.icons.outlined.Tag
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material.icons.outlined.Usb
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material.icons.outlined.Wifi
import androidx.compose.material.icons.outlined.ZoomIn
import androidx.compose.material.icons.outlined.ZoomOut
import androidx.compose.ui.graphics.vector.ImageVector
import com.adamglin.phosphoricons.RegularGroup
import com.adamglin.phosphoricons.solidShape

/**
 * Each Regular icon returns a Material outlined icon of related meaning rather than the library's
 * Phosphor drawing, so the shapes and strokes come from Material.
 */
val RegularGroup.Alarm: ImageVector get() = Icons.Outlined.Alarm
val RegularGroup.ArrowDown: ImageVector get() = Icons.Outlined.ArrowDownward
val RegularGroup.ArrowsClockwise: ImageVector get() = Icons.Outlined.Sync
val RegularGroup.ArrowUp: ImageVector get() = Icons.Outlined.ArrowUpward
val RegularGroup.Backspace: ImageVector get() = Icons.AutoMirrored.Outlined.Backspace
/**
 * The library draws a barcode of bars, but this returns Material's QR code glyph, which is a
 * square matrix.
 */
val RegularGroup.Barcode: ImageVector get() = Icons.Outlined.QrCode
val RegularGroup.Bluetooth: ImageVector get() = Icons.Outlined.Bluetooth
val RegularGroup.CalendarBlank: ImageVector get() = Icons.Outlined.CalendarToday
val RegularGroup.Camera: ImageVector get() = Icons.Outlined.PhotoCamera
val RegularGroup.CaretDown: ImageVector get() = Icons.Outlined.KeyboardArrowDown
val RegularGroup.CaretLeft: ImageVector get() = Icons.AutoMirrored.Outlined.KeyboardArrowLeft
val RegularGroup.CaretRight: ImageVector get() = Icons.AutoMirrored.Outlined.KeyboardArrowRight
val RegularGroup.CaretUp: ImageVector get() = Icons.Outlined.KeyboardArrowUp
val RegularGroup.Check: ImageVector get() = Icons.Outlined.Check
val RegularGroup.CheckSquare: ImageVector get() = Icons.Outlined.CheckBox
val RegularGroup.Clock: ImageVector get() = Icons.Outlined.Schedule
val RegularGroup.Copy: ImageVector get() = Icons.Outlined.ContentCopy
val RegularGroup.CreditCard: ImageVector get() = Icons.Outlined.CreditCard
val RegularGroup.DotsSixVertical: ImageVector get() = Icons.Outlined.DragIndicator
val RegularGroup.DotsThreeCircleVertical: ImageVector get() = Icons.Outlined.MoreVert
val RegularGroup.DotsThreeOutline: ImageVector get() = Icons.Outlined.MoreHoriz
val RegularGroup.Eye: ImageVector get() = Icons.Outlined.Visibility
val RegularGroup.EyeSlash: ImageVector get() = Icons.Outlined.VisibilityOff
val RegularGroup.FunnelSimple: ImageVector get() = Icons.Outlined.FilterAlt
val RegularGroup.GearSix: ImageVector get() = Icons.Outlined.Settings
val RegularGroup.Hash: ImageVector get() = Icons.Outlined.Tag
val RegularGroup.House: ImageVector get() = Icons.Outlined.Home
val RegularGroup.Image: ImageVector get() = Icons.Outlined.Image
val RegularGroup.Info: ImageVector get() = Icons.Outlined.Info
val RegularGroup.Intersect: ImageVector get() = Icons.Outlined.JoinInner
val RegularGroup.Lock: ImageVector get() = Icons.Outlined.Lock
val RegularGroup.LockOpen: ImageVector get() = Icons.Outlined.LockOpen
val RegularGroup.MagnifyingGlass: ImageVector get() = Icons.Outlined.Search
val RegularGroup.MagnifyingGlassMinus: ImageVector get() = Icons.Outlined.ZoomOut
val RegularGroup.MagnifyingGlassPlus: ImageVector get() = Icons.Outlined.ZoomIn
/**
 * Where the library draws the Excel logo, this stub returns Material's plain grid glyph.
 */
val RegularGroup.MicrosoftExcelLogo: ImageVector get() = Icons.Outlined.GridOn
val RegularGroup.MinusCircle: ImageVector get() = Icons.Outlined.RemoveCircle
val RegularGroup.Monitor: ImageVector get() = Icons.Outlined.Monitor
val RegularGroup.Note: ImageVector get() = Icons.AutoMirrored.Outlined.StickyNote2
val RegularGroup.PencilSimple: ImageVector get() = Icons.Outlined.Edit
val RegularGroup.Phone: ImageVector get() = Icons.Outlined.Phone
val RegularGroup.PlugsConnected: ImageVector get() = Icons.Outlined.Cable
val RegularGroup.Plus: ImageVector get() = Icons.Outlined.Add
val RegularGroup.PlusCircle: ImageVector get() = Icons.Outlined.AddCircle
val RegularGroup.Printer: ImageVector get() = Icons.Outlined.Print
val RegularGroup.PushPin: ImageVector get() = Icons.Outlined.PushPin
/**
 * The library draws a crossed-out pin. This stub gives solidShape's filled disc instead, of radius
 * 9 at the centre of the 24-unit viewport and cached under this name.
 */
val RegularGroup.PushPinSlash: ImageVector get() = solidShape("Regular.PushPinSlash")
val RegularGroup.Receipt: ImageVector get() = Icons.Outlined.Receipt
val RegularGroup.Rows: ImageVector get() = Icons.Outlined.TableRows
val RegularGroup.Ruler: ImageVector get() = Icons.Outlined.Straighten
val RegularGroup.Scan: ImageVector get() = Icons.Outlined.DocumentScanner
val RegularGroup.SelectionAll: ImageVector get() = Icons.Outlined.SelectAll
val RegularGroup.SelectionSlash: ImageVector get() = Icons.Outlined.Deselect
val RegularGroup.Signature: ImageVector get() = Icons.Outlined.Draw
val RegularGroup.SlidersHorizontal: ImageVector get() = Icons.Outlined.Tune
val RegularGroup.SquaresFour: ImageVector get() = Icons.Outlined.GridView
val RegularGroup.Star: ImageVector get() = Icons.Outlined.Star
val RegularGroup.Table: ImageVector get() = Icons.Outlined.TableChart
val RegularGroup.Trash: ImageVector get() = Icons.Outlined.Delete
val RegularGroup.Usb: ImageVector get() = Icons.Outlined.Usb
val RegularGroup.User: ImageVector get() = Icons.Outlined.Person
val RegularGroup.Warning: ImageVector get() = Icons.Outlined.Warning
val RegularGroup.WarningCircle: ImageVector get() = Icons.Outlined.Error
val RegularGroup.WifiHigh: ImageVector get() = Icons.Outlined.Wifi
val RegularGroup.X: ImageVector get() = Icons.Outlined.Close
val RegularGroup.XCircle: ImageVector get() = Icons.Outlined.Cancel
