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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontWeight
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Printer
import com.garvatia.aino.kmp.ui.component.AppBarWithCenteredIconContent
import com.garvatia.aino.kmp.ui.component.CustomTextField

@Composable
fun OperationPrinterScreen(
    printerId: String? = null,
    store: DevicePrinterStore = koinInject(),
    viewModel: PrinterViewModel = koinViewModel {
        // The view model receives the same store object this screen was given.
        parametersOf(store)
    },
    mainNavController: NavHostController = LocalMainNavController.current,
    transport: PrinterTransport = rememberTestablePrinterTransport(),
    isDialog: Boolean = false
) {
    val detailState by viewModel.printerDetailData
    val addState by viewModel.addPrinterData
    val editState by viewModel.editPrinterData
    val snackbar = LocalSnackBarHostState.current
    // stringResource is composable and cannot be called inside the LaunchedEffect bodies below, so
    // both messages are resolved here during composition.
    val addedSuccessfullyMsg = stringResource(TextKey.printer_created)
    val updatedSuccessfullyMsg = stringResource(TextKey.printer_updated)

    // Re-runs only when printerId changes, and null is passed on unchanged.
    LaunchedEffect(printerId) {
        viewModel.prepare(printerId)
    }

    // Keyed on the state value, so this runs once per new value; a repeated Success would not
    // re-fire it.
    LaunchedEffect(addState) {
        if (addState is State.Success) {
            // The operation data is cleared before the snackbar is shown and the screen is left.
            viewModel.clearPrinterOperations()
            snackbar.showSuccessSnackbar(
                title = addedSuccessfullyMsg,
                duration = StackedSnackbarDuration.Short
            )
            mainNavController.navigateUp()
        }
    }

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
        enablePatternBackground = !isDialog,
        appBarContent = {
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
        formContent = {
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

private fun snapshot(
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
    val snapshot = snapshot(name, state)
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

private fun exit(
    isSaveLoading: Boolean,
    back: UnsavedChangesHandlerState
) {
    // Back navigation is ignored while a save is in progress.
    if (isSaveLoading) return
    back.handleBackNavigation()
}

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
    Box(modifier = Modifier.fillMaxWidth().testTag("operation-printer-form")) {
        val layoutModifier =
            when (windowSize.screenOrientation) {
                // In landscape the column is centred rather than filling the Box.
                ScreenOrientation.LANDSCAPE -> Modifier.align(Alignment.Center)
                else -> Modifier.fillMaxSize()
            }
        Column(
            layoutModifier
                .testTag("printer-form-scroll")
                .verticalScroll(columnScrollState)
                .padding(
                    horizontal = when (columns) {
                        2 -> 40.dp
                        else -> 20.dp
                    },
                    vertical = 0.dp
                )
                .padding(bottom = 10.dp),
            verticalArrangement = Arrangement.spacedBy(15.dp)
        ) {
            // Any non-null error, even an empty string, shows the retry button above the form.
            if (loadError != null) {
                MyButton(
                    modifier = Modifier.fillMaxWidth(),
                    textValue = stringResource(TextKey.Retry),
                    onButtonClick = onRetry
                )
            }

            // The grid sits inside a vertically scrolling column, so its height must be capped; an
            // unbounded lazy grid in a same-direction scroll container throws at measure time.
            ScrollLazyVerticalGrid(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = sectionMaxHeight),
                state = mainGridState,
                columns = GridCells.Fixed(columns),
                contentPadding = PaddingValues(bottom = 10.dp),
                verticalArrangement = Arrangement.spacedBy(15.dp),
                horizontalArrangement = Arrangement.spacedBy(15.dp),
                showScrollbar = false
            ) {
                printerGroupsSection(state, columns, locked, name)
            }

            // Keying by group ties each section's composition state to its drawer group, so
            // reordering or removing drawers does not shift state onto another section.
            drawers.forEach { drawer ->
                key(drawer.group) {
                    ExpandableSection(
                        title = drawer.group.title(),
                        type = drawer.type,
                        columns = columns,
                        maxHeight = sectionMaxHeight,
                        isExpanded = drawer.expanded,
                        expandableState = drawer.gridState,
                        isGrid = drawer.group == PrinterSettingsGroup.TRANSFER ||
                            drawer.group == PrinterSettingsGroup.TEST,
                        modifier = Modifier.testTag("printer-section-${drawer.group.name}")
                    ) {
                        printerDrawerSection(drawer, state, columns, locked)
                    }
                }
            }

            PrinterJobFeedback(state)
        }
        // Placed in the Box after the Column so it overlays the form, driven by the same scroll
        // state.
        MyVerticalScrollbar(columnScrollState)
        // Drawn last in the Box so it covers the form and scrollbar; it only appears while an
        // existing record's details load, never for a new one.
        OperationLoadingOverlay(visible = isEdit && isDetailLoading)
    }
}

@Composable
private fun restartOperationPrinterContent(
    printerId: String?,
    initialPrinter: SavedPrinter?,
    isDetailLoading: Boolean,
    isSaveLoading: Boolean,
    loadError: String?,
    saveError: String?,
    formResetKey: Int,
    transport: PrinterTransport?,
    isDialog: Boolean,
    onBackClick: () -> Unit,
    onRetry: () -> Unit,
    onSubmit: (String, PrinterProfile) -> Unit,
    onUpdate: (String, PrinterProfile) -> Unit
) {
    // Every argument is passed by name and unchanged, so this call renders exactly what a direct
    // call would. A parameter added to OperationPrinterContent must also be added here to reach it
    // through this wrapper.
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
