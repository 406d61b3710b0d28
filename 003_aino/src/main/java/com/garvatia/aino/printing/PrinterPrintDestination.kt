/*
 * Renders the receipt printer picker from a ThermalPrinterState, reads its fields and writes the
 * user's choices back through choosePrinter and the profile setter. When a direct printer is
 * selected and its options validate, a launched effect passes them to onPrinterSelected. Error
 * snackbars, job feedback and any virtual-printer report sit around the picker. The manage button
 * sets a local flag that opens a modal printer-manager dialog, provided the state has a store.
 */
package com.garvatia.aino.printing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.GearSix
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AinoDialog
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Lets the user choose the printer a receipt goes to and, for direct printing, the number of copies.
 */
@Composable fun PrinterPrintDestination(
    state: ThermalPrinterState,
    onPrinterSelected: (ThermalOptions) -> Unit = {},
) {
    // Keeps the newest callback without restarting the effect each time the caller passes a new
    // lambda.
    val latestSelection = androidx.compose.runtime.rememberUpdatedState(onPrinterSelected)
    // Copies are pinned to 1, so editing the copy count leaves this effect key unchanged and the
    // effect does not re-run. A profile with 3 copies still reports copies = 1.
    val selection = state.profile.options.copy(copies = 1)
    // Reports the selected direct-printing options once they pass validation.
    androidx.compose.runtime.LaunchedEffect(state.selectedPrinterId, state.profile.connection, selection) {
        // Nothing is reported when no printer is selected, when printing is not direct, or when
        // the profile uses a driver.
        if (state.selectedPrinterId == null || !state.direct || state.profile.usesDriver) return@LaunchedEffect
        // A validation exception is swallowed, so invalid options are never reported.
        runCatching { selection.validateDirect() }.onSuccess { latestSelection.value(selection) }
    }
    var manage by remember { mutableStateOf(false) }
    // Every control here is disabled while the selection loads, a job is busy or discovery runs.
    val canUse = state.selectionReady && !state.busy && !state.discovering
    val selectionMessage = stringResource(TextKey.printer_unavailable)
    // The unavailable warning is suppressed while a load error exists, so only the load-failure
    // message shows.
    PrinterErrorSnackbar(
        if (state.selectionReady && !state.destinationAvailable && state.selectionError == null) selectionMessage else null
    )
    PrinterErrorSnackbar(state.selectionError, stringResource(TextKey.printer_load_failed))
    PrinterErrorSnackbar(state.migrationError, stringResource(TextKey.printer_migration_failed))
    Column(
        Modifier.fillMaxWidth().testTag("printer-print-destination"),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        PrinterSection(
            title = stringResource(TextKey.thermal_printer),
        ) {
            val system = stringResource(TextKey.thermal_system)
            // The null id stands for the system entry and always comes first. Printers [("a",
            // "Front")] give [(null, system), ("a", "Front")].
            val options = listOf<Pair<String?, String>>(null to system) +
                state.catalog.printers.map { it.id to it.name }
            // If the selected id is missing from the catalog, the label falls back to the system
            // entry.
            PrinterChoice(
                stringResource(TextKey.thermal_selected_printer),
                options.firstOrNull { it.first == state.selectedPrinterId }?.second ?: system,
                options,
                enabled = canUse && state.selectionError == null,
            ) {
                // Passes the chosen id, which is null for the system entry.
                state.choosePrinter(it)
            }
            if (!state.selectionReady) androidx.compose.material3.LinearProgressIndicator(Modifier.fillMaxWidth())
            if (state.direct) {
                if (state.profile.connection == PrinterConnection.VIRTUAL) {
                    PrinterNotice(stringResource(TextKey.thermal_virtual_hint))
                }
                // Each edit replaces the whole profile with a copy, so the state sees an
                // assignment.
                PrinterNumber(
                    stringResource(TextKey.thermal_copies),
                    state.profile.options.copies,
                    enabled = canUse,
                ) { state.profile = state.profile.copy(options = state.profile.options.copy(copies = it)) }
            } else if (state.catalog.printers.isEmpty()) {
                // The empty hint appears only for non-direct printing with no saved printers.
                PrinterHint(stringResource(TextKey.printer_empty_hint))
            }
            MyButton(
                modifier = Modifier.fillMaxWidth().testTag("printer-manage"),
                text = stringResource(
                    if (state.catalog.printers.isEmpty()) TextKey.printer_add else TextKey.printer_manage
                ),
                startIcon = PhosphorIcons.Regular.GearSix,
                height = 46.dp,
                shape = RoundedCornerShape(15.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.surfaceContainerHigh),
                textColor = MaterialTheme.colorScheme.onSurface,
                isEnabled = canUse,
                onClick = { manage = true },
            )
        }
        PrinterJobFeedback(state)
        // The report appears only for a virtual connection that has a report.
        if (state.profile.connection == PrinterConnection.VIRTUAL) {
            state.virtualPrinter?.report?.let {
                VirtualPrinterResult(it, enabled = canUse, state::clearVirtualResult)
            }
        }
    }
    if (manage) {
        // With a null store nothing is shown, yet manage stays true.
        state.store?.let { store ->
            AinoDialog(
                onDismissRequest = {},
                properties = DialogProperties(
                    dismissOnBackPress = false,
                    dismissOnClickOutside = false,
                    usePlatformDefaultWidth = false,
                ),
            ) {
                // Back press and outside taps are disabled above, so only onClose hides the
                // dialog.
                PrinterManagerNavHost(
                    store = store,
                    transport = state.transport,
                    onClose = { manage = false },
                )
            }
        }
    }
}
