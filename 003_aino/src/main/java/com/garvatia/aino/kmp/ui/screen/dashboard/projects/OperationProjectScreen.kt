/*
 * Drives a form for creating or editing a project operation. OperationProjectScreen reads three
 * view-model states (detail load, create, update) and turns them into local values: prefill data,
 * loading flags and a reset counter. It also shows snackbars and navigates.
 * OperationProjectContent receives those values, owns the field state, applies a reset or the
 * loaded data once per key, validates, builds a ProjectOperationRequest and sends it to the create
 * or update callback. Each Success or Error result is handled once, guarded by its done flag, and
 * the results come back through the view-model states.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.projects

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.bold.Check
import com.adamglin.phosphoricons.duotone.SealCheck
import com.adamglin.phosphoricons.duotone.Wrench
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.ProjectOperationRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.AppBarWithCenteredIconContent
import com.garvatia.aino.kmp.ui.component.CheckableCard
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.OperationFormStateScope
import com.garvatia.aino.kmp.ui.component.OperationLoadingOverlay
import com.garvatia.aino.kmp.ui.component.PatternFormLayout
import com.garvatia.aino.kmp.ui.component.canSubmitOperationForm
import com.garvatia.aino.kmp.ui.component.formStringSaver
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.component.sendDropdownResultIfNeeded
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesDialog
import com.garvatia.aino.kmp.ui.screen.dialog.rememberUnsavedChangesHandler
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.clearField
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.utils.updateText
import com.garvatia.aino.kmp.ui.viewmodel.ProjectViewModel
import com.garvatia.aino.platform.MyLazyGridScrollbar
import com.garvatia.aino.platform.PlatformBackHandler
import com.garvatia.aino.utils.localJson
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Stores the baseline snapshot as a JSON string. A null snapshot is saved as an empty string. On
 * restore, a blank string or one that fails to decode (runCatching turns the exception into null)
 * gives a state holding null, which hasFormChanges treats as having no baseline yet.
 */
private val operationProjectSnapshotSaver: Saver<MutableState<ProjectOperationRequest?>, String> =
    formStringSaver(
        {
            it.value?.let { localJson.encodeToString(ProjectOperationRequest.serializer(), it) }
                .orEmpty()
        },
        {
            mutableStateOf(
                it.takeIf { it.isNotBlank() }?.let {
                    runCatching {
                        localJson.decodeFromString(
                            ProjectOperationRequest.serializer(),
                            it
                        )
                    }.getOrNull()
                }
            )
        }
    )

/**
 * A null projectId means create mode and a non-null one means edit mode. mySnackBar defaults to
 * the same host as snackBarState but can be passed in separately.
 */
@Composable
fun OperationProjectScreen(
    projectId: Long? = null,
    viewModel: ProjectViewModel = koinViewModel(),
    mainNavController: NavHostController = LocalMainNavController.current,
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    isDialog: Boolean = false,
) {
    val addProjectData by viewModel.addProjectData
    val editProjectData by viewModel.editProjectData
    val projectDetailData by viewModel.projectDetailData
    // UI outputs:
    // - projectDetail: loaded operation model used to prefill create/edit fields
    // - isDetailLoading: true while fetching operation detail for edit mode
    // - isSaveLoading: true while create/update save call is running
    var projectDetail by remember(projectId) { mutableStateOf<ProjectOperationRequest?>(null) }
    // Keyed on projectId like projectDetail, so moving to another id starts again with no data and
    // no loading flags.
    var isDetailLoading by remember(projectId) { mutableStateOf(false) }
    var isSaveLoading by remember(projectId) { mutableStateOf(false) }
    // This key is bumped after a successful create
    var formResetKey by rememberSaveable(projectId) { mutableStateOf(0) }
    val projectCreatedString = stringResource(TextKey.project_created)
    val projectUpdatedString = stringResource(TextKey.project_updated)
    val projectLoadFailedString = stringResource(TextKey.project_load_failed)
    // remember without keys runs this call once, when the screen first enters composition. It runs
    // during composition, before the effects below first read the add and edit states.
    remember { viewModel.clearProjectOperations() }
    LaunchedEffect(Unit) {
        // Clear prefilled detail when opening new-project flow.
        if (projectId == null) {
            viewModel.clearProjectDetail()
            projectDetail = null
        }
    }
    // Re-runs whenever projectId changes. In edit mode the loaded result arrives through
    // projectDetailData and is processed by the DisposableEffect below, not here.
    LaunchedEffect(projectId) {
        if (projectId != null) {
            // Load project detail by id for edit mode.
            viewModel.getProjectOperationData(projectId)
        } else {
            viewModel.clearProjectDetail()
            projectDetail = null
        }
    }
    val screenHelper: ScreenHelper = koinInject()
    val rootNavController = LocalRootNavController.current
    val snackBarState = LocalSnackBarHostState.current
    val detailState = projectDetailData
    // An error that is not an ErrorThrowable becomes ErrorResponse(StatusResponse.UnKnown), so in
    // the Error branch handleErrorResponse always gets a non-null response. detailError is
    // non-null only when the state is an Error.
    val detailError = if (detailState is State.Error) {
        (detailState.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    // Empty when there is no error. It is used as an effect key together with the state object.
    val detailErrorMessage = detailError?.errorMessage() ?: ""

    // Acts as a keyed side effect: it re-runs when the state object or its message changes, and
    // onDispose has nothing to release. Empty and Loading are applied every time. Success and
    // Error are applied only while done is false, then marked done on the state object itself, so
    // re-running with the same instance does not repeat the prefill or the snackbar.
    DisposableEffect(detailState, detailErrorMessage) {
        val handleDetailState: (State<ProjectOperationRequest?>) -> Unit = { state ->
            when (state) {
                is State.Empty -> {
                    isDetailLoading = false
                    projectDetail = null
                }

                is State.Loading -> {
                    isDetailLoading = true
                }

                is State.Success -> {
                    isDetailLoading = false
                    projectDetail = state.data
                }

                is State.Error -> {
                    isDetailLoading = false
                    projectDetail = null
                    mySnackBar.showErrorSnackbar(
                        projectLoadFailedString,
                        duration = StackedSnackbarDuration.Short
                    )
                }
            }
        }
        when (detailState) {
            is State.Empty, is State.Loading -> handleDetailState(detailState)
            is State.Success -> if (!detailState.done) {
                handleDetailState(detailState)
                detailState.done = true
            }

            is State.Error -> if (!detailState.done) {
                // The shared error handling runs first. handleDetailState then clears the loading
                // flag and prefill and shows the load-failed snackbar on mySnackBar.
                detailError.handleErrorResponse(
                    screenHelper,
                    rootNavController,
                    snackBarState,
                    detailErrorMessage
                )
                handleDetailState(detailState)
                detailState.done = true
            }
        }
        onDispose { }
    }
    val addState = addProjectData
    val addError = if (addState is State.Error) {
        (addState.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    val addErrorMessage = addError?.errorMessage() ?: ""

    DisposableEffect(addState, addErrorMessage) {
        // isSaveLoading is shared with the edit handler below: Empty sets it false and Loading
        // sets it true.
        val handleAddState: (State<IdResponse?>) -> Unit = { state ->
            when (state) {
                is State.Empty, is State.Loading -> isSaveLoading = state is State.Loading
                is State.Success -> {
                    isSaveLoading = false
                    // Returns whether the new id was handed to a waiting dropdown; the returned id
                    // may be null.
                    val handledResult =
                        sendDropdownResultIfNeeded(
                            mainNavController,
                            DropdownType.PROJECTS,
                            state.data?.id
                        )
                    // When the new id was handed back to a dropdown, close the form.
                    // Otherwise keep the user on the form and clear it for the next entry.
                    if (handledResult) {
                        mainNavController.navigateUp()
                    } else {
                        // For example, a key of 0 becomes 1. The content sees 1, which differs
                        // from its applied key of 0, so it clears the fields and scrolls back to
                        // the top.
                        formResetKey += 1
                    }
                    mySnackBar.showSuccessSnackbar(
                        projectCreatedString,
                        duration = StackedSnackbarDuration.Short
                    )
                    // Clears the view model's operation results after a create has been handled.
                    viewModel.clearProjectOperations()
                }

                is State.Error -> {
                    isSaveLoading = false
                }
            }
        }
        when (addState) {
            is State.Empty, is State.Loading -> handleAddState(addState)
            is State.Success -> if (!addState.done) {
                handleAddState(addState)
                addState.done = true
            }

            is State.Error -> if (!addState.done) {
                // Same order as the detail branch: shared error handling first, then the local
                // handler, which only turns the save spinner off.
                addError.handleErrorResponse(
                    screenHelper,
                    rootNavController,
                    snackBarState,
                    addErrorMessage
                )
                handleAddState(addState)
                addState.done = true
            }
        }
        onDispose { }
    }
    val editState = editProjectData
    val editError = if (editState is State.Error) {
        (editState.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    val editErrorMessage = editError?.errorMessage() ?: ""

    DisposableEffect(editState, editErrorMessage) {
        // Unlike create, a successful update always navigates up and never resets the form.
        val handleEditState: (State<IdResponse?>) -> Unit = { state ->
            when (state) {
                is State.Empty, is State.Loading -> isSaveLoading = state is State.Loading
                is State.Success -> {
                    isSaveLoading = false
                    mySnackBar.showSuccessSnackbar(
                        projectUpdatedString,
                        duration = StackedSnackbarDuration.Short
                    )
                    mainNavController.navigateUp()
                }

                is State.Error -> {
                    isSaveLoading = false
                }
            }
        }
        when (editState) {
            is State.Empty, is State.Loading -> handleEditState(editState)
            is State.Success -> if (!editState.done) {
                handleEditState(editState)
                editState.done = true
            }

            is State.Error -> if (!editState.done) {
                editError.handleErrorResponse(
                    screenHelper,
                    rootNavController,
                    snackBarState,
                    editErrorMessage
                )
                handleEditState(editState)
                editState.done = true
            }
        }
        onDispose { }
    }

    // Shared operation-form scope keyed by screen name and project id.
    OperationFormStateScope("project", projectId) {
        // onSubmit and onUpdate only forward to the view model. Their results return through
        // addProjectData and editProjectData above.
        OperationProjectContent(
            onBackClick = { mainNavController.navigateUp() },
            onSubmit = { viewModel.addProject(it) },
            onUpdate = { viewModel.editProject(it) },
            isEdit = projectId != null,
            projectId = projectId,
            initialProject = projectDetail,
            isSaveLoading = isSaveLoading,
            isDetailLoading = isDetailLoading,
            formResetKey = formResetKey,
            isDialog = isDialog,
        )
    }
}

// Main form content, laid out in a lazy grid.
@Composable
fun OperationProjectContent(
    onBackClick: () -> Unit = {},
    onSubmit: (ProjectOperationRequest) -> Unit = {},
    onUpdate: (ProjectOperationRequest) -> Unit = {},
    isEdit: Boolean = false,
    projectId: Long? = null,
    initialProject: ProjectOperationRequest? = null,
    isSaveLoading: Boolean = false,
    isDetailLoading: Boolean = false,
    formResetKey: Int = 0,
    isDialog: Boolean = false
) {
    // Holds no network logic; everything loaded arrives through the parameters. Field state is
    // kept with rememberSaveable so user input survives state restoration.
    val pleaseEnterProjectNameString = stringResource(TextKey.project_name_required)
    val nameField = rememberTextField()
    val isDefaultState = rememberSaveable { mutableStateOf(false) }
    // The baseline that hasFormChanges compares against. Null means no baseline has been set yet.
    val originalProjectSnapshot =
        rememberSaveable(saver = operationProjectSnapshotSaver) {
            mutableStateOf<ProjectOperationRequest?>(null)
        }
    // Internal state for this screen:
    // - appliedNewProjectResetKey: last formResetKey already applied
    // - appliedLoadedProjectKey: prevents re-applying the same edit payload repeatedly
    val appliedNewProjectResetKey = rememberSaveable { mutableStateOf<Int?>(null) }
    // Holds a key of the form "edit:<id>" once loaded data has been written into the fields.
    val appliedLoadedProjectKey = rememberSaveable { mutableStateOf<String?>(null) }
    val gridState = rememberLazyGridState()

    // Reads the live field values and trims the name, so " Alpha " and "Alpha" produce the same
    // request. The id defaults to the screen's projectId.
    fun buildProjectRequest(
        id: Long? = projectId
    ): ProjectOperationRequest {
        return ProjectOperationRequest(
            projectId = id,
            name = nameField.textField.value.text.trim(),
            isDefault = isDefaultState.value
        )
    }

    // Sets the baseline to the empty form with a null id, so later comparisons are against a blank
    // name and an unchecked default.
    fun resetForm() {
        nameField.clearField()
        isDefaultState.value = false
        originalProjectSnapshot.value = buildProjectRequest(id = null)
    }

    // The baseline is built from the field values just written, not copied from operation. It
    // therefore goes through the same trimming as buildProjectRequest, and an untouched form
    // compares equal to it.
    fun populateForm(operation: ProjectOperationRequest) {
        nameField.updateText(operation.name)
        isDefaultState.value = operation.isDefault
        originalProjectSnapshot.value =
            buildProjectRequest(id = operation.projectId)
    }

    // The only rule is a non-blank trimmed name. On failure the field shows the error and takes
    // focus; on success any old error is cleared.
    fun validateForm(): Boolean {
        val name = nameField.textField.value.text.trim()
        val isValid = name.isNotEmpty()
        if (!isValid) {
            nameField.error.value = pleaseEnterProjectNameString
            nameField.focusRequester.requestFocus()
            return false
        }
        nameField.error.value = ""
        return true
    }

    // The canSubmit check comes first, so a tap while saving or before edit data has arrived does
    // nothing, even if the name is valid.
    fun submitForm(canSubmit: Boolean) {
        if (!canSubmit) return
        if (!validateForm()) return
        val request = buildProjectRequest()
        if (isEdit) {
            onUpdate(request)
        } else {
            onSubmit(request)
        }
    }

    // With no baseline, any non-blank name or a checked default counts as a change. Otherwise the
    // current values are built with the baseline's id, so only the name and the default flag can
    // differ. For example, a baseline of (5, "Alpha", false) and a toggled default give (5,
    // "Alpha", true), which is not equal, so this returns true.
    fun hasFormChanges(): Boolean {
        val snapshot = originalProjectSnapshot.value
        if (snapshot == null) {
            return nameField.textField.value.text.isNotBlank() ||
                    isDefaultState.value
        }
        val currentRequest = buildProjectRequest(
            id = snapshot.projectId
        )
        return currentRequest != snapshot
    }

    // Reset the create form once per formResetKey value.
    LaunchedEffect(isEdit, formResetKey) {
        // appliedNewProjectResetKey starts as null, so the first create composition always resets,
        // because null differs from 0. It is saveable, so after restoration with the same key the
        // restored input is not wiped. The scroll happens only for keys above 0, that is after a
        // create, not on first open. Clearing appliedLoadedProjectKey lets edit data be applied
        // again later.
        if (!isEdit && appliedNewProjectResetKey.value != formResetKey) {
            resetForm()
            if (formResetKey > 0) {
                gridState.scrollToItem(0)
            }
            appliedNewProjectResetKey.value = formResetKey
            appliedLoadedProjectKey.value = null
        }
    }

    // Apply loaded edit data once per project.
    LaunchedEffect(initialProject?.projectId, isDetailLoading, isEdit) {
        if (!isEdit) return@LaunchedEffect
        // For example, loaded id 7 gives "edit:7". With no loaded data it falls back to projectId,
        // and to "missing" when both are null.
        val loadedProjectKey = "edit:${initialProject?.projectId ?: projectId ?: "missing"}"
        if (appliedLoadedProjectKey.value == loadedProjectKey) return@LaunchedEffect
        when {
            // Fills the fields only once loading has finished and data is present, then records
            // the key so later runs of this effect skip it.
            initialProject != null && !isDetailLoading -> {
                populateForm(initialProject)
                appliedLoadedProjectKey.value = loadedProjectKey
            }

            // No data after loading (for example after a failed load) and no baseline yet: the
            // form is cleared and given a baseline with the screen's id. The key is not recorded,
            // so data that arrives later still fills the form. The null-baseline check keeps later
            // runs from wiping the user's edits.
            !isDetailLoading && originalProjectSnapshot.value == null -> {
                resetForm()
                originalProjectSnapshot.value = buildProjectRequest(id = projectId)
            }
        }
    }

    val canSubmit =
        canSubmitOperationForm(
            isSaveLoading,
            isEdit,
            isDetailLoading,
            initialProject != null
        )

    // Uses hasFormChanges to decide whether going back needs the unsaved-changes dialog before
    // onBackClick runs.
    val unsavedChangesHandler =
        rememberUnsavedChangesHandler(
            ::hasFormChanges,
            onBackClick
        )

    // Intercepts system back only while the dialog is hidden, sending it through the same path as
    // the app-bar back button.
    PlatformBackHandler(!unsavedChangesHandler.isDialogVisible) {
        unsavedChangesHandler.handleBackNavigation()
    }

    // Navigation bar space is skipped when the form is hosted in a dialog.
    PatternFormLayout(
        topHeight = 230.dp,
        width = 800.dp,
        height = 500.dp,
        contentScrollable = false,
        topContent = {
            AppBarWithCenteredIconContent(
                if (isEdit) stringResource(TextKey.edit_project)
                else stringResource(TextKey.add_project),
                PhosphorIcons.Duotone.Wrench,
                onBackClick = { unsavedChangesHandler.handleBackNavigation() },
                showMoreButton = true,
                moreButtons = {
                    AppBarButton(
                        icon = PhosphorIcons.Bold.Check,
                        iconSize = 18.dp,
                        isLoading = isSaveLoading || (isEdit && isDetailLoading),
                        enabled = canSubmit,
                        onClick = { submitForm(canSubmit) }
                    )
                },
            )
        },
        formContent = {
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                // A single-column grid. gridState is shared with the scroll reset above and the
                // scrollbar below.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(1),
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(bottom = 10.dp),
                    state = gridState,
                    contentPadding = PaddingValues(20.dp, 0.dp),
                    verticalArrangement = Arrangement.spacedBy(20.dp),
                    horizontalArrangement = Arrangement.spacedBy(20.dp),
                ) {
                    // Typing non-blank text clears a shown validation error. The clear button
                    // empties the text and the error together. Input is capped at 100 characters.
                    item {
                        CustomTextField(
                            modifier = Modifier.fillMaxWidth(),
                            label = stringResource(TextKey.name),
                            value = nameField.textField.value,
                            onValueChange = {
                                nameField.textField.value = it
                                if (nameField.error.value.isNotEmpty() && it.text.isNotBlank())
                                    nameField.error.value = ""
                            },
                            leadingIcon = PhosphorIcons.Duotone.Wrench,
                            keyboardType = KeyboardType.Text,
                            imeAction = ImeAction.Done,
                            focusRequester = nameField.focusRequester,
                            maxLength = 100,
                            error = nameField.error.value,
                            onClearClick = {
                                nameField.textField.value = nameField.textField.value.copy(text = "")
                                nameField.error.value = ""
                            },
                        )
                    }
                    // Writes the default flag straight into isDefaultState, which
                    // buildProjectRequest and hasFormChanges read.
                    item {
                        CheckableCard(
                            title = stringResource(TextKey.default),
                            icon = PhosphorIcons.Duotone.SealCheck,
                            isChecked = isDefaultState.value,
                            onCheckedChange = { isDefaultState.value = it },
                        )
                    }
                }

                // Uses the same gridState as the grid, aligned to the end edge of the Box.
                MyLazyGridScrollbar(gridState, Modifier.align(Alignment.CenterEnd))
                // Covers the form only while edit-mode detail is loading; create mode never shows
                // it.
                OperationLoadingOverlay(isEdit && isDetailLoading)
            }
        }
    )

    // Placed outside the layout and driven by the handler's dialog state.
    UnsavedChangesDialog(unsavedChangesHandler)
}

/**
 * Renders create mode with all defaults: no data, no loading and no callbacks.
 */
@Preview
@Composable
private fun OperationProjectPreview() {
    AinoTheme {
        OperationProjectContent()
    }
}
