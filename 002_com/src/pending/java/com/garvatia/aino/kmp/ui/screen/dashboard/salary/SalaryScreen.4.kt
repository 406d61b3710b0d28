package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.saveable.rememberSaveable
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.SalaryMultiIdRequest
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
import com.garvatia.aino.kmp.ui.viewmodel.SalaryViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

// Asks for confirmation, runs the delete and reacts to its result.
@Composable
fun DeleteSalaryDialog(
    showDialog: MutableState<Boolean> = mutableStateOf(false),
    salaryMultiIdRequest: SalaryMultiIdRequest,
    viewModel: SalaryViewModel = koinViewModel(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
    onDone: () -> Unit = {},
) {
    // Saveable so the confirm button keeps its spinner across configuration changes while the
    // request runs.
    var deleteBtnLoading by rememberSaveable {
        mutableStateOf(false)
    }
    // Three ids give "3 " plus the payroll label; one id (or an empty list) shows the label alone.
    val deletingName = if (salaryMultiIdRequest.list.size > 1) {
        "${salaryMultiIdRequest.list.size} ${stringResource(TextKey.payroll)}"
    } else {
        stringResource(TextKey.payroll)
    }
    val itemsDeletedSuccessfullyTitle =
        stringResource(TextKey.selected_items_deleted, stringResource(TextKey.salary_list))

    val denyInviteData by viewModel.deleteSalaryData
    val state = denyInviteData
    val screenHelper: ScreenHelper = koinInject()
    val mainNavController = LocalRootNavController.current
    val errorSnackBar = LocalSnackBarHostState.current
    // Any failure that is not an ErrorThrowable is reported with the UnKnown status, so an error
    // always yields a response here.
    val error = if (state is State.Error) {
        (state.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    val errorMessage = error?.let { it.errorMessage() } ?: ""
    val onResult: (State<String>) -> Unit = { result ->
        when (result) {
            is State.Empty -> {}
            is State.Loading -> deleteBtnLoading = true
            is State.Success -> {
                deleteBtnLoading = false
                showDialog.value = false
                onDone()
                mySnackBar.showSuccessSnackbar(
                    itemsDeletedSuccessfullyTitle,
                    duration = StackedSnackbarDuration.Short
                )
            }
            is State.Error -> {
                deleteBtnLoading = false
                // A failed delete also closes the dialog but skips onDone, so the caller's list is
                // left as it was.
                showDialog.value = false
            }
        }
    }
    // Keyed on both the state and its message, so the effect runs again whenever the delete result
    // changes, including on every recomposition that yields a new State object.
    DisposableEffect(state, errorMessage) {
        when (state) {
            is State.Empty -> onResult(state)
            is State.Loading -> onResult(state)
            is State.Success -> {
                // Each result is handled only once
                if (!state.done) {
                    onResult(state)
                    state.done = true
                }
            }
            is State.Error -> {
                if (!state.done) {
                    // Error handling is delegated first so the message is shown before the dialog
                    // closes; the flag below stops it from repeating.
                    error?.handleErrorResponse(screenHelper, mainNavController, errorSnackBar, errorMessage)
                    onResult(state)
                    state.done = true
                }
            }
        }
        // Nothing to release; the effect is used only to react to state changes.
        onDispose { }
    }
    ConfirmDialog(
        showDialog = showDialog,
        title = stringResource(TextKey.delete) + " " + stringResource(TextKey.payroll),
        message = stringResource(TextKey.confirm_delete_item, deletingName),
        confirmButtonText = stringResource(TextKey.delete),
        dismissButtonText = stringResource(TextKey.cancel),
        dialogType = DialogType.RED,
        confirmButtonLoading = deleteBtnLoading,
        onConfirm = {
            viewModel.deleteSalary(salaryMultiIdRequest)
        },
        onCancel = {
            showDialog.value = false
        }
    )
}
