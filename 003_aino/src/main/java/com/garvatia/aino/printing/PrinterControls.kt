/*
 * Compose pieces for printer screens: a section card, a labelled drop-down, a number stepper, hint
 * and notice texts, an error snackbar and a job feedback block. Values come in as parameters and
 * changes go out through callbacks, so the caller keeps the state; the only state held here is
 * PrinterChoice's open flag. PrinterJobFeedback reads a ThermalPrinterState's busy, progress,
 * sent, error and profile and calls its cancelPrint. The two extension functions map settings
 * groups and printer languages to their shown names.
 */
package com.garvatia.aino.printing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.stringResource

// Plain building blocks shared by the printer screens and the print destination picker.

/**
 * Shows [message] once as an error snackbar each time it changes to a non-null value; with a
 * [title], the message becomes the snackbar's description.
 */
@Composable
fun PrinterErrorSnackbar(message: String?, title: String? = null) {
    // The host comes from LocalSnackBarHostState, so a provider must sit above this call.
    val snackBar = LocalSnackBarHostState.current
    // Keyed on message and title: the effect runs again only when one of them changes, so
    // repeating the same message does not show it again, and leaving composition cancels it.
    LaunchedEffect(message, title) {
        if (message == null) return@LaunchedEffect
        // Without a title the message is the snackbar title and there is no description; a message
        // of "Timeout" with a title of "USB" shows "USB" over "Timeout".
        snackBar.showErrorSnackbar(
            title = title ?: message,
            description = message.takeIf { title != null },
            duration = StackedSnackbarDuration.Long,
        )
    }
}

/**
 * A full-width rounded card with a title row, optionally led by an icon, above the content stacked
 * with 10dp gaps.
 */
@Composable
fun PrinterSection(
    title: String,
    icon: ImageVector? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(15.dp),
        color = MaterialTheme.colorScheme.surfaceContainerLow,
    ) {
        Column(Modifier.padding(15.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (icon != null) Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp))
                Text(title, style = MaterialTheme.typography.titleMedium)
            }
            content()
        }
    }
}

/**
 * A labelled drop-down: [selectedId] is the text shown for the current choice, [choices] pairs each
 * value with its text.
 */
@Composable
fun <T> PrinterChoice(
    label: String,
    selectedId: String,
    choices: List<Pair<T, String>>,
    enabled: Boolean = true,
    onChange: (T) -> Unit,
) {
    // The open flag is remembered for this call site and is not tied to the choices.
    var expanded by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(label, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Box {
            // selectedId is shown as given; it is not looked up in choices.
            OutlinedButton(
                onClick = { expanded = true },
                enabled = enabled,
                modifier = Modifier.fillMaxWidth(),
            ) { Text(selectedId, modifier = Modifier.fillMaxWidth()) }
            // The menu shows only while the flag is set and the control is enabled.
            DropdownMenu(expanded = expanded && enabled, onDismissRequest = { expanded = false }) {
                // Picking an item closes the menu before passing its value to onChange.
                choices.forEach { (value, text) ->
                    DropdownMenuItem(
                        text = { Text(text) },
                        onClick = {
                            expanded = false
                            onChange(value)
                        },
                    )
                }
            }
        }
    }
}

/**
 * Small secondary text, also used for the progress lines in PrinterJobFeedback.
 */
@Composable
fun PrinterHint(text: String) {
    Text(text, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/**
 * A full-width tinted card with a decorative icon before the text.
 */
@Composable
fun PrinterNotice(text: String, icon: ImageVector = Icons.Filled.Info) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.secondaryContainer,
        contentColor = MaterialTheme.colorScheme.onSecondaryContainer,
    ) {
        Row(
            Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp))
            Text(text, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/**
 * A labelled whole number with minus and plus buttons, kept inside [range] (by default the copy
 * count that ThermalOptions accepts).
 */
@Composable
fun PrinterNumber(
    label: String,
    value: Int,
    enabled: Boolean = true,
    range: IntRange = 1..20,
    onChange: (Int) -> Unit,
) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        // The value is not changed here: the buttons pass value - 1 or value + 1 to onChange and
        // the caller must store it. With the default range, minus is off at 1 and plus is off at
        // 20.
        IconButton(onClick = { onChange(value - 1) }, enabled = enabled && value > range.first) {
            Icon(Icons.Filled.Remove, contentDescription = null)
        }
        Text(value.toString(), style = MaterialTheme.typography.titleMedium)
        IconButton(onClick = { onChange(value + 1) }, enabled = enabled && value < range.last) {
            Icon(Icons.Filled.Add, contentDescription = null)
        }
    }
}

/**
 * The running job's progress with a cancel button, then its outcome: sent or the error.
 */
@Composable
fun PrinterJobFeedback(state: ThermalPrinterState) {
    // The test tag lets UI tests find this block.
    Column(
        Modifier.fillMaxWidth().testTag("printer-job-feedback"),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        val progress = state.progress
        // While busy, a null progress shows the preparing text and an indeterminate bar; otherwise
        // progress is read as a percentage, so 45 fills the bar to 0.45 and is also passed into
        // the sending text.
        if (state.busy) {
            if (progress == null) {
                PrinterHint(stringResource(TextKey.thermal_preparing))
                LinearProgressIndicator(Modifier.fillMaxWidth())
            } else {
                PrinterHint(stringResource(TextKey.thermal_sending, progress))
                LinearProgressIndicator(progress = { progress / 100f }, modifier = Modifier.fillMaxWidth())
            }
            // Cancel goes straight to the state's cancelPrint.
            TextButton(onClick = state::cancelPrint) { Text(stringResource(TextKey.cancel)) }
        } else if (state.sent) {
            // After a finished job the notice picks its text by whether the profile's connection
            // is VIRTUAL.
            PrinterNotice(
                stringResource(
                    if (state.profile.connection == PrinterConnection.VIRTUAL) TextKey.thermal_virtual_sent
                    else TextKey.thermal_sent,
                ),
            )
        }
        // The error is shown apart from the busy and sent branches, so it can appear under either.
        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium) }
    }
}

/**
 * The drawer title of each settings group on the printer form.
 */
@Composable
fun PrinterSettingsGroup.title(): String = stringResource(
    when (this) {
        // The when has no else branch, so it must cover every group; a new group needs a text key
        // here before the code compiles.
        PrinterSettingsGroup.MODEL -> TextKey.thermal_model
        PrinterSettingsGroup.CONNECTION -> TextKey.thermal_connection
        PrinterSettingsGroup.PAPER -> TextKey.thermal_paper_settings
        PrinterSettingsGroup.QUALITY -> TextKey.thermal_quality_settings
        PrinterSettingsGroup.TRANSFER -> TextKey.thermal_transfer_settings
        PrinterSettingsGroup.TEST -> TextKey.printer_diagnostics
    },
)

/**
 * The printer language's protocol name, as the virtual printer's result shows it.
 */
fun ThermalLanguage.displayName(): String = when (this) {
    // Fixed protocol names, not localized; as with title, a new language must be added here.
    ThermalLanguage.ESC_POS_RASTER -> "ESC/POS raster"
    ThermalLanguage.ESC_POS_GRAPHICS -> "ESC/POS graphics"
    ThermalLanguage.ESC_POS_COLUMN -> "ESC/POS column"
    ThermalLanguage.STAR_LINE -> "Star Line"
    ThermalLanguage.ZPL -> "ZPL"
    ThermalLanguage.TSPL -> "TSPL"
    ThermalLanguage.CPCL -> "CPCL"
    ThermalLanguage.EPL -> "EPL"
    ThermalLanguage.PHOMEMO -> "Phomemo"
}
