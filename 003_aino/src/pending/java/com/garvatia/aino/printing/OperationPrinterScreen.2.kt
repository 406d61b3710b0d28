package com.garvatia.aino.printing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.ExpandableSectionType
import com.garvatia.aino.kmp.ui.component.PatternFormLayout
import com.garvatia.aino.kmp.ui.component.canSubmitOperationForm
import com.garvatia.aino.kmp.ui.component.isGreaterThan
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.model.ScreenOrientation
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesDialog
import com.garvatia.aino.kmp.ui.screen.dialog.rememberUnsavedChangesHandler
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.PlatformBackHandler
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * Add or edit form for a thermal printer. A non-null printerId selects edit mode, which fills the
 * form from initialPrinter. In add mode, a new formResetKey clears the form.
 */
@Composable
fun OperationPrinterContent(
    printerId: String? = null,
    initialPrinter: SavedPrinter? = null,
    isDetailLoading: Boolean = false,
    isSaveLoading: Boolean = false,
    loadError: String? = null,
    saveError: String? = null,
    formResetKey: Int = 0,
    transport: PrinterTransport? = rememberTestablePrinterTransport(),
    isDialog: Boolean = false,
    onBackClick: () -> Unit = {},
    onRetry: () -> Unit = {},
    onSubmit: (String, PrinterProfile) -> Unit = { _, _ -> },
    onUpdate: (String, PrinterProfile) -> Unit = { _, _ -> },
) {
    val isEdit = printerId != null
    val namePrinter = rememberTextField()
    val scope = rememberCoroutineScope()
    // Only the profile survives state saving, as JSON. The transport and coroutine scope are
    // supplied again on restore, so the saver is rebuilt when either of them changes.
    val controllerSaver = remember(transport, scope) {
        Saver<ThermalPrinterState, String>(
            save = {
                Json.encodeToString(
                    PrinterProfile.serializer(),
                    it.profile
                )
            },
            restore = {
                ThermalPrinterState(
                    Json.decodeFromString(PrinterProfile.serializer(), it),
                    transport,
                    null,
                    scope
                )
            }
        )
    }
    // After recreation this restores the profile the user was editing rather than a blank
    // PrinterProfile().
    val controller = rememberSaveable(saver = controllerSaver) {
        ThermalPrinterState(PrinterProfile(), transport, null, scope)
    }
    // These markers are saveable so the reset and fill effects do not run again after recreation
    // and overwrite restored edits.
    var baselineJson by rememberSaveable { mutableStateOf<String?>(null) }
    var appliedResetKey by rememberSaveable { mutableStateOf<Int?>(null) }
    var appliedPrinterId by rememberSaveable { mutableStateOf<String?>(null) }
    val snackBarHostState = LocalSnackBarHostState.current
    val saveFailedMessage = stringResource(TextKey.printer_save_failed)
    PrinterErrorSnackbar(
        loadError,
        stringResource(TextKey.printer_detail_failed)
    )
    PrinterErrorSnackbar(saveError, saveFailedMessage)
    val columnState = rememberScrollState()
    val mainGridState = rememberLazyGridState()
    val connectExpanded = rememberSaveable { mutableStateOf(false) }
    val paperExpanded = rememberSaveable { mutableStateOf(false) }
    val qualityExpanded = rememberSaveable { mutableStateOf(false) }
    val transferExpanded = rememberSaveable { mutableStateOf(false) }
    val testExpanded = rememberSaveable { mutableStateOf(false) }
    val drawers = listOf(
        PrinterDrawer(PrinterSettingsGroup.CONNECTION, ExpandableSectionType.ONE, connectExpanded, rememberLazyGridState()),
        PrinterDrawer(PrinterSettingsGroup.PAPER, ExpandableSectionType.TWO, paperExpanded, rememberLazyGridState()),
        PrinterDrawer(PrinterSettingsGroup.QUALITY, ExpandableSectionType.THREE, qualityExpanded, rememberLazyGridState()),
        PrinterDrawer(PrinterSettingsGroup.TRANSFER, ExpandableSectionType.FOUR, transferExpanded, rememberLazyGridState()),
        PrinterDrawer(PrinterSettingsGroup.TEST, ExpandableSectionType.ONE, testExpanded, rememberLazyGridState())
    )
    val nameRequiredError = stringResource(TextKey.printer_name_required)
    val connectPrinterRequired = stringResource(TextKey.printer_choose_device)

    val canSubmit = canSubmitOperationForm(
        isSaveLoading || controller.busy || controller.discovering,
        isEdit,
        isDetailLoading,
        initialPrinter != null
    )

    // In add mode, clear the form once for every new reset key.
    LaunchedEffect(isEdit, formResetKey) {
        if (isEdit) return@LaunchedEffect
        val previousResetKey = appliedResetKey
        // Null means the form was never cleared. An equal key means this reset was already
        // applied, so the user's input is kept.
        if (previousResetKey != null && previousResetKey == formResetKey) return@LaunchedEffect
        namePrinter.textField.value = namePrinter.textField.value.copy(text = "")
        namePrinter.error.value = ""
        controller.profile = PrinterProfile()
        controller.selectConnection(PrinterConnection.SYSTEM)
        // The baseline is taken after the reset, so an untouched new form does not count as an
        // unsaved change.
        baselineJson = Json.encodeToString(PrinterFormSnapshot.serializer(), snapshot(namePrinter, controller))
        appliedResetKey = formResetKey
        appliedPrinterId = null
        drawers.forEach { it.expanded.value = false }
        // The initial key of 0 skips scrolling on first entry. Later keys send every scroll
        // position back to the top.
        if (formResetKey > 0) {
            columnState.scrollTo(0)
            mainGridState.scrollToItem(0)
            drawers.forEach { it.gridState.scrollToItem(0) }
        }
    }

    // In edit mode, fill the form from the loaded printer once per printer id.
    LaunchedEffect(initialPrinter?.id, isDetailLoading) {
        if (!isEdit || isDetailLoading || initialPrinter == null) return@LaunchedEffect
        val printerKey = initialPrinter.id
        // The form is filled only once per printer id, so a repeat load of the same printer keeps
        // the user's edits.
        if (appliedPrinterId == printerKey) return@LaunchedEffect
        namePrinter.textField.value = namePrinter.textField.value.copy(text = initialPrinter.name)
        controller.profile = initialPrinter.profile
        baselineJson = Json.encodeToString(PrinterFormSnapshot.serializer(), snapshot(namePrinter, controller))
        appliedPrinterId = printerKey
    }

    val unsavedGuard = rememberUnsavedChangesHandler(
        {
            val baseline = baselineJson
            // In edit mode, before the printer has filled the form, leaving never prompts about
            // unsaved changes.
            if (isEdit && baseline == null) false
            else baseline != Json.encodeToString(PrinterFormSnapshot.serializer(), snapshot(namePrinter, controller))
        },
        onBackClick
    )
    // Back handling is turned off while the unsaved-changes dialog is shown, so the dialog handles
    // back presses itself.
    PlatformBackHandler(!unsavedGuard.isDialogVisible) {
        exit(isSaveLoading, unsavedGuard)
    }

    // Inputs stay locked while the edited printer has not arrived yet, as well as during saving
    // and device work.
    val submitLocked = isSaveLoading || isDetailLoading || (isEdit && initialPrinter == null) ||
        controller.busy || controller.discovering
    val destinationMessage = stringResource(TextKey.printer_unavailable)
    PrinterErrorSnackbar(
        if (!controller.destinationAvailable) destinationMessage else null
    )

    val windowsSize = LocalWindowSize.current
    val isLandscape = windowsSize.screenOrientation == ScreenOrientation.LANDSCAPE
    // Two columns are used only in landscape on widths above XL. Every other case uses one.
    val infoColumnCount = if (isLandscape && windowsSize.width.isGreaterThan(WindowType.XL)) 2 else 1
    // An unmeasured height of 0 falls back to 600.dp, so drawer items still get a usable maximum
    // height.
    val resolvedHeight =
        remember(windowsSize.height) { if (windowsSize.height > 0.dp) windowsSize.height else 600.dp }

    PatternFormLayout(
        230.dp,
        null,
        300.dp,
        1200.dp,
        700.dp,
        false,
        isFullScreen = !isDialog,
        operation = {
            FormOperationMainPillContainer(
                operationLoading = isSaveLoading || isDetailLoading,
                isEdit = isEdit,
                canSubmit = canSubmit,
                onExit = { exit(isSaveLoading, unsavedGuard) },
                source = {
                    scope.launch {
                        // Checks run in order and stop at the first failure. The name is checked
                        // first, then the view scrolls up to its error.
                        if (namePrinter.textField.value.text.isBlank()) {
                            namePrinter.error.value = nameRequiredError
                            columnState.scrollTo(0)
                            return@launch
                        }
                        // On a failed device check, the connection drawer opens and the main grid
                        // scrolls to the top so the choice is visible.
                        if (!controller.validateSelection(snackBarHostState, connectPrinterRequired)) {
                            connectExpanded.value = true
                            mainGridState.scrollToItem(0)
                            return@launch
                        }
                        // The name is passed on exactly as typed. Only blank names are rejected.
                        val printerName = namePrinter.textField.value.text
                        if (isEdit)
                            onUpdate(printerName, controller.profile)
                        else
                            onSubmit(printerName, controller.profile)
                    }
                }
            )
        },
        info = {
            Column(
                modifier = Modifier
                    .verticalScroll(columnState)
                    .padding(top = 12.dp, bottom = 12.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                PrintingSettingsMainGrid(
                    isEdit = isEdit,
                    busy = submitLocked,
                    namePrinter = namePrinter,
                    controller = controller,
                    isDetailLoading = isDetailLoading,
                    loadError = loadError,
                    onRetry = onRetry,
                    columns = infoColumnCount
                )
            }
            PrintingSettingsDrawersGrid(
                windowType = windowsSize.width,
                controller = controller,
                busy = submitLocked,
                drawers = drawers,
                gridState = mainGridState,
                maxItemHeight = resolvedHeight
            )
        }
    )

    UnsavedChangesDialog(unsavedGuard)
}
