/*
 * Puts the notification menu behind the bell button. The feed state and the current time come from
 * the injected NotificationCoordinator as flows, so the shown list is refiltered whenever either
 * changes. Opening the menu activates the coordinator for the injected business and refreshes it.
 * Item taps and mark-all-read go back through the coordinator, and settings goes to the caller.
 */
package com.garvatia.aino.kmp.notifications

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Bell
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.GearSix
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import com.garvatia.aino.kmp.ui.utils.stringResource
import org.koin.compose.koinInject

/**
 * The home header's bell: opens the business's current notifications, fetched as it opens (a tap
 * marks one read and opens its link), with any unread the mark-all-read action, and, last, the
 * notification settings.
 */
@Composable
fun NotificationMenuButton(onOpenSetting: () -> Unit) {
    val coordinator = koinInject<NotificationCoordinator>()
    val business = koinInject<BusinessValue>()
    // Collecting now as well as state means visibility is recomputed as time moves on, not only
    // when the feed changes.
    val state by coordinator.state.collectAsState()
    val now by coordinator.now.collectAsState()
    val items = state.forBusiness(business).visibleNotifications(now)
    // The open state lives only in remember, so it resets to closed when the button leaves
    // composition.
    var expanded by remember { mutableStateOf(false) }
    // Opening the menu fetches the business's feed (and sends the reads still pending).
    LaunchedEffect(business, expanded) {
        // Closing the menu restarts this effect with expanded false, which cancels an unfinished
        // refresh and does nothing more; reopening fetches again. activate runs before the refresh
        // each time the menu opens or the business changes while it is open.
        if (expanded) {
            coordinator.activate(business)
            refreshNotifications(coordinator)
        }
    }
    Box {
        SquareIconButton(
            icon = PhosphorIcons.Duotone.Bell,
            size = 28.dp,
            tint = MaterialTheme.colorScheme.onSurface,
        ) { expanded = true }
        // The width is capped at 360 dp, so long titles and descriptions wrap.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }, modifier = Modifier.widthIn(max = 360.dp)) {
            // Items appear in the order visibleNotifications returns, each with its kind's icon
            // and an unread label when not read.
            items.forEach { item ->
                DropdownMenuItem(
                    leadingIcon = { Icon(item.kind.getIcon(), contentDescription = null) },
                    text = {
                        Column {
                            Text(item.title, style = MaterialTheme.typography.titleSmall)
                            // An unread item says so.
                            if (!item.read) {
                                Text(stringResource(TextKey.notification_unread), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
                            }
                            Text(item.description, style = MaterialTheme.typography.bodySmall)
                        }
                    },
                    // A tap marks it read and hands its link on, as a notification's link is opened.
                    onClick = {
                        coordinator.markRead(item)
                        expanded = false
                        NotificationLinks.handle(item.deepLink)
                    },
                )
            }
            // With an unread item shown, the menu offers to mark them all read.
            if (items.any { !it.read }) {
                // Unlike an item tap, this action leaves the menu open.
                DropdownMenuItem(
                    text = { Text(stringResource(TextKey.notification_mark_all_read), style = MaterialTheme.typography.labelMedium) },
                    onClick = { coordinator.markAllRead() },
                )
            }
            // The settings entry is always present, even with no notifications, and it closes the
            // menu before calling onOpenSetting.
            DropdownMenuItem(
                leadingIcon = {
                    Icon(PhosphorIcons.Regular.GearSix, stringResource(TextKey.notification_settings), Modifier.size(22.dp), MaterialTheme.colorScheme.onSurface)
                },
                text = { Text(stringResource(TextKey.notification_settings)) },
                onClick = {
                    expanded = false
                    onOpenSetting()
                },
            )
        }
    }
}
