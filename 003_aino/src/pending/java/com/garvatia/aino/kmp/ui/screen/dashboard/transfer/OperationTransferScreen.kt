package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.navigation.NavHostController
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.OperationTransferRequest
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.DropdownSourceType
import com.garvatia.aino.kmp.ui.component.OperationFormStateScope
import com.garvatia.aino.kmp.ui.component.formStringSaver
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.TransferViewModel
import kotlinx.serialization.json.Json
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Keeps the form request across recreation as a JSON string; restoring throws if the saved text no
 * longer decodes as an OperationTransferRequest.
 */
private val operationTransferSnapshotSaver: Saver<MutableState<OperationTransferRequest>, String> =
    formStringSaver(
        save = { state ->
            Json.encodeToString(OperationTransferRequest.serializer(), state.value)
        },
        restore = { value ->
            mutableStateOf(Json.decodeFromString(OperationTransferRequest.serializer(), value))
        },
    )

@Composable
fun OperationTransferScreen(
    transferId: Long? = null,
    viewModel: TransferViewModel = koinViewModel(),
    mainNavController: NavHostController = LocalMainNavController.current,
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    onExit: () -> Unit = {},
) {
    val screenHelper: ScreenHelper = koinInject()
    val rootNavController = LocalRootNavController.current
    val localSnackBar = LocalSnackBarHostState.current

    val addResponse = viewModel.addTransferData
    val editResponse = viewModel.editTransferData
    val detailResponse = viewModel.transferDetailData
    // These plain remembers reset when transferId changes, so a new transfer never shows the
    // previous one's loading flags or detail.
    val isDetailLoading = remember(transferId) { mutableStateOf(false) }
    val isSaveLoading = remember(transferId) { mutableStateOf(false) }
    val transferDetail = remember(transferId) { mutableStateOf<OperationTransferRequest?>(null) }
    // Saveable, so a pending "open after create" choice and the reset counter survive recreation,
    // unlike the loading flags above.
    val showTransferAfterCreate = rememberSaveable(transferId) { mutableStateOf(false) }
    val formResetKey = rememberSaveable(transferId) { mutableStateOf(0) }

    val transferCreatedSuccessful = stringResource(TextKey.transfer_recorded)
    val transferUpdatedSuccessful = stringResource(TextKey.transfer_updated)
    val transferLoadFailedMessage = stringResource(TextKey.transfer_load_failed)

    // Goes back in the main navigation, or leaves through onExit when nothing is left to go back to.
    fun navigateUpOrExit() {
        if (!mainNavController.navigateUp()) {
            onExit()
        }
    }

    // Runs once on entry and clears add and edit results left in the view model, so an earlier
    // Success is not handled again here.
    LaunchedEffect(Unit) {
        viewModel.clearTransferOperations()
        if (transferId == null) {
            viewModel.clearTransferDetail()
            transferDetail.value = null
        }
    }

    // Re-runs on every transferId change; a null id means create mode, so any loaded detail is
    // dropped.
    LaunchedEffect(transferId) {
        if (transferId != null) {
            viewModel.getTransferOperationData(transferId)
        } else {
            viewModel.clearTransferDetail()
            transferDetail.value = null
        }
    }

    // Success and error states are handled once; `done` marks them as consumed.
    val detailState = detailResponse.value
    // Errors that are not ErrorThrowable still get a response, with status UnKnown, so
    // handleErrorResponse always receives one.
    val detailErrorResponse =
        if (detailState is State.Error) {
            (detailState.error as? ErrorThrowable)?.errorResponse
                ?: ErrorResponse(StatusResponse.UnKnown)
        } else {
            null
        }
    val detailErrorMessage = detailErrorResponse?.let { errorMessage(it) } ?: ""
    // Keyed on the message too, so a changed message re-runs the effect; the done flag still stops
    // a second snackbar for the same error.
    DisposableEffect(detailState, detailErrorMessage) {
        when (detailState) {
            is State.Empty -> {
                isDetailLoading.value = false
                transferDetail.value = null
            }

            is State.Error -> {
                if (!detailState.done) {
                    handleErrorResponse(
                        detailErrorResponse,
                        screenHelper,
                        rootNavController,
                        localSnackBar,
                        detailErrorMessage,
                    )
                    isDetailLoading.value = false
                    transferDetail.value = null
                    mySnackBar.showErrorSnackbar(
                        transferLoadFailedMessage,
                        duration = StackedSnackbarDuration.Short,
                    )
                    // Set last, after every side effect, so the same state object seen again on
                    // recomposition is skipped.
                    detailState.done = true
                }
            }

            is State.Loading -> {
                // Loading has no done flag and is applied every time the effect runs.
                isDetailLoading.value = true
            }

            is State.Success -> {
                if (!detailState.done) {
                    isDetailLoading.value = false
                    transferDetail.value = detailState.data
                    detailState.done = true
                }
            }
        }
        onDispose {}
    }

    val addState = addResponse.value
    val addErrorResponse =
        if (addState is State.Error) {
            (addState.error as? ErrorThrowable)?.errorResponse
                ?: ErrorResponse(StatusResponse.UnKnown)
        } else {
            null
        }
    val addErrorMessage = addErrorResponse?.let { errorMessage(it) } ?: ""
    DisposableEffect(addState, addErrorMessage) {
        when (addState) {
            is State.Empty -> {
                isSaveLoading.value = false
            }

            is State.Error -> {
                if (!addState.done) {
                    handleErrorResponse(
                        addErrorResponse,
                        screenHelper,
                        rootNavController,
                        localSnackBar,
                        addErrorMessage,
                    )
                    // Add and edit share isSaveLoading, so either result clears the save spinner.
                    isSaveLoading.value = false
                    // A failed create drops the "open after create" choice, so a later successful
                    // save does not navigate unexpectedly.
                    showTransferAfterCreate.value = false
                    addState.done = true
                }
            }

            is State.Loading -> {
                isSaveLoading.value = true
            }

            is State.Success -> {
                if (!addState.done) {
                    val done = addState.data
                    isSaveLoading.value = false
                    mySnackBar.showSuccessSnackbar(
                        transferCreatedSuccessful,
                        duration = StackedSnackbarDuration.Short,
                    )
                    // Clearing the results right away keeps this Success from being seen again
                    // once the screen is entered anew.
                    viewModel.clearTransferOperations()
                    val newId = done?.id
                    // Bumping the key resets the form so the next transfer starts empty.
                    formResetKey.value++
                    if (showTransferAfterCreate.value && newId != null) {
                        showTransferAfterCreate.value = false
                        mainNavController.navigate(Routes.TransferView(newId)) {
                            // launchSingleTop keeps a repeated navigation from stacking a second
                            // view of the same transfer.
                            launchSingleTop = true
                        }
                    } else {
                        showTransferAfterCreate.value = false
                    }
                    addState.done = true
                }
            }
        }
        onDispose {}
    }

    val editState = editResponse.value
    val editErrorResponse =
        if (editState is State.Error) {
            (editState.error as? ErrorThrowable)?.errorResponse
                ?: ErrorResponse(StatusResponse.UnKnown)
        } else {
            null
        }
    val editErrorMessage = editErrorResponse?.let { errorMessage(it) } ?: ""
    DisposableEffect(editState, editErrorMessage) {
        when (editState) {
            is State.Empty -> {
                isSaveLoading.value = false
            }

            is State.Error -> {
                if (!editState.done) {
                    handleErrorResponse(
                        editErrorResponse,
                        screenHelper,
                        rootNavController,
                        localSnackBar,
                        editErrorMessage,
                    )
                    isSaveLoading.value = false
                    editState.done = true
                }
            }

            is State.Loading -> {
                isSaveLoading.value = true
            }

            is State.Success -> {
                if (!editState.done) {
                    isSaveLoading.value = false
                    viewModel.clearTransferOperations()
                    mySnackBar.showSuccessSnackbar(
                        transferUpdatedSuccessful,
                        duration = StackedSnackbarDuration.Short,
                    )
                    // A successful edit leaves the screen, falling back to onExit when nothing is
                    // left to go back to.
                    navigateUpOrExit()
                    editState.done = true
                }
            }
        }
        onDispose {}
    }

    // Form state is kept per "transfer" tag and transferId, so create and each edited transfer
    // keep separate drafts.
    OperationFormStateScope("transfer", transferId) {
        TransferFormContent(
            mainNavController = mainNavController,
            onExit = onExit,
            viewModel = viewModel,
            showTransferAfterCreate = showTransferAfterCreate,
            transferId = transferId,
            transferDetail = transferDetail,
            isSaveLoading = isSaveLoading,
            isDetailLoading = isDetailLoading,
            formResetKey = formResetKey,
        )
    }
}

/**
 * The when has no else, so a new SourceType value breaks compilation until it is mapped.
 */
private fun SourceType.toDropdownType(): DropdownSourceType =
    when (this) {
        SourceType.BANK,
        -> DropdownSourceType.BANK

        SourceType.CASH,
        -> DropdownSourceType.CASH

        SourceType.WALLET,
        -> DropdownSourceType.WALLET
    }
