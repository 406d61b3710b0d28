// Stand-in (see com.adamglin.PhosphorIcons): the Duotone icons this program names, each the two-tone
// material icon nearest to it.
package com.adamglin.phosphoricons.duotone

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.twotone.Article
import androidx.compose.material.icons.automirrored.twotone.Chat
import androidx.compose.material.icons.automirrored.twotone.Login
import androidx.compose.material.icons.automirrored.twotone.Logout
import androidx.compose.material.icons.automirrored.twotone.Message
import androidx.compose.material.icons.automirrored.twotone.ReceiptLong
import androidx.compose.material.icons.automirrored.twotone.Redo
import androidx.compose.material.icons.automirrored.twotone.ShowChart
import androidx.compose.material.icons.automirrored.twotone.StickyNote2
import androidx.compose.material.icons.automirrored.twotone.TrendingDown
import androidx.compose.material.icons.automirrored.twotone.TrendingUp
import androidx.compose.material.icons.automirrored.twotone.Undo
import androidx.compose.material.icons.twotone.AccountBalance
import androidx.compose.material.icons.twotone.AccountBalanceWallet
import androidx.compose.material.icons.twotone.AccountCircle
import androidx.compose.material.icons.twotone.AccountTree
import androidx.compose.material.icons.twotone.Add
import androidx.compose.material.icons.twotone.AddCircle
import androidx.compose.material.icons.twotone.AlternateEmail
import androidx.compose.material.icons.twotone.Android
import androidx.compose.material.icons.twotone.Approval
import androidx.compose.material.icons.twotone.Badge
import androidx.compose.material.icons.twotone.Balance
import androidx.compose.material.icons.twotone.BarChart
import androidx.compose.material.icons.twotone.Bolt
import androidx.compose.material.icons.twotone.Build
import androidx.compose.material.icons.twotone.Business
import androidx.compose.material.icons.twotone.Calculate
import androidx.compose.material.icons.twotone.CalendarMonth
import androidx.compose.material.icons.twotone.CalendarToday
import androidx.compose.material.icons.twotone.Cancel
import androidx.compose.material.icons.twotone.Check
import androidx.compose.material.icons.twotone.CheckCircle
import androidx.compose.material.icons.twotone.CloudDownload
import androidx.compose.material.icons.twotone.Contrast
import androidx.compose.material.icons.twotone.Create
import androidx.compose.material.icons.twotone.CreditCard
import androidx.compose.material.icons.twotone.DarkMode
import androidx.compose.material.icons.twotone.Delete
import androidx.compose.material.icons.twotone.Description
import androidx.compose.material.icons.twotone.Devices
import androidx.compose.material.icons.twotone.Dialpad
import androidx.compose.material.icons.twotone.Drafts
import androidx.compose.material.icons.twotone.DragHandle
import androidx.compose.material.icons.twotone.Draw
import androidx.compose.material.icons.twotone.Edit
import androidx.compose.material.icons.twotone.EditNote
import androidx.compose.material.icons.twotone.Email
import androidx.compose.material.icons.twotone.Fax
import androidx.compose.material.icons.twotone.Feed
import androidx.compose.material.icons.twotone.Flag
import androidx.compose.material.icons.twotone.FormatColorFill
import androidx.compose.material.icons.twotone.GppMaybe
import androidx.compose.material.icons.twotone.GridView
import androidx.compose.material.icons.twotone.Group
import androidx.compose.material.icons.twotone.History
import androidx.compose.material.icons.twotone.Inbox
import androidx.compose.material.icons.twotone.Inventory2
import androidx.compose.material.icons.twotone.JoinInner
import androidx.compose.material.icons.twotone.Key
import androidx.compose.material.icons.twotone.Laptop
import androidx.compose.material.icons.twotone.Layers
import androidx.compose.material.icons.twotone.LibraryAddCheck
import androidx.compose.material.icons.twotone.LightMode
import androidx.compose.material.icons.twotone.Link
import androidx.compose.material.icons.twotone.Lock
import androidx.compose.material.icons.twotone.ManageAccounts
import androidx.compose.material.icons.twotone.Map
import androidx.compose.material.icons.twotone.MonetizationOn
import androidx.compose.material.icons.twotone.MoveToInbox
import androidx.compose.material.icons.twotone.Newspaper
import androidx.compose.material.icons.twotone.NorthEast
import androidx.compose.material.icons.twotone.NotificationImportant
import androidx.compose.material.icons.twotone.Notifications
import androidx.compose.material.icons.twotone.NotificationsActive
import androidx.compose.material.icons.twotone.Outbox
import androidx.compose.material.icons.twotone.Palette
import androidx.compose.material.icons.twotone.Password
import androidx.compose.material.icons.twotone.Percent
import androidx.compose.material.icons.twotone.Person
import androidx.compose.material.icons.twotone.PersonAdd
import androidx.compose.material.icons.twotone.Phone
import androidx.compose.material.icons.twotone.PhoneAndroid
import androidx.compose.material.icons.twotone.PhotoCamera
import androidx.compose.material.icons.twotone.Place
import androidx.compose.material.icons.twotone.PointOfSale
import androidx.compose.material.icons.twotone.Print
import androidx.compose.material.icons.twotone.Public
import androidx.compose.material.icons.twotone.QrCode
import androidx.compose.material.icons.twotone.Receipt
import androidx.compose.material.icons.twotone.Repeat
import androidx.compose.material.icons.twotone.Savings
import androidx.compose.material.icons.twotone.Schedule
import androidx.compose.material.icons.twotone.Search
import androidx.compose.material.icons.twotone.Sell
import androidx.compose.material.icons.twotone.Settings
import androidx.compose.material.icons.twotone.ShoppingCart
import androidx.compose.material.icons.twotone.Signpost
import androidx.compose.material.icons.twotone.SouthWest
import androidx.compose.material.icons.twotone.Star
import androidx.compose.material.icons.twotone.Stars
import androidx.compose.material.icons.twotone.Storefront
import androidx.compose.material.icons.twotone.Straighten
import androidx.compose.material.icons.twotone.Subtitles
import androidx.compose.material.icons.twotone.SwapHoriz
import androidx.compose.material.icons.twotone.Sync
import androidx.compose.material.icons.twotone.Tag
import androidx.compose.material.icons.twotone.TextFields
import androidx.compose.material.icons.twotone.Tune
import androidx.compose.material.icons.twotone.Verified
import androidx.compose.material.icons.twotone.VerticalAlignBottom
import androidx.compose.material.icons.twotone.VerticalAlignTop
import androidx.compose.material.icons.twotone.VisibilityOff
import androidx.compose.material.icons.twotone.Warehouse
import androidx.compose.material.icons.twotone.Warning
import androidx.compose.material.icons.twotone.WifiOff
import androidx.compose.material.icons.twotone.Work
import androidx.compose.ui.graphics.vector.ImageVector
import com.adamglin.phosphoricons.DuotoneGroup
import com.adamglin.phosphoricons.solidShape

/**
 * The library draws each Duotone icon as a Phosphor glyph with a translucent fill layer. This stub
 * returns a Material two-tone icon of related meaning instead, so the shapes differ from the
 * library's, and some distinct Phosphor icons map onto the same Material icon.
 */
val DuotoneGroup.AndroidLogo: ImageVector get() = Icons.TwoTone.Android
/**
 * The library draws the Apple logo. This stub gives the shared filled disc from solidShape
 * instead: a circle of radius 9 centred at (12, 12) on the 24-unit viewport, built once for this
 * name and then reused from the map.
 */
val DuotoneGroup.AppleLogo: ImageVector get() = solidShape("Duotone.AppleLogo")
val DuotoneGroup.ArrowLineDown: ImageVector get() = Icons.TwoTone.VerticalAlignBottom
val DuotoneGroup.ArrowLineDownLeft: ImageVector get() = Icons.TwoTone.SouthWest
val DuotoneGroup.ArrowLineUp: ImageVector get() = Icons.TwoTone.VerticalAlignTop
val DuotoneGroup.ArrowLineUpRight: ImageVector get() = Icons.TwoTone.NorthEast
val DuotoneGroup.ArrowsClockwise: ImageVector get() = Icons.TwoTone.Sync
val DuotoneGroup.ArrowsLeftRight: ImageVector get() = Icons.TwoTone.SwapHoriz
val DuotoneGroup.ArrowULeftDown: ImageVector get() = Icons.AutoMirrored.TwoTone.Undo
val DuotoneGroup.ArrowULeftUp: ImageVector get() = Icons.AutoMirrored.TwoTone.Redo
val DuotoneGroup.ArticleNyTimes: ImageVector get() = Icons.AutoMirrored.TwoTone.Article
val DuotoneGroup.At: ImageVector get() = Icons.TwoTone.AlternateEmail
val DuotoneGroup.Bank: ImageVector get() = Icons.TwoTone.AccountBalance
/**
 * The library draws a barcode of bars, but this stub returns Material's QR code glyph, which is a
 * square matrix.
 */
val DuotoneGroup.Barcode: ImageVector get() = Icons.TwoTone.QrCode
val DuotoneGroup.Bell: ImageVector get() = Icons.TwoTone.Notifications
val DuotoneGroup.BellRinging: ImageVector get() = Icons.TwoTone.NotificationsActive
val DuotoneGroup.Briefcase: ImageVector get() = Icons.TwoTone.Work
val DuotoneGroup.Buildings: ImageVector get() = Icons.TwoTone.Business
@get:JvmName("getBuildingsLowercase")
val DuotoneGroup.buildings: ImageVector get() = Icons.TwoTone.Business
val DuotoneGroup.CalendarBlank: ImageVector get() = Icons.TwoTone.CalendarToday
val DuotoneGroup.CalendarDots: ImageVector get() = Icons.TwoTone.CalendarMonth
val DuotoneGroup.Camera: ImageVector get() = Icons.TwoTone.PhotoCamera
val DuotoneGroup.CashRegister: ImageVector get() = Icons.TwoTone.PointOfSale
val DuotoneGroup.ChartBar: ImageVector get() = Icons.TwoTone.BarChart
val DuotoneGroup.ChartLineUp: ImageVector get() = Icons.AutoMirrored.TwoTone.ShowChart
val DuotoneGroup.ChatCircleText: ImageVector get() = Icons.AutoMirrored.TwoTone.Chat
val DuotoneGroup.ChatTeardropText: ImageVector get() = Icons.AutoMirrored.TwoTone.Message
val DuotoneGroup.Check: ImageVector get() = Icons.TwoTone.Check
val DuotoneGroup.CheckCircle: ImageVector get() = Icons.TwoTone.CheckCircle
val DuotoneGroup.CheckSquareOffset: ImageVector get() = Icons.TwoTone.LibraryAddCheck
val DuotoneGroup.CircleHalf: ImageVector get() = Icons.TwoTone.Contrast
val DuotoneGroup.Clock: ImageVector get() = Icons.TwoTone.Schedule
val DuotoneGroup.ClockClockwise: ImageVector get() = Icons.TwoTone.History
val DuotoneGroup.CloudArrowDown: ImageVector get() = Icons.TwoTone.CloudDownload
val DuotoneGroup.CreditCard: ImageVector get() = Icons.TwoTone.CreditCard
val DuotoneGroup.CurrencyCircleDollar: ImageVector get() = Icons.TwoTone.MonetizationOn
val DuotoneGroup.DeviceMobile: ImageVector get() = Icons.TwoTone.PhoneAndroid
val DuotoneGroup.Devices: ImageVector get() = Icons.TwoTone.Devices
val DuotoneGroup.DotsSix: ImageVector get() = Icons.TwoTone.DragHandle
val DuotoneGroup.Empty: ImageVector get() = Icons.TwoTone.Inbox
val DuotoneGroup.Envelope: ImageVector get() = Icons.TwoTone.Email
val DuotoneGroup.EnvelopeOpen: ImageVector get() = Icons.TwoTone.Drafts
val DuotoneGroup.EyeSlash: ImageVector get() = Icons.TwoTone.VisibilityOff
val DuotoneGroup.Fax: ImageVector get() = Icons.TwoTone.Fax
val DuotoneGroup.FileText: ImageVector get() = Icons.TwoTone.Description
val DuotoneGroup.Flag: ImageVector get() = Icons.TwoTone.Flag
val DuotoneGroup.GearSix: ImageVector get() = Icons.TwoTone.Settings
val DuotoneGroup.Globe: ImageVector get() = Icons.TwoTone.Public
val DuotoneGroup.Hash: ImageVector get() = Icons.TwoTone.Tag
@get:JvmName("getHashLowercase")
val DuotoneGroup.hash: ImageVector get() = Icons.TwoTone.Tag
val DuotoneGroup.IdentificationCard: ImageVector get() = Icons.TwoTone.Badge
val DuotoneGroup.Intersect: ImageVector get() = Icons.TwoTone.JoinInner
val DuotoneGroup.Invoice: ImageVector get() = Icons.AutoMirrored.TwoTone.ReceiptLong
val DuotoneGroup.Key: ImageVector get() = Icons.TwoTone.Key
val DuotoneGroup.Laptop: ImageVector get() = Icons.TwoTone.Laptop
val DuotoneGroup.Lightning: ImageVector get() = Icons.TwoTone.Bolt
val DuotoneGroup.Link: ImageVector get() = Icons.TwoTone.Link
/**
 * Link and LinkSimpleHorizontal are two separate icons in the library, but here both return
 * Icons.TwoTone.Link, so they render identically.
 */
val DuotoneGroup.LinkSimpleHorizontal: ImageVector get() = Icons.TwoTone.Link
val DuotoneGroup.ListStar: ImageVector get() = Icons.TwoTone.Stars
val DuotoneGroup.Lock: ImageVector get() = Icons.TwoTone.Lock
val DuotoneGroup.MagnifyingGlass: ImageVector get() = Icons.TwoTone.Search
val DuotoneGroup.MapPin: ImageVector get() = Icons.TwoTone.Place
val DuotoneGroup.MapTrifold: ImageVector get() = Icons.TwoTone.Map
val DuotoneGroup.MathOperations: ImageVector get() = Icons.TwoTone.Calculate
val DuotoneGroup.MoonStars: ImageVector get() = Icons.TwoTone.DarkMode
val DuotoneGroup.Newspaper: ImageVector get() = Icons.TwoTone.Newspaper
val DuotoneGroup.NewspaperClipping: ImageVector get() = Icons.TwoTone.Feed
val DuotoneGroup.Note: ImageVector get() = Icons.AutoMirrored.TwoTone.StickyNote2
val DuotoneGroup.NotePencil: ImageVector get() = Icons.TwoTone.EditNote
val DuotoneGroup.Notification: ImageVector get() = Icons.TwoTone.NotificationImportant
val DuotoneGroup.Numpad: ImageVector get() = Icons.TwoTone.Dialpad
val DuotoneGroup.Package: ImageVector get() = Icons.TwoTone.Inventory2
val DuotoneGroup.PaintBucket: ImageVector get() = Icons.TwoTone.FormatColorFill
val DuotoneGroup.Palette: ImageVector get() = Icons.TwoTone.Palette
val DuotoneGroup.Password: ImageVector get() = Icons.TwoTone.Password
val DuotoneGroup.Pen: ImageVector get() = Icons.TwoTone.Create
val DuotoneGroup.PencilSimple: ImageVector get() = Icons.TwoTone.Edit
val DuotoneGroup.Percent: ImageVector get() = Icons.TwoTone.Percent
val DuotoneGroup.Phone: ImageVector get() = Icons.TwoTone.Phone
val DuotoneGroup.Plus: ImageVector get() = Icons.TwoTone.Add
val DuotoneGroup.PlusCircle: ImageVector get() = Icons.TwoTone.AddCircle
val DuotoneGroup.Printer: ImageVector get() = Icons.TwoTone.Print
val DuotoneGroup.Receipt: ImageVector get() = Icons.TwoTone.Receipt
val DuotoneGroup.Repeat: ImageVector get() = Icons.TwoTone.Repeat
val DuotoneGroup.Ruler: ImageVector get() = Icons.TwoTone.Straighten
val DuotoneGroup.Scales: ImageVector get() = Icons.TwoTone.Balance
val DuotoneGroup.SealCheck: ImageVector get() = Icons.TwoTone.Verified
val DuotoneGroup.ShieldWarning: ImageVector get() = Icons.TwoTone.GppMaybe
val DuotoneGroup.ShoppingCart: ImageVector get() = Icons.TwoTone.ShoppingCart
val DuotoneGroup.Signature: ImageVector get() = Icons.TwoTone.Draw
val DuotoneGroup.SignIn: ImageVector get() = Icons.AutoMirrored.TwoTone.Login
val DuotoneGroup.SignOut: ImageVector get() = Icons.AutoMirrored.TwoTone.Logout
val DuotoneGroup.Signpost: ImageVector get() = Icons.TwoTone.Signpost
@get:JvmName("getSignpostLowercase")
val DuotoneGroup.signpost: ImageVector get() = Icons.TwoTone.Signpost
val DuotoneGroup.SlidersHorizontal: ImageVector get() = Icons.TwoTone.Tune
val DuotoneGroup.SquaresFour: ImageVector get() = Icons.TwoTone.GridView
val DuotoneGroup.Stack: ImageVector get() = Icons.TwoTone.Layers
val DuotoneGroup.Stamp: ImageVector get() = Icons.TwoTone.Approval
val DuotoneGroup.Star: ImageVector get() = Icons.TwoTone.Star
val DuotoneGroup.Storefront: ImageVector get() = Icons.TwoTone.Storefront
val DuotoneGroup.Subtitles: ImageVector get() = Icons.TwoTone.Subtitles
val DuotoneGroup.SunDim: ImageVector get() = Icons.TwoTone.LightMode
val DuotoneGroup.Tag: ImageVector get() = Icons.TwoTone.Sell
val DuotoneGroup.TextT: ImageVector get() = Icons.TwoTone.TextFields
val DuotoneGroup.Trash: ImageVector get() = Icons.TwoTone.Delete
val DuotoneGroup.TrayArrowDown: ImageVector get() = Icons.TwoTone.MoveToInbox
val DuotoneGroup.TrayArrowUp: ImageVector get() = Icons.TwoTone.Outbox
val DuotoneGroup.TreeStructure: ImageVector get() = Icons.TwoTone.AccountTree
val DuotoneGroup.TrendDown: ImageVector get() = Icons.AutoMirrored.TwoTone.TrendingDown
val DuotoneGroup.TrendUp: ImageVector get() = Icons.AutoMirrored.TwoTone.TrendingUp
val DuotoneGroup.User: ImageVector get() = Icons.TwoTone.Person
val DuotoneGroup.UserCircle: ImageVector get() = Icons.TwoTone.AccountCircle
val DuotoneGroup.UserGear: ImageVector get() = Icons.TwoTone.ManageAccounts
val DuotoneGroup.UserPlus: ImageVector get() = Icons.TwoTone.PersonAdd
val DuotoneGroup.Users: ImageVector get() = Icons.TwoTone.Group
val DuotoneGroup.Vault: ImageVector get() = Icons.TwoTone.Savings
val DuotoneGroup.Wallet: ImageVector get() = Icons.TwoTone.AccountBalanceWallet
val DuotoneGroup.Warehouse: ImageVector get() = Icons.TwoTone.Warehouse
val DuotoneGroup.Warning: ImageVector get() = Icons.TwoTone.Warning
val DuotoneGroup.WifiSlash: ImageVector get() = Icons.TwoTone.WifiOff
val DuotoneGroup.Wrench: ImageVector get() = Icons.TwoTone.Build
val DuotoneGroup.XCircle: ImageVector get() = Icons.TwoTone.Cancel
