/*
 * Builds the settings menu of the business dashboard as a scrollable list of entries that open
 * further settings screens. SettingScreen reads the navigation controllers and the business access
 * profile from the composition and from injection, turns each entry into a navigation call, and
 * hands everything to SettingContent. SettingContent is stateless, which lets the preview render
 * it with defaults alone. It asks the profile about one permission key per gated entry and renders
 * SettingItem rows in a fixed order, passing each result as the row's enabled flag. SettingItem
 * dims the icon, label and caret of a disabled row.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.CalendarBlank
import com.adamglin.phosphoricons.duotone.GearSix
import com.adamglin.phosphoricons.duotone.Key
import com.adamglin.phosphoricons.duotone.Notification
import com.adamglin.phosphoricons.duotone.Palette
import com.adamglin.phosphoricons.duotone.Printer
import com.adamglin.phosphoricons.duotone.Receipt
import com.adamglin.phosphoricons.duotone.ShoppingCart
import com.adamglin.phosphoricons.duotone.Storefront
import com.adamglin.phosphoricons.duotone.UserGear
import com.adamglin.phosphoricons.duotone.Users
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.BusinessAccessProfileResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalBusinessNavController
import com.garvatia.aino.kmp.localMainNavController
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.ClickBox
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.theme.localColorScheme
import com.garvatia.aino.kmp.ui.theme.localSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.MyLazyColumnScrollbar
import com.garvatia.aino.platform.phosphorIconsBoldCaretEnd
import com.garvatia.aino.platform.supportsWebOfflineSettings

import org.koin.compose.koinInject

/**
 * Compile-time switch: while it is false, the appearance entry is left out of the list entirely
 * rather than shown disabled.
 */
private const val SHOW_APPEARANCE_SETTING_ITEM = false

/**
 * businessValue defaults to a Koin-injected instance, so a caller normally passes only
 * showBackButton; the nav controllers come from composition locals that the enclosing composition
 * must provide.
 */
@Composable
fun SettingScreen(
    showBackButton: Boolean = true,
    businessValue: BusinessValue = koinInject()
) {
    val businessNavController    = LocalBusinessNavController.current
    val mainNavController   = localMainNavController.current
    val snackBarHostState   = localSnackBarHostState.current
    // The profile is read as it is at composition time and only passed down; SettingContent
    // derives every enabled flag from it.
    val accessProfile = businessValue.accessProfile

    // Local shorthand for pushing a route onto the business nav controller; every entry except
    // back and business information goes through it.
    fun navigate(route: Any) = businessNavController.navigate(route)

    // Business information is the one entry sent to the main nav controller, so it leaves the
    // business navigation graph, while back calls navigateUp on the business controller.
    SettingContent(
        showBackButton = showBackButton,
        accessProfile = accessProfile,
        onBackClick = { businessNavController.navigateUp() },
        onBusinessInformationClick = { mainNavController.navigate(Routes.OperationBusiness) },
        onShareholderClick = { navigate(Routes.Shareholder) },
        onFinancialSettingClick = { navigate(Routes.FinancialSetting) },
        onPrintSettingClick = { navigate(Routes.PrintSetting) },
        onPrinterSettingClick = { navigate(Routes.PrinterSetting) },
        onCloseFiscalYearClick = { navigate(Routes.CloseFinancialYear) },
        onUsersClick = { navigate(Routes.Membership) },
        onNotificationClick = { navigate(Routes.NotificationSetting) },
        onAppearanceClick = { navigate(Routes.AppearanceSetting) },
        onSecurityLockClick = { navigate(Routes.SecurityLockSetting) }
    )
}

/**
 * Every callback defaults to a no-op and accessProfile defaults to a freshly constructed
 * BusinessAccessProfileResponse, which is what lets Preview call this with no arguments.
 */
@Composable
fun SettingContent(
    showBackButton: Boolean = true,
    accessProfile: BusinessAccessProfileResponse = BusinessAccessProfileResponse(),
    onBackClick: () -> Unit = {},
    onBusinessInformationClick: () -> Unit = {},
    onShareholderClick: () -> Unit = {},
    onFinancialSettingClick: () -> Unit = {},
    onPrintSettingClick: () -> Unit = {},
    onPrinterSettingClick: () -> Unit = {},
    onCloseFiscalYearClick: () -> Unit = {},
    onUsersClick: () -> Unit = {},
    onNotificationClick: () -> Unit = {},
    onAppearanceClick: () -> Unit = {},
    onSecurityLockClick: () -> Unit = {}
) {
    // Remembered once here and shared by the LazyColumn and the scrollbar, so the scrollbar
    // follows the same scroll position as the list.
    val lazyListState         = rememberLazyListState()
    // One lookup per gated entry; note that shareholders and closing the fiscal year use keys
    // outside the "settings." prefix. Printer settings, appearance and security lock have no
    // lookup and rely on SettingItem's enabled default of true.
    val canViewBusinessInformation = accessProfile.hasPermission("settings.business_info")
    val canViewShareholders = accessProfile.hasPermission("shareholder.view")
    val canViewFinancialSettings = accessProfile.hasPermission("settings.financial")
    val canViewPrintSettings = accessProfile.hasPermission("settings.print")
    val canCloseFinancialYear = accessProfile.hasPermission("close_financial_year.save")
    val canManageUsers = accessProfile.hasPermission("settings.users")
    val canViewNotifications = accessProfile.hasPermission("settings.notifications")

    // The outer column fills the screen and centres the inner one, so on wide screens the content
    // stays within screenContentMaxWidth in the middle.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .screenContentMaxWidth()
        ) {
            AppBar(
                title = stringResource(TextKey.settings),
                showBackButton = showBackButton,
                onBackClick = onBackClick
            )

            // Box lets the scrollbar be stacked over the list, both filling the same area.
            Box(modifier = Modifier.fillMaxSize()) {
                // 15 dp of padding around the list and 15 dp between rows; each row is a fixed 60
                // dp tall.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = lazyListState,
                    contentPadding = PaddingValues(15.dp),
                    verticalArrangement = Arrangement.spacedBy(15.dp)
                ) {
                    // Items without an explicit key are identified by position, so adding or
                    // dropping a conditional item shifts the identity of every unkeyed row after
                    // it.
                    item {
                        SettingItem(
                            text = stringResource(TextKey.business_profile),
                            icon = PhosphorIcons.Duotone.Storefront,
                            backgroundColor = localColorScheme.current.navyBlueContainer,
                            color = localColorScheme.current.onNavyBlueContainer,
                            enabled = canViewBusinessInformation
                        ) { onBusinessInformationClick() }
                    }

                    item {
                        SettingItem(
                            text = stringResource(TextKey.shareholders),
                            icon = PhosphorIcons.Duotone.UserGear,
                            backgroundColor = localColorScheme.current.rosewoodContainer,
                            color = localColorScheme.current.onRosewoodContainer,
                            enabled = canViewShareholders
                        ) { onShareholderClick() }
                    }

                    item {
                        SettingItem(
                            text = stringResource(TextKey.user_management),
                            icon = PhosphorIcons.Duotone.Users,
                            backgroundColor = localColorScheme.current.amberContainer,
                            color = localColorScheme.current.onAmberContainer,
                            enabled = canManageUsers
                        ) { onUsersClick() }
                    }

                    item {
                        SettingItem(
                            text = stringResource(TextKey.financial_settings),
                            icon = PhosphorIcons.Duotone.GearSix,
                            backgroundColor = MaterialTheme.colorScheme.secondaryContainer,
                            color = MaterialTheme.colorScheme.onSecondaryContainer,
                            enabled = canViewFinancialSettings
                        ) { onFinancialSettingClick() }
                    }

                    item {
                        SettingItem(
                            text = stringResource(TextKey.print_settings),
                            icon = PhosphorIcons.Duotone.Receipt,
                            backgroundColor = localColorScheme.current.plumContainer,
                            color = localColorScheme.current.onPlumContainer,
                            enabled = canViewPrintSettings
                        ) { onPrintSettingClick() }
                    }

                    // Has a stable key and no enabled argument, so this row is always enabled
                    // regardless of the profile.
                    item(key = "printer-settings") {
                        SettingItem(
                            text = stringResource(TextKey.printer_settings),
                            icon = PhosphorIcons.Duotone.Printer,
                            backgroundColor = localColorScheme.current.forestGreenContainer,
                            color = localColorScheme.current.onForestGreenContainer
                        ) { onPrinterSettingClick() }
                    }

                    item{
                        SettingItem(
                            text = stringResource(TextKey.close_fiscal_year),
                            icon = PhosphorIcons.Duotone.CalendarBlank,
                            backgroundColor = localColorScheme.current.goldenBrownContainer,
                            color = localColorScheme.current.onGoldenBrownContainer,
                            enabled = canCloseFinancialYear
                        ) { onCloseFiscalYearClick() }
                    }

                    item{
                        SettingItem(
                            text = stringResource(TextKey.notifications),
                            icon = PhosphorIcons.Duotone.Notification,
                            backgroundColor = localColorScheme.current.mauveContainer,
                            color = localColorScheme.current.onMauveContainer,
                            enabled = canViewNotifications
                        ) { onNotificationClick() }
                    }

                    // Because the condition is a constant, the item is decided when the code is
                    // built, not per user or per platform.
                    if (SHOW_APPEARANCE_SETTING_ITEM) {
                        item{
                            SettingItem(
                                text = stringResource(TextKey.app_appearance),
                                icon = PhosphorIcons.Duotone.Palette,
                                backgroundColor = localColorScheme.current.lavenderContainer,
                                color = localColorScheme.current.onLavenderContainer
                            ) { onAppearanceClick() }
                        }
                    }

                    // The platform check decides whether this keyed item exists at all; its
                    // content is OnlineSettingsSection below.
                    if (supportsWebOfflineSettings()) {
                        item(key = "web-offline-settings") {
                            OnlineSettingsSection()
                        }
                    }

                    // Not gated by any permission, so it is always enabled.
                    item{
                        SettingItem(
                            text = stringResource(TextKey.security_lock),
                            icon = PhosphorIcons.Duotone.Key,
                            backgroundColor = localColorScheme.current.oliveGreenContainer,
                            color = localColorScheme.current.onOliveGreenContainer
                        ) { onSecurityLockClick() }
                    }
                }

                // Declared after the list inside the Box, so it draws on top of the items and
                // reads the same lazyListState.
                MyLazyColumnScrollbar(state = lazyListState)
            }

        }
    }
}


/** Desktop keeps no web offline settings (supportsWebOfflineSettings() is false): nothing to draw. */
@Composable
private fun OnlineSettingsSection() {}

/**
 * Row used for every entry: enabled only changes colours here and is forwarded, together with
 * onClick, to ClickBox, which sizes the row to full width and 60 dp.
 */
@Composable
private fun SettingItem(
    text: String = "",
    icon: ImageVector = PhosphorIcons.Duotone.ShoppingCart,
    backgroundColor: Color = MaterialTheme.colorScheme.primaryContainer,
    color: Color = MaterialTheme.colorScheme.onPrimaryContainer,
    enabled: Boolean = true,
    onClick: () -> Unit = {},
) {
    // Color.copy sets alpha rather than multiplying it: a container colour already at 80% alpha
    // becomes 45%, not 36%.
    val iconContainerColor = if (enabled) {
        backgroundColor
    } else {
        backgroundColor.copy(alpha = 0.45f)
    }
    // The icon keeps its hue when disabled and only fades, matching its container.
    val iconColor = if (enabled) {
        color
    } else {
        color.copy(alpha = 0.45f)
    }
    // Disabled labels switch to onSurfaceVariant at 65% alpha instead of fading onSurface, so the
    // label changes tone as well as opacity.
    val labelColor = if (enabled) {
        MaterialTheme.colorScheme.onSurface
    } else {
        MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.65f)
    }
    // The caret fades slightly more than the label (55% against 65%) when disabled.
    val caretColor = if (enabled) {
        MaterialTheme.colorScheme.onSurface
    } else {
        MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.55f)
    }

    ClickBox(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp),
        enabled = enabled,
        onClick = onClick,
    ) {
        // SpaceBetween has no visible effect because the Text takes all leftover width via
        // weight(1f); gaps come from the explicit spacers. On a 400 dp row, fixed parts are
        // 15+40+10+5+20+5+15 = 110 dp, leaving 290 dp for the label.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 15.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ){
            // 40 dp circle painted with the possibly faded container colour, with the 22 dp icon
            // centred in it.
            Box(
                modifier = Modifier.size(40.dp).background(iconContainerColor, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // Icons are decorative; the label text carries the meaning for accessibility.
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = iconColor
                )
            }

            // Spacers fix the gaps between circle, label and caret since the arrangement adds
            // none.
            Spacer(modifier = Modifier.width(10.dp))

            Text(
                text = text,
                modifier = Modifier.weight(1f),
                color = labelColor,
                fontSize = 14.sp
            )

            Spacer(modifier = Modifier.width(5.dp))

            // The caret comes from a platform-provided vector rather than the duotone set used for
            // the entry icons.
            Icon(
                imageVector = phosphorIconsBoldCaretEnd,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = caretColor
            )

            // Trailing 5 dp plus the row's 15 dp padding keeps the caret 20 dp from the right
            // edge.
            Spacer(modifier = Modifier.width(5.dp))

        }

    }
}

/**
 * Renders SettingContent with every default inside AinoTheme, the theme wrapper used for previews
 * here.
 */
@Preview
@Composable
private fun Preview() {
    AinoTheme {
        SettingContent()
    }
}
