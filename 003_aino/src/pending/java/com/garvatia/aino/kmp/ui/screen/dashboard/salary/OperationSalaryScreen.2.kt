package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.OperationSalaryRequest
import com.garvatia.aino.data.model.SalaryRowRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.AinoModalBottomSheet
import com.garvatia.aino.kmp.ui.component.isGreaterThan
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.model.ScreenOrientation
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesDialog
import com.garvatia.aino.kmp.ui.screen.dialog.rememberUnsavedChangesHandler
import com.garvatia.aino.kmp.ui.theme.LocalCalendar
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.SalaryViewModel
import com.garvatia.aino.platform.PlatformBackHandler
import com.garvatia.aino.utils.localJson
import com.garvatia.aino.utils.toDateSlashString
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import org.koin.compose.koinInject

// Keeps the salary form state and wires up its fields, tabs, bottom sheets and unsaved-changes handling.
@Composable
fun OperationSalaryContent(
    initial: OperationSalaryRequest,
    isSaving: Boolean,
    canSave: Boolean,
    viewModel: SalaryViewModel,
    onBackClick: () -> Unit,
    onSave: (OperationSalaryRequest, isFinalize: Boolean) -> Unit,
) {
    // The whole form is held as a JSON string so rememberSaveable can restore it after recreation.
    // Every change to the form must be written back through serialized.
    var serialized by rememberSaveable { mutableStateOf(localJson.encodeToString(initial)) }
    // Decoded again only when serialized changes. Changing fields on this object directly neither
    // recomposes nor survives recreation.
    val form = remember(serialized) { localJson.decodeFromString<OperationSalaryRequest>(serialized) }
    // Stable per-row keys, starting as 0..n-1. nextRowKey starts at n so new rows never reuse a
    // key. For example, 3 rows give keys 0, 1, 2 and the next key is 3.
    var rowKeys by rememberSaveable { mutableStateOf(initial.rows.indices.map { it.toLong() }) }
    // Passed as the state object, not its value, so the row sheet can advance it.
    val nextRowKey = rememberSaveable { mutableStateOf(initial.rows.size.toLong()) }
    val calendarType = LocalCalendar.current

    val dateTextState = rememberTextField(
        TextFieldValue(initial.date.date.toDateSlashString(calendarType)),
    )
    var dateText by dateTextState.textField
    val numberTextState = rememberTextField(
        TextFieldValue(initial.number?.toString().orEmpty()),
    )
    var numberText by numberTextState.textField
    val descriptionTextState = rememberTextField(
        TextFieldValue(initial.description),
    )
    var description by descriptionTextState.textField
    // The screen opens on tab 1.
    var tab by rememberSaveable { mutableStateOf(1) }
    var table by rememberSaveable { mutableStateOf(false) }
    // The row draft is kept as JSON so the typed values survive recreation.
    var rowDialogShown by rememberSaveable { mutableStateOf(false) }
    var editingRowIndex by rememberSaveable { mutableStateOf<Int?>(null) }
    // An empty string means "adding a new row" and decodes to no draft, which is what onAddRow
    // sets.
    var rowDraftJson by rememberSaveable { mutableStateOf("") }
    val rowDraft: SalaryRowRequest? = remember(rowDraftJson) {
        if (rowDraftJson.isNotEmpty()) localJson.decodeFromString<SalaryRowRequest>(rowDraftJson) else null
    }
    var settingsShown by rememberSaveable { mutableStateOf(false) }
    var error by rememberSaveable { mutableStateOf(false) }
    val state = viewModel.saveSalarySettingsData
    val settingsState = viewModel.defaultSalarySettingsData

    // Comparing against a re-encoding of initial means any change held in serialized counts,
    // including settings copied in. Number, date and description live in their own text fields, so
    // they are compared on their own.
    val isDirty = serialized != localJson.encodeToString(initial) ||
        description.text != initial.description ||
        numberText.text != initial.number?.toString().orEmpty() ||
        dateText.text != initial.date.date.toDateSlashString(calendarType)

    // Passed as a lambda so the dirty check reads current values when back is pressed.
    val unsavedChangesHandler = rememberUnsavedChangesHandler({ isDirty }, onBackClick)

    fun tryGoBack() {
        // Back is ignored while a save is in progress.
        if (!isSaving) unsavedChangesHandler.handleBackNavigation()
    }

    // Disabled while either sheet or the unsaved-changes dialog is open, so those handle back
    // themselves.
    PlatformBackHandler(!rowDialogShown && !settingsShown && !unsavedChangesHandler.isDialogVisible) { tryGoBack() }

    val saveSettings = state.value
    val screenHelper = koinInject<ScreenHelper>()
    val mainNavController = LocalRootNavController.current
    val mySnackBar = LocalSnackBarHostState.current
    // Errors that are not ErrorThrowable fall back to an unknown status, so a message is always
    // available.
    val saveSettingsError = if (saveSettings is State.Error) {
        (saveSettings.error as? ErrorThrowable)?.errorResponse
            ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    val saveSettingsErrorMessage = saveSettingsError?.let { it.errorMessage() } ?: ""

    // Keyed on the save-settings state and its message, so each branch runs once per state change.
    // Only a token error shows a snackbar; other errors just hide the loading dialog.
    DisposableEffect(saveSettings, saveSettingsErrorMessage) {
        when (saveSettings) {
            is State.Loading -> {
                screenHelper.showLoadingDialog()
            }
            is State.Error -> {
                screenHelper.hideLoadingDialog()
                if (saveSettingsError?.statusResponse == StatusResponse.Token) {
                    screenHelper.handelToken(mainNavController)
                    screenHelper.showNotSuccessfulSnackBar(
                        snackState = mySnackBar,
                        message = saveSettingsErrorMessage,
                    )
                }
            }
            is State.Success -> {
                screenHelper.hideLoadingDialog()
                screenHelper.showSuccessfulSnackBar(snackState = mySnackBar)
                // Copy the saved settings into the form.
                val settings = saveSettings.data.settings
                // Decodes a fresh copy instead of changing form, because form is cached for the
                // current serialized value. Writing the copy back below produces a new form. If
                // settings is null the form content is unchanged, but the sheet still closes.
                val formAfterSettings = localJson.decodeFromString<OperationSalaryRequest>(
                    serialized,
                    ).apply {
                    if (settings != null) {
                        settingsCurrencyId = settings.currency.id
                        settingsCostTypeId = settings.costType?.id
                        persianName = settings.persianName
                        partyType = settings.partyType
                        useTax = settings.useTax
                        useRoundUp = settings.useRoundUp
                        roundUpNumber = settings.roundUpNumber
                        bankId = settings.bank?.id
                        cashId = settings.cash?.id
                        partnerPosId = settings.partnerPos?.id
                        payKindId = settings.payKind?.id
                    }
                }
                serialized = localJson.encodeToString(formAfterSettings)
                settingsShown = false
            }
            else -> Unit
        }
        onDispose { }
    }

    val requiredError = stringResource(TextKey.required_field)
    val invalidError = stringResource(TextKey.a_valid_value_required)
    val windowSize = LocalWindowSize.current
    val screenOrientation = windowSize.screenOrientation
    // Two columns only in landscape with a width greater than XL.
    val isTwoPane = screenOrientation == ScreenOrientation.LANDSCAPE && windowSize.width.isGreaterThan(WindowType.XL)
    val formColumnCount = if (isTwoPane) 2 else 1
    val horizontalPadding = if (isTwoPane) 40.dp else 20.dp
    // A locked form stays read-only even when saving is allowed.
    val editable = canSave && !isSaving && !form.isLocked

    fun submit(applyOperation: Boolean) {
        // Blocks a second submit while one is in progress.
        if (!canSave || isSaving) return
        val isValid = validateOperationSalaryForm(
            form = form,
            numberText = numberText.text,
            dateText = dateText.text,
            description = description.text,
            calendarType = calendarType,
            requiredError = requiredError,
            invalidError = invalidError,
            setNumberError = { numberTextState.setError(it) },
            setDateError = { dateTextState.setError(it) },
            setDescriptionError = { descriptionTextState.setError(it) },
            setSubmitError = { error = it },
        )
        // Built from initial plus the edited form and text fields. applyOperation is passed on as
        // the isFinalize flag.
        if (isValid) onSave(buildSavePayload(initial, form, description.text, numberText.text), applyOperation)
    }

    SalaryOperationLayout(
        tab = tab,
        isEdit = initial.salaryId != null,
        onBack = ::tryGoBack,
        onTabSelected = { tab = it },
        isSaving = isSaving,
        editable = editable,
        onSubmit = ::submit,
    ) {
        operationSalaryColumnContent(
            form = form,
            formColumnCount = formColumnCount,
            horizontalPadding = horizontalPadding,
            numberTextState = numberTextState,
            dateTextState = dateTextState,
            descriptionTextState = descriptionTextState,
            editable = editable,
            serialized = serialized,
            onSerializedChange = { serialized = it },
            rowKeys = rowKeys,
            onRowKeysChange = { rowKeys = it },
            table = table,
            onTableChange = { table = it },
            onOpenSettings = { settingsShown = true },
            onEditRow = { index, row ->
                editingRowIndex = index
                rowDraftJson = localJson.encodeToString(row)
                rowDialogShown = true
            },
            onAddRow = {
                editingRowIndex = null
                rowDraftJson = ""
                rowDialogShown = true
            },
            viewModel = viewModel,
            error = error,
            tab = tab,
        )
    }

    AinoModalBottomSheet(
        visible = rowDialogShown,
        onDismissRequest = { rowDialogShown = false },
        containerColor = MaterialTheme.colorScheme.surface,
    ) { closeSheet ->
        operationSalaryRowSheetContent(
            form = form,
            canSave = canSave,
            isSaving = isSaving,
            editingIndex = editingRowIndex,
            rowKeys = rowKeys,
            onRowKeysChange = { rowKeys = it },
            nextRowKeyState = nextRowKey,
            serialized = serialized,
            onSerializedChange = { serialized = it },
            rowDraft = rowDraft,
            onClose = closeSheet,
        )
    }

    AinoModalBottomSheet(
        visible = settingsShown,
        onDismissRequest = {
            settingsShown = false
            viewModel.behaviorSaveSalarySettings()
        },
        containerColor = MaterialTheme.colorScheme.surface,
    ) {
        operationSalarySettingsContent(
            form = form,
            viewModel = viewModel,
            state = state,
            settingsState = settingsState,
        )
    }

    UnsavedChangesDialog(unsavedChangesHandler)
}
