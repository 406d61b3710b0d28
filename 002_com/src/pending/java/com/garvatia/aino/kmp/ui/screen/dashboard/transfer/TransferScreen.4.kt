package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.TransferMultiIdRequest
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.DialogType
import com.garvatia.aino.kmp.ui.screen.dialog.ConfirmDialog
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.TransferViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

// Asks for confirmation, runs the delete and reports the outcome through a snackbar.
@Composable
private fun DeleteTransferDialog(
    showDialog: MutableState<Boolean> = mutableStateOf(false),
    transferMultiIdRequest: TransferMultiIdRequest,
    viewModel: TransferViewModel = koinViewModel(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    onDone: () -> Unit = {}
) {
    // Local state for the Deny button's loading
    val isDenyButtonLoading = rememberSaveable { mutableStateOf(false) }

    // With several ids the count is prefixed, e.g. 3 ids give "3 " plus the transfer text.
    val transferLabel = if (transferMultiIdRequest.list.size > 1) {
        "${transferMultiIdRequest.list.size} ${stringResource(TextKey.transfer)}"
    } else {
        stringResource(TextKey.transfer)
    }
    val deleteSuccessMessage = stringResource(
        TextKey.selected_items_deleted,
        stringResource(TextKey.transfers)
    )

    val deleteTransferData by viewModel.deleteTransferData
    // Copied into a plain local because a delegated property cannot be smart-cast in the when
    // branches below.
    val deleteTransferState = deleteTransferData

    val screenHelper = koinInject<ScreenHelper>()
    val mainNavController = LocalRootNavController.current
    val snackBarHostState = LocalSnackBarHostState.current

    // An error that is not an ErrorThrowable, or carries no response, falls back to UnKnown so a
    // message can still be shown.
    val errorResponse = if (deleteTransferState is State.Error)
        (deleteTransferState.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    else null

    val errorMessage = errorResponse?.let { errorMessage(it) } ?: ""

    // Success and Error are handled once and then marked as done
    DisposableEffect(deleteTransferState, errorMessage) {
        val onState: (State<String>) -> Unit = { state ->
            when (state) {
                is State.Empty -> Unit
                is State.Loading -> {
                    isDenyButtonLoading.value = true
                }

                is State.Success -> {
                    isDenyButtonLoading.value = false
                    showDialog.value = false
                    onDone.invoke()

                    mySnackBar.showSuccessSnackbar(
                        message = deleteSuccessMessage,
                        duration = StackedSnackbarDuration.Short,
                    )
                }

                is State.Error -> {
                    isDenyButtonLoading.value = false
                    showDialog.value = false
                }
            }
        }

        when (deleteTransferState) {
            is State.Empty, is State.Loading -> onState(deleteTransferState)
            is State.Success -> {
                // The done flag lives on the state object, so a recomposition or effect restart
                // with the same Success instance skips this branch and does not call onDone or
                // show the snackbar a second time.
                if (!deleteTransferState.done) {
                    onState(deleteTransferState)
                    deleteTransferState.done = true
                }
            }

            is State.Error -> {
                // Same guard as Success, so the error is reported only once per Error instance.
                if (!deleteTransferState.done) {
                    // The error is reported before onState closes the dialog; errorMessage is the
                    // text built above for this state.
                    errorResponse.handleErrorResponse(
                        screenHelper,
                        mainNavController,
                        snackBarHostState,
                        errorMessage
                    )
                    onState(deleteTransferState)
                    deleteTransferState.done = true
                }
            }
        }
        // Nothing to release; the effect exists only to rerun when its keys change.
        onDispose { }
    }

    ConfirmDialog(
        showDialog = showDialog,
        title = "${stringResource(TextKey.delete)} ${stringResource(TextKey.transfer)}",
        message = stringResource(TextKey.confirm_delete_item, transferLabel),
        confirmText = stringResource(TextKey.delete),
        cancelText = stringResource(TextKey.cancel),
        type = DialogType.RED,
        isLoading = isDenyButtonLoading.value,
        onConfirm = {
            viewModel.deleteTransfer(transferMultiIdRequest)
        },
        onDismiss = {
            showDialog.value = false
        },
    )
}
