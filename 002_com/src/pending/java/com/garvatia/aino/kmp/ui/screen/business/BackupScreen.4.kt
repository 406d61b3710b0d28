package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import com.garvatia.aino.data.model.BackupIdRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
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
import com.garvatia.aino.kmp.ui.viewmodel.BackupViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

@Composable
private fun DeleteBackupDialog(
    showDialog: MutableState<Boolean> = mutableStateOf(false),
    viewModel: BackupViewModel = koinViewModel<BackupViewModel>(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    businessId: Long,
    backupIdRequest: BackupIdRequest,
    onDone: () -> Unit = {}
) {
    // Using rememberSaveable keeps the spinner state across configuration changes while a delete
    // is running.
    val loading = rememberSaveable { mutableStateOf(false) }
    val deleteBackupData by viewModel.deleteBackupData
    val backup_deleted_successfully_string = stringResource(TextKey.backup_deleted)
    val deleteBackupState = deleteBackupData
    val screenHelper = koinInject<ScreenHelper>()
    val navController = LocalRootNavController.current
    val snackBarHostState = LocalSnackBarHostState.current
    // Any Error without an ErrorThrowable response falls back to an UnKnown response, so an Error
    // state always produces a message.
    val error: ErrorResponse? = if (deleteBackupState is State.Error) {
        (deleteBackupState.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    // This is empty whenever the state is not an Error.
    val errorMessageText = error?.let { errorMessage(it) } ?: ""

    // Success and Error states are handled only once, then marked as done.
    DisposableEffect(deleteBackupState, errorMessageText) {
        val handleResult: (State<String>) -> Unit = { state ->
            when (state) {
                is State.Empty -> {}
                is State.Loading -> loading.value = true
                is State.Success -> {
                    loading.value = false
                    showDialog.value = false
                    onDone.invoke()
                    mySnackBar.showSuccessSnackbar(
                        backup_deleted_successfully_string,
                        duration = StackedSnackbarDuration.Short,
                    )
                }
                is State.Error -> loading.value = false
            }
        }
        // Empty and Loading run on every pass because repeating them only sets the same loading
        // value again.
        when (deleteBackupState) {
            is State.Empty -> handleResult(deleteBackupState)
            is State.Loading -> handleResult(deleteBackupState)
            is State.Success -> {
                if (!deleteBackupState.done) {
                    handleResult(deleteBackupState)
                    // The flag lives on the state object, so a recomposition or a change in
                    // errorMessageText that reruns this effect with the same Success won't show
                    // the snackbar or call onDone again.
                    deleteBackupState.done = true
                }
            }
            is State.Error -> {
                if (!deleteBackupState.done) {
                    // Here error is non-null because the state is an Error. It is reported before
                    // loading is cleared.
                    error.handleErrorResponse(
                        screenHelper,
                        navController,
                        snackBarHostState,
                        errorMessageText,
                    )
                    handleResult(deleteBackupState)
                    // Marking done on the Error object keeps the error from being reported twice
                    // when the effect reruns with the same state.
                    deleteBackupState.done = true
                }
            }
        }
        onDispose {}
    }

    ConfirmDialog(
        title = stringResource(TextKey.delete_backup),
        message = stringResource(TextKey.confirm_delete_backup),
        positiveButtonText = stringResource(TextKey.delete),
        negativeButtonText = stringResource(TextKey.cancel),
        showDialog = showDialog,
        positiveButtonStyle = DialogType.RED,
        isLoading = loading.value,
        onPositiveButton = {
            viewModel.deleteBackup(businessId, backupIdRequest)
        },
        onNegativeButton = {
            showDialog.value = false
        }
    )

}
