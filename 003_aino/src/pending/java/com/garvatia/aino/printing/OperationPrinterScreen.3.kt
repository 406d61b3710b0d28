package com.garvatia.aino.printing

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.localizedText
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesHandlerState
import com.garvatia.aino.kmp.ui.utils.currentAppLanguage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Helpers for the operation printer screen: they read and write the screen's state holders,
// build the form snapshot from the current field values, and run the submit and exit actions
// with their validation and scrolling.

private fun operationPrinterScreenDetail(detail: MutableState<State<SavedPrinter>>) =
    detail.value

private fun operationPrinterScreenAdded(added: MutableState<State<SavedPrinter>>) = added.value

private fun operationPrinterScreenEdited(edited: MutableState<State<SavedPrinter>>) = edited.value

private fun operationPrinterContentBaselineJson(baselineJson: MutableState<String>) =
    baselineJson.value

private fun setOperationPrinterContentBaselineJson(baselineJson: MutableState<String>, value: String) {
    baselineJson.value = value
}

private fun operationPrinterContentAppliedResetKey(appliedResetKey: MutableState<Int?>) =
    appliedResetKey.value

private fun setOperationPrinterContentAppliedResetKey(
    appliedResetKey: MutableState<Int?>,
    value: Int?
) {
    appliedResetKey.value = value
}

private fun operationPrinterContentAppliedPrinterId(appliedPrinterId: MutableState<String>) =
    appliedPrinterId.value

private fun setOperationPrinterContentAppliedPrinterId(
    appliedPrinterId: MutableState<String>,
    value: String
) {
    appliedPrinterId.value = value
}

private fun operationPrinterContentSnapshot(
    name: FieldStates,
    state: ThermalPrinterState
) = PrinterFormSnapshot(
    name = name.textField.value.text.trim(),
    profile = state.profile.copy(
        options = state.profile.options.copy(
            grayscaleDarkness = 1
        )
    )
)

private fun operationPrinterContentSubmit(
    canSubmit: Boolean,
    name: FieldStates,
    snackBar: StackedSnakbarHostState,
    requiredName: String,
    scope: CoroutineScope,
    selectPrinter: String,
    connectionExpanded: MutableState<Boolean>,
    saveFailed: String,
    drawers: List<PrinterDrawer>,
    isEdit: Boolean,
    onUpdate: (String, PrinterProfile) -> Unit,
    onSubmit: (String, PrinterProfile) -> Unit,
    columnScrollState: ScrollState,
    mainGridState: LazyGridState,
    state: ThermalPrinterState
) {

    // Returns silently, with no message, when submitting is not allowed.
    if (!canSubmit) return
    // A whitespace-only name counts as blank. The saved name is trimmed.
    if (name.textField.value.text.isBlank()) {
        snackBar.showErrorSnackbar(
            message = requiredName,
            duration = StackedSnackbarDuration.Long,
            withDismissAction = true
        )
        scope.launch {
            columnScrollState.scrollTo(0)
            mainGridState.scrollToItem(0)
            // Waits one frame so the name field, scrolled back into view, is composed before focus
            // is requested.
            withFrameNanos { }
            name.focusRequester.requestFocus()
        }
        return
    }
    // The error is cleared only after the name check passes.
    name.error.value = ""
    val snapshot = operationPrinterContentSnapshot(name, state)
    val profile = snapshot.profile
    // Only a non-SYSTEM connection with a non-blank address is validated and saved. Otherwise the
    // user is sent to pick a printer.
    if (
        profile.connection != PrinterConnection.SYSTEM &&
        profile.address.isNotBlank()
    ) {
        try {
            profile.validate()
            // Direct-mode options are checked only when the profile does not use a driver.
            if (!profile.usesDriver) {
                profile.options.validateDirect()
            }
        } catch (e: IllegalArgumentException) {
            snackBar.showErrorSnackbar(
                message = saveFailed,
                description = e.localizedText(currentAppLanguage()),
                duration = StackedSnackbarDuration.Long,
                withDismissAction = true
            )
            // Opens every drawer except TEST so the field behind the error can be seen.
            drawers
                .filter { it.group != PrinterSettingsGroup.TEST }
                .forEach { it.expanded.value = true }
            scope.launch {
                columnScrollState.scrollTo(0)
            }
            return
        }
        if (isEdit) {
            onUpdate(name.textField.value.text.trim(), profile)
        } else
            onSubmit(name.textField.value.text.trim(), profile)
    } else {
        snackBar.showErrorSnackbar(
            message = selectPrinter,
            duration = StackedSnackbarDuration.Long,
            withDismissAction = true
        )
        connectionExpanded.value = true
        scope.launch {
            columnScrollState.scrollTo(0)
        }
    }
}

private fun operationPrinterContentExit(
    isSaveLoading: Boolean,
    back: UnsavedChangesHandlerState
) {
    // Back navigation is ignored while a save is in progress.
    if (isSaveLoading) return
    back.handleBackNavigation()
}
