package com.garvatia.aino.kmp.ui.screen.dashboard.shareholder

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.navigation.NavHostController
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalBusinessNavController
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.component.tour.GuidedTourHost
import com.garvatia.aino.kmp.ui.component.tour.rememberFirstVisitGuidedTour
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesDialog
import com.garvatia.aino.kmp.ui.screen.dialog.rememberUnsavedChangesHandler
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.ShareholderUiItem
import com.garvatia.aino.kmp.ui.viewmodel.ShareholderViewModel
import com.garvatia.aino.platform.PlatformBackHandler
import com.garvatia.aino.utils.toDecimal
import io.github.kormium.decimal.Decimal
import kotlinx.coroutines.flow.first
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun ShareholderScreen(
    viewModel: ShareholderViewModel = koinViewModel(),
    localBusinessNavController: NavHostController = LocalBusinessNavController.current,
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    businessValue: BusinessValue = koinInject()
) {
    // The first-visit tour is tracked per business ID. The step count follows the number of
    // ShareholderTourTarget entries.
    val guidedTour = rememberFirstVisitGuidedTour(
        "shareholders_v1",
        businessValue.businessId,
        ShareholderTourTarget.entries.size,
    )
    val shareholders by viewModel.shareholders.collectAsState()
    val loadState by viewModel.loadState.collectAsState()
    val saveState by viewModel.saveState.collectAsState()
    val canManageShareholders = businessValue.accessProfile.hasPermission("shareholder.save")
    val isLoading = remember { mutableStateOf(false) }
    val isSaving = remember { mutableStateOf(false) }
    val isSheetVisible = remember { mutableStateOf(false) }
    val isSheetRendered = remember { mutableStateOf(false) }
    val openedByTour = remember { mutableStateOf(false) }
    val editingItem = remember { mutableStateOf<ShareholderUiItem?>(null) }
    val loadError = remember { mutableStateOf<Throwable?>(null) }
    val hasLoadedOnce = remember { mutableStateOf(false) }
    val hasEnteredLoadingState = remember { mutableStateOf(false) }
    val shareholderListSaved = stringResource(TextKey.shareholder_list_saved)
    val totalMustBeHundred = stringResource(TextKey.total_shareholder_percentage_must_equal_100)
    val alreadyAddedMessage = stringResource(TextKey.shareholder_already_added)

    // The load starts once when this screen enters composition, not on every recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadShareholders()
    }

    val loadScreenHelper: ScreenHelper = koinInject()
    val loadMainNavController = LocalRootNavController.current
    val loadSnackBar = LocalSnackBarHostState.current
    val currentLoadState = loadState
    // Any error that carries no ErrorResponse falls back to UnKnown, so handleErrorResponse always
    // receives a non-null response for an Error state.
    val loadErrorResponse = if (currentLoadState is State.Error) {
        (currentLoadState.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    // This is empty when there is no error. It is also an effect key, so a changed message re-runs
    // the effect, but the done guard still stops a second report.
    val loadErrorMessage = loadErrorResponse?.let { errorMessage(it) } ?: ""
    val onLoadState: (State) -> Unit = { handledState ->
        when (handledState) {
            State.Loading -> {
                isLoading.value = true
                loadError.value = null
                hasEnteredLoadingState.value = true
                // A new load hides the content again, so the loader shows until this load produces
                // a result.
                hasLoadedOnce.value = false
            }

            is State.Error -> {
                isLoading.value = false
                loadError.value = handledState.error
                // hasLoadedOnce is set only after a Loading state has been seen, so an initial
                // Empty state cannot end the initial loader before any request has started.
                if (hasEnteredLoadingState.value) hasLoadedOnce.value = true
            }

            else -> {
                isLoading.value = false
                loadError.value = null
                if (hasEnteredLoadingState.value) hasLoadedOnce.value = true
            }
        }
    }
    // Success and error states are handled only once.
    DisposableEffect(currentLoadState, loadErrorMessage) {
        when (currentLoadState) {
            is State.Empty, is State.Loading -> onLoadState(currentLoadState)

            is State.Success -> if (!currentLoadState.done) {
                onLoadState(currentLoadState)
                // The done flag lives on the state instance itself. Recomposition, or the effect
                // re-running for the same instance, will not repeat the navigation or snackbar
                // side effects.
                currentLoadState.done = true
            }

            is State.Error -> if (!currentLoadState.done) {
                // Error routing and messaging run before the local flags are updated. A failure
                // that is not an ErrorThrowable is reported with the UnKnown status.
                handleErrorResponse(
                    loadErrorResponse,
                    loadScreenHelper,
                    loadMainNavController,
                    loadSnackBar,
                    loadErrorMessage
                )
                onLoadState(currentLoadState)
                currentLoadState.done = true
            }
        }
        onDispose { }
    }

    val saveScreenHelper: ScreenHelper = koinInject()
    val saveMainNavController = LocalRootNavController.current
    val saveSnackBar = LocalSnackBarHostState.current
    val currentSaveState = saveState
    val saveErrorResponse = if (currentSaveState is State.Error) {
        (currentSaveState.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    val saveErrorMessage = saveErrorResponse?.let { errorMessage(it) } ?: ""
    val onSaveState: (State) -> Unit = { handledState ->
        when (handledState) {
            State.Loading -> {
                isSaving.value = true
            }

            is State.Success -> {
                isSaving.value = false
                // The changes are marked saved before the save state is cleared and the success
                // snackbar is shown.
                viewModel.markSaved()
                viewModel.clearSaveState()
                mySnackBar.showSuccessSnackbar(
                    message = shareholderListSaved,
                    duration = StackedSnackbarDuration.Short
                )
            }

            is State.Error -> {
                isSaving.value = false
                viewModel.clearSaveState()
            }

            State.Empty -> {
                isSaving.value = false
            }
        }
    }
    DisposableEffect(currentSaveState, saveErrorMessage) {
        when (currentSaveState) {
            is State.Empty, is State.Loading -> onSaveState(currentSaveState)

            is State.Success -> if (!currentSaveState.done) {
                onSaveState(currentSaveState)
                currentSaveState.done = true
            }

            is State.Error -> if (!currentSaveState.done) {
                handleErrorResponse(
                    saveErrorResponse,
                    saveScreenHelper,
                    saveMainNavController,
                    saveSnackBar,
                    saveErrorMessage
                )
                // The saving flag is reset only after the error has been reported.
                onSaveState(currentSaveState)
                currentSaveState.done = true
            }
        }
        onDispose { }
    }

    // The sum is recomputed only when the list instance changes. Decimal keeps the total exact:
    // 33.33 + 33.33 + 33.34 gives exactly 100.
    val totalPercent =
        remember(shareholders) {
            derivedStateOf {
                shareholders.fold(Decimal.ZERO) { total, item ->
                    total.plus(item.percent.toDecimal())
                }
            }
        }

    // The lambda is remembered so the same instance is passed down across recompositions.
    val closeSheet: () -> Unit = remember { { isSheetVisible.value = false } }

    val stateShareholder =
        remember(viewModel) {
            { viewModel.hasUnsavedChanges() }
        }
    val navigateBack: () -> Unit =
        remember(localBusinessNavController) {
            { localBusinessNavController.navigateUp() }
        }
    val unsavedChangesHandler = rememberUnsavedChangesHandler(stateShareholder, navigateBack)

    // Close a sheet the tour opened once the tour is no longer active.
    val tourActive = guidedTour.isActive
    LaunchedEffect(tourActive) {
        // This re-reads isActive and only closes a sheet that the tour itself opened. A sheet the
        // user opened stays open.
        if (!guidedTour.isActive && openedByTour.value) {
            closeSheet()
        }
    }

    // Back closes an open sheet before leaving the screen.
    PlatformBackHandler(enabled = !unsavedChangesHandler.isDialogVisible && !guidedTour.isActive) {
        // This handler is disabled while the unsaved-changes dialog is visible or the tour is
        // active, so back is not handled here in those cases.
        if (isSheetVisible.value) {
            closeSheet()
        } else {
            unsavedChangesHandler.onNavigateBack()
        }
    }

    // The loader stays up while loading and also before the first load has finished. A load error
    // still ends it, because the error path sets hasLoadedOnce too.
    val showInitialLoader = isLoading.value || !hasLoadedOnce.value
    // Saving requires the permission, a successful load, no initial loader and no save already in
    // flight. This keeps a second save from starting while one is running.
    val canSaveShareholders = canManageShareholders && loadState is State.Success && !showInitialLoader && !isSaving.value

    val guidedTourSteps = shareholderGuidedTourSteps()
    val onTourStepEntered: suspend (String) -> Unit = remember {
        { key: String ->
            val target = ShareholderTourTarget.entries.first { it.key == key }
            if (target.requiresAddSheet) {
                // The sheet is opened only if it is not already both rendered and visible, so
                // entering consecutive sheet steps does not reopen it.
                if (!isSheetRendered.value || !isSheetVisible.value) {
                    openAddSheet(editingItem, openedByTour, isSheetRendered, isSheetVisible, null, true)
                    // Wait for the next frame after opening the sheet.
                    withFrameNanos { }
                }
            } else if (isSheetRendered.value) {
                // Close the sheet and wait until it is no longer rendered.
                closeSheet()
                // This suspends the step entry until the sheet has left composition, so the next
                // step starts with the sheet gone.
                snapshotFlow { isSheetRendered.value }.first { !it }
            }
        }
    }

    GuidedTourHost(
        state = guidedTour,
        steps = guidedTourSteps,
        mainTargetKeys = shareholderMainTourTargetKeys,
        onStepEntered = onTourStepEntered,
        content = {
            ShareholderScreenContent(
                showInitialLoader = showInitialLoader,
                canSaveShareholders = canSaveShareholders,
                viewModel = viewModel,
                unsavedChangesHandler = unsavedChangesHandler,
                mySnackBar = mySnackBar,
                totalPercent = totalPercent,
                shareholders = shareholders,
                totalMustBeHundred = totalMustBeHundred,
                loadError = loadError,
                isSaving = isSaving,
                closeSheet = closeSheet,
                isSheetVisible = isSheetVisible,
                editingItem = editingItem,
                openedByTour = openedByTour,
                isSheetRendered = isSheetRendered,
                guidedTour = guidedTour,
                guidedTourSteps = guidedTourSteps,
                canManageShareholders = canManageShareholders,
                alreadyAddedMessage = alreadyAddedMessage,
            )
        }
    )
    UnsavedChangesDialog(unsavedChangesHandler)
}
