package com.garvatia.aino.printing

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.Check
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.localizedText
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.utils.currentAppLanguage
import com.garvatia.aino.kmp.ui.viewmodel.PrinterViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json

@Composable
private fun OperationPrinterScreenBody(
    printerId: String?,
    transport: PrinterTransport,
    isDialog: Boolean,
    mainNavController: NavHostController,
    viewModel: PrinterViewModel,
    detail: MutableState<State<SavedPrinter>>,
    added: MutableState<State<SavedPrinter>>,
    edited: MutableState<State<SavedPrinter>>,
) {
    OperationPrinterContent(
        printerId = printerId,
        stored = (detail.value as? State.Success)?.data,
        detailLoading = printerId != null &&
            (detail.value == State.Empty || detail.value == State.Loading),
        isSaveLoading = added.value == State.Loading || edited.value == State.Loading,
        detailErrorText = (detail.value as? State.Error)?.error?.localizedText(currentAppLanguage()),
        saveErrorText = (if (printerId == null) added.value as? State.Error else edited.value as? State.Error)
            ?.error
            ?.localizedText(currentAppLanguage()),
        transport = transport,
        isDialog = isDialog,
        onBack = remember(mainNavController) { { mainNavController.navigateUp(); Unit } },
        onLoad = remember(printerId, viewModel) { { printerId?.let(viewModel::loadPrinter); Unit } },
        onSubmit = remember(viewModel) { viewModel::addPrinter },
        onUpdate = remember(viewModel) { viewModel::updatePrinter },
    )
}

/**
 * Only the profile is saved, as a JSON string. Transport and scope are not serialisable, so
 * restore takes them from the current call rather than from saved state.
 */
private fun printerFormProfileSaver(transport: PrinterTransport, scope: CoroutineScope) =
    Saver<ThermalPrinterState, String>(
        save = { Json.encodeToString(PrinterProfile.serializer(), it.profile) },
        restore = { raw ->
            ThermalPrinterState(Json.decodeFromString(PrinterProfile.serializer(), raw), transport, null, scope)
        },
    )

// In edit mode the form is never dirty before the baseline has been captured.
private fun isPrinterFormDirty(
    isEdit: Boolean,
    baselineJsonState: MutableState<String?>,
    name: FieldStates,
    state: ThermalPrinterState,
    snapshot: (FieldStates, ThermalPrinterState) -> PrinterFormSnapshot,
): Boolean {
    val baselineRaw = baselineJsonState.value
    // The baseline is kept as JSON and decoded on every call, so the comparison uses value
    // equality of the decoded snapshot.
    val baseline = baselineRaw?.let { raw -> Json.decodeFromString(PrinterFormSnapshot.serializer(), raw) }
    if (isEdit && baseline == null) return false
    val current = snapshot(name, state)
    // With no baseline (create mode) the form is compared against a default snapshot, so any
    // change from the defaults makes it dirty.
    return current != (baseline ?: PrinterFormSnapshot())
}

@Composable
private fun PrinterSaveButton(
    isSaveLoading: Boolean,
    isEdit: Boolean,
    isDetailLoading: Boolean,
    onUpdate: (String, PrinterProfile) -> Unit,
    onSubmit: (String, PrinterProfile) -> Unit,
    canSubmit: Boolean,
    name: FieldStates,
    snackBar: StackedSnakbarHostState,
    requiredName: String,
    scope: CoroutineScope,
    columnScrollState: ScrollState,
    mainGridState: LazyGridState,
    state: ThermalPrinterState,
    selectPrinter: String,
    connectionExpanded: MutableState<Boolean>,
    saveFailed: String,
    drawers: List<String>,
    onSave: () -> Unit,
) {
    AppBarButton(
        modifier = Modifier.testTag("printer-save"),
        icon = PhosphorIcons.Bold.Check,
        iconSize = 18.dp,
        isLoading = isSaveLoading || (isEdit && isDetailLoading),
        onClick = remember(
            canSubmit,
            name,
            snackBar,
            requiredName,
            scope,
            columnScrollState,
            mainGridState,
            state,
            selectPrinter,
            connectionExpanded,
            saveFailed,
            drawers,
            isEdit,
            onUpdate,
            onSubmit,
        ) {
            onSave
        },
        enabled = canSubmit,
    )
}
