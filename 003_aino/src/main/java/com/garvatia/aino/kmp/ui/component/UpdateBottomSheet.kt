/*
 * Bottom-sheet content for app updates: one screen offers an update and shows its install
 * progress, the other confirms the update is done. Both screens end in ReleaseNotesCard, which
 * hands each release to ReleaseSection, and that section lists the release's items sorted by their
 * order field. The offer screen reads AppUpdateInstallState to choose what to show: status decides
 * whether the progress block appears, isRunning locks the main button and changes its label, and a
 * FAILED status adds a fallback button when the caller supplies one. All click handlers come from
 * the caller and go straight to buttons; the only state kept here is the remembered scroll
 * position.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.ArrowsClockwise
import com.adamglin.phosphoricons.bold.Check
import com.adamglin.phosphoricons.bold.Pause
import com.adamglin.phosphoricons.bold.Play
import com.adamglin.phosphoricons.bold.X
import com.garvatia.aino.data.model.ReleaseNoteItemResponse
import com.garvatia.aino.data.model.ReleaseNotesResponse
import com.garvatia.aino.data.model.UpdateType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.AppUpdateInstallState
import com.garvatia.aino.kmp.ui.viewmodel.AppUpdateInstallStatus

/**
 * Builds the offer screen as a scrollable body above a fixed button area. Nullable callbacks turn
 * their controls off: with a null onDismissClick there is no close button, and with a null
 * onManualInstallClick there is no manual download fallback. When installState is omitted, the
 * default AppUpdateInstallState() is used.
 */
@Composable
fun UpdateAvailableSheetContent(
    releaseNotes: List<ReleaseNotesResponse>,
    isRequired: Boolean,
    updateEnabled: Boolean,
    installState: AppUpdateInstallState = AppUpdateInstallState(),
    onUpdateClick: () -> Unit,
    onTogglePauseClick: () -> Unit,
    onManualInstallClick: (() -> Unit)? = null,
    onDismissClick: (() -> Unit)? = null,
) {
    // The same flag sets both the label and the enabled state of the main button, so the two
    // always agree.
    val isInstalling = installState.isRunning

    Column(modifier = Modifier.fillMaxWidth()) {
        // The scroll area gets weight(1f, fill = false) and the button Column gets no weight, so
        // the buttons are measured first. The scroll area then takes only the height its content
        // needs, up to whatever space is left. Long release notes scroll inside it and cannot push
        // the update button off the sheet.
        ScrollColumn(
            Modifier
                .fillMaxWidth()
                .weight(1f, fill = false),
            rememberScrollState(),
            Modifier
                .padding(horizontal = 24.dp)
                .padding(top = 15.dp, bottom = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                // The close button exists only when a dismiss handler is given, so a caller can
                // make the sheet impossible to close from here.
                if (onDismissClick != null) {
                    MyButton(
                        modifier = Modifier
                            .size(30.dp)
                            .align(Alignment.CenterStart),
                        shape = CircleShape,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = LocalColorScheme.current.rosewoodContainer,
                            disabledContainerColor = LocalColorScheme.current.rosewoodContainer.copy(
                                alpha = 0.8f
                            ),
                        ),
                        textColor = LocalColorScheme.current.onRosewoodContainer,
                        horizontalPadding = 0.dp,
                        startIcon = PhosphorIcons.Bold.X,
                        iconSize = 16.dp,
                        onClick = onDismissClick
                    )

                    Spacer(Modifier.width(10.dp))
                }

                // The title is centred inside the full-width Box through its own align. The close
                // button sits at CenterStart in the same Box, so the title stays centred whether
                // or not the button is there.
                Text(
                    text = stringResource(TextKey.a_new_update_is_available),
                    modifier = Modifier.align(Alignment.Center),
                    style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                    textAlign = TextAlign.Center,
                )
            }

            Spacer(Modifier.height(16.dp))
            Box(
                modifier = Modifier
                    .size(100.dp)
                    .clip(CircleShape)
                    .background(LocalColorScheme.current.oliveGreenContainer),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = PhosphorIcons.Bold.ArrowsClockwise,
                    contentDescription = null,
                    modifier = Modifier.size(52.dp),
                    tint = LocalColorScheme.current.onOliveGreenContainer,
                )
            }
            Spacer(Modifier.height(16.dp))
            // The badge and the 12dp gap after it come and go together, so the spacing stays even
            // when isRequired is false.
            if (isRequired) {
                Surface(
                    shape = RoundedCornerShape(24.dp),
                    color = MaterialTheme.colorScheme.errorContainer,
                ) {
                    Text(
                        text = stringResource(TextKey.required_update),
                        modifier = Modifier.padding(
                            horizontal = 14.dp,
                            vertical = 8.dp
                        ),
                        color = MaterialTheme.colorScheme.onErrorContainer,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
                Spacer(Modifier.height(12.dp))
            }
            // If updateEnabled is false, the normal explanation is replaced by the
            // link-unavailable message, shown in the error colour. The same flag also disables the
            // update button further down.
            Text(
                text = stringResource(
                    if (updateEnabled) TextKey.new_version_update_required
                    else TextKey.update_link_unavailable
                ),
                color = if (updateEnabled) MaterialTheme.colorScheme.onSurfaceVariant
                else MaterialTheme.colorScheme.error,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(20.dp))
            // UpdateInstallStatusContent would draw nothing for IDLE anyway. This check is there
            // so the 20dp spacer after it is left out as well.
            if (installState.status != AppUpdateInstallStatus.IDLE) {
                UpdateInstallStatusContent(
                    installState = installState,
                    onTogglePauseClick = onTogglePauseClick,
                )
                Spacer(Modifier.height(20.dp))
            }
            ReleaseNotesCard(
                title = stringResource(TextKey.version_changes),
                releaseNotes = releaseNotes
            )
        }

        // This Column sits outside the scroll area, so the action buttons stay pinned at the
        // bottom of the sheet.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .padding(top = 12.dp, bottom = 15.dp),
        ) {
            // Example: updateEnabled true and isRunning true gives a disabled button that reads
            // "updating". updateEnabled true and isRunning false gives an enabled "update" button.
            MyButton(
                modifier = Modifier.fillMaxWidth(),
                text = stringResource(if (isInstalling) TextKey.updating_app else TextKey.update),
                isEnabled = updateEnabled && !isInstalling,
                onClick = onUpdateClick,
            )
            // The fallback button needs both a FAILED status and a non-null handler. If either is
            // missing, only the main button is shown.
            if (installState.status == AppUpdateInstallStatus.FAILED && onManualInstallClick != null) {
                Spacer(Modifier.height(8.dp))
                MyButton(
                    modifier = Modifier.fillMaxWidth(),
                    text = stringResource(TextKey.update_manual_download),
                    onClick = onManualInstallClick,
                )
            }
        }
    }
}

/**
 * Builds the completed-update screen. Unlike the offer screen, everything sits inside one scroll
 * column, including the "got it" button, so with long notes the user must scroll to reach it.
 */
@Composable
fun UpdateCompletedSheetContent(
    releaseNotes: List<ReleaseNotesResponse>,
    onDismissClick: () -> Unit,
) {
    ScrollColumn(
        Modifier.fillMaxWidth(),
        rememberScrollState(),
        Modifier.padding(horizontal = 24.dp, vertical = 15.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(TextKey.new_version_is_ready_to_use),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
        )
        Spacer(Modifier.height(16.dp))
        Box(
            modifier = Modifier
                .size(100.dp)
                .clip(CircleShape)
                .background(LocalColorScheme.current.oliveGreenContainer),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = PhosphorIcons.Bold.Check,
                contentDescription = null,
                modifier = Modifier.size(52.dp),
                tint = LocalColorScheme.current.onOliveGreenContainer,
            )
        }
        Spacer(Modifier.height(16.dp))
        Text(
            text = stringResource(TextKey.new_features_added_to_the_app),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(20.dp))
        ReleaseNotesCard(
            title = stringResource(TextKey.version_changes),
            releaseNotes = releaseNotes
        )
        Spacer(Modifier.height(24.dp))
        MyButton(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(TextKey.got_it),
            onClick = onDismissClick,
        )
    }
}

/**
 * Shows the progress bar, the optional pause/resume control, the status text, the percentage and
 * any error. The status is mapped to text first, and IDLE returns before anything is drawn.
 */
@Composable
private fun UpdateInstallStatusContent(
    installState: AppUpdateInstallState,
    onTogglePauseClick: () -> Unit,
) {
    // The when covers every AppUpdateInstallStatus value listed here with no else branch, so a new
    // enum value will not compile until it is handled.
    val statusText = when (installState.status) {
        AppUpdateInstallStatus.DOWNLOADING ->
            stringResource(TextKey.update_downloading)

        AppUpdateInstallStatus.PAUSED ->
            stringResource(TextKey.update_paused)

        AppUpdateInstallStatus.VERIFYING ->
            stringResource(TextKey.update_verifying)

        AppUpdateInstallStatus.PREPARING ->
            stringResource(TextKey.update_preparing)

        AppUpdateInstallStatus.INSTALLING ->
            stringResource(TextKey.update_installing)

        AppUpdateInstallStatus.RESTARTING ->
            stringResource(TextKey.update_restarting)

        AppUpdateInstallStatus.FAILED ->
            stringResource(TextKey.update_failed_try_again)

        AppUpdateInstallStatus.IDLE ->
            return
    }

    // progressPercent may be null and is read as a 0–100 value. For example, 45 becomes a bar
    // fraction of 0.45 and the label "45%". When it is null, the bar runs in indeterminate mode
    // and no percentage is shown.
    val progress = installState.progressPercent

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Only the first matching branch runs, so canTogglePause takes priority over isRunning. If
        // neither flag is true, no bar is drawn and only the status row and any error appear.
        when {
            installState.canTogglePause -> {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Weight 1f lets the bar fill the width left over after the 34dp toggle
                    // button.
                    if (progress != null) {
                        LinearProgressIndicator(
                            progress = { progress / 100f },
                            modifier = Modifier.weight(1f),
                        )
                    } else {
                        LinearProgressIndicator(
                            modifier = Modifier.weight(1f),
                        )
                    }
                    IconButton(
                        onClick = onTogglePauseClick,
                        modifier = Modifier.size(34.dp),
                        colors = IconButtonDefaults.iconButtonColors(
                            containerColor = LocalColorScheme.current.oliveGreenContainer,
                            contentColor = LocalColorScheme.current.onOliveGreenContainer,
                        ),
                    ) {
                        // The icon shows the action a tap will take, not the current state. While
                        // paused it shows Play, with the "resume" description; otherwise it shows
                        // Pause, with the "pause" description.
                        Icon(
                            imageVector = if (installState.isPaused) {
                                PhosphorIcons.Bold.Play
                            } else {
                                PhosphorIcons.Bold.Pause
                            },
                            contentDescription = stringResource(
                                if (installState.isPaused) TextKey.update_resume_download
                                else TextKey.update_pause_download
                            ),
                            modifier = Modifier.size(17.dp),
                        )
                    }
                }
            }

            // This branch is for a running state that cannot be paused. Its bar is always
            // indeterminate, even if progressPercent is set, although the percentage text below
            // still appears.
            installState.isRunning -> {
                LinearProgressIndicator(
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The status text is coloured as an error only for FAILED; every other status uses the
            // muted surface colour.
            Text(
                text = statusText,
                color = if (installState.status == AppUpdateInstallStatus.FAILED) {
                    MaterialTheme.colorScheme.error
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
                style = MaterialTheme.typography.bodySmall,
            )

            // With SpaceBetween, the status text sits on the left and the percentage on the right.
            if (progress != null) {
                Text(
                    text = "$progress%",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }

        // The property is copied into a local val so that the isNullOrBlank check can smart-cast
        // it to a non-null String for the Text below. That cast is not allowed directly on a
        // property of another class.
        val errorMessage = installState.errorMessage
        // The message is shown only with a FAILED status. A blank or null message adds nothing,
        // leaving just the generic failed text above.
        if (
            installState.status == AppUpdateInstallStatus.FAILED &&
            !errorMessage.isNullOrBlank()
        ) {
            Text(
                text = errorMessage,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Card holding every release passed in, in list order. An empty list shows a single placeholder
 * line instead. A 12dp spacer follows every release, including the last one.
 */
@Composable
private fun ReleaseNotesCard(
    title: String,
    releaseNotes: List<ReleaseNotesResponse>,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f),
        ),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
            )
            Spacer(Modifier.height(12.dp))
            if (releaseNotes.isEmpty()) {
                Text(
                    text = stringResource(TextKey.no_release_notes_recorded_for_this_version),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else {
                releaseNotes.forEach { release ->
                    ReleaseSection(release = release)
                    Spacer(Modifier.height(12.dp))
                }
            }
        }
    }
}

/**
 * Draws one release without a wrapping container of its own, so its header row, spacer and item
 * rows stack directly in the card's Column.
 */
@Composable
private fun ReleaseSection(release: ReleaseNotesResponse) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The version name is passed as the argument to the version_value text template.
        Text(
            text = stringResource(TextKey.version_value, release.versionName),
            style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold),
        )
        // The per-release badge depends only on that release's updateType. It is separate from the
        // isRequired badge at the top of the offer screen.
        if (release.updateType == UpdateType.REQUIRED) {
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.errorContainer,
            ) {
                Text(
                    text = stringResource(TextKey.required_update),
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                    color = MaterialTheme.colorScheme.onErrorContainer,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
    Spacer(Modifier.height(8.dp))
    // sortedBy returns a new list and keeps the original order for items with equal order values.
    // For example, items with order 2, 1, 1 come out as the two 1s in their original order, then
    // the 2.
    val sortedItems = release.items.sortedBy(ReleaseNoteItemResponse::order)
    // A release with no items gets the same placeholder text used for an empty release list.
    if (sortedItems.isEmpty()) {
        Text(
            text = stringResource(TextKey.no_release_notes_recorded_for_this_version),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    } else {
        // Each item is followed by a 6dp gap, including the last one, before the card's own 12dp
        // spacer.
        sortedItems.forEach { item ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
            ) {
                // The row uses Top alignment, so when an item's text wraps onto several lines the
                // bullet stays level with the first line.
                Text(text = "•", color = MaterialTheme.colorScheme.primary)
                Spacer(Modifier.width(8.dp))
                Text(
                    text = item.text,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            Spacer(Modifier.height(6.dp))
        }
    }
}
