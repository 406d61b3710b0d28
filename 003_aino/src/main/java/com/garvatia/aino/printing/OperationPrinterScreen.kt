/*
 * Builds the add and edit form for a thermal printer and connects it to PrinterViewModel.
 * OperationPrinterScreen asks the view model to prepare for the given id. It watches the add and
 * edit states and, on Success, clears the operations, shows a success snackbar and navigates up.
 * OperationPrinterScreenBody turns the view model's State holders into plain loading flags, error
 * texts and callbacks for OperationPrinterContent. That composable owns the form: a name field, a
 * saveable ThermalPrinterState holding the PrinterProfile, and a JSON baseline used to detect
 * unsaved changes. Submitting checks the name and the device choice, then calls onSubmit or
 * onUpdate, which feed addPrinter or editPrinter on the view model.
 */
package com.garvatia.aino.printing

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.navigation.NavHostController
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.ui.component.OperationFormStateScope
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.PrinterViewModel
import org.koin.compose.viewmodel.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.parameter.parametersOf
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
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
import com.garvatia.aino.platform.PlatformBackHandler
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import com.garvatia.aino.i18n.localizedText
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesHandlerState
import com.garvatia.aino.kmp.ui.utils.currentAppLanguage
import kotlinx.coroutines.CoroutineScope
import androidx.compose.ui.platform.testTag
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.Check
import com.garvatia.aino.kmp.ui.component.AppBarButton
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.Dp
import com.garvatia.aino.kmp.ui.component.ExpandableSection
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.component.OperationLoadingOverlay
import com.garvatia.aino.kmp.ui.component.ScrollLazyVerticalGrid
import com.garvatia.aino.kmp.ui.model.WindowsSize
import com.garvatia.aino.platform.MyVerticalScrollbar
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontWeight
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Printer
import com.garvatia.aino.kmp.ui.component.AppBarWithCenteredIconContent
import com.garvatia.aino.kmp.ui.component.CustomTextField

/**
 * Entry point for the printer form. Koin builds the view model and receives the injected store as
 * its parameter. A null printerId means add mode and a non-null one means edit mode.
 */
@Composable
internal fun OperationPrinterScreen(
    printerId: String? = null,
    store: DevicePrinterStore = koinInject(),
    viewModel: PrinterViewModel = koinViewModel {
        // The same store instance given to the screen is handed to the view model factory.
        parametersOf(store)
    },
    mainNavController: NavHostController = LocalMainNavController.current,
    transport: PrinterTransport = rememberTestablePrinterTransport(),
    isDialog: Boolean = false
) {
    // Delegated reads make the effects below see the latest State object; each change of the
    // object restarts the effect keyed on it.
    val detailState by viewModel.printerDetailData
    val addState by viewModel.addPrinterData
    val editState by viewModel.editPrinterData
    val snackbar = LocalSnackBarHostState.current
    // The messages are resolved during composition, so the effect bodies only handle plain
    // strings.
    val addedSuccessfullyMsg = stringResource(TextKey.printer_created)
    val updatedSuccessfullyMsg = stringResource(TextKey.printer_updated)

    // Keyed on the id, so prepare runs once on entry and again only if a different id, or null,
    // arrives.
    LaunchedEffect(printerId) {
        viewModel.prepare(printerId)
    }

    // Runs on every change of the add state; only Success acts. The operations are cleared first,
    // then the snackbar is shown, then navigateUp leaves the screen.
    LaunchedEffect(addState) {
        if (addState is State.Success) {
            viewModel.clearPrinterOperations()
            snackbar.showSuccessSnackbar(
                title = addedSuccessfullyMsg,
                duration = StackedSnackbarDuration.Short
            )
            mainNavController.navigateUp()
        }
    }

    // Same sequence as the add effect, but driven by the edit state and using the update message.
    LaunchedEffect(editState) {
        if (editState is State.Success) {
            viewModel.clearPrinterOperations()
            snackbar.showSuccessSnackbar(
                title = updatedSuccessfullyMsg,
                duration = StackedSnackbarDuration.Short
            )
            mainNavController.navigateUp()
        }
    }

    // Form state is scoped to the printer id, so another printer starts a fresh form.
    OperationFormStateScope("printer", printerId) {
        // The body receives the MutableState holders themselves, so reading their values happens
        // inside the body's own composition.
        OperationPrinterScreenBody(
            printerId = printerId,
            transport = transport,
            isDialog = isDialog,
            mainNavController = mainNavController,
            viewModel = viewModel,
            detail = viewModel.printerDetailData,
            added = viewModel.addPrinterData,
            edited = viewModel.editPrinterData,
        )
    }
}

/**
 * Form composable that does not depend on the view model: loading flags, error texts and the
 * callbacks all come in as parameters. formResetKey lets a caller clear the add form again without
 * leaving the screen.
 */
@Composable
internal fun OperationPrinterContent(
    printerId: String? = null,
    initialPrinter: SavedPrinter? = null,
    isDetailLoading: Boolean = false,
    isSaveLoading: Boolean = false,
    loadError: String? = null,
    saveError: String? = null,
    formResetKey: Int = 0,
    transport: PrinterTransport = rememberTestablePrinterTransport(),
    isDialog: Boolean = false,
    onBackClick: () -> Unit = {},
    onRetry: () -> Unit = {},
    onSubmit: (String, PrinterProfile) -> Unit = { _, _ -> },
    onUpdate: (String, PrinterProfile) -> Unit = { _, _ -> },
) {
    // Edit mode depends only on whether an id was passed, not on whether its data has loaded yet.
    val isEdit = printerId != null
    val namePrinter = rememberTextField()
    val scope = rememberCoroutineScope()
    // The saved form keeps only the profile as JSON. The transport and coroutine scope cannot be
    // serialized, so restore builds a new ThermalPrinterState around the decoded profile with the
    // current transport and scope. The saver is keyed on both, so a new transport or scope gives a
    // new saver.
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
    // On first composition this starts from a default PrinterProfile; after recreation the saver
    // restores the profile the user had.
    val controller = rememberSaveable(saver = controllerSaver) {
        ThermalPrinterState(PrinterProfile(), transport, null, scope)
    }
    // JSON of the form snapshot taken right after the last reset or load. It stays null until that
    // snapshot exists.
    var baselineJson by rememberSaveable { mutableStateOf<String?>(null) }
    // The applied reset key and applied printer id are saveable. After recreation the effects see
    // that the work is already done, so they do not overwrite the user's restored edits.
    var appliedResetKey by rememberSaveable { mutableStateOf<Int?>(null) }
    var appliedPrinterId by rememberSaveable { mutableStateOf<String?>(null) }
    val snackBarHostState = LocalSnackBarHostState.current
    val saveFailedMessage = stringResource(TextKey.printer_save_failed)
    // Load and save errors are each handed to PrinterErrorSnackbar together with their own title.
    PrinterErrorSnackbar(
        loadError,
        stringResource(TextKey.printer_detail_failed)
    )
    PrinterErrorSnackbar(saveError, saveFailedMessage)
    val columnState = rememberScrollState()
    val mainGridState = rememberLazyGridState()
    // The expanded flags are saveable on their own because the drawers list below is rebuilt on
    // every composition.
    val connectExpanded = rememberSaveable { mutableStateOf(false) }
    val paperExpanded = rememberSaveable { mutableStateOf(false) }
    val qualityExpanded = rememberSaveable { mutableStateOf(false) }
    val transferExpanded = rememberSaveable { mutableStateOf(false) }
    val testExpanded = rememberSaveable { mutableStateOf(false) }
    // The list order fixes the order of the sections on screen. Each drawer's grid state is
    // remembered at its position in the list. TEST reuses section type ONE, the same as
    // CONNECTION.
    val drawers = listOf(
        PrinterDrawer(PrinterSettingsGroup.CONNECTION, ExpandableSectionType.ONE, connectExpanded, rememberLazyGridState()),
        PrinterDrawer(PrinterSettingsGroup.PAPER, ExpandableSectionType.TWO, paperExpanded, rememberLazyGridState()),
        PrinterDrawer(PrinterSettingsGroup.QUALITY, ExpandableSectionType.THREE, qualityExpanded, rememberLazyGridState()),
        PrinterDrawer(PrinterSettingsGroup.TRANSFER, ExpandableSectionType.FOUR, transferExpanded, rememberLazyGridState()),
        PrinterDrawer(PrinterSettingsGroup.TEST, ExpandableSectionType.ONE, testExpanded, rememberLazyGridState())
    )
    val nameRequiredError = stringResource(TextKey.printer_name_required)
    val connectPrinterRequired = stringResource(TextKey.printer_choose_device)

    // Submitting is blocked while a save runs or while the printer state is busy or discovering.
    // The edit-mode flags and whether a printer was loaded are passed along for the same decision.
    val canSubmit = canSubmitOperationForm(
        isSaveLoading || controller.busy || controller.discovering,
        isEdit,
        isDetailLoading,
        initialPrinter != null
    )

    // In add mode, clear the form once for every new reset key.
    LaunchedEffect(isEdit, formResetKey) {
        // Edit mode fills the form from the loaded printer in the next effect instead.
        if (isEdit) return@LaunchedEffect
        val previousResetKey = appliedResetKey
        // The first run sees null and resets. Example: key 0 on entry resets and stores 0; after
        // recreation the stored 0 equals the key, so nothing happens; a caller passing 1 triggers
        // a new reset.
        if (previousResetKey != null && previousResetKey == formResetKey) return@LaunchedEffect
        namePrinter.textField.value = namePrinter.textField.value.copy(text = "")
        namePrinter.error.value = ""
        controller.profile = PrinterProfile()
        // After the profile is replaced, the connection is set back to the system choice.
        controller.selectConnection(PrinterConnection.SYSTEM)
        // The baseline is captured after the reset, so the freshly cleared form counts as
        // unchanged.
        baselineJson = Json.encodeToString(PrinterFormSnapshot.serializer(), snapshot(namePrinter, controller))
        appliedResetKey = formResetKey
        // Clearing the applied id lets a later edit session fill the form again even for the same
        // printer.
        appliedPrinterId = null
        // Every drawer closes, so a reset form starts with all sections collapsed.
        drawers.forEach { it.expanded.value = false }
        // Only later resets (key above 0) scroll back to the top; the scroll calls are suspending
        // and run in this effect's coroutine.
        if (formResetKey > 0) {
            columnState.scrollTo(0)
            mainGridState.scrollToItem(0)
            drawers.forEach { it.gridState.scrollToItem(0) }
        }
    }

    // In edit mode, fill the form from the loaded printer once per printer id.
    LaunchedEffect(initialPrinter?.id, isDetailLoading) {
        // Waits until edit mode has finished loading and a printer is available.
        if (!isEdit || isDetailLoading || initialPrinter == null) return@LaunchedEffect
        val printerKey = initialPrinter.id
        // Fills once per printer id, so recomposition or a restore with the same id keeps the
        // user's changes.
        if (appliedPrinterId == printerKey) return@LaunchedEffect
        namePrinter.textField.value = namePrinter.textField.value.copy(text = initialPrinter.name)
        controller.profile = initialPrinter.profile
        // The baseline is taken after filling, so the loaded printer counts as the unchanged
        // state.
        baselineJson = Json.encodeToString(PrinterFormSnapshot.serializer(), snapshot(namePrinter, controller))
        appliedPrinterId = printerKey
    }

    // The form counts as dirty when its current snapshot JSON differs from the baseline. In edit
    // mode, with no baseline yet, it is never dirty. In add mode a null baseline never equals a
    // string, so the form reads as dirty until the reset effect stores one.
    val unsavedGuard = rememberUnsavedChangesHandler(
        {
            val baseline = baselineJson
            if (isEdit && baseline == null) false
            else baseline != Json.encodeToString(PrinterFormSnapshot.serializer(), snapshot(namePrinter, controller))
        },
        onBackClick
    )
    // The handler is off while the unsaved-changes dialog is visible, so back presses then do not
    // go through exit.
    PlatformBackHandler(!unsavedGuard.isDialogVisible) {
        exit(isSaveLoading, unsavedGuard)
    }

    // Locks the fields and controls, not only the save button. It also covers edit mode while no
    // printer has loaded yet.
    val submitLocked = isSaveLoading || isDetailLoading || (isEdit && initialPrinter == null) ||
        controller.busy || controller.discovering
    val destinationMessage = stringResource(TextKey.printer_unavailable)
    // Only an unavailable destination produces a message; otherwise null is passed.
    PrinterErrorSnackbar(
        if (!controller.destinationAvailable) destinationMessage else null
    )

    val windowsSize = LocalWindowSize.current
    val isLandscape = windowsSize.screenOrientation == ScreenOrientation.LANDSCAPE
    // Two columns only in landscape on a window wider than XL. Every other case uses one column.
    val infoColumnCount = if (isLandscape && windowsSize.width.isGreaterThan(WindowType.XL)) 2 else 1
    // A zero or unknown window height falls back to 600dp, so the grids and sections always get a
    // positive height limit.
    val resolvedHeight =
        remember(windowsSize.height) { if (windowsSize.height > 0.dp) windowsSize.height else 600.dp }

    PatternFormLayout(
        230.dp,
        null,
        300.dp,
        1200.dp,
        700.dp,
        false,
        enablePatternBackground = !isDialog,
        // The full-height app bar with its centred icon goes in the side slot, so the form shows beside it.
        topContent = {
            FormOperationMainPillContainer(
                operationLoading = isSaveLoading || isDetailLoading,
                isEdit = isEdit,
                canSubmit = canSubmit,
                onExit = { exit(isSaveLoading, unsavedGuard) },
                source = {
                    scope.launch {
                        // A blank name shows the inline field error and scrolls to the top, where
                        // the name field sits. Nothing is submitted.
                        if (namePrinter.textField.value.text.isBlank()) {
                            namePrinter.error.value = nameRequiredError
                            columnState.scrollTo(0)
                            return@launch
                        }
                        // Without a chosen device, the connection drawer opens and the main grid
                        // scrolls back to its first item.
                        if (!controller.validateSelection(snackBarHostState, connectPrinterRequired)) {
                            connectExpanded.value = true
                            mainGridState.scrollToItem(0)
                            return@launch
                        }
                        // The name is passed as typed, and the profile is passed as the controller
                        // holds it.
                        val printerName = namePrinter.textField.value.text
                        if (isEdit)
                            onUpdate(printerName, controller.profile)
                        else
                            onSubmit(printerName, controller.profile)
                    }
                }
            )
        },
        formContent = {
            PrinterOperationContentBody(
                windowSize = windowsSize,
                columnScrollState = columnState,
                columns = infoColumnCount,
                isEdit = isEdit,
                isDetailLoading = isDetailLoading,
                loadError = loadError,
                onRetry = onRetry,
                sectionMaxHeight = resolvedHeight,
                mainGridState = mainGridState,
                name = namePrinter,
                locked = submitLocked,
                state = controller,
                drawers = drawers,
            )
        }
    )

    // Uses the same guard as the back handler and the exit action, so all three agree on when the
    // dialog is showing.
    UnsavedChangesDialog(unsavedGuard)
}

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

/**
 * The name is trimmed, so "Kitchen" and "Kitchen " give equal snapshots, and trailing spaces alone
 * do not make the form dirty.
 */
private fun snapshot(
    name: FieldStates,
    state: ThermalPrinterState
) = PrinterFormSnapshot(
    name = name.textField.value.text.trim(),
    profile = state.profile
)

/**
 * Checks the form and, if valid, calls onUpdate or onSubmit. Each failure shows a long error
 * snackbar and moves the view toward the field that needs attention.
 */
private fun submit(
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

    // Does nothing at all when submitting is not allowed, not even validation.
    if (!canSubmit) return
    if (name.textField.value.text.isBlank()) {
        snackBar.showErrorSnackbar(
            title = requiredName,
            duration = StackedSnackbarDuration.Long,
        )
        // Both scroll positions go back to the start. withFrameNanos then waits one frame, so the
        // name field is laid out at its new position before focus is requested.
        scope.launch {
            columnScrollState.scrollTo(0)
            mainGridState.scrollToItem(0)
            withFrameNanos { }
            name.focusRequester.requestFocus()
        }
        return
    }
    // Clears any earlier inline name error once the name is present.
    name.error.value = ""
    val snapshot = snapshot(name, state)
    val profile = snapshot.profile
    // Same readiness rule as validateSelection and the test drawer: a connection other than the
    // system choice plus a non-blank address.
    if (
        profile.connection != PrinterConnection.SYSTEM &&
        profile.address.isNotBlank()
    ) {
        // validate checks the whole profile. When the profile does not use the driver, the options
        // are also checked with validateDirect. Only IllegalArgumentException is caught; its
        // localized text becomes the snackbar description.
        try {
            profile.validate()
            if (!profile.usesDriver) {
                profile.options.validateDirect()
            }
        } catch (e: IllegalArgumentException) {
            snackBar.showErrorSnackbar(
                title = saveFailed,
                description = e.localizedText(currentAppLanguage()),
                duration = StackedSnackbarDuration.Long,
            )
            // Every settings drawer except TEST opens, so the field that failed is visible
            // whichever section holds it.
            drawers
                .filter { it.group != PrinterSettingsGroup.TEST }
                .forEach { it.expanded.value = true }
            scope.launch {
                columnScrollState.scrollTo(0)
            }
            return
        }
        // The trimmed name is submitted together with the profile from the snapshot.
        if (isEdit) {
            onUpdate(name.textField.value.text.trim(), profile)
        } else
            onSubmit(name.textField.value.text.trim(), profile)
    } else {
        // No device chosen: the message shows, and only the connection drawer is opened.
        snackBar.showErrorSnackbar(
            title = selectPrinter,
            duration = StackedSnackbarDuration.Long,
        )
        connectionExpanded.value = true
        scope.launch {
            columnScrollState.scrollTo(0)
        }
    }
}

/**
 * Ignored while a save is running. Otherwise the unsaved-changes handler decides what the back
 * action does.
 */
private fun exit(
    isSaveLoading: Boolean,
    back: UnsavedChangesHandlerState
) {
    if (isSaveLoading) return
    back.handleBackNavigation()
}

/**
 * Turns State values into inputs for OperationPrinterContent. Empty counts as loading in edit
 * mode, so the form stays locked until the first detail result arrives. The save error comes from
 * the add state in add mode and from the edit state in edit mode.
 */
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
        initialPrinter = (detail.value as? State.Success)?.data,
        isDetailLoading = printerId != null &&
            (detail.value == State.Empty || detail.value == State.Loading),
        isSaveLoading = added.value == State.Loading || edited.value == State.Loading,
        loadError = (detail.value as? State.Error)?.error?.localizedText(currentAppLanguage()),
        saveError = (if (printerId == null) added.value as? State.Error else edited.value as? State.Error)
            ?.error
            ?.localizedText(currentAppLanguage()),
        transport = transport,
        isDialog = isDialog,
        onBackClick = remember(mainNavController) { { mainNavController.navigateUp(); Unit } },
        onRetry = remember(printerId, viewModel) { { printerId?.let(viewModel::loadPrinter); Unit } },
        onSubmit = remember(viewModel) { viewModel::addPrinter },
        onUpdate = remember(viewModel) { viewModel::editPrinter },
    )
}

/**
 * Same encoding as the inline saver: only the profile is stored as JSON, and the transport and
 * scope are attached again on restore.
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
    // The stored JSON is decoded back into a snapshot and compared with !=, so the snapshot's
    // equals decides. In add mode a missing baseline is treated as the default
    // PrinterFormSnapshot, so an untouched empty form reads as clean.
    val baselineRaw = baselineJsonState.value
    val baseline = baselineRaw?.let { raw -> Json.decodeFromString(PrinterFormSnapshot.serializer(), raw) }
    if (isEdit && baseline == null) return false
    val current = snapshot(name, state)
    return current != (baseline ?: PrinterFormSnapshot())
}

/**
 * Save button for the app bar. The spinner shows while saving, and also in edit mode while details
 * load. The click handler is onSave, kept by remember until one of the listed keys changes.
 */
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

/*
 * Scrollable form body of the printer operation screen: retry button on load error,
 * the main settings grid, one expandable section per drawer and the job feedback.
 */
@Composable
private fun ColumnScope.PrinterOperationContentBody(
    windowSize: WindowsSize,
    columnScrollState: ScrollState,
    columns: Int,
    isEdit: Boolean,
    isDetailLoading: Boolean,
    loadError: String?,
    onRetry: () -> Unit,
    sectionMaxHeight: Dp,
    mainGridState: LazyGridState,
    name: FieldStates,
    locked: Boolean,
    state: ThermalPrinterState,
    drawers: List<PrinterDrawer>
) {
    // In landscape the scrolling column is centred in the box; otherwise it fills the box.
    Box(modifier = Modifier.fillMaxWidth().testTag("operation-printer-form")) {
        val layoutModifier =
            when (windowSize.screenOrientation) {
                ScreenOrientation.LANDSCAPE -> Modifier.align(Alignment.Center)
                else -> Modifier.fillMaxSize()
            }
        Column(
            layoutModifier
                .testTag("printer-form-scroll")
                .verticalScroll(columnScrollState)
                .padding(
                    horizontal = when (columns) {
                        // Two-column layouts get wider side padding: 40dp instead of 20dp.
                        2 -> 40.dp
                        else -> 20.dp
                    },
                    vertical = 0.dp
                )
                .padding(bottom = 10.dp),
            verticalArrangement = Arrangement.spacedBy(15.dp)
        ) {
            // The retry button appears only while there is a load error.
            if (loadError != null) {
                MyButton(
                    modifier = Modifier.fillMaxWidth(),
                    text = stringResource(TextKey.retry),
                    onClick = onRetry
                )
            }

            // heightIn caps the main grid at sectionMaxHeight inside the scrolling column.
            ScrollLazyVerticalGrid(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = sectionMaxHeight),
                state = mainGridState,
                columns = GridCells.Fixed(columns),
                contentPadding = PaddingValues(bottom = 10.dp),
                verticalArrangement = Arrangement.spacedBy(15.dp),
                horizontalArrangement = Arrangement.spacedBy(15.dp),
            ) {
                printerGroupsSection(state, columns, locked, name)
            }

            // key ties each section's composition to its group, so its state stays with the right
            // section if the list order changes.
            drawers.forEach { drawer ->
                key(drawer.group) {
                    ExpandableSection(
                        title = drawer.group.title(),
                        type = drawer.type,
                        columnCount = columns,
                        sectionMaxHeight = sectionMaxHeight,
                        expandedState = drawer.expanded,
                        gridState = drawer.gridState,
                        headerModifier = Modifier.testTag("printer-section-${drawer.group.name}")
                    ) {
                        printerDrawerSection(drawer, state, columns, locked)
                    }
                }
            }

            PrinterJobFeedback(state)
        }
        // The scrollbar follows the same scroll state as the column it sits next to.
        MyVerticalScrollbar(columnScrollState, null)
        // The overlay covers the form only while edit-mode details are loading.
        OperationLoadingOverlay(isLoading = isEdit && isDetailLoading)
    }
}

/**
 * Passes every argument through to OperationPrinterContent unchanged. A caller in add mode can
 * supply a new formResetKey to clear the form again.
 */
@Composable
private fun restartOperationPrinterContent(
    printerId: String?,
    initialPrinter: SavedPrinter?,
    isDetailLoading: Boolean,
    isSaveLoading: Boolean,
    loadError: String?,
    saveError: String?,
    formResetKey: Int,
    transport: PrinterTransport,
    isDialog: Boolean,
    onBackClick: () -> Unit,
    onRetry: () -> Unit,
    onSubmit: (String, PrinterProfile) -> Unit,
    onUpdate: (String, PrinterProfile) -> Unit
) {
    OperationPrinterContent(
        printerId = printerId,
        initialPrinter = initialPrinter,
        isDetailLoading = isDetailLoading,
        isSaveLoading = isSaveLoading,
        loadError = loadError,
        saveError = saveError,
        formResetKey = formResetKey,
        transport = transport,
        isDialog = isDialog,
        onBackClick = onBackClick,
        onRetry = onRetry,
        onSubmit = onSubmit,
        onUpdate = onUpdate
    )
}

/**
 * The form's app bar: back leaves through onExit; the check button runs source, which checks the
 * form and submits it.
 */
@Composable
private fun FormOperationMainPillContainer(
    operationLoading: Boolean,
    isEdit: Boolean,
    canSubmit: Boolean,
    onExit: () -> Unit,
    source: () -> Unit,
) {
    // The title changes between edit and add wording. The check button carries the same test tag,
    // "printer-save", as PrinterSaveButton.
    AppBarWithCenteredIconContent(
        title = stringResource(if (isEdit) TextKey.printer_edit_title else TextKey.printer_add),
        icon = PhosphorIcons.Duotone.Printer,
        onBackClick = onExit,
        moreButtons = {
            AppBarButton(
                modifier = Modifier.testTag("printer-save"),
                icon = PhosphorIcons.Bold.Check,
                iconSize = 18.dp,
                isLoading = operationLoading,
                enabled = canSubmit,
                onClick = source,
            )
        },
    )
}

/**
 * A saved printer needs a chosen device: a connection other than the system dialog with an address,
 * the same rule submit applies. Otherwise the message shows and false is returned.
 */
private fun ThermalPrinterState.validateSelection(snackBar: StackedSnakbarHostState, message: String): Boolean {
    if (profile.connection != PrinterConnection.SYSTEM && profile.address.isNotBlank()) return true
    // The caller decides what else to show; in OperationPrinterContent that means opening the
    // connection drawer.
    snackBar.showErrorSnackbar(title = message, duration = StackedSnackbarDuration.Long)
    return false
}

/** A labelled text setting; digitsOnly keeps whole numbers. */
@Composable
private fun PrinterTextField(label: String, value: String, enabled: Boolean, digitsOnly: Boolean = false, onChange: (String) -> Unit) {
    // The value is rebuilt on every composition with the caret at the end. A rejected edit does
    // not call onChange, so the field keeps its old text. An empty string passes the digit check,
    // because all() is true for empty text; callers then turn "" into 0 with toIntOrNull. Example:
    // typing "12a" is ignored, while clearing the field gives 0.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        value = TextFieldValue(value, TextRange(value.length)),
        onValueChange = { if (!digitsOnly || it.text.all(Char::isDigit)) onChange(it.text) },
        label = label,
        keyboardType = if (digitsOnly) KeyboardType.Number else KeyboardType.Text,
        enabled = enabled,
    )
}

/** The main grid: the printer's name, then its brand, model and connection. */
private fun LazyGridScope.printerGroupsSection(state: ThermalPrinterState, columns: Int, locked: Boolean, name: FieldStates) {
    // The name spans the full row. Each edit clears the inline error, and input is capped at 100
    // characters.
    item(key = "printer-name", span = { GridItemSpan(columns) }) {
        CustomTextField(
            modifier = Modifier.fillMaxWidth().testTag("printer-name"),
            value = name.textField.value,
            onValueChange = { name.textField.value = it; name.error.value = "" },
            label = stringResource(TextKey.printer_name),
            placeholder = stringResource(TextKey.printer_name_hint),
            focusRequester = name.focusRequester,
            maxLength = 100,
            error = name.error.value,
            enabled = !locked,
        )
    }
    item(key = "printer-brand") {
        // Every brand is offered, labelled with its display name.
        PrinterChoice(stringResource(TextKey.thermal_brand), state.profile.brand.displayName, PrinterBrand.entries.map { it to it.displayName }, !locked) {
            state.selectBrand(it)
        }
    }
    item(key = "printer-model") {
        val generic = stringResource(TextKey.thermal_model_generic)
        // A null entry labelled generic comes first, followed by the models listed for the current
        // brand.
        val models = listOf<Pair<PrinterModel?, String>>(null to generic) + PrinterModel.forBrand(state.profile.brand).map { it to it.displayName }
        // When no model is set, the generic label is shown.
        PrinterChoice(stringResource(TextKey.thermal_model), state.profile.options.model?.displayName ?: generic, models, !locked) {
            state.selectModel(it)
        }
    }
    item(key = "printer-connection") {
        // The offered connections come from the profile's allowedConnections, given the
        // connections the transport reports.
        val connections = state.profile.allowedConnections(state.transport.connections).map { it to printerConnectionName(it) }
        PrinterChoice(stringResource(TextKey.thermal_connection), printerConnectionName(state.profile.connection), connections, !locked) {
            state.selectConnection(it)
        }
    }
}

/** One drawer's settings; each writes its own field of the profile and keeps the rest. */
private fun LazyGridScope.printerDrawerSection(drawer: PrinterDrawer, state: ThermalPrinterState, columns: Int, locked: Boolean) {
    // profile and options are read once while the items are built. update reads state.profile
    // again when a change runs, so each edit applies to the current profile rather than the one
    // captured here.
    val profile = state.profile
    val options = profile.options
    val enabled = !locked
    fun update(change: (PrinterProfile) -> PrinterProfile) { state.profile = change(state.profile) }
    fun updateOptions(change: (ThermalOptions) -> ThermalOptions) = update { it.copy(options = change(it.options)) }
    val full: (LazyGridItemSpanScope) -> GridItemSpan = { GridItemSpan(columns) }
    when (drawer.group) {
        // The model group adds no items of its own.
        PrinterSettingsGroup.MODEL -> Unit
        PrinterSettingsGroup.CONNECTION -> when (profile.connection) {
            // The system connection only shows a hint, and the virtual one only shows its
            // controls; neither shows the device or address fields.
            PrinterConnection.SYSTEM -> item(span = full) { PrinterHint(stringResource(TextKey.thermal_system_hint)) }
            PrinterConnection.VIRTUAL -> item(span = full) { Column { VirtualPrinterControls(state, enabled) } }
            else -> {
                item(key = "printer-devices", span = full) {
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        MyButton(
                            modifier = Modifier.fillMaxWidth().testTag("printer-discover"),
                            text = stringResource(if (state.discovering) TextKey.thermal_searching else TextKey.thermal_select),
                            isLoading = state.discovering,
                            isEnabled = enabled,
                            onClick = state::discover,
                        )
                        val devices = state.devices
                        // A null list, before any search, shows nothing. An empty list shows the
                        // no-devices hint. A non-empty list offers a choice whose label falls back
                        // to the raw address when that address is not in the list.
                        if (devices != null && devices.isEmpty()) PrinterHint(stringResource(TextKey.thermal_no_devices))
                        if (!devices.isNullOrEmpty()) PrinterChoice(
                            stringResource(TextKey.thermal_selected_printer),
                            devices.firstOrNull { it.address == profile.address }?.name ?: profile.address,
                            devices.map { it.address to it.name },
                            enabled,
                        ) { address -> update { it.copy(address = address) } }
                    }
                }
                item(key = "printer-address") {
                    // The address is trimmed on every change, so leading and trailing spaces never
                    // reach the profile.
                    PrinterTextField(stringResource(TextKey.thermal_address), profile.address, enabled) { v -> update { it.copy(address = v.trim()) } }
                }
                if (profile.connection == PrinterConnection.TCP) item(key = "printer-port") {
                    // The port field only exists for TCP. It takes digits only, and an empty field
                    // stores port 0.
                    PrinterTextField(stringResource(TextKey.thermal_port), profile.port.toString(), enabled, digitsOnly = true) { v ->
                        update { it.copy(port = v.toIntOrNull() ?: 0) }
                    }
                }
                if (profile.connection == PrinterConnection.SERIAL) {
                    item(key = "printer-baud") {
                        // The baud rate is picked from a fixed list of five rates.
                        PrinterChoice(stringResource(TextKey.thermal_baud), profile.baudRate.toString(), listOf(9600, 19200, 38400, 57600, 115200).map { it to it.toString() }, enabled) { v ->
                            update { it.copy(baudRate = v) }
                        }
                    }
                    // Data bits are limited to 5..8 and stop bits to 1..2 through the ranges given
                    // to PrinterNumber.
                    item(key = "printer-databits") { PrinterNumber(stringResource(TextKey.thermal_databits), profile.dataBits, enabled, 5..8) { v -> update { it.copy(dataBits = v) } } }
                    item(key = "printer-stopbits") { PrinterNumber(stringResource(TextKey.thermal_stopbits), profile.stopBits, enabled, 1..2) { v -> update { it.copy(stopBits = v) } } }
                    item(key = "printer-parity") {
                        PrinterChoice(stringResource(TextKey.thermal_parity), profile.parity, listOf("none", "even", "odd").map { it to it }, enabled) { v -> update { it.copy(parity = v) } }
                    }
                    item(key = "printer-flow") {
                        PrinterChoice(stringResource(TextKey.thermal_flow), profile.flowControl, listOf("none", "xonxoff", "rtscts").map { it to it }, enabled) { v -> update { it.copy(flowControl = v) } }
                    }
                }
                if (profile.connection == PrinterConnection.BLE) {
                    // Each UUID field is trimmed on every change, the same as the address.
                    item(key = "printer-service") { PrinterTextField(stringResource(TextKey.thermal_service), profile.serviceUuid, enabled) { v -> update { it.copy(serviceUuid = v.trim()) } } }
                    item(key = "printer-characteristic") { PrinterTextField(stringResource(TextKey.thermal_characteristic), profile.characteristicUuid, enabled) { v -> update { it.copy(characteristicUuid = v.trim()) } } }
                    item(key = "printer-notify") { PrinterTextField(stringResource(TextKey.thermal_notify_characteristic), profile.notifyCharacteristicUuid, enabled) { v -> update { it.copy(notifyCharacteristicUuid = v.trim()) } } }
                }
            }
        }
        PrinterSettingsGroup.PAPER -> {
            item(key = "printer-paper") {
                // The allowed width runs from the options' minimum to 150mm. withPaperWidth runs
                // inside runCatching, so a width it rejects leaves the options unchanged.
                PrinterNumber(stringResource(TextKey.thermal_paper), options.paperWidthMm, enabled, options.minimumPaperMm..150) { v ->
                    runCatching { options.withPaperWidth(v) }.onSuccess { next -> updateOptions { next } }
                }
            }
            item(key = "printer-dpi") {
                // DPI and language are disabled when a model is set, and the dots field is hidden.
                // Without a model all three can be edited.
                PrinterChoice(stringResource(TextKey.thermal_dpi), options.dpi.toString(), listOf(180, 203, 300, 600).map { it to it.toString() }, enabled && !options.hasModel) { v ->
                    updateOptions { it.copy(dpi = v) }
                }
            }
            if (!options.hasModel) item(key = "printer-dots") {
                // An empty dots field stores a width of 0.
                PrinterTextField(stringResource(TextKey.thermal_dots), options.widthDots.toString(), enabled, digitsOnly = true) { v ->
                    updateOptions { it.copy(widthDots = v.toIntOrNull() ?: 0) }
                }
            }
            item(key = "printer-language") {
                PrinterChoice(stringResource(TextKey.thermal_language), options.language.displayName(), ThermalLanguage.entries.map { it to it.displayName() }, enabled && !options.hasModel) { v ->
                    updateOptions { it.copy(language = v) }
                }
            }
            item(key = "printer-feed") { PrinterNumber(stringResource(TextKey.thermal_feed), options.feedLines, enabled, 0..20) { v -> updateOptions { it.copy(feedLines = v) } } }
            item(key = "printer-gap") { PrinterNumber(stringResource(TextKey.thermal_gap), options.gapMm, enabled, 0..20) { v -> updateOptions { it.copy(gapMm = v) } } }
            // The cut choice appears only when the options support cutting.
            if (options.supportsCut) item(key = "printer-cut") {
                PrinterChoice(stringResource(TextKey.thermal_cut), stringResource(if (options.cut) TextKey.yes else TextKey.no), listOf(true to stringResource(TextKey.yes), false to stringResource(TextKey.no)), enabled) { v ->
                    updateOptions { it.copy(cut = v) }
                }
            }
            // The media choice exists only for the PHOMEMO language; its labels come from the
            // three-entry map below.
            if (options.language == ThermalLanguage.PHOMEMO) item(key = "printer-media") {
                val media = mapOf(
                    PhomemoMedia.GAP to stringResource(TextKey.thermal_media_gap),
                    PhomemoMedia.CONTINUOUS to stringResource(TextKey.thermal_media_continuous),
                    PhomemoMedia.BLACK_MARK to stringResource(TextKey.thermal_media_black_mark),
                )
                PrinterChoice(stringResource(TextKey.thermal_media), media.getValue(options.phomemoMedia), media.toList(), enabled) { v -> updateOptions { it.copy(phomemoMedia = v) } }
            }
        }
        PrinterSettingsGroup.QUALITY -> {
            // The threshold is kept within 1..254.
            item(key = "printer-threshold") { PrinterNumber(stringResource(TextKey.thermal_threshold), options.threshold, enabled, 1..254) { v -> updateOptions { it.copy(threshold = v) } } }
            // Density (1..15) and feed dots (0..255) appear only for the PHOMEMO language.
            if (options.language == ThermalLanguage.PHOMEMO) {
                item(key = "printer-density") { PrinterNumber(stringResource(TextKey.thermal_phomemo_density), options.phomemoDensity, enabled, 1..15) { v -> updateOptions { it.copy(phomemoDensity = v) } } }
                item(key = "printer-phomemo-feed") { PrinterNumber(stringResource(TextKey.thermal_phomemo_feed), options.phomemoFeedDots, enabled, 0..255) { v -> updateOptions { it.copy(phomemoFeedDots = v) } } }
            }
        }
        PrinterSettingsGroup.TRANSFER -> {
            item(key = "printer-chunk") {
                // An empty field stores 0 for the chunk size and for the delay.
                PrinterTextField(stringResource(TextKey.thermal_chunk), profile.chunkBytes.toString(), enabled, digitsOnly = true) { v -> update { it.copy(chunkBytes = v.toIntOrNull() ?: 0) } }
            }
            item(key = "printer-delay") {
                PrinterTextField(stringResource(TextKey.thermal_delay), profile.delayMs.toString(), enabled, digitsOnly = true) { v -> update { it.copy(delayMs = v.toIntOrNull() ?: 0) } }
            }
        }
        PrinterSettingsGroup.TEST -> item(key = "printer-test", span = full) {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Uses the same readiness rule as submit. The button is disabled while the state
                // is busy, which also shows the spinner, so a second calibration cannot start
                // mid-run.
                val ready = profile.connection != PrinterConnection.SYSTEM && profile.address.isNotBlank()
                PrinterHint(stringResource(if (ready) TextKey.thermal_test_hint else TextKey.thermal_select_before_test))
                MyButton(
                    modifier = Modifier.fillMaxWidth().testTag("printer-test"),
                    text = stringResource(TextKey.thermal_test),
                    isLoading = state.busy,
                    isEnabled = enabled && ready && !state.busy,
                    onClick = { state.calibration() },
                )
            }
        }
    }
}
