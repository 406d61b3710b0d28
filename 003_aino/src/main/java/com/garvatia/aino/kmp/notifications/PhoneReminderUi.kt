/*
 * Builds two Compose views for phone reminders: a settings card that turns the feature on and
 * shows what access is missing, and a full-screen view that lists pending notifications with open,
 * snooze and dismiss actions. Both composables hold no state of their own. Every value arrives as
 * a parameter and every user action leaves through a callback, so the caller keeps the setting and
 * requests permissions. The card shows its access and sound controls only while enabled is true.
 * The screen draws one card per item in list order and keeps snooze and dismiss fixed below a
 * scrolling area.
 */
package com.garvatia.aino.kmp.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.BellRinging
import com.garvatia.aino.data.model.AppNotification
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.ScrollColumn
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Settings card driven entirely by its flags; toggling the switch only calls onEnabledChange, so
 * the card changes only after the caller passes a new enabled value.
 */
@Composable
fun PhoneReminderSettingsCard(
    enabled: Boolean,
    canEnable: Boolean,
    fullScreenAllowed: Boolean,
    preciseTimingAllowed: Boolean,
    channelEnabled: Boolean,
    onEnabledChange: (Boolean) -> Unit,
    onFullScreenAccess: () -> Unit,
    onTimingAccess: () -> Unit,
    onSoundSettings: () -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    // Resolved once because the same text is both the visible title and the switch's accessibility
    // label, keeping the two identical.
    val reminderPresentation = stringResource(TextKey.notification_phone_reminder)

    Surface(
        shape = RoundedCornerShape(24.dp),
        color = colors.surfaceContainer,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(52.dp)
                        .background(colors.primaryContainer, RoundedCornerShape(18.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = PhosphorIcons.Duotone.BellRinging,
                        contentDescription = null,
                        modifier = Modifier.size(28.dp),
                        tint = colors.onPrimaryContainer,
                    )
                }
                // Weight 1f gives the text column all width left after the 52 dp icon box, which
                // pushes the Switch to the row's end edge.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(5.dp),
                ) {
                    Text(
                        text = reminderPresentation,
                        style = MaterialTheme.typography.titleMedium,
                        color = colors.onSurface,
                    )
                    Text(
                        text = stringResource(TextKey.notification_phone_reminder_device),
                        style = MaterialTheme.typography.labelSmall,
                        color = colors.onSurfaceVariant,
                    )
                }
                // The switch stays usable while it is on, even without permission, so the user can
                // always turn the feature off. With canEnable=false and enabled=true it is active.
                // With canEnable=false and enabled=false it is greyed out and cannot be switched
                // on.
                Switch(
                    checked = enabled,
                    onCheckedChange = onEnabledChange,
                    enabled = canEnable || enabled,
                    modifier = Modifier.semantics {
                        contentDescription = reminderPresentation
                    },
                )
            }

            Text(
                text = stringResource(TextKey.notification_phone_reminder_description),
                style = MaterialTheme.typography.bodyMedium,
                color = colors.onSurfaceVariant,
            )

            // This warning depends only on canEnable, so it also appears while the feature is on,
            // next to a switch that can still be turned off.
            if (!canEnable) {
                Text(
                    text = stringResource(TextKey.notification_phone_reminder_permission),
                    style = MaterialTheme.typography.bodySmall,
                    color = colors.error,
                )
            }

            // Everything in this block is hidden while the feature is off, including the channel
            // warning and the access buttons, even if that access is missing.
            if (enabled) {
                HorizontalDivider(color = colors.outlineVariant)

                // Each of the three checks below is independent, so any mix of the channel
                // warning, the full-screen controls and the timing button can show at once.
                if (!channelEnabled) {
                    Text(
                        text = stringResource(TextKey.notification_phone_reminder_channel_disabled),
                        style = MaterialTheme.typography.bodySmall,
                        color = colors.error,
                    )
                }

                // Missing full-screen access gets both an explanatory hint and a button, while
                // missing precise timing below gets only a button.
                if (!fullScreenAllowed) {
                    Text(
                        text = stringResource(TextKey.full_screen_reminder_hint),
                        style = MaterialTheme.typography.bodySmall,
                        color = colors.onSurfaceVariant,
                    )
                    TextButton(
                        onClick = onFullScreenAccess,
                    ) {
                        Text(stringResource(TextKey.notification_phone_reminder_full_screen_allow))
                    }
                }

                if (!preciseTimingAllowed) {
                    TextButton(
                        onClick = onTimingAccess,
                    ) {
                        Text(stringResource(TextKey.notification_allow_precise_timing))
                    }
                }

                // Shown whenever the feature is on, whatever the permission state; the hint text
                // under it is always shown with it.
                OutlinedButton(
                    onClick = onSoundSettings,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(stringResource(TextKey.notification_phone_reminder_sound_settings))
                }

                Text(
                    text = stringResource(TextKey.notification_phone_reminder_sound_hint),
                    style = MaterialTheme.typography.bodySmall,
                    color = colors.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * Full-screen reminder showing every item in items. Only onOpen receives a notification; onSnooze
 * and onDismiss take no argument, so the caller decides which items they affect.
 */
@Composable
fun PhoneReminderScreen(
    items: List<AppNotification>,
    onOpen: (AppNotification) -> Unit,
    onSnooze: () -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    // The three colours are spread evenly, so primaryContainer at the top fades to surface by the
    // midpoint, and the lower half is plain surface because the last two stops match.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    colors = listOf(
                        colors.primaryContainer,
                        colors.surface,
                        colors.surface,
                    ),
                ),
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // Setting widthIn before fillMaxSize caps the column at 560 dp on wide screens, and
        // align(Center) centres it despite the Box's TopStart default. safeDrawingPadding comes
        // before padding, so the 24 and 16 dp margins are added inside the system insets.
        Column(
            modifier = Modifier
                .widthIn(max = 560.dp)
                .fillMaxSize()
                .align(Alignment.Center)
                .safeDrawingPadding()
                .padding(horizontal = 24.dp, vertical = 16.dp),
        ) {
            // Weight 1f makes the scroll area take all height not used by the bottom action
            // column, so long lists scroll while snooze and dismiss stay visible.
            ScrollColumn(
                modifier = Modifier.weight(1f),
                state = rememberScrollState(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(22.dp),
            ) {
                // The 12 dp spacer plus the 22 dp arrangement gap puts 34 dp above the brand
                // label.
                Spacer(Modifier.height(12.dp))
                Text(
                    text = stringResource(TextKey.notification_phone_reminder_brand),
                    style = MaterialTheme.typography.labelLarge,
                    color = colors.onSurfaceVariant,
                )

                // Two concentric circles form a halo. The inner circle is 84 dp inside 112 dp,
                // which leaves a 14 dp ring on each side, tinted with primary at 8% alpha.
                Box(
                    modifier = Modifier
                        .size(112.dp)
                        .background(colors.primary.copy(alpha = 0.08f), CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Box(
                        modifier = Modifier
                            .size(84.dp)
                            .background(colors.primaryContainer, CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            imageVector = PhosphorIcons.Duotone.BellRinging,
                            contentDescription = null,
                            modifier = Modifier.size(46.dp),
                            tint = colors.onPrimaryContainer,
                        )
                    }
                }

                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text(
                        text = stringResource(TextKey.notification_phone_reminder_heading),
                        style = MaterialTheme.typography.headlineMedium,
                        color = colors.onSurface,
                        textAlign = TextAlign.Center,
                    )
                    // The count comes from items.size. With an empty list this shows a count of 0,
                    // no cards are drawn, and the snooze and dismiss buttons still appear.
                    Text(
                        text = stringResource(TextKey.notification_phone_reminder_count, items.size),
                        style = MaterialTheme.typography.bodyMedium,
                        color = colors.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                    )
                }

                // One card per notification in list order; forEach uses no key, so cards are
                // matched to items by position when the list changes.
                items.forEach { notification ->
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(26.dp),
                        color = colors.surfaceContainerLowest,
                        tonalElevation = 2.dp,
                    ) {
                        Column(
                            modifier = Modifier.padding(20.dp),
                            verticalArrangement = Arrangement.spacedBy(16.dp),
                        ) {
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Box(
                                    modifier = Modifier
                                        .size(44.dp)
                                        .background(colors.secondaryContainer, RoundedCornerShape(14.dp)),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    // The icon is chosen from the notification's kind, so every
                                    // item of the same kind gets the same icon.
                                    Icon(
                                        imageVector = notification.kind.getIcon(),
                                        contentDescription = null,
                                        modifier = Modifier.size(25.dp),
                                        tint = colors.onSecondaryContainer,
                                    )
                                }
                                // Weight 1f lets long titles wrap in the space beside the 44 dp
                                // icon instead of pushing past the card edge.
                                Text(
                                    text = notification.title,
                                    modifier = Modifier.weight(1f),
                                    style = MaterialTheme.typography.titleMedium,
                                    color = colors.onSurface,
                                )
                            }
                            HorizontalDivider(color = colors.outlineVariant.copy(alpha = 0.6f))
                            // Line height is stretched to 1.4 times the bodyLarge value to make
                            // long descriptions easier to read. For example, a 24 sp base becomes
                            // 33.6 sp.
                            Text(
                                text = notification.description,
                                style = MaterialTheme.typography.bodyLarge,
                                color = colors.onSurface,
                                lineHeight = MaterialTheme.typography.bodyLarge.lineHeight * 1.4f,
                            )
                            // Each button captures its own notification, so tapping it reports
                            // exactly that item to onOpen.
                            FilledTonalButton(
                                onClick = { onOpen(notification) },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .heightIn(min = 48.dp),
                            ) {
                                Text(stringResource(TextKey.notification_phone_reminder_open))
                            }
                        }
                    }
                }
                // This closes the list with 2 dp plus the 22 dp gap, so the last card does not
                // touch the scroll edge.
                Spacer(Modifier.height(2.dp))
            }

            // Placed outside the ScrollColumn so these actions never scroll away. The top padding
            // of 16 dp separates them from the list.
            Column(
                modifier = Modifier.padding(top = 16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Snooze is the filled main action with a 54 dp minimum height, while dismiss
                // below is a lighter text button with a 48 dp minimum.
                Button(
                    onClick = onSnooze,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 54.dp),
                    shape = RoundedCornerShape(18.dp),
                ) {
                    Text(stringResource(TextKey.notification_phone_reminder_snooze))
                }
                TextButton(
                    onClick = onDismiss,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp),
                ) {
                    Text(stringResource(TextKey.notification_phone_reminder_dismiss))
                }
            }
        }
    }
}
