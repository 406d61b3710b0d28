// The file's own class takes another name: the object OperationSalaryScreenKt below holds the first.
@file:JvmName("OperationSalaryScreenFile")

package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.runtime.Composable
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.navigation.NavHostController
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.OperationSalaryRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.canSubmitOperationForm
import com.garvatia.aino.kmp.ui.component.OperationFormStateScope
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.theme.LocalCalendar
import com.garvatia.aino.kmp.ui.theme.LocalFinancialYearEndDate
import com.garvatia.aino.kmp.ui.theme.LocalFinancialYearStartDate
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.resolveDefaultFinancialDate
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.SalaryViewModel
import com.garvatia.aino.utils.getNow
import com.garvatia.aino.utils.toDateSlash
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.SalaryRowRequest
import com.garvatia.aino.kmp.ui.component.AinoModalBottomSheet
import com.garvatia.aino.kmp.ui.component.isGreaterThan
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.model.ScreenOrientation
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesDialog
import com.garvatia.aino.kmp.ui.screen.dialog.rememberUnsavedChangesHandler
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.platform.PlatformBackHandler
import com.garvatia.aino.utils.localJson
import com.garvatia.aino.utils.toDateSlashString
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.PatternFormLayout
import com.garvatia.aino.kmp.ui.component.ScrollLazyVerticalGrid
import com.garvatia.aino.kmp.ui.component.isGreaterThanOrEqualTo
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Scaffold
import androidx.compose.ui.graphics.Color
import com.garvatia.aino.data.model.SalarySettingsResponse
import com.garvatia.aino.kmp.ui.component.isScrollingUp
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.kmp.ui.component.LoadingView
import com.garvatia.aino.utils.textToLongOrNull
import androidx.compose.material3.ExperimentalMaterial3Api
import kotlinx.serialization.json.Json
import com.garvatia.aino.kmp.ui.component.AinoBottomSheetDismissAction
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.bold.Check
import com.adamglin.phosphoricons.regular.Eye
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.Alignment
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.MathOperations
import com.adamglin.phosphoricons.duotone.Newspaper
import com.adamglin.phosphoricons.duotone.Users
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.MyTab
import com.garvatia.aino.kmp.ui.component.TabOrientation
import com.garvatia.aino.kmp.ui.model.TabItem
import kotlin.collections.listOf
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.ui.text.input.ImeAction
import com.adamglin.phosphoricons.duotone.CalendarBlank
import com.adamglin.phosphoricons.duotone.Wrench
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.DateTextField
import com.garvatia.aino.kmp.ui.component.DropdownType
import kotlinx.datetime.LocalDate
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.adamglin.phosphoricons.duotone.SlidersHorizontal
import com.garvatia.aino.kmp.ui.component.OperationActionButton
import com.garvatia.aino.kmp.ui.component.OperationViewTypeTabs
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import org.jetbrains.compose.resources.stringResource
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.ui.text.input.KeyboardType
import com.adamglin.phosphoricons.duotone.Note
import com.adamglin.phosphoricons.duotone.Hash
import com.garvatia.aino.kmp.ui.component.AddFloatingButton
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FrequentDescriptionTextField

/**
 * Entry composable for creating, editing or copying a salary operation, which picks the data
 * source and turns save results into snackbars and navigation. A non-null salaryId edits that
 * salary. copyFromSalaryId alone copies another salary into a new form. Neither starts a blank
 * form from the salary settings. For example, salaryId = null and copyFromSalaryId = 7 first loads
 * salary 7. After the first successful create, formResetKey becomes 1, detailId becomes null, and
 * the next form is built from settings rather than from salary 7 again.
 */
@Composable
fun OperationSalaryScreen(
    salaryId: Long? = null,
    copyFromSalaryId: Long? = null,
    onExit: () -> Unit = {},
    mainNavController: NavHostController = LocalMainNavController.current,
    viewModel: SalaryViewModel = koinViewModel(),
    businessValue: BusinessValue = koinInject()
) {
    // These view-model holders are read through .value during composition, so any state the view
    // model writes into them recomposes this screen and feeds the ObserveResult calls below.
    val salaryDetailFlow = viewModel.salaryDetailData
    val salarySettingsFlow = viewModel.salarySettingsData
    val addSalaryFlow = viewModel.addSalaryData
    val editSalaryFlow = viewModel.editSalaryData
    // Save progress lives in plain remember, not rememberSaveable. It is driven only by the
    // Loading, Success, Error and Empty states of the add and edit flows observed below.
    val isSaveLoading = remember { mutableStateOf(false) }
    val snackBarHostState = LocalSnackBarHostState.current
    // The snackbar texts are resolved here, during composition, because the ObserveResult
    // callbacks run inside a DisposableEffect body, where composable calls such as stringResource
    // cannot be made.
    val salaryCreatedText = stringResource(TextKey.salary_recorded)
    val salaryUpdatedText = stringResource(TextKey.salary_updated_successfully)
    val calendar = LocalCalendar.current
    val financialYearStart = LocalFinancialYearStartDate.current
    val financialYearEnd = LocalFinancialYearEndDate.current
    // Counts successful creates on this screen and is saved across recreation. It is keyed by both
    // ids, so opening another salary starts again at 0. Each bump changes requestKey, which
    // re-runs the load effect, recomputes defaultDate, resets initialRequested and gives
    // OperationFormStateScope a new key list.
    val formResetKey = rememberSaveable(salaryId, copyFromSalaryId) { mutableStateOf(0) }
    // Records whether the user chose the save-and-show action. It is read exactly once when the
    // add result succeeds and is cleared on both Success and Error, so a later plain save never
    // navigates.
    val showAfterCreate = rememberSaveable(salaryId, copyFromSalaryId) { mutableStateOf(false) }
    // The copy source counts only before the first create (formResetKey == 0). Edit mode always
    // loads salaryId, and a null result means the form comes from settings.
    val detailId = salaryId ?: if (formResetKey.value == 0) copyFromSalaryId else null
    val requestKey = formResetKey.value
    // Stays false until the load effect has cleared the old flow states and issued the request.
    // While it is false, initial is null and the form shows loading, so a result left over from an
    // earlier salary is never shown as this form's data.
    val initialRequested = remember(detailId, requestKey) { mutableStateOf(false) }
    // Start date for new and copied salaries: the financial-year date from
    // resolveDefaultFinancialDate is parsed in the current calendar. If toDateSlash returns null,
    // today is used instead, at midnight. The requestKey key gives each blank form after a create
    // a freshly computed date.
    val defaultDate = remember(calendar, financialYearStart, financialYearEnd, requestKey) {
        LocalDateTime(
            toDateSlash(resolveDefaultFinancialDate(calendar, financialYearStart, financialYearEnd), calendar) ?: getNow().date,
            LocalTime(0, 0)
        )
    }

    // The clears run before loadForm so that the detail or settings state read below can only be
    // the answer to this request. initialRequested is set last, after the request has been issued.
    LaunchedEffect(salaryId, copyFromSalaryId, requestKey) {
        viewModel.clearSalaryOperations()
        viewModel.clearSalaryDetail()
        viewModel.clearSalarySettings()
        loadForm(detailId, viewModel)
        initialRequested.value = true
    }
    // Only the flow that feeds the form is observed. The empty callback means this observer just
    // reports load errors through the shared handler and marks results as consumed.
    if (detailId != null) {
        ObserveResult(salaryDetailFlow.value) { }
    } else {
        ObserveResult(salarySettingsFlow.value) { }
    }
    // Create result: toggles the save spinner on Loading, Empty and Error. On Success it shows the
    // snackbar, resets the form and may open the new salary.
    ObserveResult(addSalaryFlow.value) { state ->
        when (state) {
            is State.Empty -> isSaveLoading.value = false
            is State.Loading -> isSaveLoading.value = true
            is State.Success -> {
                isSaveLoading.value = false
                snackBarHostState.showSuccessSnackbar(salaryCreatedText, duration = StackedSnackbarDuration.Short)
                // A non-IdResponse payload or a null id leaves createdSalaryId null, so the screen
                // resets without navigating.
                val createdSalaryId = (state.data as? IdResponse)?.id
                // The flag is copied and cleared before anything else, so the value chosen for
                // this save cannot carry over to the next one.
                val shouldOpen = showAfterCreate.value
                showAfterCreate.value = false
                // Clearing the add and edit states after handling means the same Success is not
                // met again after the form resets.
                viewModel.clearSalaryOperations()
                // Bumping the key reloads settings and rebuilds the form empty, so the user can
                // enter the next salary straight away.
                formResetKey.value = formResetKey.value + 1
                // Navigation needs both the save-and-show choice and a returned id.
                // launchSingleTop keeps a repeated tap from stacking two copies of the same view
                // route.
                if (shouldOpen && createdSalaryId != null) {
                    mainNavController.navigate(Routes.SalaryView(createdSalaryId)) { launchSingleTop = true }
                }
            }

            is State.Error -> {
                isSaveLoading.value = false
                showAfterCreate.value = false
            }
        }
    }
    // Edit result: on Success it clears the operation states, confirms with a snackbar and leaves
    // the screen. There is no form reset here, unlike create.
    ObserveResult(editSalaryFlow.value) { state ->
        when (state) {
            is State.Empty -> isSaveLoading.value = false
            is State.Loading -> isSaveLoading.value = true
            is State.Success -> {
                isSaveLoading.value = false
                viewModel.clearSalaryOperations()
                snackBarHostState.showSuccessSnackbar(salaryUpdatedText, duration = StackedSnackbarDuration.Short)
                // Goes back one destination, or calls onExit when the navigation controller has
                // nothing to go back to.
                mainNavController.navigateUpOrExit(onExit)
            }

            is State.Error -> isSaveLoading.value = false
        }
    }

    // True before the first request is issued, and afterwards while the flow that matches detailId
    // (settings for a new form, detail otherwise) reports Loading.
    val detailLoading = !initialRequested.value || when (detailId) {
        null -> salarySettingsFlow.value is State.Loading
        else -> salaryDetailFlow.value is State.Loading
    }
    // Builds the form's starting value, or null while nothing usable is loaded.
    val initial = when {
        !initialRequested.value -> null
        // The id check drops a detail loaded for another salary. For example, a detail for salary
        // 5 is ignored while detailId is 7.
        detailId != null -> (salaryDetailFlow.value as? State.Success)?.data
            ?.takeIf { it.salaryId == detailId }
        else -> (salarySettingsFlow.value as? State.Success)?.data?.let { settings ->
            OperationSalaryRequest(
                date = defaultDate,
                type = settings
            )
        }
    }
    // Saving needs three things: no save in flight, a finished load that produced data, and the
    // permission for the action. The permission depends only on salaryId, so copying checks the
    // save permission and editing checks the edit permission.
    val canSubmit = canSubmitOperationForm(
        isSaving = isSaveLoading.value,
        loaded = true,
        isLoading = detailLoading,
        hasData = initial != null
    ) && businessValue.accessProfile.hasPermission(
        if (salaryId == null) "salary_document.save"
        else "salary_document.edit"
    )

    // The key list holds both ids and the reset counter, so it changes when another salary is
    // opened and after every successful create.
    OperationFormStateScope("salary", listOf(salaryId, copyFromSalaryId, formResetKey.value)) {
        OperationSalaryScreenForm(
            initial,
            salaryId,
            mainNavController,
            onExit,
            detailId,
            defaultDate,
            isSaveLoading,
            canSubmit,
            viewModel,
            showAfterCreate,
            detailLoading
        )
    }
}

// Hands each new state to onResult once; errors are reported through the shared error handler first.
@Composable
private fun ObserveResult(state: State<*>, onResult: (State<*>) -> Unit) {
    // The error handler's collaborators are fetched here, in composition, because the effect body
    // below cannot read composition locals.
    val screenHelper = koinInject<ScreenHelper>()
    val rootNavController = LocalRootNavController.current
    val snackBar = LocalSnackBarHostState.current
    // An error that does not carry an ErrorThrowable response is treated as
    // StatusResponse.UnKnown, so every error state has a response and a message for the handler.
    val error = if (state is State.Error) {
        (state.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    val errorMessage = error?.let { it.errorMessage() } ?: ""
    // The effect restarts when the state object or its message changes. Empty and Loading are
    // passed on at every restart. Success and Error are passed on only while their done flag is
    // false, and the flag lives on the state object itself, so a result survives recomposition and
    // re-entry without being handled twice.
    DisposableEffect(state, errorMessage) {
        when (state) {
            is State.Empty -> onResult(state)
            is State.Loading -> onResult(state)
            is State.Success -> if (!state.done) {
                onResult(state)
                // done is set after onResult has run, so the callback always sees the state before
                // it is marked as consumed.
                state.done = true
            }

            is State.Error -> if (!state.done) {
                // The shared error handling runs before onResult, so by the time the screen's own
                // reaction runs the error has already been reported.
                error.handleErrorResponse(screenHelper, rootNavController, snackBar, errorMessage)
                onResult(state)
                state.done = true
            }
        }
        // Nothing is held that would need releasing.
        onDispose { }
    }
}

/**
 * Forwards unchanged to OperationSalaryScreenBody, which receives detailId as its sourceId and
 * isLoading as its isDetailLoading.
 */
@Composable
private fun OperationSalaryScreenForm(
    initial: OperationSalaryRequest?,
    salaryId: Long?,
    mainNavController: NavHostController,
    onExit: () -> Unit,
    detailId: Long?,
    defaultDate: LocalDateTime,
    isSaveLoading: MutableState<Boolean>,
    canSubmit: Boolean,
    viewModel: SalaryViewModel,
    showAfterCreate: MutableState<Boolean>,
    isLoading: Boolean
) {
    // The form body shows the loading or retry layout until the salary is there, then the form.
    OperationSalaryScreenBody(
        initial, salaryId, mainNavController, onExit, detailId, defaultDate, isSaveLoading, canSubmit, viewModel,
        showAfterCreate, isLoading,
    )
}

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
    // The whole form is held as JSON in rememberSaveable, so edits survive configuration changes
    // and process recreation. form is decoded again only when the string changes. initial is read
    // only on the first composition, so a later initial does not overwrite edits.
    var serialized by rememberSaveable { mutableStateOf(localJson.encodeToString(initial)) }
    val form = remember(serialized) { localJson.decodeFromString<OperationSalaryRequest>(serialized) }
    // Stable identities for the rows, kept beside them in the same order. A form with 3 rows
    // starts with keys [0, 1, 2], and nextRowKey starts at 3, so added rows never reuse a key.
    var rowKeys by rememberSaveable { mutableStateOf(initial.rows.indices.map { it.toLong() }) }
    val nextRowKey = rememberSaveable { mutableStateOf(initial.rows.size.toLong()) }
    val calendarType = LocalCalendar.current

    // The date, number and description live in their own text states, not in form. They are merged
    // into the request only at save time by buildSavePayload.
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
    // Tab 1, the rows tab, is selected first. Index 0 is the details tab and 2 is the sum.
    var tab by rememberSaveable { mutableStateOf(1) }
    var table by rememberSaveable { mutableStateOf(false) }
    // The row draft is kept as JSON so the typed values survive recreation.
    var rowDialogShown by rememberSaveable { mutableStateOf(false) }
    // null means the row sheet adds a new row; an index means the sheet replaces the row at that
    // position.
    var editingRowIndex by rememberSaveable { mutableStateOf<Int?>(null) }
    // An empty string stands for "no draft", which rowDraft turns into null so the sheet opens
    // blank.
    var rowDraftJson by rememberSaveable { mutableStateOf("") }
    val rowDraft: SalaryRowRequest? = remember(rowDraftJson) {
        if (rowDraftJson.isNotEmpty()) localJson.decodeFromString<SalaryRowRequest>(rowDraftJson) else null
    }
    var settingsShown by rememberSaveable { mutableStateOf(false) }
    // Set by submit when the form has no rows, and shown as the validation notice above the tabs.
    var error by rememberSaveable { mutableStateOf(false) }
    val state = viewModel.saveSalarySettingsData
    val settingsState = viewModel.defaultSalarySettingsData

    // Dirty when the form JSON or any of the three texts differs from initial. Comparing values
    // rather than tracking edits means that typing a character and deleting it again counts as
    // clean.
    val isDirty = serialized != localJson.encodeToString(initial) ||
        description.text != initial.description ||
        numberText.text != initial.number?.toString().orEmpty() ||
        dateText.text != initial.date.date.toDateSlashString(calendarType)

    // isDirty is passed as a lambda, so the handler reads the value current at the moment back is
    // pressed.
    val unsavedChangesHandler = rememberUnsavedChangesHandler({ isDirty }, onBackClick)

    // Back is ignored while a save is running. Otherwise the handler either leaves or shows the
    // unsaved-changes dialog, depending on isDirty.
    fun tryGoBack() {
        if (!isSaving) unsavedChangesHandler.handleBackNavigation()
    }

    // The handler is disabled while either sheet or the unsaved-changes dialog is showing, so a
    // back press then is not routed to tryGoBack.
    PlatformBackHandler(!rowDialogShown && !settingsShown && !unsavedChangesHandler.isDialogVisible) { tryGoBack() }

    val saveSettings = state.value
    val screenHelper = koinInject<ScreenHelper>()
    val mainNavController = LocalRootNavController.current
    val mySnackBar = LocalSnackBarHostState.current
    val saveSettingsError = if (saveSettings is State.Error) {
        (saveSettings.error as? ErrorThrowable)?.errorResponse
            ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    val saveSettingsErrorMessage = saveSettingsError?.let { it.errorMessage() } ?: ""

    // Each new save-settings state is handled once; errors go through the shared error handler. A
    // saved result copies its settings into the form and closes the sheet.
    ObserveResult(saveSettings) { result ->
        if (result is State.Success) {
            (result.data as? SalarySettingsResponse)?.let { serialized = localJson.encodeToString(form.copy(settings = it)) }
            settingsShown = false
        }
    }

    // Resolved during composition because submit is a plain local function and cannot call
    // stringResource.
    val requiredError = stringResource(TextKey.required_field)
    val invalidError = stringResource(TextKey.a_valid_value_required)
    val windowSize = LocalWindowSize.current
    val screenOrientation = windowSize.screenOrientation
    // Two columns and wider padding only in landscape on windows wider than WindowType.XL. Every
    // other window uses one column and 20 dp.
    val isTwoPane = screenOrientation == ScreenOrientation.LANDSCAPE && windowSize.width.isGreaterThan(WindowType.XL)
    val formColumnCount = if (isTwoPane) 2 else 1
    val horizontalPadding = if (isTwoPane) 40.dp else 20.dp
    // Fields and row actions accept input only when saving is permitted, no save is running and
    // the loaded salary is not locked.
    val editable = canSave && !isSaving && !form.isLocked

    // applyOperation comes from the save action: true from the save-and-show menu entry, false
    // from the main button. It is handed to onSave unchanged.
    fun submit(applyOperation: Boolean) {
        // Repeats the button's own enabled check, so a tap that arrives during a save or without
        // permission does nothing.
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
        // On failure the tab jumps to where the problem is. Any field error selects the details
        // tab (0). Otherwise only the empty-rows check failed, so the rows tab (1) is selected.
        if (isValid) onSave(buildSavePayload(initial, form, description.text, numberText.text, dateText.text, calendarType), applyOperation)
        else tab = if (listOf(numberTextState, dateTextState, descriptionTextState).any { it.error.value.isNotBlank() }) 0 else 1
    }

    // onSubmit receives the save action's Boolean, and the layout shows the tabs bound to the
    // local tab state.
    SalaryOperationLayout(
        tab = tab,
        isEdit = initial.salaryId != null,
        onBack = ::tryGoBack,
        onTabSelected = { tab = it },
        isSaving = isSaving,
        editable = editable,
        onSubmit = ::submit,
    ) {
        // Every change the column reports lands in this composable's saveable states, so the
        // column itself keeps no state of its own.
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
                // A negative index drafts a new row from row instead of editing one in place.
                editingRowIndex = index.takeIf { it >= 0 }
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

    // The sheet's own close action is passed as onClose, so a saved row both updates the form and
    // closes the sheet.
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

    // Dismissing the settings sheet also resets the save result and the loaded defaults in the
    // view model, so the next opening starts clean.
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
            dismiss = it,
        )
    }

    // Composed last so the dialog draws above the form and both sheets.
    UnsavedChangesDialog(unsavedChangesHandler)
}

/**
 * Shared frame of the salary screens: the app bar with back and save on top, the caller's content,
 * and the tab bar as footer. The horizontal padding is 200 dp on windows at least WindowType.XXL
 * and 110 dp on smaller ones.
 */
@Composable
private fun SalaryOperationLayout(
    currentTab: Int,
    isEditing: Boolean,
    onBackClick: () -> Unit,
    tabsEnabled: Boolean = true,
    onTabSelected: (Int) -> Unit = {},
    isSaving: Boolean = false,
    canSave: Boolean = false,
    onSave: (Boolean) -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    val windowSize = LocalWindowSize.current
    val landscape = windowSize.screenOrientation == ScreenOrientation.LANDSCAPE
    // Wider side spacing on extra-large windows
    val horizontalPadding = if (windowSize.width.isGreaterThanOrEqualTo(WindowType.XXL)) 200.dp else 110.dp
    // Positional arguments, in order: topHeight 0 dp, bottomHeight null, startWidth = the side
    // padding, width 1500 dp, height 900 dp, and a content area that does not scroll by itself.
    PatternFormLayout(
        0.dp,
        null,
        horizontalPadding,
        1500.dp,
        900.dp,
        false,
        header = {
            PatternFormHeader(
                onBackClick = onBackClick,
                canSave = canSave,
                isSaving = isSaving,
                isEditing = isEditing,
                onSave = onSave,
            )
        },
        content = { content() },
        footer = {
            MenuTabLayout(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = if (landscape) 15.dp else 25.dp),
                currentSelectedTab = if (tabsEnabled) currentTab else INIT_INT,
                listTabs = listTabs,
                onTabSelected = onTabSelected,
            )
        },
    )
}

/**
 * Details tab: number, date, project and description in a lazy grid with columnCount columns.
 */
@Composable
private fun SalaryDetailsTab(
    columnCount: Int,
    horizontalPadding: Dp,
    numberField: FieldStates,
    dateField: FieldStates,
    descriptionField: FieldStates,
    form: OperationSalaryRequest,
    readOnly: Boolean,
    onFormChanged: (OperationSalaryRequest) -> Unit,
) {
    val calendarType = LocalCalendar.current
    // Reading the number through the delegate subscribes this tab to the field, so each keystroke
    // recomposes it with the new value passed to the number item.
    val currentNumber by numberField.textField
    ScrollLazyVerticalGrid(
        columns = GridCells.Fixed(columnCount),
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = horizontalPadding)
            .testTag("salary-details-grid"),
        lazyGridState = rememberLazyGridState(),
        contentPaddingValues = PaddingValues(vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalArrangement = Arrangement.spacedBy(space = 20.dp),
    ) {
        // Builds the grid items through OperationGridComponent, which enters
        // OperationSalaryScreenKt to reach its internal builder.
        OperationGridComponent(
            numberField = numberField,
            readOnly = readOnly,
            currentNumber = currentNumber,
            dateField = dateField,
            calendarType = calendarType,
            form = form,
            onFormChanged = onFormChanged,
            columnCount = columnCount,
            descriptionField = descriptionField,
        )
    }
}

/**
 * Rows tab: a Scaffold whose floating button adds rows, showing the rows either as a table or as a
 * list.
 */
@Composable
private fun SalaryItemsTab(
    rows: List<SalaryRowRequest>,
    rowKeys: List<Long>,
    settings: SalarySettingsResponse?,
    table: Boolean,
    editable: Boolean,
    horizontalPadding: Dp,
    onViewTypeChanged: (Boolean) -> Unit,
    onSettings: () -> Unit,
    onAdd: () -> Unit,
    onEdit: (Int) -> Unit,
    onDelete: (Int) -> Unit,
    onCopy: (Int) -> Unit,
    onMove: (Int, Int) -> Unit
) {
    // Each view keeps its own scroll state, so switching between list and table preserves both
    // positions.
    val listState = rememberLazyListState()
    val tableState = rememberLazyListState()
    // Reads scroll direction from whichever view is showing. That direction drives the add
    // button's expanded look.
    val isScrollingUp = if (table) tableState.isScrollingUp() else listState.isScrollingUp()
    val settingsLabel = stringResource(TextKey.settings)
    val addLabel = stringResource(TextKey.add_row)
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        floatingActionButton = {
            if (editable) {
                // The add button exists only when the form is editable. An empty list keeps it
                // expanded even when not scrolling up.
                AddRowButton(
                    addLabel = addLabel,
                    addVisible = isScrollingUp || rows.isEmpty(),
                    onAdd = onAdd
                )
            }
        },
        containerColor = Color.Transparent
    ) { paddingValues ->
        if (table) {
            // The table view ends the Scaffold content early, so the settings button and view
            // switch rendered as the list's header are not part of this branch.
            AdaptiveSalaryGrid(
                rows = rows,
                settings = settings,
                listState = tableState,
                paddingValues = paddingValues,
                horizontalPadding = horizontalPadding,
                editable = editable,
                onViewTypeChanged = onViewTypeChanged,
                onEdit = onEdit,
                onDelete = onDelete,
                onCopy = onCopy
            )
            return@Scaffold
        }
        // The list view puts SalaryRowControls above the rows and passes rowKeys so each item
        // keeps its identity across moves and removals.
        SalaryRowsList(
            rows = rows,
            settings = settings,
            rowKeys = rowKeys,
            listState = listState,
            paddingValues = paddingValues,
            horizontalPadding = horizontalPadding,
            editable = editable,
            header = {
                SalaryRowControls(
                    table = table,
                    settingsLabel = settingsLabel,
                    onSettings = onSettings,
                    onViewTypeChanged = onViewTypeChanged
                )
            },
            onEdit = onEdit,
            onDelete = onDelete,
            onCopy = onCopy,
            onMove = onMove
        )
    }
}

// Accessors for the delegated state of the operation salary screen.
private fun getDetailState(detailStateDelegate: MutableState<State<OperationSalaryRequest?>>): State<OperationSalaryRequest?> =
    detailStateDelegate.value

/**
 * The accessors below read and write the MutableState handed in; the screen's own flow above works
 * on its states directly.
 */
private fun getSettingsState(settingsStateDelegate: MutableState<State<SalarySettingsResponse?>>): State<SalarySettingsResponse?> =
    settingsStateDelegate.value

private fun getAddState(addStateDelegate: MutableState<State<IdResponse?>>): State<IdResponse?> =
    addStateDelegate.value

private fun getEditState(editStateDelegate: MutableState<State<IdResponse?>>): State<IdResponse?> =
    editStateDelegate.value

private fun getFormResetKey(formResetKeyDelegate: MutableState<Int>): Int =
    formResetKeyDelegate.value

private fun setFormResetKey(formResetKeyDelegate: MutableState<Int>, value: Int) {
    formResetKeyDelegate.value = value
}

private fun getShowAfterCreate(showAfterCreateDelegate: MutableState<Boolean>): Boolean =
    showAfterCreateDelegate.value

private fun setShowAfterCreate(showAfterCreateDelegate: MutableState<Boolean>, value: Boolean) {
    showAfterCreateDelegate.value = value
}

private fun getRequested(requestedDelegate: MutableState<Boolean>): Boolean =
    requestedDelegate.value

private fun setRequested(requestedDelegate: MutableState<Boolean>, value: Boolean) {
    requestedDelegate.value = value
}

/**
 * NavHostController.navigateUp returns false when there is no earlier destination, and only then
 * is onExit called.
 */
internal fun navigateUpOrExit(
    mainNavController: NavHostController,
    onExit: () -> Unit
) {
    if (!mainNavController.navigateUp()) onExit()
}

/**
 * A null source loads the salary settings for a blank form. Any id loads that salary, which serves
 * both editing and copying.
 */
internal fun loadForm(
    sourceId: Long?,
    viewModel: SalaryViewModel
) {
    if (sourceId == null) {
        viewModel.getSalarySettings()
    } else {
        viewModel.getSalaryOperationData(sourceId)
    }
}

private fun getSerialized(serializedDelegate: MutableState<String>): String =
    serializedDelegate.value

private fun setSerialized(serializedDelegate: MutableState<String>, value: String) {
    serializedDelegate.value = value
}

private fun getRowKeys(rowKeysDelegate: MutableState<List<Long>>): List<Long> =
    rowKeysDelegate.value

private fun setRowKeys(rowKeysDelegate: MutableState<List<Long>>, value: List<Long>) {
    rowKeysDelegate.value = value
}

private fun getNextRowKey(nextRowKeyDelegate: MutableState<Long>): Long =
    nextRowKeyDelegate.value

private fun setNextRowKey(nextRowKeyDelegate: MutableState<Long>, value: Long) {
    nextRowKeyDelegate.value = value
}

/**
 * Every change to the form's fields or rows is written back through here as JSON. That string is
 * the single stored copy from which the form is decoded.
 */
internal fun updateOperationSalaryContent(
    serializedDelegate: MutableState<String>,
    value: OperationSalaryRequest
) {
    setSerialized(serializedDelegate, localJson.encodeToString(OperationSalaryRequest.serializer(), value))
}

private fun getDateText(dateTextDelegate: MutableState<TextFieldValue>): TextFieldValue =
    dateTextDelegate.value

private fun setDateText(dateTextDelegate: MutableState<TextFieldValue>, value: TextFieldValue) {
    dateTextDelegate.value = value
}

private fun getNumberText(numberTextDelegate: MutableState<TextFieldValue>): TextFieldValue =
    numberTextDelegate.value

private fun setNumberText(numberTextDelegate: MutableState<TextFieldValue>, value: TextFieldValue) {
    numberTextDelegate.value = value
}

private fun getDescription(descriptionDelegate: MutableState<TextFieldValue>): TextFieldValue =
    descriptionDelegate.value

private fun setDescription(descriptionDelegate: MutableState<TextFieldValue>, value: TextFieldValue) {
    descriptionDelegate.value = value
}

private fun getTab(tabDelegate: MutableState<Int>): Int =
    tabDelegate.value

private fun setTab(tabDelegate: MutableState<Int>, value: Int) {
    tabDelegate.value = value
}

private fun getTable(tableDelegate: MutableState<Boolean>): Boolean =
    tableDelegate.value

private fun setTable(tableDelegate: MutableState<Boolean>, value: Boolean) {
    tableDelegate.value = value
}

private fun getRowSheet(rowSheetDelegate: MutableState<Boolean>): Boolean =
    rowSheetDelegate.value

private fun setRowSheet(rowSheetDelegate: MutableState<Boolean>, value: Boolean) {
    rowSheetDelegate.value = value
}

private fun getRowIndex(rowIndexDelegate: MutableState<Int?>): Int? =
    rowIndexDelegate.value

private fun setRowIndex(rowIndexDelegate: MutableState<Int?>, value: Int?) {
    rowIndexDelegate.value = value
}

private fun getRowDraftJson(rowDraftJsonDelegate: MutableState<String?>): String? =
    rowDraftJsonDelegate.value

private fun setRowDraftJson(rowDraftJson: MutableState<String>, value: String) {
    rowDraftJson.value = value
}

private fun getSettingsSheet(settingsSheet: MutableState<Boolean>): Boolean = settingsSheet.value

fun setSettingsSheet(settingsSheet: MutableState<Boolean>, value: Boolean) {
    settingsSheet.value = value
}

private fun getError(error: MutableState<Boolean>): Boolean = error.value

private fun setError(error: MutableState<Boolean>, value: Boolean) {
    error.value = value
}

/**
 * Opens the row sheet in one of three ways. With no index and no row, a blank row is added. With a
 * row but no index, a new row starts as a copy of that row. With an index and its row, that row is
 * edited in place.
 */
private fun openRow(
    rowIndex: MutableState<Int?>,
    rowDraftJson: MutableState<String>,
    rowSheet: MutableState<Boolean>,
    index: Int?,
    row: SalaryRowRequest?,
) {
    // The index is written before the draft and the sheet flag. A sheet holder that reacts to the
    // flag write can then read both values already set.
    setRowIndex(rowIndex, index)
    // A null row becomes an empty string, which rowDraft reads as no draft.
    val json = row?.let { localJson.encodeToString(SalaryRowRequest.serializer(), it) }.orEmpty()
    setRowDraftJson(rowDraftJson, json)
    setRowSheet(rowSheet, true)
}

private fun getSaveSettings(saveSettings: MutableState<State<SalarySettingsResponse>>) =
    saveSettings.value

private fun getDefaultSettings(defaultSettings: MutableState<State<SalarySettingsResponse>>) =
    defaultSettings.value

/**
 * Validates the texts and rows and, when all pass, saves the form with the parsed number, date and
 * description, keeping the time of day from initial.
 */
private fun submit(
    initial: OperationSalaryRequest,
    form: OperationSalaryRequest,
    dateText: MutableState<TextFieldValue>,
    calendar: CalendarType,
    numberText: MutableState<TextFieldValue>,
    numberField: FieldStates,
    dateField: FieldStates,
    description: MutableState<TextFieldValue>,
    descriptionField: FieldStates,
    tab: MutableState<Int>,
    rowsError: MutableState<Boolean>,
    isSaving: Boolean,
    canSubmit: Boolean,
    onSave: (OperationSalaryRequest, Boolean) -> Unit,
    invalidText: String,
    requiredField: String,
    saveAndNew: Boolean,
) {
    // null when the text is not a date in the given calendar.
    val dateMillis = toDateSlash(getDateText(dateText).text, calendar)
    val number = getNumberText(numberText).text.takeIf { it.isNotBlank() }
    val amount = number?.textToLongOrNull()
    // Returns before touching any error when saving is blocked or the salary is locked, so the
    // fields keep their earlier errors.
    if (!canSubmit || isSaving || form.isLocked) return
    // The number is optional. For example, "" passes and saves null, "12" saves 12, and "0" or
    // "abc" are flagged as invalid.
    numberField.error.value =
        if (getNumberText(numberText).text.isNotBlank() && (amount == null || amount <= 0)) invalidText else ""
    dateField.error.value = if (dateMillis == null) invalidText else ""
    descriptionField.error.value =
        if (getDescription(description).text.isBlank()) requiredField else ""

    val infoInvalid = listOf(numberField, dateField, descriptionField).any { it.error.value.isNotBlank() }
    // A salary with no rows cannot be saved. The flag shows the validation notice.
    setError(rowsError, form.rows.isEmpty())
    // Field errors take precedence and select the details tab. Only when the fields pass does an
    // empty row list select the rows tab.
    when {
        infoInvalid -> setTab(tab, 0)
        getError(rowsError) -> setTab(tab, 1)
        else -> onSave(
            form.copy(
                number = amount,
                date = LocalDateTime(requireNotNull(dateMillis), initial.date.time),
                description = getDescription(description).text,
            ),
            saveAndNew,
        )
    }
}

/**
 * Each change handler replaces the text and clears that field's error, so a validation message
 * disappears as soon as the user edits the field.
 */
fun onNumberChanged(numberField: FieldStates, value: TextFieldValue) {
    numberField.textField.value = value
    numberField.error.value = ""
}

fun onDateChanged(dateField: FieldStates, value: TextFieldValue) {
    dateField.textField.value = value
    dateField.error.value = ""
}

fun onDescriptionChanged(descriptionField: FieldStates, value: TextFieldValue) {
    descriptionField.textField.value = value
    descriptionField.error.value = ""
}

// Shows the loading or retry layout until the salary is available, then the salary form.
@Composable
private fun OperationSalaryScreenBody(
    initial: OperationSalaryRequest?,
    salaryId: Long?,
    mainNavController: NavHostController,
    onExit: () -> Unit,
    sourceId: Long?,
    defaultDate: LocalDateTime,
    isSaveLoading: MutableState<Boolean>,
    canSubmit: Boolean,
    viewModel: SalaryViewModel,
    showAfterCreate: MutableState<Boolean>,
    isDetailLoading: Boolean,
) {
    if (initial == null) {
        // Remembered per controller and onExit, so the back action keeps the same instance across
        // recompositions.
        val createExit = remember(mainNavController, onExit) {
            { createExitAction(mainNavController, onExit) }
        }
        // Positional arguments map to the first layout overload: tab 1, edit mode when salaryId is
        // set, the exit action, and tabsEnabled false, so no tab is highlighted. Save stays off
        // because canSave defaults to false.
        SalaryOperationLayout(
            1,
            salaryId != null,
            createExit,
            false,
        ) {
            // isDetailLoading tells a pending load apart from a failed one. A finished load
            // without usable data shows the retry button.
            if (isDetailLoading) {
                LoadingView()
            } else {
                // Retry asks for the same source again through loadForm without clearing the flows
                // first.
                Button(
                    onClick = remember(sourceId, viewModel) { { retrySalaryLoad(sourceId, viewModel) } },
                    modifier = Modifier.testTag("salary-load-retry"),
                ) {
                    Text(stringResource(TextKey.retry))
                }
            }
        }
    } else {
        // A new salary copied from another one starts without its id, number and document, unlocked and on the default date.
        val operation = remember(initial, sourceId, salaryId, defaultDate) {
            // Only a copy, meaning a source id without salaryId, is stripped. A loaded edit or a
            // form built from settings is passed through unchanged.
            if (salaryId == null && sourceId != null) {
                initial.copy(
                    salaryId = null,
                    number = null,
                    date = defaultDate,
                    documentId = null,
                    documentNumber = null,
                    isLocked = false,
                )
            } else {
                initial
            }
        }
        // From here on the form is kept by OperationSalaryContent. This screen only supplies the
        // starting value, the save flags and the save and exit actions.
        OperationSalaryContent(
            initial = operation,
            isSaving = isSaveLoading.value,
            canSave = canSubmit,
            viewModel = viewModel,
            onBackClick = remember(mainNavController, onExit) {
                { editExitAction(mainNavController, onExit) }
            },
            onSave = remember(salaryId, showAfterCreate, viewModel) { { item: OperationSalaryRequest, saveAndNew: Boolean ->
                if (salaryId == null) {
                    // The flag is set before addSalary, so the create Success handler above sees
                    // the user's choice.
                    setShowAfterCreate(showAfterCreate, saveAndNew)
                    viewModel.addSalary(item)
                } else {
                    viewModel.editSalary(item)
                }
            } },
        )
    }
}

// Body of the salary operation layout: shows the lock and validation notices, then the selected tab.
@Composable
private fun ColumnScope.OperationSalaryContentBody(
    form: OperationSalaryRequest,
    columnCount: Int,
    horizontalPadding: Dp,
    settingsSheetState: MutableState<Boolean>,
    tabState: MutableState<Int>,
    tableState: MutableState<Boolean>,
    errorState: MutableState<Boolean>,
    viewModel: SalaryViewModel,
    rowSheetState: MutableState<Boolean>,
    rowIndexState: MutableState<Int?>,
    rowDraftJsonState: MutableState<String>,
    rowKeysState: MutableState<List<Long>>,
    numberField: FieldStates,
    dateField: FieldStates,
    descriptionField: FieldStates,
    editable: Boolean,
    serializedState: MutableState<String>,
) {
    // A locked salary shows a notice; editable is already false for it, so its fields are
    // read-only.
    if (form.isLocked) {
        Text(
            text = stringResource(TextKey.salary_locked),
            color = MaterialTheme.colorScheme.error,
            modifier = Modifier.padding(12.dp),
        )
    }

    // Shown after a submit found no rows. It stays until a later submit clears it.
    if (errorState.value) {
        Text(
            text = stringResource(TextKey.salary_validation),
            color = MaterialTheme.colorScheme.error,
            modifier = Modifier.padding(12.dp),
        )
    }

    // Tab 0 shows the details, tab 1 the rows, and any other value the sum.
    when (tabState.value) {
        0 -> SalaryDetailsTab(
            columnCount = columnCount,
            horizontalPadding = horizontalPadding,
            numberField = numberField,
            dateField = dateField,
            descriptionField = descriptionField,
            form = form,
            readonly = !editable,
            onFormChanged = { updated -> onFormChanged(serializedState, updated) },
        )

        1 -> SalaryItemsTab(
            rows = form.rows,
            keys = rowKeysState.value,
            settings = form.settings,
            showTable = tableState.value,
            editable = editable,
            horizontalPadding = horizontalPadding,
            onTableToggled = { value -> tableState.value = value },
            onSettingsClicked = {
                viewModel.saveSalarySettingsData.value = State.Empty
                viewModel.clearDefaultSalarySettings()
                settingsSheetState.value = true
            },
            onAddRowClicked = { openRow(rowIndexState, rowDraftJsonState, rowSheetState, null, null) },
            onRowClicked = { index -> onRowClicked(form, rowIndexState, rowDraftJsonState, rowSheetState, index) },
            // Row editing callbacks are only offered when the operation can be edited.
            onRemoveRowClicked = if (editable) {
                { index -> onRowRemoved(form, rowKeysState, serializedState, index) }
            } else {
                null
            },
            onEditRowClicked = if (editable) {
                { index -> openRow(rowIndexState, rowDraftJsonState, rowSheetState, null, form.rows[index]) }
            } else {
                null
            },
            onRowMoved = if (editable) {
                { from, to -> onRowMoved(form, rowKeysState, serializedState, from, to) }
            } else {
                null
            },
        )

        else -> SalarySummary(
            rows = form.rows,
            settings = form.settings,
            horizontalPadding = horizontalPadding,
        )
    }
}

// Adds the row with a fresh key, or replaces the row being edited, then closes the sheet.
private fun onRowSheetSaved(
    form: OperationSalaryRequest,
    dismiss: AinoBottomSheetDismissAction,
    rowIndexState: MutableState<Int?>,
    rowKeysState: MutableState<List<Long>>,
    nextRowKeyState: MutableState<Long>,
    serializedState: MutableState<String>,
    row: SalaryRowRequest,
) {
    val rows = form.rows.toMutableList()
    // A null index means the sheet was opened to add a row.
    if (rowIndexState.value == null) {
        rows.add(row)
        val keys = rowKeysState.value.toMutableList()
        // The current counter becomes the new row's key and is then advanced. For example, with
        // keys [0, 1, 2] and a counter of 3, the row gets key 3 and the counter becomes 4.
        val key = nextRowKeyState.value
        nextRowKeyState.value = key + 1L
        keys.add(key)
        rowKeysState.value = keys
    } else {
        // The edited row replaces the old one at the same index. Its key stays as it was.
        rows[rowIndexState.value!!] = row
    }
    // The form is written before the sheet closes, so the updated rows are in place when the sheet
    // goes away.
    updateSerialized(serializedState, form.copy(rows = rows))
    dismiss()
}

@Composable
private fun SalaryOperationSaveAction(
    canSave: Boolean,
    isSaving: Boolean,
    isEditing: Boolean,
    onSave: (createAndShow: Boolean) -> Unit,
) {
    // The main tap saves without showing (false). The menu entry, offered for new salaries, saves
    // and opens the result (true).
    AppBarButton(
        modifier = Modifier.testTag("salary-save"),
        icon = PhosphorIcons.Bold.Check,
        iconSize = 18.dp,
        isEnabled = canSave && !isSaving,
        isLoading = isSaving,
        // "Save and show" is only offered when creating a new operation
        popUpItemList = if (isEditing) emptyList()
        else listOf(
            PopUpMenuItem(
                id = 1,
                popUpItem = PopUpItem.SAVE_AND_SHOW,
                title = stringResource(TextKey.submit_and_display),
                icon = PhosphorIcons.Regular.Eye,
                color = MaterialTheme.colorScheme.onSurface,
                contentColor = MaterialTheme.colorScheme.onSurface,
                onClick = { onSave(true) },
            )
        ),
        onClick = { onSave(false) },
    )
}

/**
 * Row sheet with the draft and the form's settings. It is read-only when saving is not permitted,
 * the salary is locked or a save is running.
 */
@Composable
private fun ColumnScope.OperationSalaryRowSheet(
    rowDraft: SalaryRowRequest,
    form: OperationSalaryRequest,
    canSave: Boolean,
    isSaving: Boolean,
    rowIndex: MutableState<Int?>,
    rowKeys: MutableState<List<Long>>,
    nextRowKey: MutableState<Long>,
    serialized: MutableState<String>,
    dismiss: AinoBottomSheetDismissAction,
) {
    SalaryRowSheet(
        initial = rowDraft,
        settings = form.settings,
        isLocked = !canSave || form.isLocked || isSaving,
        onDismiss = { dismiss() },
        onSave = {
            rowSheetSaved(
                form,
                dismiss,
                rowIndex,
                rowKeys,
                nextRowKey,
                serialized,
                it,
            )
        },
    )
}

/**
 * Closes the settings sheet and drops any loaded default settings.
 */
private fun onClearDefaultSettings(viewModel: SalaryViewModel, settingsSheet: MutableState<Boolean>, ) {
    settingsSheet.value = false
    viewModel.clearDefaultSalarySettings()
}

/**
 * Settings sheet: shows a spinner while the save state is Loading and hands the edited settings to
 * the view model. The saved result is copied into the form by the ObserveResult in
 * OperationSalaryContent, which also closes the sheet.
 */
@Composable
private fun ColumnScope.OperationSalarySettingsSheet(
    form: OperationSalaryRequest,
    viewModel: SalaryViewModel,
    saveSettings: MutableState<State<SalarySettingsResponse>>,
    defaultSettings: MutableState<State<SalarySettingsResponse>>,
    dismiss: AinoBottomSheetDismissAction,
) {
    SalarySettingsSheet(
        initial = form.settings,
        loading = saveSettings.value is State.Loading,
        onDismiss = { dismiss() },
        onSave = { viewModel.saveSalarySettings(it) },
        defaultsState = defaultSettings.value,
        onLoadDefaults = viewModel::getDefaultSalarySettings,
    )
}

/**
 * App bar with the salary document title and the save action among its buttons.
 */
@Composable
private fun ColumnScope.salaryOperationAppBar(
    onBackClick: () -> Unit,
    canSave: Boolean,
    isSaving: Boolean,
    isEditing: Boolean,
    onSave: (Any?) -> Unit,
) {
    AppBar(
        title = stringResource(TextKey.salary_document),
        onBackClick = onBackClick,
        modifier = Modifier.testTag("salary-operation-appbar"),
        centerTitle = true
    ) {
        salaryOperationAppBarActions(
            canSave = canSave,
            isSaving = isSaving,
            isEditing = isEditing,
            onSave = onSave,
        )
    }
}

/**
 * Centers the caller's content in a full-size column.
 */
@Composable
private fun ColumnScope.salaryOperationBody(
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .testTag("salary-operation-body"),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
        content = content
    )
}

/**
 * The three tabs (details, rows, sum), shown vertically on tablets and as a bottom navigation bar
 * otherwise. changeTab enables or disables all three together.
 */
@Composable
private fun ColumnScope.salaryOperationTabs(
    isTablet: Boolean,
    tab: Int,
    changeTab: Boolean,
    onTabSelected: (Int) -> Unit,
) {
    Box(
        modifier = Modifier.testTag("salary-main-tabs"),
        contentAlignment = Alignment.TopStart
    ) {
        MyTab(
            modifier = Modifier.padding(
                horizontal = 15.dp, vertical = if (isTablet) 10.dp else 0.dp
            ),
            selected = tab,
            tabs = listOf(
                TabItem(
                    label = stringResource(TextKey.profile),
                    enable = changeTab,
                    icon = PhosphorIcons.Duotone.Newspaper
                ),
                TabItem(
                    label = stringResource(TextKey.payroll),
                    enable = changeTab,
                    icon = PhosphorIcons.Duotone.Users
                ),
                TabItem(
                    label = stringResource(TextKey.sum),
                    enable = changeTab,
                    icon = PhosphorIcons.Duotone.MathOperations
                ),
            ),
            orientation = if (isTablet) {
                TabOrientation.Vertical
            } else {
                TabOrientation.HorizontalNavigationBar
            },
            onTabSelected = onTabSelected
        )
    }
}

/**
 * Passes every argument positionally to the first layout overload, with changeTab as tabsEnabled.
 */
@Composable
private fun SalaryOperationLayoutRecompose(
    tab: Int,
    isEditing: Boolean,
    onBackClick: () -> Unit,
    changeTab: Boolean,
    onTabSelected: (Int) -> Unit,
    isSaving: Boolean,
    canSave: Boolean,
    onSave: (Any?) -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    SalaryOperationLayout(
        tab, isEditing, onBackClick, changeTab, onTabSelected, isSaving, canSave, onSave, content
    )
}

// Ignores the entered value and resets the number field to empty text.
private fun salaryDetailsTabNumberChanged(numberField: FieldStates, it: TextFieldValue) {
    // Going through onNumberChanged also clears the field's error.
    salaryDetailsTabOnNumberChanged(numberField, TextFieldValue(""))
}

// Grid items of the salary details tab (date and project fields, the description span and its
// value handlers). These members are declared elsewhere in this file and are used here:
// fun onDescriptionChanged(descriptionField: FieldStates, value: TextFieldValue)
// fun onSalaryDateSelected(calendar: CalendarType, dateField: FieldStates, date: LocalDate)
@Composable
private fun LazyGridItemScope.SalaryDateItem(
    dateField: FieldStates,
    readOnly: Boolean,
    calendar: CalendarType
) {
    // Typed text goes straight to the field. A date picked from the picker is formatted in the
    // same calendar by onSalaryDateSelected. The field stays enabled when read-only, so its value
    // remains readable.
    DateTextField(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("salary-date"),
        value = dateField.textField.value,
        label = stringResource(TextKey.date),
        leadingIcon = PhosphorIcons.Duotone.CalendarBlank,
        imeAction = ImeAction.Next,
        focusRequester = dateField.focusRequester,
        error = dateField.error.value,
        readOnly = readOnly,
        calendar = calendar,
        enabled = true,
        singleLine = true,
        onValueChange = remember(dateField) { dateField::onValueChange },
        onDateSelected = remember(calendar, dateField) {
            { date: LocalDate -> onSalaryDateSelected(calendar, dateField, date) }
        }
    )
}

@Composable
private fun LazyGridItemScope.SalaryProjectItem(
    form: OperationSalaryRequest,
    readOnly: Boolean,
    onFormChanged: (OperationSalaryRequest) -> Unit
) {
    // Project picker. Selecting a project writes its id and name into a copy of the form, and
    // clearing writes a null id with an empty name.
    CustomDropdownMenuBox(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.project),
        leadingIcon = PhosphorIcons.Duotone.Wrench,
        enable = !readOnly,
        searchable = false,
        dropdownType = DropdownType.PROJECTS,
        onSelected = remember(onFormChanged, form) {
            { id, name, _, _, _ ->
                onFormChanged(
                    form.copy(
                        projectId = id,
                        projectName = name
                    )
                )
            }
        },
        value = form.projectName,
        onClear = remember(onFormChanged, form) {
            { onFormChanged(form.copy(projectId = null, projectName = "")) }
        },
        selectedItemSelector = form.projectId,
        columnName = "SalaryProject",
        clearable = true
    )
}

// The description item spans the whole row.
private fun LazyGridItemSpanScope.salaryDescriptionSpan(columnCount: Int): GridItemSpan =
    GridItemSpan(columnCount)

// Value changes of this field are ignored.
private fun ignoreDescriptionValue(value: TextFieldValue) = Unit

// Clears the description text, keeping the rest of the field value.
private fun clearDescription(descriptionField: FieldStates, value: TextFieldValue) {
    // Going through onDescriptionChanged also clears the description's error.
    onDescriptionChanged(descriptionField, value.copy(text = ""))
}

/**
 * Holds the details-grid builder and its description item. OperationGridComponent enters it with
 * with(...) to reach the internal extension addSalaryDetailItems.
 */
object OperationSalaryScreenKt {
    // Description field of the details grid: a plain read-only field, or the
    // editable field with frequent-description suggestions.
    @Composable
    private fun descriptionItem(
        readOnly: Boolean,
        descriptionField: FieldStates,
        itemScope: LazyGridItemScope,
    ) {
        // Both branches share this modifier, so tests find the description under the same tag
        // whether it is editable or not.
        val modifier = Modifier
            .fillMaxWidth()
            .testTag("salary-description")
        val descriptionValue = descriptionField.textField.value
        val descriptionLabel = stringResource(TextKey.details)
        // Read-only shows a disabled plain field whose changes are dropped, so no suggestions
        // appear.
        if (readOnly) {
            CustomTextField(
                modifier = modifier,
                value = descriptionValue,
                name = descriptionLabel,
                onValueChange = { onReadOnlyValueChange(it) },
                leadingIcon = PhosphorIcons.Duotone.Note,
                isEnabled = false,
                isReadOnly = true,
                singleLine = false,
            )
            return
        }
        // The editable field offers frequent descriptions. Its focus callback clears the field's
        // error when it gains focus, through FieldStates.onFocus.
        FrequentDescriptionTextField(
            modifier = modifier,
            focusRequester = descriptionField.focusRequester,
            value = descriptionValue,
            name = descriptionLabel,
            leadingIcon = PhosphorIcons.Duotone.Note,
            imeAction = ImeAction.Next,
            keyboardType = KeyboardType.Text,
            singleLine = false,
            showSuggestionsOnFocus = true,
            errorText = descriptionField.error.value,
            onFocus = descriptionField::onFocus,
            onValueChange = { descriptionField.onValueChange(it) },
        )
    }

    /**
     * Adds the grid items in order: number, date, project, description. The description spans
     * columnCount cells. With two columns, number and date share the first row, the project takes
     * one cell of the second, and the description moves to a full third row.
     */
    internal fun LazyGridScope.addSalaryDetailItems(
        numberField: FieldStates,
        readOnly: Boolean,
        number: TextFieldValue,
        dateField: FieldStates,
        calendar: CalendarType,
        form: OperationSalaryRequest,
        onFormChanged: (OperationSalaryRequest) -> Unit,
        columnCount: Int,
        descriptionField: FieldStates,
    ) {
        // Each item body is passed its own item scope, which the item helpers need in order to
        // call the scope extensions.
        item { numberItem(numberField, readOnly, number, this) }
        item { dateItem(dateField, readOnly, calendar, this) }
        item { formItem(form, readOnly, onFormChanged, this) }
        item(span = { spanForItem(columnCount, this) }) {
            descriptionItem(readOnly, descriptionField, this)
        }
    }

    /**
     * Floating add button with the label set as its accessibility description. It is drawn without
     * content while there are no rows and is disabled when the form is not editable.
     */
    @Composable
    private fun addFloatingButtonItem(
        addLabel: String,
        isScrollingUp: Boolean,
        rows: List<Any>,
        editable: Boolean,
        onAdd: () -> Unit,
    ) {
        val addButtonModifier = Modifier
            .testTag("salary-add-fab")
            .semantics(mergeDescendants = false) {
                contentDescription = addLabel
            }

        AddFloatingButton(
            modifier = addButtonModifier,
            text = addLabel,
            isScrollingUp = isScrollingUp,
            withoutContent = rows.isEmpty(),
            enabled = editable,
            onClick = onAdd,
        )
    }
}

// The calls above name these pieces' parameters otherwise; each form hands on to the piece.

private fun canSubmitOperationForm(isSaving: Boolean, loaded: Boolean, isLoading: Boolean, hasData: Boolean) =
    canSubmitOperationForm(isSaving = isSaving, requiresLoadedDetail = loaded, isDetailLoading = isLoading, hasLoadedDetail = hasData)

/**
 * Maps the call site's names onto the first overload, with editable serving as canSave.
 */
@Composable
private fun SalaryOperationLayout(
    tab: Int,
    isEdit: Boolean,
    onBack: () -> Unit,
    onTabSelected: (Int) -> Unit,
    isSaving: Boolean,
    editable: Boolean,
    onSubmit: (Boolean) -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) = SalaryOperationLayout(
    currentTab = tab, isEditing = isEdit, onBackClick = onBack, onTabSelected = onTabSelected,
    isSaving = isSaving, canSave = editable, onSave = onSubmit, content = content,
)

/**
 * Takes readonly first by name and forwards it in the first overload's position.
 */
@Composable
private fun SalaryDetailsTab(
    readonly: Boolean,
    columnCount: Int,
    horizontalPadding: Dp,
    numberField: FieldStates,
    dateField: FieldStates,
    descriptionField: FieldStates,
    form: OperationSalaryRequest,
    onFormChanged: (OperationSalaryRequest) -> Unit,
) = SalaryDetailsTab(columnCount, horizontalPadding, numberField, dateField, descriptionField, form, readonly, onFormChanged)

/**
 * Both names go to the same JSON write as every other form change.
 */
private fun onFormChanged(serializedState: MutableState<String>, value: OperationSalaryRequest) =
    updateOperationSalaryContent(serializedState, value)

private fun updateSerialized(serializedState: MutableState<String>, value: OperationSalaryRequest) =
    updateOperationSalaryContent(serializedState, value)

// Opens the row sheet on the row at index with its draft.
private fun onRowClicked(
    form: OperationSalaryRequest,
    rowIndex: MutableState<Int?>,
    rowDraftJson: MutableState<String>,
    rowSheet: MutableState<Boolean>,
    index: Int,
) = openRow(rowIndex, rowDraftJson, rowSheet, index, form.rows[index])

/**
 * Editing a row opens it exactly as clicking it does.
 */
private fun onRowEditRequested(
    form: OperationSalaryRequest,
    rowIndex: MutableState<Int?>,
    rowDraftJson: MutableState<String>,
    rowSheet: MutableState<Boolean>,
    index: Int,
) = onRowClicked(form, rowIndex, rowDraftJson, rowSheet, index)

// Drops the row and its key together, so the keys stay one per row in the rows' order.
private fun onRowRemoved(
    form: OperationSalaryRequest,
    rowKeys: MutableState<List<Long>>,
    serialized: MutableState<String>,
    index: Int,
) {
    // Filtering by position keeps keys and rows aligned. For example, removing index 1 from keys
    // [0, 3, 4] leaves [0, 4].
    rowKeys.value = rowKeys.value.filterIndexed { i, _ -> i != index }
    updateOperationSalaryContent(serialized, form.copy(rows = form.rows.filterIndexed { i, _ -> i != index }))
}

// Moves the row and its key together.
private fun onRowMoved(
    form: OperationSalaryRequest,
    rowKeys: MutableState<List<Long>>,
    serialized: MutableState<String>,
    from: Int,
    to: Int,
) {
    // removeAt runs before add, so "to" is an index in the shortened list. For example, moving 0
    // to 2 in [a, b, c] gives [b, c, a]. The keys get the same move, so they stay matched to their
    // rows.
    rowKeys.value = rowKeys.value.toMutableList().apply { add(to, removeAt(from)) }
    updateOperationSalaryContent(serialized, form.copy(rows = form.rows.toMutableList().apply { add(to, removeAt(from)) }))
}

// A row callback left out (the form is not editable) does nothing.
@Composable
@JvmName("salaryItemsTabForm")
private fun SalaryItemsTab(
    rows: List<SalaryRowRequest>,
    keys: List<Long>,
    settings: SalarySettingsResponse?,
    showTable: Boolean,
    editable: Boolean,
    horizontalPadding: Dp,
    onTableToggled: (Boolean) -> Unit,
    onSettingsClicked: () -> Unit,
    onAddRowClicked: () -> Unit,
    onRowClicked: (Int) -> Unit,
    onRemoveRowClicked: ((Int) -> Unit)?,
    onEditRowClicked: ((Int) -> Unit)?,
    onRowMoved: ((Int, Int) -> Unit)?,
) = SalaryItemsTab(
    rows = rows, rowKeys = keys, settings = settings, table = showTable, editable = editable,
    horizontalPadding = horizontalPadding, onViewTypeChanged = onTableToggled, onSettings = onSettingsClicked,
    onAdd = onAddRowClicked, onEdit = onRowClicked, onDelete = onRemoveRowClicked ?: {},
    onCopy = onEditRowClicked ?: {}, onMove = onRowMoved ?: { _, _ -> },
)

/**
 * addVisible feeds the button's isScrollingUp, which decides whether it is shown expanded.
 */
@Composable
private fun AddRowButton(addLabel: String, addVisible: Boolean, onAdd: () -> Unit) =
    AddFloatingButton(text = addLabel, isScrollingUp = addVisible, onClick = onAdd)

/**
 * Table view of the rows. Null settings are replaced by a default SalarySettingsResponse. Delete
 * and copy are passed only when editable, while edit is always passed.
 */
@Composable
private fun AdaptiveSalaryGrid(
    rows: List<SalaryRowRequest>,
    settings: SalarySettingsResponse?,
    listState: LazyListState,
    paddingValues: PaddingValues,
    horizontalPadding: Dp,
    editable: Boolean,
    onViewTypeChanged: (Boolean) -> Unit,
    onEdit: (Int) -> Unit,
    onDelete: (Int) -> Unit,
    onCopy: (Int) -> Unit,
) = SalaryRowsContent(
    rows = rows,
    settings = settings ?: SalarySettingsResponse(),
    table = true,
    onEdit = onEdit,
    onDelete = if (editable) onDelete else null,
    onCopy = if (editable) onCopy else null,
    modifier = Modifier.padding(paddingValues).padding(horizontal = horizontalPadding),
    tableState = listState,
)

// The settings button and the list/table switch above the rows.
@Composable
private fun SalaryRowControls(table: Boolean, settingsLabel: String, onSettings: () -> Unit, onViewTypeChanged: (Boolean) -> Unit) {
    // The view switch maps ListViewType to the Boolean the tab works with: TABLE becomes true and
    // LIST false.
    Row(verticalAlignment = Alignment.CenterVertically) {
        OperationActionButton(
            modifier = Modifier.semantics { contentDescription = settingsLabel },
            icon = PhosphorIcons.Duotone.SlidersHorizontal,
            containerColor = MaterialTheme.colorScheme.surfaceContainer,
            contentColor = MaterialTheme.colorScheme.onSurface,
            onClick = onSettings,
        )
        Spacer(Modifier.width(8.dp))
        OperationViewTypeTabs(
            currentType = if (table) ListViewType.TABLE else ListViewType.LIST,
            onTypeSelected = { onViewTypeChanged(it == ListViewType.TABLE) },
        )
    }
}

/**
 * Adapts this file's parameter names to the component: popUpItemList becomes menuItems and
 * isEnabled becomes enabled.
 */
@Composable
private fun AppBarButton(
    modifier: Modifier,
    icon: ImageVector,
    iconSize: Dp,
    isEnabled: Boolean,
    isLoading: Boolean,
    popUpItemList: List<PopUpMenuItem>,
    onClick: () -> Unit,
) = com.garvatia.aino.kmp.ui.component.AppBarButton(
    modifier = modifier, onClick = onClick, icon = icon, iconSize = iconSize, isLoading = isLoading,
    menuItems = popUpItemList, enabled = isEnabled,
)

/**
 * Maps id to the menu's order and popUpItem to the item's id; contentColor becomes iconColor.
 */
private fun PopUpMenuItem(
    id: Int,
    popUpItem: PopUpItem,
    title: String,
    icon: ImageVector?,
    color: Color,
    contentColor: Color,
    onClick: () -> Unit,
) = PopUpMenuItem(order = id, id = popUpItem, label = title, icon = icon, color = color, iconColor = contentColor, action = onClick)

/**
 * A locked sheet is opened as read-only.
 */
@Composable
private fun SalaryRowSheet(
    isLocked: Boolean,
    initial: SalaryRowRequest?,
    settings: SalarySettingsResponse,
    onDismiss: () -> Unit,
    onSave: (SalaryRowRequest) -> Unit,
) = SalaryRowSheet(initial = initial, settings = settings, readOnly = isLocked, onDismiss = onDismiss, onSave = onSave)

/**
 * The save action goes into the bar's extra buttons, with the more button enabled.
 */
@Composable
private fun AppBar(
    title: String,
    onBackClick: () -> Unit,
    modifier: Modifier,
    centerTitle: Boolean,
    buttons: @Composable () -> Unit,
) = com.garvatia.aino.kmp.ui.component.AppBar(modifier = modifier, title = title, onBackClick = onBackClick, showMoreButton = true, moreButtons = buttons)

/**
 * Widens the save action's Boolean to Any? for salaryOperationAppBar. PatternFormHeader narrows it
 * back.
 */
@Composable
private fun salaryOperationAppBarActions(canSave: Boolean, isSaving: Boolean, isEditing: Boolean, onSave: (Any?) -> Unit) =
    SalaryOperationSaveAction(canSave = canSave, isSaving = isSaving, isEditing = isEditing, onSave = { onSave(it) })

/**
 * Maps label and enable onto TabItem's title and enabled.
 */
private fun TabItem(label: String, enable: Boolean, icon: ImageVector) = TabItem(title = label, enabled = enable, icon = icon)

/**
 * Maps selected to currentTab and the click to onTabSelected.
 */
@Composable
private fun MyTab(
    modifier: Modifier,
    selected: Int,
    tabs: List<TabItem>,
    orientation: TabOrientation,
    onTabSelected: (Int) -> Unit,
) = com.garvatia.aino.kmp.ui.component.MyTab(
    modifier = modifier, currentTab = selected, tabList = tabs, tabOrientation = orientation, onClick = onTabSelected,
)

/**
 * Maps this file's names onto the dropdown component. columnName serves as its cache key.
 */
@Composable
private fun CustomDropdownMenuBox(
    modifier: Modifier,
    label: String,
    leadingIcon: ImageVector,
    enable: Boolean,
    searchable: Boolean,
    dropdownType: DropdownType,
    onSelected: (Long?, String, String?, Any?, Boolean) -> Unit,
    value: String,
    onClear: () -> Unit,
    selectedItemSelector: Long?,
    columnName: String,
    clearable: Boolean,
) = com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox(
    modifier = modifier, label = label, leadingIcon = leadingIcon, enabled = enable, searchEnabled = searchable,
    allowClearSelection = clearable, dropdownType = dropdownType, selectedItemId = selectedItemSelector,
    selectedItemName = value, onItemSelected = onSelected, onRemoveSelectedItem = onClear, cacheKey = columnName,
)

// A picked date is written into the date field in the shown calendar.
private fun onSalaryDateSelected(calendar: CalendarType, dateField: FieldStates, date: LocalDate) =
    onDateChanged(dateField, TextFieldValue(date.toDateSlashString(calendar)))

/**
 * Maps name to label and the two flags onto enabled and readOnly.
 */
@Composable
private fun CustomTextField(
    modifier: Modifier,
    value: TextFieldValue,
    name: String,
    onValueChange: (TextFieldValue) -> Unit,
    leadingIcon: ImageVector,
    isEnabled: Boolean,
    isReadOnly: Boolean,
    singleLine: Boolean,
) = com.garvatia.aino.kmp.ui.component.CustomTextField(
    modifier = modifier, value = value, onValueChange = onValueChange, label = name, leadingIcon = leadingIcon,
    enabled = isEnabled, readOnly = isReadOnly, singleLine = singleLine,
)

/**
 * onFocus arrives untyped and is invoked with hasFocus only when it is a (Boolean) -> Unit. Any
 * other value is ignored.
 */
@Composable
private fun FrequentDescriptionTextField(
    modifier: Modifier,
    focusRequester: FocusRequester,
    value: TextFieldValue,
    name: String,
    leadingIcon: ImageVector,
    imeAction: ImeAction,
    keyboardType: KeyboardType,
    singleLine: Boolean,
    showSuggestionsOnFocus: Boolean,
    errorText: String,
    onFocus: Any?,
    onValueChange: (TextFieldValue) -> Unit,
) = com.garvatia.aino.kmp.ui.component.FrequentDescriptionTextField(
    value = value, onValueChange = onValueChange, label = name, leadingIcon = leadingIcon,
    modifier = modifier.onFocusChanged { (onFocus as? (Boolean) -> Unit)?.invoke(it.hasFocus) },
    focusRequester = focusRequester, error = errorText, imeAction = imeAction, keyboardType = keyboardType,
    singleLine = singleLine, showSuggestionsOnFocus = showSuggestionsOnFocus,
)

/**
 * withoutContent becomes the component's isEmpty.
 */
@Composable
private fun AddFloatingButton(
    modifier: Modifier,
    text: String,
    isScrollingUp: Boolean,
    withoutContent: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) = com.garvatia.aino.kmp.ui.component.AddFloatingButton(
    modifier = modifier, text = text, isScrollingUp = isScrollingUp, isEmpty = withoutContent, enabled = enabled, onClick = onClick,
)

/**
 * Drops every change, keeping the read-only description unchanged.
 */
private fun onReadOnlyValueChange(value: TextFieldValue) = ignoreDescriptionValue(value)

/**
 * Runs SalaryDateItem in the grid item's scope.
 */
@Composable
private fun dateItem(dateField: FieldStates, readOnly: Boolean, calendar: CalendarType, scope: LazyGridItemScope) =
    with(scope) { SalaryDateItem(dateField, readOnly, calendar) }

/**
 * Runs the project picker in the grid item's scope.
 */
@Composable
private fun formItem(form: OperationSalaryRequest, readOnly: Boolean, onFormChanged: (OperationSalaryRequest) -> Unit, scope: LazyGridItemScope) =
    with(scope) { SalaryProjectItem(form, readOnly, onFormChanged) }

/**
 * Computes the description's span inside the span scope.
 */
private fun spanForItem(columnCount: Int, scope: LazyGridItemSpanScope) = with(scope) { salaryDescriptionSpan(columnCount) }

/**
 * Leaving while loading and leaving a loaded form both go up or exit in the same way.
 */
private fun createExitAction(mainNavController: NavHostController, onExit: () -> Unit) = navigateUpOrExit(mainNavController, onExit)

private fun editExitAction(mainNavController: NavHostController, onExit: () -> Unit) = navigateUpOrExit(mainNavController, onExit)

/**
 * Retry repeats the initial request for the same source.
 */
private fun retrySalaryLoad(sourceId: Long?, viewModel: SalaryViewModel) = loadForm(sourceId, viewModel)

/**
 * Typing in the number field replaces its text and clears its error.
 */
private fun salaryDetailsTabOnNumberChanged(numberField: FieldStates, value: TextFieldValue) = onNumberChanged(numberField, value)

/**
 * Maps the header, content and footer onto the app-bar, form and bottom slots.
 */
@Composable
private fun PatternFormLayout(
    topHeight: Dp?,
    bottomHeight: Dp?,
    startWidth: Dp?,
    width: Dp,
    height: Dp,
    contentScrollable: Boolean,
    header: @Composable ColumnScope.() -> Unit,
    content: @Composable ColumnScope.() -> Unit,
    footer: @Composable ColumnScope.() -> Unit,
) = com.garvatia.aino.kmp.ui.component.PatternFormLayout(
    topHeight = topHeight, bottomHeight = bottomHeight, startWidth = startWidth, width = width, height = height,
    contentScrollable = contentScrollable, appBarContent = header, formContent = content, bottomContent = footer,
)

/**
 * Anything other than true, including null, counts as a plain save.
 */
@Composable
private fun ColumnScope.PatternFormHeader(
    onBackClick: () -> Unit,
    canSave: Boolean,
    isSaving: Boolean,
    isEditing: Boolean,
    onSave: (Boolean) -> Unit,
) = salaryOperationAppBar(onBackClick, canSave, isSaving, isEditing) { onSave(it == true) }

/**
 * Maps the grid's names onto the component's state and contentPadding.
 */
@Composable
private fun ScrollLazyVerticalGrid(
    columns: GridCells,
    modifier: Modifier,
    lazyGridState: LazyGridState,
    contentPaddingValues: PaddingValues,
    verticalArrangement: Arrangement.Vertical,
    horizontalArrangement: Arrangement.Horizontal,
    content: LazyGridScope.() -> Unit,
) = com.garvatia.aino.kmp.ui.component.ScrollLazyVerticalGrid(
    columns = columns, modifier = modifier, state = lazyGridState, contentPadding = contentPaddingValues,
    verticalArrangement = verticalArrangement, horizontalArrangement = horizontalArrangement, content = content,
)

// The checks of submit above: the number is optional but, when given, a whole number above zero;
// the date must read in the calendar; the description is required; a salary needs a row. Each
// field's error is set (empty when it passes); true when all pass.
private fun validateOperationSalaryForm(
    form: OperationSalaryRequest,
    numberText: String,
    dateText: String,
    description: String,
    calendarType: CalendarType,
    requiredError: String,
    invalidError: String,
    setNumberError: (String) -> Unit,
    setDateError: (String) -> Unit,
    setDescriptionError: (String) -> Unit,
    setSubmitError: (Boolean) -> Unit,
): Boolean {
    // A blank text skips parsing, so "  " gives no error and saves null, while "abc" parses to
    // null and is reported as invalid.
    val number = numberText.takeIf { it.isNotBlank() }?.textToLongOrNull()
    val numberError = if (numberText.isNotBlank() && (number == null || number <= 0)) invalidError else ""
    val dateError = if (toDateSlash(dateText, calendarType) == null) invalidError else ""
    val descriptionError = if (description.isBlank()) requiredError else ""
    setNumberError(numberError)
    setDateError(dateError)
    setDescriptionError(descriptionError)
    // The rows flag is set on every call, so it clears once rows exist.
    setSubmitError(form.rows.isEmpty())
    // Valid only when all three texts pass and the form has at least one row.
    return numberError.isEmpty() && dateError.isEmpty() && descriptionError.isEmpty() && form.rows.isNotEmpty()
}

// The row sheet: a new row is added with the next key, an edited one replaced in place, as
// onRowSheetSaved does; then the sheet closes.
@Composable
private fun operationSalaryRowSheetContent(
    form: OperationSalaryRequest,
    canSave: Boolean,
    isSaving: Boolean,
    editingIndex: Int?,
    rowKeys: List<Long>,
    onRowKeysChange: (List<Long>) -> Unit,
    nextRowKeyState: MutableState<Long>,
    serialized: String,
    onSerializedChange: (String) -> Unit,
    rowDraft: SalaryRowRequest?,
    onClose: AinoBottomSheetDismissAction,
) = SalaryRowSheet(
    initial = rowDraft,
    settings = form.settings,
    readOnly = !canSave || form.isLocked || isSaving,
    onDismiss = { onClose() },
    onSave = { row ->
        val rows = form.rows.toMutableList()
        if (editingIndex == null) {
            // The new row takes the current counter as its key, and the counter then moves on.
            rows.add(row)
            onRowKeysChange(rowKeys + nextRowKeyState.value)
            nextRowKeyState.value = nextRowKeyState.value + 1L
        } else {
            // An edit replaces the row in place and leaves the keys unchanged.
            rows[editingIndex] = row
        }
        onSerializedChange(localJson.encodeToString(OperationSalaryRequest.serializer(), form.copy(rows = rows)))
        onClose()
    },
)

// The saved form: the edited form with the entered number, description and date (the time of day
// kept from the loaded salary); validateOperationSalaryForm has checked the texts first.
private fun buildSavePayload(
    initial: OperationSalaryRequest,
    form: OperationSalaryRequest,
    description: String,
    numberText: String,
    dateText: String,
    calendarType: CalendarType,
) = form.copy(
    number = numberText.takeIf { it.isNotBlank() }?.textToLongOrNull(),
    description = description,
    date = toDateSlash(dateText, calendarType)?.let { LocalDateTime(it, initial.date.time) } ?: initial.date,
)

// Plain holders over the form's values: a write hands the new value to its callback.
private fun <T> stateOf(current: T, onChange: (T) -> Unit): MutableState<T> = object : MutableState<T> {
    // Reads return the value captured when the holder was built. A write only reaches the owner
    // through onChange, and the new value is seen after recomposition builds a fresh holder.
    override var value: T
        get() = current
        set(newValue) = onChange(newValue)

    // Destructuring gives the current value and the change callback.
    override fun component1() = current
    override fun component2() = onChange
}

// The form's column: the details, rows or sum tab with its notices. Opening the row sheet reports
// the row (or none for a new one); opening the settings sheet reports it through onOpenSettings.
@Composable
private fun ColumnScope.operationSalaryColumnContent(
    form: OperationSalaryRequest,
    formColumnCount: Int,
    horizontalPadding: Dp,
    numberTextState: FieldStates,
    dateTextState: FieldStates,
    descriptionTextState: FieldStates,
    editable: Boolean,
    serialized: String,
    onSerializedChange: (String) -> Unit,
    rowKeys: List<Long>,
    onRowKeysChange: (List<Long>) -> Unit,
    table: Boolean,
    onTableChange: (Boolean) -> Unit,
    onOpenSettings: () -> Unit,
    onEditRow: (Int, SalaryRowRequest) -> Unit,
    onAddRow: () -> Unit,
    viewModel: SalaryViewModel,
    error: Boolean,
    tab: Int,
) {
    // Built in every composition. openRow fills these two before it writes the sheet flag, so the
    // flag's callback reads this click's index and draft.
    val rowIndex = mutableStateOf<Int?>(null)
    val rowDraftJson = mutableStateOf("")
    val rowSheet = stateOf(false) { open ->
        val index = rowIndex.value
        // Only opening triggers a report; writes that close the sheet are ignored.
        if (open) when {
            // An index means an edit of that row. An empty draft means a blank new row. Otherwise
            // the draft is decoded and reported with -1, so the parent opens a new row filled from
            // it.
            index != null -> onEditRow(index, form.rows[index])
            rowDraftJson.value.isEmpty() -> onAddRow()
            else -> onEditRow(-1, localJson.decodeFromString(SalaryRowRequest.serializer(), rowDraftJson.value))
        }
    }
    // The body only reads the tab and the error, so their holders ignore writes. Setting the
    // settings holder to true asks the parent to open the settings sheet.
    OperationSalaryContentBody(
        form, formColumnCount, horizontalPadding, stateOf(false) { if (it) onOpenSettings() }, stateOf(tab) {},
        stateOf(table, onTableChange), stateOf(error) {}, viewModel, rowSheet, rowIndex, rowDraftJson,
        stateOf(rowKeys, onRowKeysChange), numberTextState, dateTextState, descriptionTextState, editable,
        stateOf(serialized, onSerializedChange),
    )
}

// The settings sheet over the view model's save and default-settings states.
@Composable
private fun ColumnScope.operationSalarySettingsContent(
    form: OperationSalaryRequest,
    viewModel: SalaryViewModel,
    state: MutableState<State<SalarySettingsResponse>>,
    settingsState: MutableState<State<SalarySettingsResponse>>,
    dismiss: AinoBottomSheetDismissAction,
) = OperationSalarySettingsSheet(form, viewModel, state, settingsState, dismiss)

// A dismissed settings sheet leaves no save result or defaults behind for the next opening.
private fun SalaryViewModel.behaviorSaveSalarySettings() {
    // Resets the save state first, so an earlier Success or Error is not observed again on the
    // next opening.
    saveSalarySettingsData.value = State.Empty
    clearDefaultSalarySettings()
}

/**
 * Hands the saved row to onRowSheetSaved.
 */
private fun rowSheetSaved(
    form: OperationSalaryRequest,
    dismiss: AinoBottomSheetDismissAction,
    rowIndexState: MutableState<Int?>,
    rowKeysState: MutableState<List<Long>>,
    nextRowKeyState: MutableState<Long>,
    serializedState: MutableState<String>,
    row: SalaryRowRequest,
) = onRowSheetSaved(form, dismiss, rowIndexState, rowKeysState, nextRowKeyState, serializedState, row)

// The footer's tabs: the details, rows and sum, as salaryOperationTabs names them.
private val listTabs: List<TabItem>
    /**
     * Built on each read, inside composition, so the labels follow the current language.
     */
    @Composable get() = listOf(
        TabItem(label = stringResource(TextKey.profile), enable = true, icon = PhosphorIcons.Duotone.Newspaper),
        TabItem(label = stringResource(TextKey.payroll), enable = true, icon = PhosphorIcons.Duotone.Users),
        TabItem(label = stringResource(TextKey.sum), enable = true, icon = PhosphorIcons.Duotone.MathOperations),
    )

// The tab shown as selected while the tabs are disabled: none.
private const val INIT_INT = -1

/**
 * The footer always uses the horizontal navigation bar, whatever the window size.
 */
@Composable
private fun MenuTabLayout(modifier: Modifier, currentSelectedTab: Int, listTabs: List<TabItem>, onTabSelected: (Int) -> Unit) =
    MyTab(modifier, currentSelectedTab, listTabs, TabOrientation.HorizontalNavigationBar, onTabSelected)

/**
 * Enters OperationSalaryScreenKt so that its internal grid builder can be called as an extension.
 */
private fun LazyGridScope.OperationGridComponent(
    numberField: FieldStates,
    readOnly: Boolean,
    currentNumber: TextFieldValue,
    dateField: FieldStates,
    calendarType: CalendarType,
    form: OperationSalaryRequest,
    onFormChanged: (OperationSalaryRequest) -> Unit,
    columnCount: Int,
    descriptionField: FieldStates,
) = with(OperationSalaryScreenKt) {
    addSalaryDetailItems(numberField, readOnly, currentNumber, dateField, calendarType, form, onFormChanged, columnCount, descriptionField)
}

// The number field of the details grid; edits go to the number field.
@Composable
private fun numberItem(numberField: FieldStates, readOnly: Boolean, number: TextFieldValue, scope: LazyGridItemScope) =
    CustomTextField(
        modifier = Modifier.fillMaxWidth().testTag("salary-number"),
        value = number,
        name = stringResource(TextKey.number),
        onValueChange = { salaryDetailsTabOnNumberChanged(numberField, it) },
        leadingIcon = PhosphorIcons.Duotone.Hash,
        isEnabled = !readOnly,
        isReadOnly = readOnly,
        singleLine = true,
    )

// A field that takes the focus drops its error.
private fun FieldStates.onFocus(focused: Boolean) {
    if (focused) setError("")
}

/**
 * Rows as a list with the header above them. Delete, copy and move are offered only when editable.
 * Null settings get a default SalarySettingsResponse.
 */
@Composable
private fun SalaryRowsList(
    rows: List<SalaryRowRequest>,
    settings: SalarySettingsResponse?,
    rowKeys: List<Long>,
    listState: LazyListState,
    paddingValues: PaddingValues,
    horizontalPadding: Dp,
    editable: Boolean,
    header: @Composable () -> Unit,
    onEdit: (Int) -> Unit,
    onDelete: (Int) -> Unit,
    onCopy: (Int) -> Unit,
    onMove: (Int, Int) -> Unit,
) {
    // The Scaffold padding is applied before the side padding, so the rows clear the floating
    // button's area.
    Column(modifier = Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = horizontalPadding)) {
        header()
        SalaryRowsContent(
            rows = rows,
            settings = settings ?: SalarySettingsResponse(),
            table = false,
            onEdit = onEdit,
            onDelete = if (editable) onDelete else null,
            onCopy = if (editable) onCopy else null,
            listState = listState,
            rowKeys = rowKeys,
            onMove = if (editable) onMove else null,
        )
    }
}
